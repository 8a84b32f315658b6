// Stand-in for the Umeng share SDK (not served by Maven Central): a WeChat mini program share; the
// plain ACTION_SEND carries its title and the web page url for apps that cannot open it.
package com.umeng.socialize.media

class UMMin(url: String?) : BaseMediaObject(url) {
    /**
     * path and userName are kept but never sent.
     */
    private var path: String? = null
    private var userName: String? = null

    fun setPath(path: String?) {
        this.path = path
    }

    fun setUserName(userName: String?) {
        this.userName = userName
    }
}
