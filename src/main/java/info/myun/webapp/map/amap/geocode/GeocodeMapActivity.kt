/*
 * Lets the user choose a place on an AMap 2D map. The centre point is reverse-geocoded, and its
 * nearby POIs fill a list; a keyword POI search fills the same list. The starting point comes from
 * the lat/lng intent extras or from a one-shot device location, and either one is passed to
 * getAddress. Camera moves that end on a new centre, list picks and the send button all work
 * through latLonPoint, the one shared current point, and through regeoMarker, which every result
 * redraws after aMap.clear(). The needgeoCoderSearch flag lets only one reverse geocode start at a
 * time, and both search callbacks reset it.
 */
package info.myun.webapp.map.amap.geocode

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CameraPosition
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.Marker
import com.amap.api.maps2d.model.MarkerOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import info.myun.webapp.map.amap.R

/**
 * The activity acts as its own listener for POI and reverse-geocode results. onGeocodeSearched,
 * onPoiItemSearched and onClick have empty bodies.
 */
class GeocodeMapActivity : AppCompatActivity(), PoiSearch.OnPoiSearchListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener {
    private lateinit var listViewAdapter: SearchListViewAdapter
    private var poiResult: PoiResult? = null// poi返回的结果
    private var query: PoiSearch.Query? = null// Poi查询条件类
    private var poiSearch: PoiSearch? = null
    private var geocoderSearch: GeocodeSearch? = null
    private var regeoMarker: Marker? = null
    /**
     * These are the coordinates from the intent extras. init() treats a latitude of 0.0 as none
     * given and uses the device location instead.
     */
    private var lat = 0.0
    private var lng = 0.0
    /**
     * This is the reverse-geocode radius from the extras. A value of 0 or less makes getAddress
     * use 200 instead.
     */
    private var radius = 0
    /**
     * This is the gate for getAddress. When it is true, one reverse geocode may start; getAddress
     * clears it, and onRegeocodeSearched or onPoiSearched set it back. A list pick also clears it,
     * so camera moves after a pick start no geocode until a search callback runs.
     */
    private var needgeoCoderSearch = false
    private var returnDirectly = true
    /**
     * This must be registered in onCreate before the activity starts, as the Activity Result API
     * requires.
     */
    private lateinit var permissionLauncher: ActivityResultLauncher<String>

    private val mLocationClient: AMapLocationClient by lazy {
        AMapLocationClient(application)
    }
    private val mLocationClientOption = AMapLocationClientOption()

    private val mapView: MapView by lazy {
        findViewById(R.id.mapView)
    }

    private var progDialog: ProgressDialog? = null

    var addressName: String? = null// 位置名称
    private lateinit var aMap: AMap// 地图对象
    /**
     * This is the current point shared by every path. If location fails and there is no cached
     * fix, this is the point that gets geocoded.
     */
    private var latLonPoint = LatLonPoint(39.90865, 116.39751)// 地图中心点


