/*
 * Groups empty interfaces. They declare no methods, so they serve only as types for listener
 * parameters.
 */
package maps.api;

/**
 * The listener types that MapDelegate takes and AMap's 2D map SDK does not have.
 */
public interface MapEvents {
    interface MarkerInfoListener {}
    interface CircleClickListener {}
    interface PolylineClickListener {}
    interface PolygonClickListener {}
}
