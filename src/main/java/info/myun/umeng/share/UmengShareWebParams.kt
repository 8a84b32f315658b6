package info.myun.umeng.share

/**
 * 网页分享参数
 */
class UmengShareWebParams private constructor(
    val link: String?,
    val title: String?,
    val description: String?,
    val imageUrl: String?,
) {
    class Builder {
        private var link: String? = null
        private var title: String? = null
        private var description: String? = null
        private var imageUrl: String? = null

        fun link(link: String?) = apply { this.link = link }

        fun title(title: String?) = apply { this.title = title }

        fun description(description: String?) = apply { this.description = description }

        fun imageUrl(imageUrl: String?) = apply { this.imageUrl = imageUrl }

        fun build() = UmengShareWebParams(link, title, description, imageUrl)
    }

    companion object {
        fun builder() = Builder()
    }
}
