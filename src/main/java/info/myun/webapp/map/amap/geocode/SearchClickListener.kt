/*
 * Reads the search field, trims surrounding whitespace and hands the keyword to the activity's
 * getLatlon; a blank or whitespace-only entry stops at a toast instead.
 */
package info.myun.webapp.map.amap.geocode

import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

/**
 * The search button: searches the EditText's keyword in every city; an empty keyword only toasts.
 */
class SearchClickListener(
    private val textView: TextView,
    private val activity: GeocodeMapActivity,
    private val editText: EditText
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Trimming turns an entry like "   " into "", which the next check rejects.
        val keyword = editText.text.toString().trim()
        if (keyword.isEmpty()) {
            Toast.makeText(activity, "请输入搜索关键字", Toast.LENGTH_SHORT).show()
            return
        }
        activity.getLatlon(keyword, null)
    }
}
