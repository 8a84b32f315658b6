// Stand-in for the Umeng share SDK (not served by Maven Central): the share platforms ShareHelper uses.
package com.umeng.socialize.bean

/**
 * Only three of Umeng's many platforms are here.
 */
enum class SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,

    /**
     * The system share chooser.
     */
    MORE,
}
