// Stand-in for the Umeng share SDK (not served by Maven Central): the content of a share, sent as text.
package com.umeng.socialize.media

import android.content.Intent

abstract class BaseMediaObject(private val url: String?) {
    private var title: String? = null
    private var description: String? = null
    /**
     * The thumb is kept but never sent, unlike Umeng, which shares it.
     */
    private var thumb: UMImage? = null

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setDescription(description: String?) {
        this.description = description
    }

    fun setThumb(thumb: UMImage) {
        this.thumb = thumb
    }

    /**
     * Puts title, description and url into an ACTION_SEND intent as plain text.
     */
    internal fun fillIntent(intent: Intent) {
        title?.let { intent.putExtra(Intent.EXTRA_SUBJECT, it) }
        intent.putExtra(Intent.EXTRA_TEXT, listOfNotNull(title, description, url).joinToString("\n"))
    }
}