    /**
     * This must run after onCreate sets aMap, because it installs the camera listener and may move
     * the camera.
     */
    private fun init() {
        progDialog = ProgressDialog(this)
        geocoderSearch = GeocodeSearch(this)
        geocoderSearch?.setOnGeocodeSearchListener(this)
        aMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
            override fun onCameraChange(cameraPosition: CameraPosition) {
                // The marker tracks the map centre while the camera is moving.
                regeoMarker?.setPosition(cameraPosition.target)
            }

            override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                // Only a move of more than 10 millionths of a degree starts a reverse geocode. The
                // animations that follow a result land on latLonPoint itself, so they do not start
                // another query.
                if (checkDifferentPoint(cameraPosition.target)) {
                    // A new point: latLonPoint may be a PoiItem's own point after a list pick.
                    latLonPoint = LatLonPoint(cameraPosition.target.latitude, cameraPosition.target.longitude)
                    getAddress(latLonPoint)
                }
            }
        })
        if (lat != 0.0) {
            // This changes the default point in place and geocodes it. The camera moves only when
            // onRegeocodeSearched animates to the result.
            latLonPoint.latitude = lat
            latLonPoint.longitude = lng
            getAddress(latLonPoint)
        } else {
            // A cached fix, if there is one, only places the camera at once. The address comes
            // from the location callback below.
            val location = mLocationClient.lastKnownLocation
            location?.let {
                val locationPoint = LatLonPoint(location.latitude, location.longitude)
                initMoveCamera(locationPoint)
            }
            // High accuracy, a single fix and address data are all set before startLocation, so
            // the request uses them.
            mLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
            // 设置返回地址信息，默认为true
            mLocationClientOption.setNeedAddress(true)
            // 设置是否只定位一次
            mLocationClientOption.setOnceLocation(true)
            mLocationClient.setLocationOption(mLocationClientOption)
            mLocationClient.setLocationListener(object : AMapLocationListener {
                override fun onLocationChanged(location: AMapLocation) {
                    // On success, the fresh fix is the point that gets geocoded.
                    when (location.errorCode) {
                        AMapLocation.LOCATION_SUCCESS -> {
                            latLonPoint = LatLonPoint(location.latitude, location.longitude)
                            getAddress(latLonPoint)
                        }
                        else -> {
                            // The cached fix is geocoded when there is one; otherwise the current
                            // latLonPoint, the default centre unless it was moved earlier.
                            val lastLocation = mLocationClient.lastKnownLocation
                            if (lastLocation != null) {
                                latLonPoint = LatLonPoint(lastLocation.latitude, lastLocation.longitude)
                                getAddress(latLonPoint)
                            } else {
                                getAddress(latLonPoint)
                            }
                        }
                    }
                }
            })
            mLocationClient.startLocation()
        }
    }

    /**
     * The dialog is dismissed before the location client and map view are released.
     */
    override fun onDestroy() {
        super.onDestroy()
        dismissDialog()
        mLocationClient.onDestroy()
        mapView.onDestroy()
    }

    /**
     * The same dialog is restyled on every call. Because it is cancelable, the user can close it
     * before a callback does.
     */
    fun showDialog() {
        progDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progDialog?.isIndeterminate = false
        progDialog?.setCancelable(true)
        progDialog?.setMessage("正在获取地址")
        progDialog?.show()
    }

    fun dismissDialog() {
        progDialog?.dismiss()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must be registered here, before the activity reaches the STARTED state.
        permissionLauncher =
            registerForActivityResult(ActivityResultContracts.RequestPermission(), PermissionCallback())

        // This gives the window a white status bar and decor and clears any fullscreen bit by
        // masking it out of the flags.
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            statusBarColor = Color.WHITE
            decorView.setBackgroundColor(Color.WHITE)
            val windowParams = attributes
            windowParams.flags = windowParams.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            attributes = windowParams
        }
        setContentView(R.layout.activity_geocoder_map)
        // Missing extras give 0.0 and 0, which init() and getAddress treat as no point and no
        // radius.
        lat = intent.extras?.getDouble("lat", 0.0) ?: 0.0
        lng = intent.extras?.getDouble("lng", 0.0) ?: 0.0
        radius = intent.extras?.getInt("radius", 0) ?: 0
        val backImageView = findViewById<ImageButton>(R.id.basic_map_icon_back)
        val editText = findViewById<EditText>(R.id.input_edittext)
        val btSend = findViewById<Button>(R.id.btn_send)
        val searchButton = findViewById<TextView>(R.id.btn_search)
        val listView = findViewById<ListView>(R.id.gencoder_list)
        listViewAdapter = SearchListViewAdapter(this)
        listView.adapter = listViewAdapter
        // The map view must receive onCreate before mapView.map is read, and aMap must be set
        // before init() below uses it.
        mapView.onCreate(savedInstanceState)
        aMap = mapView.map
        searchButton.setOnClickListener(SearchClickListener(searchButton, this, editText))
        btSend.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                moveCameraToSelectedItem()
            }
        })
        backImageView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        // This is set before init() so that its first getAddress call can go through.
        needgeoCoderSearch = true
        //点击输入提示项
        listView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                val poiItem = listViewAdapter.getItem(position)
                // Rows that do not hold a PoiItem are ignored.
                if (poiItem !is PoiItem) {
                    return@OnItemClickListener
                }
                // Clearing the flag stops the camera move to the picked item from starting a
                // reverse geocode that would replace the list.
                needgeoCoderSearch = false
                listViewAdapter.selectedPosition = position
                listViewAdapter.notifyDataSetChanged()
                moveCameraToChoosePoint()
            }
        // init() may start a geocode or the location request. After it, the dialog is shown and
        // the location permission is requested.
        init()
        showDialog()
        permissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * 把LatLonPoint对象转化为LatLng对象
     */
    fun convertToLatLng(latLonPoint: LatLonPoint): LatLng? {
        return LatLng(latLonPoint.latitude, latLonPoint.longitude)
    }

    /**
     * 响应poi点击事件
     */
    private fun moveCameraToChoosePoint() {
        // A value of -1 means nothing is selected, so nothing moves.
        val index = listViewAdapter.selectedPosition
        if (index == -1) {
            return
        }
        val poiItem = listViewAdapter.getItem(index) as PoiItem
        // latLonPoint is set before the animation, so onCameraChangeFinish sees no new point when
        // it ends.
        latLonPoint = poiItem.latLonPoint
        // clear() also removes the old marker, so initRegeoMarker makes a new one, which the !!
        // calls below rely on.
        aMap.clear()
        initRegeoMarker()
        regeoMarker!!.setTitle(poiItem.title)
        aMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                convertToLatLng(
                    latLonPoint
                ), 15f
            )
        )
        regeoMarker!!.setPosition(convertToLatLng(latLonPoint))
    }

    /**
     * 将地图移到列表中选中的POI，并监听标记的点击
     */
    private fun moveCameraToSelectedItem() {
        // This makes the same move as moveCameraToChoosePoint for the send button, and it also
        // binds a marker click listener to the selected item.
        val index = listViewAdapter.selectedPosition
        if (index == -1) {
            return
        }
        val poiItem = listViewAdapter.getItem(index) as PoiItem
        latLonPoint = poiItem.latLonPoint
        aMap.clear()
        initRegeoMarker()
        regeoMarker!!.setTitle(poiItem.title)
        aMap.animateCamera(
            CameraUpdateFactory.newLatLngZoom(
                convertToLatLng(
                    latLonPoint
                ), 15f
            )
        )
        regeoMarker!!.setPosition(convertToLatLng(latLonPoint))
        aMap.setOnMarkerClickListener(PoiMarkerClickListener(poiItem, this))
    }

    private fun checkDifferentPoint(latLng: LatLng): Boolean {
        // The comparison is in millionths of a degree. For example, 39.908650 against 39.908665
        // differs by 15, which is more than 10, so it counts as a new point; equal coordinates
        // give false.
        return (Math.abs(latLng.latitude * 1E6 - latLonPoint.latitude * 1E6) > 10 ||
                Math.abs(latLng.longitude * 1E6 - latLonPoint.longitude * 1E6) > 10)
    }

    /**
     * 隐藏软键盘
     */
    private fun hideInput() {
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = currentFocus
        // The keyboard is hidden only when an input method is active and a view holds focus.
        if (imm.isActive && view != null) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * 将地图镜头移到指定的点
     *
     * @param point 移动的点
     */
    private fun initMoveCamera(point: LatLonPoint) {
        aMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                convertToLatLng(
                    point
                ), 15f
            )
        )
    }

    /**
     * 在地图上添加一个Marker 用来展示搜索结果
     */
    private fun initRegeoMarker() {
        // The red default icon is anchored at its middle, so its centre sits on the point.
        regeoMarker = aMap.addMarker(
            MarkerOptions()
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
        )
    }

    override fun onPoiItemSearched(item: PoiItem, rCode: Int) {}
    /**
     * POI搜索结果回调
     */
    override fun onPoiSearched(result: PoiResult, rCode: Int) {
        // The dialog is closed for every result code; a code other than 1000 only resets the flag
        // at the end.
        dismissDialog()
        // 1000 表示成功
        if (rCode == 1000) {
            if (result.query != null) {
                // Only the result of the latest query from getLatlon is shown; results of earlier
                // queries are dropped without notice.
                if (result.query == query) {
                    poiResult = result
                    var poiItems: List<PoiItem>? = poiResult?.pois // 取得第一页的poiItem数据，页数从数字0开始
                    if (poiItems == null) {
                        poiItems = emptyList()
                    }
                    if (poiItems != null && poiItems.size > 0) {
                        aMap.clear()
                        initRegeoMarker()
                        if (poiItems.size > 0) {
                            // The first POI becomes the current point and the camera jumps there
                            // without animation. The list is then replaced by all returned POIs,
                            // in their order.
                            latLonPoint = poiItems[0].latLonPoint
                            regeoMarker!!.setTitle(poiItems[0].title)
                            aMap.moveCamera(
                                CameraUpdateFactory.newLatLngZoom(
                                    convertToLatLng(
                                        latLonPoint
                                    ), 15f
                                )
                            )
                            listViewAdapter.clear()
                            for (poi in poiItems) {
                                //设置数据到listView中
                                listViewAdapter.add(poi)
                            }
                            listViewAdapter.notifyDataSetChanged()
                        }
                        regeoMarker!!.setPosition(convertToLatLng(latLonPoint))
                    } else {
                        Toast.makeText(this@GeocodeMapActivity, "没有相关信息！", Toast.LENGTH_SHORT).show()
                    }
                }
            } else {
                Toast.makeText(this@GeocodeMapActivity, "没有相关信息！", Toast.LENGTH_SHORT).show()
            }
        }
        // The flag is reset for every outcome, so later camera moves can reverse-geocode again.
        needgeoCoderSearch = true
    }

    /**
     * 按关键字和城市发起POI搜索
     */
    fun getLatlon(name: String?, cityCode: String?) {
        hideInput()
        showDialog()
        // Each call makes a new Query object, which onPoiSearched compares results against.
        query = PoiSearch.Query(name, "", cityCode) // 构造Poi查询条件 name：查询关键字。必填 first.空   cityCode:查询城市。
        // 可选值：城市中文、中文全拼、citycode、adcode 不传入cityCode，自动返回相关城市以下poi信息
        query?.pageSize = 100
        query?.pageNum = 0
        query?.isDistanceSort = true
        poiSearch = PoiSearch(this, query)
        poiSearch?.setOnPoiSearchListener(this)
        poiSearch?.searchPOIAsyn()
    }

    /**
     * 对指定坐标发起逆地理编码查询
     *
     * @param point 经纬度
     */
    fun getAddress(point: LatLonPoint?) {
        // While the flag is false, for example during a pending geocode or after a list pick, the
        // call is dropped rather than queued.
        if (needgeoCoderSearch) {
            needgeoCoderSearch = false
            showDialog()
            if (radius > 0) {
                // Coordinates are given as autonavi, and extensions "all" requests the extended
                // result; onRegeocodeSearched reads its pois list.
                val regeoQuery = RegeocodeQuery(point, radius.toFloat(), "autonavi")
                regeoQuery.setExtensions("all")
                geocoderSearch?.getFromLocationAsyn(regeoQuery)
            } else {
                val regeoQuery =
                    RegeocodeQuery(point, 200f, "autonavi")
                regeoQuery.setExtensions("all")
                geocoderSearch?.getFromLocationAsyn(regeoQuery)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    override fun onGeocodeSearched(result: GeocodeResult, rCode: Int) {

    }

    /**
     * 逆地理编码回调
     */
    override fun onRegeocodeSearched(result: RegeocodeResult, rCode: Int) {
        dismissDialog()
        // 1000 表示成功
        if (rCode == 1000) {
            if (result.regeocodeAddress != null && result.regeocodeAddress.formatAddress != null) {
                // The name is built only from province, city and township. formatAddress is only
                // checked for null.
                addressName = (result.regeocodeAddress.province + result.regeocodeAddress.city
                        + result.regeocodeAddress.township)
                Log.e("addressName", "addressName=$addressName")
                aMap.clear()
                initRegeoMarker()
                // The first POI becomes the current point before the animation, so the camera
                // change it causes sees no new point. Each POI gets the address's city name and
                // adCode before it goes into the list.
                val poiLists: List<PoiItem?> = result.regeocodeAddress.pois
                if (result.regeocodeAddress.pois.size > 0) {
                    val firstPoiItem = poiLists[0]
                    latLonPoint = firstPoiItem!!.latLonPoint
                    regeoMarker!!.setTitle(firstPoiItem.title)
                    aMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            convertToLatLng(latLonPoint),
                            15f
                        )
                    )
                    listViewAdapter.clear()
                    for (item in poiLists) {
                        item!!.cityName = result.regeocodeAddress.city
                        item.adCode = result.regeocodeAddress.adCode
                        listViewAdapter.add(item) //设置数据到listView中
                    }
                    listViewAdapter.notifyDataSetChanged()
                } else {
                    // When there are no POIs, the camera centres on the queried point itself.
                    aMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            convertToLatLng(
                                latLonPoint
                            ), 15f
                        )
                    )
                }
                regeoMarker!!.setPosition(convertToLatLng(latLonPoint))
            } else {
                Toast.makeText(this, "没有相关信息！", Toast.LENGTH_SHORT).show()
            }
        }
        // The flag is reset for every outcome, so the next camera move can start a geocode.
        needgeoCoderSearch = true
    }

    override fun onClick(v: View) {
    }

}
