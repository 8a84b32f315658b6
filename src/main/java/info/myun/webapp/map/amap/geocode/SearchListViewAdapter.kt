/*
 * Backs a ListView with an in-memory list of PoiItems that add fills and clear empties. getView
 * reads the items and selectedPosition each time a row is drawn. Neither add nor clear calls
 * notifyDataSetChanged, so callers change the list or the selection and then notify the adapter
 * themselves.
 */
package info.myun.webapp.map.amap.geocode

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.amap.api.services.core.PoiItem

/**
 * The POI list under the map: each row shows a place's name and street, the chosen row tinted.
 */
class SearchListViewAdapter(private val context: Context) : BaseAdapter() {
    /**
     * Kept in insertion order; position n in the ListView is items[n].
     */
    private val items = ArrayList<PoiItem>()

    /**
     * The chosen row; -1 means none is chosen.
     */
    var selectedPosition = -1

    /**
     * Appends without notifying the ListView; duplicates are kept.
     */
    fun add(item: PoiItem) {
        items.add(item)
    }

    /**
     * Also drops the chosen row, which belonged to the old list.
     */
    fun clear() {
        items.clear()
        selectedPosition = -1
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    /**
     * The position doubles as the id, so ids are not stable across clear and add.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses a recycled row when the ListView offers one. Inflating with the parent but
        // attachToRoot false gives the row the parent's layout params without adding it.
        val view = convertView
            ?: LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false)
        val item = items[position]
        view.findViewById<TextView>(android.R.id.text1)!!.text = item.title
        view.findViewById<TextView>(android.R.id.text2)!!.text = item.snippet
        // Both branches set the background, so a recycled row that was tinted loses the tint when
        // it is reused for another position; with selectedPosition -1 no row matches.
        view.setBackgroundColor(if (position == selectedPosition) Color.rgb(0xD6, 0xE8, 0xFF) else Color.TRANSPARENT)
        return view
    }
}
