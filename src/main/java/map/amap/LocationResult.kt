/*
 * A plain holder whose property names become the JSON keys. Coordinates default to 0.0 and the
 * address fields stay null until they are set.
 */
package map.amap

/**
 * The location sent to getUserLocationCallback2; Gson turns it into the page's JSON object.
 */
class LocationResult {
    var lng: Double = 0.0
    var lat: Double = 0.0
    var province: String? = null
    var city: String? = null
    var district: String? = null
    var desc: String? = null
    var adCode: String? = null
    var cityCode: String? = null
}
