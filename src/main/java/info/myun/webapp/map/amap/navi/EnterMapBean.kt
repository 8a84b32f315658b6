/*
 * Holds a destination name and its coordinates as strings, all null until set. Being Serializable
 * lets the whole object go into an Intent extra.
 */
package info.myun.webapp.map.amap.navi

import java.io.Serializable

/**
 * showMap's parameters, parsed by Gson and carried to MapNaviActivity as an intent extra.
 */
class EnterMapBean : Serializable {
    var sellerName: String? = null
    var dLat: String? = null
    var dLng: String? = null
}
