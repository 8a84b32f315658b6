package maps.api;

/**
 * The listener types that MapDelegate takes.
 */
public interface MapEvents {
    interface MapClickListener {}
    interface MapLongClickListener {}
    interface MapTouchListener {}
    interface MapLoadedListener {}
    interface MarkerClickListener {}
    interface MarkerInfoListener {}
    interface InfoWindowClickListener {}
    interface CameraChangeListener {}
    interface CancelableCallback {}
    interface MyLocationChangeListener {}
    interface CircleClickListener {}
    interface PolylineClickListener {}
    interface PolygonClickListener {}
}
