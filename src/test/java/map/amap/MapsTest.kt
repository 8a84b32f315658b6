/*
 * Runs the page's AMap bridge calls end to end: the user's location, the place picker
 * (GeocodeMapActivity) and the navigation screen (MapNaviActivity). Each test calls a method on
 * the page's android object, drives any activity it starts through Robolectric and the main
 * looper, and then reads the scripts the page received. Location comes from shadow GPS fixes fed
 * by feedGps; the expected names and coordinates are those of the Place list the search stubs draw
 * on.
 */
package map.amap

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.READ_PHONE_STATE
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import app.navi.map.MapNaviActivity
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.LatLng
import com.amap.api.services.core.PoiItem
import info.myun.webapp.map.amap.R
import info.myun.webapp.map.amap.geocode.GeocodeMapActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testing.WebAppTest
import java.time.Duration

// A sandbox of its own: the AMap location SDK keeps static state that other tests' pages would leave behind
@Config(instrumentedPackages = ["map.amap"])
class MapsTest : WebAppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val main get() = shadowOf(Looper.getMainLooper())

    /**
     * READ_PHONE_STATE is granted along with the location pair; a test that skips this call gets a
     * permission request instead, as deniedLocationAnswersWithNoPlace shows.
     */
    private fun grantLocation() = shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, READ_PHONE_STATE)

    /** Feeds a GPS fix each second of the clock, [ticks] times or until [done]. */
    private fun feedGps(ticks: Int, done: () -> Boolean = { false }) {
        // Each tick posts one fix through the shadow LocationManager, then moves the main looper's
        // clock on by one second; the 100 ms Thread.sleep waits in real time, which idleFor does
        // not.
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val start = System.currentTimeMillis()
        for (i in 0 until ticks) {
            // done is checked before each fix, so feeding stops as soon as the page has its
            // answer; after [ticks] fixes it returns anyway and leaves the assertion to fail.
            if (done()) return
            lm.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 39.908823; longitude = 116.39747; accuracy = 5f; extras = Bundle().apply { putInt("satellites", 10) }
                // Fix times step from the wall clock at the start, so tick 3 is stamped start +
                // 3000 ms and each fix is newer than the last.
                time = start + i * 1000L; elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            main.idleFor(Duration.ofSeconds(1))
            Thread.sleep(100)
        }
    }

    @Test
    fun userLocationReachesPage() {
        grantLocation()
        val page = launchPage()
        page.android.getUserLocation2()
        // Up to 60 one-second fixes, stopping once the callback script appears.
        feedGps(60) { page.scripts.any { it.startsWith("getUserLocationCallback2(") } }
        // single also demands exactly one callback, not one per fix.
        val sent = page.scripts.single { it.startsWith("getUserLocationCallback2(") }
        // the SDK answers in GCJ-02, a few hundred metres off the GPS fix
        val json = JSONObject(sent.substringAfter("(").removeSuffix(")"))
        // The 0.01-degree tolerance, about 1.1 km of latitude, absorbs that offset.
        assertEquals(39.908823, json.getDouble("lat"), 0.01)
        assertEquals(116.39747, json.getDouble("lng"), 0.01)
    }

    @Test
    fun deniedLocationAnswersWithNoPlace() {
        // No grantLocation here, so the bridge requests the location permissions and the test
        // answers every one with PERMISSION_DENIED through the activity's result method.
        val page = launchPage()
        page.android.getUserLocation2()
        val request = shadowOf(page.activity).lastRequestedPermission
        assertTrue(ACCESS_FINE_LOCATION in request.requestedPermissions)
        page.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        // After fifteen seconds of fixes the page still holds exactly one answer, the zero place,
        // so a later fix does not send a second.
        feedGps(15)
        assertEquals(listOf("""getUserLocationCallback2({"lng":0.0,"lat":0.0})"""), page.scripts.filter { it.startsWith("getUserLocationCallback2") })
    }

    @Test
    fun chooseMapSendsSearchedPlace() {
        grantLocation()
        val page = launchPage()
        page.android.showChooseMap("{}")
        // Robolectric records the started activity rather than launching it, so the test builds
        // GeocodeMapActivity from that same intent.
        val request = shadowOf(page.activity).nextStartedActivityForResult.intent
        val screen = Robolectric.buildActivity(GeocodeMapActivity::class.java, request).setup().get()
        main.idle()
        val mapView = screen.findViewById<MapView>(R.id.mapView)
        val list = screen.findViewById<ListView>(R.id.gencoder_list)
        screen.findViewById<EditText>(R.id.input_edittext).setText("故宫")
        screen.findViewById<View>(R.id.btn_search).performClick()
        main.idle()
        // getView builds the first row as the list would show it, since performItemClick needs a
        // view for position 0.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        main.idle()
        // panning after the pick leaves the picked place as it was
        mapView.map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(39.914390, 116.410960), 15f))
        main.idle()
        screen.findViewById<View>(R.id.btn_send).performClick()
        main.idle()
        // The only marker's position is turned into screen pixels so the touch lands on it; DOWN
        // and UP share one timestamp, a tap with no movement.
        val p = mapView.map.projection.toScreenLocation(mapView.map.mapScreenMarkers.single().position)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p.x.toFloat(), p.y.toFloat(), 0))
        }
        main.idleFor(Duration.ofMillis(400)) // the tap is confirmed after the double-tap timeout
        // The picker's result code and intent are handed back to the page's activity by hand,
        // since Robolectric does not return them on its own.
        shadowOf(page.activity).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        main.idle()
        val sent = page.scripts.filter { it.startsWith("showChooseMap") }
        // Two callbacks reach the page, CallBack then Callback, in that order; the place is read
        // from the first.
        assertEquals(listOf("showChooseMapCallBack", "showChooseMapCallback"), sent.map { it.substringBefore("(") })
        val place = JSONObject(sent[0].substringAfter("(").removeSuffix(")"))
        assertTrue(place.getString("base64Image").startsWith("/9j/")) // the map as a JPEG
        assertEquals("故宫博物院", place.getString("name"))
        assertEquals("北京市", place.getString("city"))
        assertEquals("北京市北京市东城区故宫博物院", place.getString("address"))
        // The 1e-9 tolerance demands the exact coordinates of the 故宫博物院 entry in Place.
        assertEquals(39.916345, place.getDouble("lat"), 1e-9)
        assertEquals(116.397155, place.getDouble("lng"), 1e-9)
    }

    @Test
    fun panningReverseGeocodesTheCentre() {
        val page = launchPage()
        // The page asks for a 1250 radius; the stub compares it in metres with Place.distanceTo.
        page.android.showChooseMap("""{"radius":1250}""")
        val screen = Robolectric.buildActivity(GeocodeMapActivity::class.java, shadowOf(page.activity).nextStartedActivityForResult.intent).setup().get()
        main.idle()
        val list = screen.findViewById<ListView>(R.id.gencoder_list)
        screen.findViewById<MapView>(R.id.mapView).map.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(39.914390, 116.410960), 15f))
        // one task at a time: each answer animates the camera, whose finish may ask again
        for (i in 0 until 50) if (list.count == 0) main.runOneTask()
        // the page's radius reaches the picker: the Palace Museum, 1.2 km away, is listed too
        assertEquals(listOf("王府井步行街", "故宫博物院"), (0 until list.count).map { (list.adapter.getItem(it) as PoiItem).title })
        assertEquals("北京市", (list.adapter.getItem(0) as PoiItem).cityName)
    }

    @Test
    fun showMapNavigatesWithChosenApp() {
        val page = launchPage()
        page.android.showMap("""{"sellerName":"天安门","dLat":" ","dLng":"116.39747"}""")
        val screen = Robolectric.buildActivity(MapNaviActivity::class.java, shadowOf(page.activity).nextStartedActivity).setup().get()
        val marker = screen.findViewById<MapView>(R.id.map).map.mapScreenMarkers.single()
        assertEquals("天安门", marker.title)
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        pm.installPackage(PackageInfo().apply { packageName = "com.baidu.BaiduMap" })
        val rows = listOf(R.id.activity_basic_map_item_1, R.id.activity_basic_map_item_2, R.id.activity_basic_map_item_3)
        // Each row is reached the same way: the icon shows the chooser line, picking a row hides
        // it and starts one activity, and the record is that intent's package and data string.
        val started = rows.map { row ->
            screen.findViewById<View>(R.id.basic_map_amap_icon).performClick()
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.basic_map_line).visibility)
            screen.findViewById<View>(row).performClick()
            assertEquals(View.GONE, screen.findViewById<View>(R.id.basic_map_line).visibility)
            // A null package prints as "null" in a Kotlin template, as for the store intent, which
            // names no app.
            shadowOf(screen).nextStartedActivity.let { "${it.`package`} ${it.dataString}" }
        }
        // the blank dLat becomes 0.0; Tencent Maps is not installed, so the store opens
        assertEquals(listOf(
            "com.autonavi.minimap androidamap://route?sourceApplication=amap&dlat=0.0&dlon=116.39747&dname=%E5%A4%A9%E5%AE%89%E9%97%A8&dev=0&t=0",
            "com.baidu.BaiduMap baidumap://map/direction?destination=latlng:0.0,116.39747|name:%E5%A4%A9%E5%AE%89%E9%97%A8&mode=driving",
            "null market://details?id=com.tencent.map"), started)
    }
}
