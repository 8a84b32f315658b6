// Stand-in for AMap's search SDK (its servers are not reachable from here): keyword search over
// the places in core.Place, answered on the main thread.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Place;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** Places whose name or street holds the keyword, in the query's city when one is given. */
    public void searchPOIAsyn() {
        String keyword = query == null ? null : query.keyword;
        ArrayList<PoiItem> pois = new ArrayList<>();
        List<String> cities = new ArrayList<>();
        // The search runs over the fixed list in Place.ALL, not AMap's servers, and only the
        // keyword, the city and the paging narrow it.
        int rCode = keyword == null || keyword.trim().isEmpty() ? 1901 : 1000;
        if (rCode == 1000) {
            String city = query.city == null ? "" : query.city.trim();
            List<PoiItem> found = new ArrayList<>();
            for (Place place : Place.ALL) {
                if (!place.name.contains(keyword) && !place.street.contains(keyword)) continue;
                if (city.isEmpty() || place.city.startsWith(city) || city.equals(place.cityCode) || city.equals(place.adCode)) {
                    found.add(place.toPoiItem(true));
                } else if (!cities.contains(place.city)) {
                    cities.add(place.city);
                }
            }
            int from = query.pageNum * query.pageSize;
            if (from < found.size()) pois.addAll(found.subList(from, Math.min(found.size(), from + query.pageSize)));
        }
        PoiResult result = new PoiResult(query, pois, pois.isEmpty() ? cities : new ArrayList<>());
        OnPoiSearchListener target = listener;
        int code = rCode;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (target != null) target.onPoiSearched(result, code);
        });
    }

    public static class Query {
        private final String keyword;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;
        private boolean distanceSort = true;

        /**
         * The type argument is ignored, so no category filter applies, unlike AMap, which narrows
         * the search by it.
         */
        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.city = city;
        }

        public int getPageSize() { return pageSize; }

        public void setPageSize(int pageSize) { this.pageSize = pageSize; }

        public int getPageNum() { return pageNum; }

        public void setPageNum(int pageNum) { this.pageNum = pageNum; }

        public boolean isDistanceSort() { return distanceSort; }

        public void setDistanceSort(boolean distanceSort) { this.distanceSort = distanceSort; }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
