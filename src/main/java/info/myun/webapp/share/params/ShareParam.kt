/*
 * A mutable holder whose property names must match the JSON keys for Gson to fill them. Keys
 * missing from the JSON leave the defaults, so the two numeric fields stay 0.
 */
package info.myun.webapp.share.params

/**
 * 网页传入的分享参数，由Gson从shareWithApp的JSON填充。
 */
class ShareParam {
    /**
     * 0 系统分享，1 微信好友，2 微信朋友圈
     */
    var shareType: Int = 0

    /**
     * 0 网页，1 base64，2 图片，3 小程序
     */
    var shareMedia: Int = 0
    var link: String? = null
    var title: String? = null
    var desc: String? = null
    var imgUrl: String? = null

    /**
     * 小程序标题
     */
    var shareTitle: String? = null

    /**
     * 小程序页面路径
     */
    var shareUrl: String? = null

    /**
     * 小程序原始id
     */
    var userName: String? = null

    /**
     * 小程序类型
     */
    var mType: Int = 0
}
