package info.myun.umeng.share

/**
 * 小程序分享参数
 */
class UmengShareMinParams private constructor(
    val imageUrl: String?,
    val link: String?,
    val title: String?,
    val shareUrl: String?,
    val userName: String?,
    val miniProgramType: Int,
) {
    class Builder {
        private var imageUrl: String? = null
        private var link: String? = null
        private var title: String? = null
        private var shareUrl: String? = null
        private var userName: String? = null
        private var miniProgramType: Int = 0

        fun imageUrl(imageUrl: String?) = apply { this.imageUrl = imageUrl }

        /**
         * 低版本微信打开的网页
         */
        fun link(link: String?) = apply { this.link = link }

        fun title(title: String?) = apply { this.title = title }

        /**
         * 小程序页面路径
         */
        fun shareUrl(shareUrl: String?) = apply { this.shareUrl = shareUrl }

        /**
         * 小程序原始id
         */
        fun userName(userName: String?) = apply { this.userName = userName }

        /**
         * 0 正式版，1 开发版，2 体验版
         */
        fun miniProgramType(miniProgramType: Int) = apply { this.miniProgramType = miniProgramType }

        fun build() = UmengShareMinParams(imageUrl, link, title, shareUrl, userName, miniProgramType)
    }

    companion object {
        fun builder() = Builder()
    }
}
