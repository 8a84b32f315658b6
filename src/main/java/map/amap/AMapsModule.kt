/*
 * Bridges a hybrid web page to AMap location and map screens. onRegisterForActivityResult must run
 * first, because getUserLocation2 and showChooseMap use the lateinit launchers it creates.
 * getUserLocation2 asks for permissions, then startUserLocation2 runs a one-shot location request.
 * Its fix, a last known fix or a zero location goes to the page through callJsFunction.
 * showChooseMap opens a place picker and returns the chosen place as JSON, while showMap starts a
 * navigation screen with parsed parameters. Construction fails when the manifest lacks an AMap
 * key.
 */
package map.amap

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.util.Log
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.PoiItem
import com.amap.api.location.AMapLocationListener
import app.container.HybridContainer
import info.myun.webapp.HybridLifecycleObject
import app.util.toJsonObject
import app.util.toParams
import info.myun.webapp.map.amap.geocode.GeocodeMapActivity
import info.myun.webapp.map.amap.navi.EnterMapBean
import app.navi.map.MapNaviActivity
import org.json.JSONObject

class AMapsModule(container: HybridContainer) : HybridLifecycleObject(container), MapsObjectInterface {

    private lateinit var getUserLocation2PermissionLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var showChooseMapLauncher: ActivityResultLauncher<Intent>
    /**
     * One client per module, reused by every location request; each request replaces its option
     * and listener.
     */
    private val mLocationClient: AMapLocationClient = AMapLocationClient(requireActivity().application)//声明AMapLocationClient类对象
    /**
     * Shared option object, reconfigured on each startUserLocation2 call before being handed to
     * the client.
     */
    private val mLocationClientOption = AMapLocationClientOption()

    /**
     * Kotlin runs initialisers in textual order, so the client above already exists when this
     * check throws.
     */
    init {
        val applicationInfo =
            requireActivity().packageManager.getApplicationInfo(
                requireActivity().packageName,
                PackageManager.GET_META_DATA
            )
        // metaData is null when the application declares none; the safe call turns that into a
        // null key, rejected below like an empty one.
        val key = applicationInfo.metaData?.getString("com.amap.api.v2.apikey")
        if (key.isNullOrEmpty()) {
            throw IllegalStateException(
                """
                使用AMapsModule必须配置高德的ApiKey
                在AndroidManifest中如下配置:
                 <application>
                    <meta-data
                        android:name="com.amap.api.v2.apikey"
                        android:value="xxxxxxxxxxxxxxxxx" />
                </application>
            """.trimIndent()
            )
        }
    }

