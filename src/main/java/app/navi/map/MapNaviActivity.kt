/*
 * Shows a destination from an EnterMapBean on an embedded 2D map and hands turn-by-turn routing to
 * one of three external map apps. onCreate reads the bean from the intent extras, forwards
 * creation to the MapView and then calls initMap, which centers the camera and drops a marker. The
 * map icon opens a chooser panel; picking an app either launches it through a deep-link URI or
 * sends the user to an app store, and the activity then finishes. enterMapBean is the shared state
 * read by both the marker code and every deep-link builder, and the activity forwards each
 * lifecycle callback to mapView.
 */
package app.navi.map

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.view.View.OnClickListener
import android.view.animation.BounceInterpolator
import android.view.animation.Interpolator
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.LocationSource
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.Projection
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import info.myun.webapp.map.amap.R
import info.myun.webapp.map.amap.navi.EnterMapBean

/**
 * 地图页面
 */
class MapNaviActivity : AppCompatActivity(), OnClickListener, AMap.OnMarkerClickListener {

    /**
     * mapView receives every lifecycle callback below; aMap is taken from it once in initMap and
     * reused after that.
     */
    private var mapView: MapView? = null
    private var aMap: AMap? = null

    /**
     * Null when the extras hold no bean under its key; every reader then falls back to 0,0 and an
     * empty seller name.
     */
    private var enterMapBean: EnterMapBean? = null

    private var backButton: ImageButton? = null

    private var amapIcon: ImageButton? = null

    /**
     * line is the chooser panel and lineBg its backdrop; showMapChooser shows them together, and
     * any choice hides both.
     */
    private var line: LinearLayout? = null

    private var lineBg: LinearLayout? = null

    /**
     * launchMapApp compares against these package names to pick a URI builder, and each builder
     * sets its name as the Intent package so only that app handles the URI.
     */
    val baiduPackage = "com.baidu.BaiduMap"

    val gaodePackage = "com.autonavi.minimap"

    val qqPackage = "com.tencent.map"

    /**
     * Treats a package as installed only when the package manager returns info for it; flags 0
     * asks for no extra details.
     */
    private fun isAppInstalled(packname: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {
            // Any exception, including a package that is not found, leaves packageInfo null and so
            // counts as not installed.
            packageInfo = packageManager.getPackageInfo(packname, 0) // 应用信息
            // packageInfo为null说明应用不存在
        }
        catch (e: Exception) {
        }

        return packageInfo != null
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.activity_basic_map)
        mapView = findViewById(R.id.map)

        backButton = findViewById(R.id.basic_map_icon_back)
        amapIcon = findViewById(R.id.basic_map_amap_icon)
        line = findViewById(R.id.basic_map_line)
        lineBg = findViewById(R.id.basic_map_line_bg)

        backButton!!.setOnClickListener(this)
        amapIcon!!.setOnClickListener(this)

        // Must run before initMap, because initMap reads mapView.map; it also receives any state
        // saved by onSaveInstanceState.
        mapView!!.onCreate(savedInstanceState)

        // The activity must be started with extras, because of the !!; the nullable cast turns a
        // missing key into a null bean.
        enterMapBean = intent.extras!!.get(EnterMapBean::class.java.name) as EnterMapBean?

