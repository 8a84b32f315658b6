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
import e.a.a.d.b_2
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
     * Field initializers run before init, so an activity must be reachable before the ApiKey check
     * happens.
     */
    private val mLocationClient: AMapLocationClient = AMapLocationClient(requireActivity2().application)//声明AMapLocationClient类对象
    private val mLocationClientOption = AMapLocationClientOption()

    init {
        val applicationInfo =
            requireActivity2().packageManager.getApplicationInfo(
                requireActivity2().packageName,
                PackageManager.GET_META_DATA
            )
        val key = applicationInfo.metaData?.getString("com.amap.api.v2.apikey")
        // Construction fails when the manifest's com.amap.api.v2.apikey meta-data is missing or
        // empty.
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
     * Valid only after onRegisterForActivityResult, otherwise the lateinit launcher throws.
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
     * The Activity Result API requires both launchers to be registered here, before the caller is
     * started.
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
                }
            }
        showChooseMapLauncher =
            caller.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    // The extra key is PoiItem's class name, so GeocodeMapActivity must put its
                    // result under that same key.
                    val poiItem = result.data?.getParcelableExtra<PoiItem>(
                        PoiItem::class.java.name
                    )
                    val base64Image = result.data?.getStringExtra("image")
                    val addressName = result.data?.getStringExtra("addressName")

                    val data = JSONObject()
                    // With poiItem null these keys stay absent, because JSONObject.put with a null
                    // value removes the key.
                    data.put("city", poiItem?.e())
                    data.put("lng", poiItem?.w()?.c())
                    data.put("lat", poiItem?.w()?.b())
                    data.put("name", poiItem?.I())
                    data.put("base64Image", base64Image)
                    // A non-empty D() result picks the four-part address. Otherwise the
                    // addressName extra is used.
                    if ((poiItem?.D()?.count() ?: 0) > 0) {
                        data.put(
                            "address",
                            "${poiItem?.D()}${poiItem?.e()}${poiItem?.b()}${poiItem?.I()}"
                        )
                    } else {
                        // A null addressName or I() result is interpolated as the text "null".
                        data.put("address", "${addressName}${poiItem?.I()}")
                    }

                    callJsCallbacks("showChooseMap", data)
                    println(result)
                } else {
                    Log.i("AMapsModule", "用户取消了位置分享")
                }
            }
    }

    /**
     * 默认使用精确定位，AMapLocationClientOption中的定位模式为AMapLocationMode.Hight_Accuracy。
     */
    private fun startUserLocation2() {
        //设置高精度定位模式
        mLocationClientOption.h0(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        mLocationClientOption.l0(true)
        mLocationClientOption.n0(true)
        //给定位客户端对象设置定位参数
        mLocationClient.k(mLocationClientOption)
        mLocationClient.j(object : b_2 {
            override fun a(aMapLocation: AMapLocation) {
                Log.i("startUserLocation2", aMapLocation.toString())
                mLocationClient.q(this)
                // A usable fix and the d() != null case send the same fields.
                if (aMapLocation.P() == 0) {
                    val data = LocationResult()
                    data.lng = aMapLocation.longitude
                    data.lat = aMapLocation.latitude
                    data.province = aMapLocation.c0()
                    data.city = aMapLocation.I()
                    data.district = aMapLocation.O()
                    data.desc = aMapLocation.N()
                    data.adCode = aMapLocation.E()
                    data.cityCode = aMapLocation.J()

                    callJsFunction("getUserLocationCallback2", data)
                } else {
                    if (mLocationClient.d() != null) {
                        val data = LocationResult()
                        data.lng = aMapLocation.longitude
                        data.lat = aMapLocation.latitude
                        data.province = aMapLocation.c0()
                        data.city = aMapLocation.I()
                        data.district = aMapLocation.O()
                        data.desc = aMapLocation.N()
                        data.adCode = aMapLocation.E()
                        data.cityCode = aMapLocation.J()
                        callJsFunction("getUserLocationCallback2", data)

                    } else {
                        // The fallback reports 0.0, 0.0 and assigns none of the other fields.
                        val data = LocationResult()
                        data.lng = 0.0
                        data.lat = 0.0
                        callJsFunction("getUserLocationCallback2", data)
                    }
                }
                mLocationClient.p()
            }
        })
        mLocationClient.n()
    }

    /**
     * The result arrives later through showChooseMapLauncher and reaches JS under "showChooseMap".
     */
    override fun showChooseMap(paramJson: String) {
        paramJson.toJsonObject().optInt("radius", 0)

        val intent = Intent(requireActivity2(), GeocodeMapActivity::class.java)
        showChooseMapLauncher.launch(intent)
    }

    override fun showMap(paramJson: String) {
        // Gson throws on malformed paramJson, so the activity is then not started.
        val opt = paramJson.toParams<EnterMapBean>()
        val intent = Intent(requireActivity2(), MapNaviActivity::class.java)
        // MapNaviActivity must read the extra using EnterMapBean's class name as the key.
        intent.putExtra(EnterMapBean::class.java.name, opt)
        requireActivity2().startActivity(intent)
    }

}
