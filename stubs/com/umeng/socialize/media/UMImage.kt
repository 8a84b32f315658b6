// Stand-in for the Umeng share SDK (not served by Maven Central): an image given by its url, shared as that url.
package com.umeng.socialize.media

import android.content.Context

/**
 * The context is ignored, and only the url is shared as text, not the image.
 */
class UMImage(context: Context, imageUrl: String) : BaseMediaObject(imageUrl)
