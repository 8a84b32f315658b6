/*
 * Robolectric tests of saving images to the gallery through the bridge's saveImage and saveImage2.
 * A small ContentProvider under the "media" authority records inserted rows and serves file opens
 * from the cache directory. This lets a test query what was saved and read its bytes back. Saving
 * runs off the main thread, so each test polls the page's scripts, idling the main looper between
 * checks, until the expected callback appears.
 */
package app.media

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore.Images.Media
import android.util.Base64
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import testing.HostedPage
import testing.WebAppTest
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import javax.imageio.ImageIO

/** Stands in for the system's media provider (authority "media"), which Robolectric does not have. */
class GalleryProvider : ContentProvider() {
    /**
     * Rows are kept in insertion order; the row at index i has _ID i + 1.
     */
    private val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows += values!!
        // The returned Uri ends in the 1-based row number, which query reports as _ID and openFile
        // uses as a file name.
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    /**
     * A Uri ending in 1 opens cacheDir/1; a write mode from parseMode also creates the file.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File(context!!.cacheDir, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode))
    /**
     * Projection, selection and sort are ignored: every row comes back with columns _ID,
     * RELATIVE_PATH and MIME_TYPE in that order, read by index 0, 1 and 2.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(Media._ID, Media.RELATIVE_PATH, Media.MIME_TYPE)).apply {
            rows.forEachIndexed { i, v -> addRow(arrayOf(i + 1, v.get(Media.RELATIVE_PATH), v.get(Media.MIME_TYPE))) }
        }
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

class MediaSaverTest : WebAppTest() {
    private val png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="

    @Before fun gallery() {
        // Registered before each test, so every test starts with an empty gallery.
        Robolectric.setupContentProvider(GalleryProvider::class.java, "media")
    }

    private fun HostedPage.awaitScript(script: String) {
        // Up to 200 rounds of 25 ms, about five seconds, idling the main looper so posted
        // callbacks run; after that it fails and lists the scripts seen.
        repeat(200) {
            if (scripts.contains(script)) return
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
        throw AssertionError("$script not in $scripts")
    }

    @Test fun saveImageDownloadsIntoGallery() {
        val bytes = Base64.decode(png, Base64.DEFAULT)
        // Port 0 lets the system choose a free port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/a.png") { it.sendResponseHeaders(200, bytes.size.toLong()); it.responseBody.use { o -> o.write(bytes) } }
        server.start()
        try {
            val page = launchPage()
            page.android.saveImage("http://127.0.0.1:${server.address.port}/a.png")
            // Success is reported under both callback spellings with the number 1.
            page.awaitScript("saveImageCallBack(1)")
            assertTrue(page.scripts.contains("saveImageCallback(1)"))
            val resolver = page.activity.contentResolver
            resolver.query(Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use { c ->
                assertEquals(1, c.count)
                c.moveToFirst()
                // Exactly one row was inserted, with relative path "Pictures".
                assertEquals("Pictures", c.getString(1))
                val saved = resolver.openInputStream(ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, c.getLong(0)))!!
                // The stored bytes equal the served bytes.
                assertArrayEquals(bytes, saved.use { it.readBytes() })
            }
            // No context matches /missing.png, so HttpServer answers 404 and the save reports 0.
            page.android.saveImage("http://127.0.0.1:${server.address.port}/missing.png")
            page.awaitScript("saveImageCallBack(0)")
        } finally {
            server.stop(0)
        }
    }

    @Test fun saveImage2Base64() {
        // a JPEG whose first segment is not JFIF or Exif: its APP0 segment dropped
        val out = ByteArrayOutputStream()
        ImageIO.write(BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", out)
        val jpeg = out.toByteArray()
        // Keeps the 2-byte start marker and skips the first segment. Its length is the big-endian
        // 16-bit value at offsets 4 and 5, counted from offset 4, so the remainder starts at 4 +
        // length.
        val bare = jpeg.copyOfRange(0, 2) + jpeg.copyOfRange(4 + (jpeg[4].toInt() shl 8 or jpeg[5].toInt()), jpeg.size)
        val page = launchPage()
        // The data URL prefix is part of the img value, and the type 2 is echoed in the result.
        page.android.saveImage2("""{"type":2,"img":"data:image/jpeg;base64,${Base64.encodeToString(bare, Base64.NO_WRAP)}"}""")
        page.awaitScript("""saveImageCallback2({"type":2,"result":"1"})""")
        page.activity.contentResolver.query(Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("image/jpeg", it.getString(2))
        }
        // Decodable base64 that holds text rather than an image gives result "0".
        page.android.saveImage2("""{"type":2,"img":"${Base64.encodeToString("#define x 1".toByteArray(), Base64.NO_WRAP)}"}""")
        page.awaitScript("""saveImageCallback2({"type":2,"result":"0"})""")
    }

    @Test fun saveImage2BadInputFails() {
        val page = launchPage()
        // A type other than 2 fails with its type echoed, and unparsable JSON fails with no type
        // in the result. Base64 that cannot be decoded fails with type 2.
        page.android.saveImage2("""{"type":3,"img":"x"}""")
        page.android.saveImage2("{type")
        page.android.saveImage2("""{"type":2,"img":"@@"}""")
        // The three saves are queued before any wait; awaitScript checks containment, so the order
        // in which they finish does not matter.
        page.awaitScript("""saveImageCallback2({"type":3,"result":"0"})""")
        page.awaitScript("""saveImageCallback2({"result":"0"})""")
        page.awaitScript("""saveImageCallback2({"type":2,"result":"0"})""")
    }
}
