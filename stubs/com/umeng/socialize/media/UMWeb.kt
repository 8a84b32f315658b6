// Stand-in for the Umeng share SDK (not served by Maven Central): a web page share.
package com.umeng.socialize.media

class UMWeb(url: String?) : BaseMediaObject(url)