        initMap()
    }

    private fun navigateWithBaidu() {
        var endLat = 0.0
        var endLng = 0.0

        var sellerName = ""
        if(enterMapBean != null) {
            sellerName = enterMapBean!!.sellerName ?: ""

            endLat = (if (enterMapBean?.dLat != null && enterMapBean!!.dLat!!.trim().isNotEmpty())
                                enterMapBean?.dLat!!.toDouble()
                    else 0.0)
            endLng = (if (enterMapBean?.dLng != null && enterMapBean!!.dLng!!.trim().isNotEmpty())
                enterMapBean?.dLng!!.toDouble()
            else 0.0)
        }

        val infoStr = StringBuffer("baidumap://map/direction?")
        infoStr.append("destination=").append("latlng:").append(endLat).append(",").append(endLng).append("|").append("name:").append(Uri.encode(sellerName))
        infoStr.append("&mode=driving")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(infoStr.toString()))
        intent.`package` = baiduPackage
        startActivity(intent)
    }

    /**
     * Uses the same coordinate rule as navigateWithBaidu; the URI carries dlat, dlon and an
     * encoded dname, with dev and t both 0, e.g. "&dlat=31.2&dlon=121.5".
     */
    private fun navigateWithGaode() {
        var endLat = 0.0
        var endLng = 0.0
        var sellerName = ""
        if(enterMapBean != null) {
            sellerName = enterMapBean!!.sellerName ?: ""

            endLat = (if (enterMapBean?.dLat != null && enterMapBean!!.dLat!!.trim().isNotEmpty())
                enterMapBean?.dLat!!.toDouble()
            else 0.0)
            endLng = (if (enterMapBean?.dLng != null && enterMapBean!!.dLng!!.trim().isNotEmpty())
                enterMapBean?.dLng!!.toDouble()
            else 0.0)

        }
        val infoStr = StringBuffer("androidamap://route?")
        infoStr.append("sourceApplication=").append("amap")
        infoStr.append("&dlat=").append(endLat)
        infoStr.append("&dlon=").append(endLng)
        infoStr.append("&dname=").append(Uri.encode(sellerName))
        infoStr.append("&dev=").append(0)
        infoStr.append("&t=").append(0)
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(infoStr.toString()))
        intent.`package` = gaodePackage
        startActivity(intent)
    }

    /**
     * Uses the same coordinate rule; the URI carries type=drive, tocoord as "lat,lng" and the
     * encoded name in to.
     */
    private fun navigateWithQqMap() {
        var endLat = 0.0
        var endLng = 0.0
        var sellerName = ""
        if(enterMapBean != null) {
            sellerName = enterMapBean!!.sellerName ?: ""

            endLat = (if (enterMapBean?.dLat != null && enterMapBean!!.dLat!!.trim().isNotEmpty())
                enterMapBean?.dLat!!.toDouble()
            else 0.0)
            endLng = (if (enterMapBean?.dLng != null && enterMapBean!!.dLng!!.trim().isNotEmpty())
                enterMapBean?.dLng!!.toDouble()
            else 0.0)
        }

        val sBuffer = StringBuffer("qqmap://map/routeplan?")
        sBuffer.append("type=drive").append("&tocoord=").append(endLat).append(",").append(endLng)
        sBuffer.append("&").append("&to=").append(Uri.encode(sellerName))

        val uri = Uri.parse(sBuffer.toString())
        val intent = Intent(Intent.ACTION_VIEW, uri)
        intent.setPackage(qqPackage)
        startActivity(intent)
    }

    /**
     * If no activity can handle the market URI, startActivity throws. The catch block then shows a
     * toast and opens a fixed web page through openLinkBySystem.
     */
    private fun openAppStore(packname: String) {
        try {
            val marketUrl = "market://details?id=$packname"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(marketUrl)
            startActivity(intent)
        }
        catch (te: Exception) {
            te.printStackTrace()
            Toast.makeText(applicationContext, "打开应用商店失败", Toast.LENGTH_SHORT).show()
            // 打开应用商店网页
            val url = "http://app.mi.com/detail/163525?ref=search"
            openLinkBySystem(url)
        }
    }

    /**
     * 调用系统应用打开链接
     */
    private fun openLinkBySystem(link: String?) {
        // The system picks whichever app handles the parsed link.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(link)
        startActivity(intent)
    }

    /**
     * Dispatches by exact package equality. When the app is missing, it shows a toast naming
     * appName and opens the store for that package.
     */
    private fun launchMapApp(appPackname: String, pos: Int, appName: String) {
        if (isAppInstalled(appPackname)) {
            if (appPackname == gaodePackage) {
                // 高德地图
                navigateWithGaode()
            }
            else if (appPackname == baiduPackage) {
                // 百度地图
                navigateWithBaidu()
            }
            else if (appPackname == qqPackage) {
                // 腾讯地图
                navigateWithQqMap()
            }
        }
        else {
            Toast.makeText(this, "请先安装" + appName + "！", Toast.LENGTH_SHORT).show()
            openAppStore(appPackname)
        }

        // Runs on every path, so the activity closes after either the hand-off or the store
        // redirect.
        finish()
    }

    /**
     * Any exception, for example a missing item view, is swallowed, and the panel then simply
     * stays hidden.
     */
    fun showMapChooser() {
        try {
            val mapAppNames = arrayOf("高德地图", "百度地图", "腾讯地图", "取消")
            val gaodeItem: LinearLayout = findViewById(R.id.activity_basic_map_item_1)
            val baiduItem: LinearLayout = findViewById(R.id.activity_basic_map_item_2)
            val qqMapItem: LinearLayout = findViewById(R.id.activity_basic_map_item_3)
            val cancelItem: LinearLayout = findViewById(R.id.activity_basic_map_item_4)

            // Listeners are set again on every call. Items 1 to 3 match mapAppNames indices 0 to
            // 2, and each one hides the chooser after launching.
            gaodeItem.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    launchMapApp(gaodePackage, 0, mapAppNames[0])
                    line!!.visibility = View.GONE
                    lineBg!!.visibility = View.GONE
                }
            })

            baiduItem.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    launchMapApp(baiduPackage, 1, mapAppNames[1])
                    line!!.visibility = View.GONE
                    lineBg!!.visibility = View.GONE
                }
            })

            qqMapItem.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    launchMapApp(qqPackage, 2, mapAppNames[2])
                    line!!.visibility = View.GONE
                    lineBg!!.visibility = View.GONE
                }
            })

            cancelItem.setOnClickListener(object : OnClickListener {
                override fun onClick(v: View) {
                    line!!.visibility = View.GONE
                    lineBg!!.visibility = View.GONE
                }
            })

            // The panel is made visible only after all four listeners are attached.
            lineBg!!.visibility = View.VISIBLE
            line!!.visibility = View.VISIBLE
        }
        catch (te: Exception) {
        }
    }

    /**
     * The activity-level listener covers only the back and map icons; the chooser items carry
     * their own listeners.
     */
    override fun onClick(v: View) {
        val vID = v.id
        if (vID == R.id.basic_map_icon_back) {
            this@MapNaviActivity.finish()
        }
        else if (vID == R.id.basic_map_amap_icon) {
            showMapChooser()
        }
    }

    /**
     * The elvis operators turn a null dLat or dLng into 0.0, but a blank or unparsable string
     * throws, so camera and marker both land on 0,0. Example: dLat "abc" reaches the catch and
     * gives LatLng(0.0, 0.0) at zoom 15.
     */
    private fun showLocationMarker() {
        try {
            aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(
                LatLng(
                    enterMapBean?.dLat?.toDouble() ?: 0.0,
                    enterMapBean?.dLng?.toDouble() ?: 0.0
                ), 15f))
        } catch (ex: Exception) {
            aMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(0.0, 0.0), 15f))
        }

        // Stays empty when sellerName is null or empty, so the marker title and its click toast
        // are then empty.
        var sellerName = ""
        if(!enterMapBean?.sellerName.isNullOrEmpty()) {
            sellerName = enterMapBean?.sellerName.toString()
        }

        val markerOptions =
        try {
            // The blue default marker. The same parse rule as for the camera applies, with the
            // marker falling back to 0,0.
            MarkerOptions().
                        icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                        .position(
                            LatLng(
                                enterMapBean?.dLat?.toDouble() ?: 0.0,
                                enterMapBean?.dLng?.toDouble() ?: 0.0
                            )
                        )
                        .draggable(false)
                        .title(sellerName)
        } catch (ex: Exception) {
            MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))
                        .position(LatLng(0.0, 0.0))
                        .draggable(false)
                        .title(sellerName)
        }

        // One marker is added for each initMap call.
        aMap!!.addMarker(markerOptions)
    }

    /**
     * The LocationSource has empty activate and deactivate, so this code never delivers location
     * updates to the map.
     */
    private fun initMap() {
        if (aMap == null) {
            aMap = mapView!!.map
        }

        aMap!!.setOnMarkerClickListener(this@MapNaviActivity)
        aMap!!.setLocationSource(object : LocationSource {
            override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {

            }

            override fun deactivate() {

            }
        })

        showLocationMarker()
    }

    /**
     * Returning true marks the click as handled by this listener; the bounce runs only when aMap
     * is set, while the toast always shows the title.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        if (aMap != null) {
            bounceMarker(marker)
        }

        Toast.makeText(this, marker.title, Toast.LENGTH_LONG).show()

        return true
    }

    // 让标记从上方弹跳落回原位置
    fun bounceMarker(marker: Marker) {
        // Projects the marker to screen pixels, moves that point 100 px up (negative y) and
        // converts it back, which gives the start position. A runnable then re-posts itself, each
        // time setting the marker between the start and the original spot.
        val handler: Handler = Handler()
        val start: Long = SystemClock.uptimeMillis()
        val proj: Projection = aMap!!.projection
        val markerLatLng: LatLng = marker.position
        val startPoint: Point = proj.toScreenLocation(markerLatLng)
        startPoint.offset(0, -100)
        val startLatLng: LatLng = proj.fromScreenLocation(startPoint)
        val duration: Long = 1500
        val interpolator: Interpolator = BounceInterpolator()
        handler.post(object : Runnable {
            override fun run() {
                val elapsed: Long = SystemClock.uptimeMillis() - start
                // Elapsed time over 1500 ms is the interpolator input. At 750 ms the input is 0.5,
                // and BounceInterpolator maps it onto its bouncing curve.
                val t: Float = interpolator.getInterpolation(elapsed / duration.toFloat())
                // The blend is linear: t = 0 gives startLatLng, and t = 1 gives the marker's
                // original position.
                val lng: Double = t * markerLatLng.longitude + (1 - t) * startLatLng.longitude
                val lat: Double = t * markerLatLng.latitude + (1 - t) * startLatLng.latitude
                marker.position = LatLng(lat, lng)
                // Re-posting every 16 ms, about 60 frames per second, continues until the
                // interpolated value reaches 1.
                if (t < 1.0) {
                    handler.postDelayed(
                        this,
                        16
                    )
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mapView!!.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mapView!!.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView!!.onPause()
    }

    /**
     * The map state written into outState comes back through savedInstanceState, which onCreate
     * passes to mapView.onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView!!.onSaveInstanceState(outState)
    }
}
