// Stand-in for AMap's search SDK (its servers are not reachable from here): the places that
// PoiSearch and GeocodeSearch look through.
package com.amap.api.services.core;

import java.util.Arrays;
import java.util.List;

public final class Place {
    public final String name, province, city, cityCode, district, adCode, township, street;
    public final double lat, lng;

    private Place(String name, String province, String city, String cityCode, String district, String adCode,
                  String township, String street, double lat, double lng) {
        this.name = name;
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.district = district;
        this.adCode = adCode;
        this.township = township;
        this.street = street;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Only these fourteen fixed places exist here, whereas AMap's own searches answer from the
     * full data on its servers.
     */
    public static final List<Place> ALL = Arrays.asList(
            new Place("天安门", "北京市", "北京市", "010", "东城区", "110101", "东华门街道", "东长安街", 39.908823, 116.397470),
            new Place("故宫博物院", "北京市", "北京市", "010", "东城区", "110101", "东华门街道", "景山前街4号", 39.916345, 116.397155),
            new Place("中国国家博物馆", "北京市", "北京市", "010", "东城区", "110101", "东华门街道", "东长安街16号", 39.903734, 116.401408),
            new Place("人民大会堂", "北京市", "北京市", "010", "西城区", "110102", "西长安街街道", "西长安街", 39.903182, 116.387815),
            new Place("王府井步行街", "北京市", "北京市", "010", "东城区", "110101", "东华门街道", "王府井大街", 39.914390, 116.410960),
            new Place("北京站", "北京市", "北京市", "010", "东城区", "110101", "建国门街道", "毛家湾胡同甲13号", 39.902842, 116.427148),
            new Place("北京西站", "北京市", "北京市", "010", "丰台区", "110106", "太平桥街道", "莲花池东路118号", 39.894918, 116.321477),
            new Place("东方明珠广播电视塔", "上海市", "上海市", "021", "浦东新区", "310115", "陆家嘴街道", "世纪大道1号", 31.239703, 121.499718),
            new Place("外滩", "上海市", "上海市", "021", "黄浦区", "310101", "外滩街道", "中山东一路", 31.240139, 121.490516),
            new Place("上海站", "上海市", "上海市", "021", "静安区", "310106", "天目西路街道", "秣陵路303号", 31.249574, 121.455719),
            new Place("广州塔", "广东省", "广州市", "020", "海珠区", "440105", "赤岗街道", "阅江西路222号", 23.106414, 113.324553),
            new Place("广州站", "广东省", "广州市", "020", "越秀区", "440104", "流花街道", "环市西路159号", 23.149019, 113.257127),
            new Place("西湖风景名胜区", "浙江省", "杭州市", "0571", "西湖区", "330106", "北山街道", "龙井路1号", 30.243362, 120.150058),
            new Place("杭州东站", "浙江省", "杭州市", "0571", "上城区", "330102", "彭埠街道", "天城路1号", 30.290851, 120.212606));

    /** Great-circle distance in metres. */
    public double distanceTo(LatLonPoint point) {
        double dLat = Math.toRadians(point.getLatitude() - lat);
        double dLng = Math.toRadians(point.getLongitude() - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(point.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    /** The place as a PoiItem; the region names are filled only when withRegion is true. */
    public PoiItem toPoiItem(boolean withRegion) {
        PoiItem item = new PoiItem(name, new LatLonPoint(lat, lng), street);
        if (withRegion) {
            item.setProvinceName(province);
            item.setCityName(city);
            item.setAdName(district);
            item.setAdCode(adCode);
        }
        return item;
    }
}
