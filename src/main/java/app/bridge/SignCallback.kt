/*
 * Receives either a result string through onSignResult or a cancellation through onSignCancel.
 */
package app.bridge

interface SignCallback {
    fun onSignResult(code: String)
    fun onSignCancel()
}