    /**
     * Only requests permissions; the location itself is fetched in the launcher's callback
     * registered below.
     */
    override fun getUserLocation2() {
        getUserLocation2PermissionLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE
            )
        )
    }

    /**
     * AndroidX requires launchers to be registered before the caller is started, so the host must
     * call this early in its lifecycle.
     */
    override fun onRegisterForActivityResult(caller: ActivityResultCaller) {
        getUserLocation2PermissionLauncher =
            caller.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
                if (result.all { it.value }) {
                    startUserLocation2()
                } else {
                    Log.d(
                        "AMapsModule", "用户拒绝了定位或者手机状态权限"
                    )
                    // The page is answered as when no location can be had: 0.0, 0.0.
                    callJsFunction("getUserLocationCallback2", LocationResult())
                }
            }
        // A successful result carries the chosen PoiItem plus the image and addressName extras set
        // by GeocodeMapActivity.
        showChooseMapLauncher =
            caller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // Every read below is null-safe, and JSONObject.put with a null value removes
                    // the key, so a missing PoiItem leaves city, lng, lat and name out of the
                    // JSON.
                    val poiItem = result.data?.getParcelableExtra<PoiItem>(
                        PoiItem::class.java.name
                    )
                    val base64Image = result.data?.getStringExtra("image")
                    val addressName = result.data?.getStringExtra("addressName")

                    val data = JSONObject()
                    data.put("city", poiItem?.cityName)
                    data.put("lng", poiItem?.latLonPoint?.longitude)
                    data.put("lat", poiItem?.latLonPoint?.latitude)
                    data.put("name", poiItem?.title)
                    data.put("base64Image", base64Image)
                    // A non-empty provinceName picks the four-part address. Otherwise the
                    // addressName extra is used.
                    if ((poiItem?.provinceName?.count() ?: 0) > 0) {
                        // For province "P", city "C", area "A" and title "T", the address becomes
                        // "PCAT".
                        data.put(
                            "address",
                            "${poiItem?.provinceName}${poiItem?.cityName}${poiItem?.adName}${poiItem?.title}"
                        )
                    } else {
                        // A null addressName or title is interpolated as the text "null".
                        data.put("address", "${addressName}${poiItem?.title}")
                    }

                    // Answers the page's showChooseMap request with the collected place.
                    callJsFunctionCallback("showChooseMap", data)
                    println(result)
                } else {
                    // A cancelled picker sends nothing back to the page.
                    Log.i("AMapsModule", "用户取消了位置分享")
                }
            }
    }

    /**
     * 默认使用精确定位，AMapLocationClientOption中的定位模式为AMapLocationMode.Hight_Accuracy。
     */
    private fun startUserLocation2() {
        //设置高精度定位模式
        mLocationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        // Asks for address data, which fills the province, city, district and code fields read
        // below.
        mLocationClientOption.setNeedAddress(true)
        mLocationClientOption.setOnceLocation(true)
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationClientOption)
        // A new listener is set on every call. It unregisters itself on its first callback, so
        // repeated requests don't stack listeners on the shared client.
        mLocationClient.setLocationListener(object : AMapLocationListener {
            override fun onLocationChanged(aMapLocation: AMapLocation) {
                Log.i("startUserLocation2", aMapLocation.toString())
                mLocationClient.unRegisterLocationListener(this)
                // A usable fix and the lastKnownLocation != null case send the same fields.
                if (aMapLocation.errorCode == AMapLocation.LOCATION_SUCCESS) {
                    val data = LocationResult()
                    data.lng = aMapLocation.longitude
                    data.lat = aMapLocation.latitude
                    data.province = aMapLocation.province
                    data.city = aMapLocation.city
                    data.district = aMapLocation.district
                    data.desc = aMapLocation.description
                    data.adCode = aMapLocation.adCode
                    data.cityCode = aMapLocation.cityCode

                    callJsFunction("getUserLocationCallback2", data)
                } else {
                    // Falls back to the client's cached fix when the fresh request reports an
                    // error.
                    val lastLocation = mLocationClient.lastKnownLocation
                    if (lastLocation != null) {
                        val data = LocationResult()
                        data.lng = lastLocation.longitude
                        data.lat = lastLocation.latitude
                        data.province = lastLocation.province
                        data.city = lastLocation.city
                        data.district = lastLocation.district
                        data.desc = lastLocation.description
                        data.adCode = lastLocation.adCode
                        data.cityCode = lastLocation.cityCode
                        callJsFunction("getUserLocationCallback2", data)

                    } else {
                        // No fix at all: only the coordinates are set, and the other fields keep
                        // LocationResult's defaults.
                        val data = LocationResult()
                        data.lng = 0.0
                        data.lat = 0.0
                        callJsFunction("getUserLocationCallback2", data)
                    }
                }
                // Stops the client after exactly one answer has been sent to the page.
                mLocationClient.stopLocation()
            }
        })
        mLocationClient.startLocation()
    }

    override fun showChooseMap(paramJson: String) {
        // radius falls back to 0 when the key is missing or not numeric, or when paramJson is not
        // valid JSON. For example, {"radius":500} gives 500 and "abc" gives 0.
        val radius = paramJson.toJsonObject().optInt("radius", 0)

        val intent = Intent(requireActivity(), GeocodeMapActivity::class.java)
        intent.putExtra("radius", radius)
        showChooseMapLauncher.launch(intent)
    }

    override fun showMap(paramJson: String) {
        // Parsed with the module-wide default Gson; malformed JSON makes Gson throw here, before
        // any activity starts.
        val enterMapBean = paramJson.toParams<EnterMapBean>()
        val intent = Intent(requireActivity(), MapNaviActivity::class.java)
        // The target activity reads the bean back under its class name as the extra key.
        intent.putExtra(EnterMapBean::class.java.name, enterMapBean)
        requireActivity().startActivity(intent)
    }

}
