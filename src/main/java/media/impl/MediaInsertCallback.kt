/*
 * Single-method callback signalling that a media insert has finished.
 */
package media.impl

interface MediaInsertCallback {

    fun onInsertResult()

}
