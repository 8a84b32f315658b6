/*
 * Declares one way for a caller to start work from a URL string.
 */
package app.bridge

interface SignLauncher{
    fun launch(url: String)
}
