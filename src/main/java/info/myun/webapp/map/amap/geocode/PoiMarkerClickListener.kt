/*
 * Turns a tap on the POI marker into the activity's result. It packs the PoiItem given at
 * construction, the activity's current addressName and a snapshot of the map view into an Intent,
 * sets RESULT_OK and finishes the activity. The listener keeps no state of its own beyond those
 * two references.
 */
package info.myun.webapp.map.amap.geocode

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import android.view.View
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.model.Marker
import com.amap.api.services.core.PoiItem
import info.myun.webapp.map.amap.R
import java.io.ByteArrayOutputStream

/**
 * A click on the marker confirms the chosen POI: the activity finishes with RESULT_OK, the PoiItem
 * under PoiItem's class name, "addressName" and "image" (the map as shown, base64 JPEG text).
 */
class PoiMarkerClickListener(private val poiItem: PoiItem, private val activity: GeocodeMapActivity) :
    AMap.OnMarkerClickListener {

    override fun onMarkerClick(marker: Marker): Boolean {
        val data = Intent()
        data.putExtra(PoiItem::class.java.name, poiItem)
        data.putExtra("addressName", activity.addressName)
        data.putExtra("image", mapImage())
        activity.setResult(Activity.RESULT_OK, data)
        activity.finish()
        return true
    }

    private fun mapImage(): String {
        val mapView = activity.findViewById<View>(R.id.mapView)!!
        // maxOf with 1 keeps both sizes positive, because createBitmap throws on a zero width or
        // height, as for a view not yet laid out; such a view yields a 1×1 image.
        val bitmap = Bitmap.createBitmap(maxOf(mapView.width, 1), maxOf(mapView.height, 1), Bitmap.Config.RGB_565)
        // Drawing the view into a Canvas backed by the bitmap copies what the map view currently
        // shows.
        mapView.draw(Canvas(bitmap))
        val out = ByteArrayOutputStream()
        // RGB_565 has no alpha channel, and JPEG keeps none either; quality 80 is the compression
        // setting.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
        // NO_WRAP leaves out line breaks, so the extra holds the image as one line of text.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
