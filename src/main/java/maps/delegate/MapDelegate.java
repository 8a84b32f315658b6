/*
 * Declares the map-control surface an implementation must provide. It covers adding each overlay
 * kind from an options object, moving or animating the camera, and toggling layers, controls and
 * gestures. It also registers event listeners, answers queries on size, zoom, bounds and
 * projection, and takes forwarded host lifecycle calls. Many methods declare RemoteException and
 * others do not, so whether a call needs a handler depends on its own signature.
 */
package maps.delegate;

import android.location.Location;
import android.os.Handler;
import android.os.RemoteException;
import android.view.View;

import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.GroundOverlayOptions;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.PolygonOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.maps2d.model.TextOptions;
import com.amap.api.maps2d.model.TileOverlayOptions;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.interfaces.IProjection;
import maps.api.MapEvents;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.GroundOverlay;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polygon;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.Text;
import com.amap.api.maps2d.model.TileOverlay;

import java.util.List;

public interface MapDelegate {

    /**
     * Boolean lookup by name that declares no RemoteException, unlike the add methods that follow.
     */
    boolean containsBitmapName(String name);

    /**
     * Each add method takes an options class and returns the matching model type, for example
     * GroundOverlayOptions to GroundOverlay and CircleOptions to Circle.
     */
    GroundOverlay addGroundOverlay(
            GroundOverlayOptions options
    ) throws RemoteException;

    Text addText(TextOptions options) throws RemoteException;

    Polyline addPolyline(PolylineOptions options)
            throws RemoteException;

    /**
     * Most listener setters take AMap callback types; the polyline, polygon, circle and
     * marker-info setters further down take MapEvents types instead.
     */
    void setOnMapClickListener(AMap.OnMapClickListener listener)
            throws RemoteException;

    TileOverlay addTileOverlay(TileOverlayOptions options)
            throws RemoteException;

    void setMyLocationEnabled(boolean enabled) throws RemoteException;

    void setScaleControlsEnabled(boolean enabled);

    /**
     * Takes an android.location.Location directly and declares no RemoteException, whereas
     * setMyLocationEnabled and getMyLocation both declare it.
     */
    void setLocation(Location location);

    void setMapType(int mapType) throws RemoteException;

    void setOnMarkerClickListener(
            AMap.OnMarkerClickListener listener)

            throws RemoteException;

    /**
     * Sets zoom as a bare float; broader camera changes go through the methods that take a
     * CameraUpdate.
     */
    void setZoomLevel(float zoomLevel) throws RemoteException;

    void changeCamera(CameraUpdate update) throws RemoteException;

    void setCompassEnabled(boolean enabled);

    List<Marker> getMarkers() throws RemoteException;

    void setLogoPosition(int position);

    /**
     * onResume, onPause, onStop and onDestroy take no arguments and declare no RemoteException, so
     * a host can call them straight from its own lifecycle callbacks.
     */
    void onResume();

    /**
     * Relates to the animate methods below; unlike the lifecycle calls around it, it declares
     * RemoteException.
     */
    void stopAnimation() throws RemoteException;

    void onPause();

    /**
     * setMapStyleFile and isMapStyleValid both take a path string, so a caller can check a style
     * file before applying it.
     */
    void setMapStyleFile(String path) throws RemoteException;

    /**
     * clear, clearSelection and clearMapCache are separate operations; clear and clearMapCache
     * declare RemoteException while clearSelection does not.
     */
    void clear() throws RemoteException;

    void setRotationMode(int mode);

    boolean isMapStyleValid(String path) throws RemoteException;

    void onDestroy();

    Polygon addPolygon(PolygonOptions options)
            throws RemoteException;

    /**
     * Returns an int, while getMinZoomLevel and getZoomLevel return float, so range checks against
     * it mix the two types.
     */
    int getMaxZoomLevel();

    View getMapView() throws RemoteException;

    int getMapType();

    /**
     * Exposes an android.os.Handler, so callers can post Runnables to the looper that handler is
     * bound to.
     */
    Handler getHandler();

    void setMapColorScheme(int scheme);

    void setOnInfoWindowClickListener(
            AMap.OnInfoWindowClickListener listener)

            throws RemoteException;

    void onStop();

    UiSettings getUiSettings() throws RemoteException;

    Marker addMarker(MarkerOptions options) throws RemoteException;

    Circle addCircle(CircleOptions options) throws RemoteException;

    float getScalePerPixel();

    float getMinZoomLevel();

    void setOnMarkerDragListener(
            AMap.OnMarkerDragListener listener

    ) throws RemoteException;

    void setTrafficEnabled(boolean enabled) throws RemoteException;

    LatLngBounds getMapBounds();

    void setOnMapLoadedListener(
            AMap.OnMapLoadedListener listener
    ) throws RemoteException;

    void setIndoorEnabled(boolean enabled);

    /**
     * This is the only listener in the interface with a getter; no other registered listener can
     * be read back.
     */
    AMap.OnMarkerClickListener getOnMarkerClickListener() throws RemoteException;

    /**
     * The AMap.CancelableCallback is told when the animation finishes or is cancelled.
     * animateCameraWithDuration also takes a long duration, while moveCamera and changeCamera take
     * no callback.
     */
    void animateCamera(CameraUpdate update,
                       AMap.CancelableCallback callback
    ) throws RemoteException;

    /**
     * Returns the library's IProjection type, not the ProjectionDelegate declared in this package.
     */
    IProjection getProjection() throws RemoteException;

    /**
     * getMapWidth declares RemoteException but getMapHeight does not.
     */
    int getMapWidth() throws RemoteException;

    float getRotation();

    void setOnMapLongClickListener(
            AMap.OnMapLongClickListener listener
    ) throws RemoteException;

    void animateCameraWithDuration(
            CameraUpdate update,
            long duration,
            AMap.CancelableCallback callback
    ) throws RemoteException;

    CameraPosition getCameraPosition() throws RemoteException;

    int getMapHeight();

    void setMyLocationStyle(MyLocationStyle style)
            throws RemoteException;

    void setOnCameraChangeListener(
            AMap.OnCameraChangeListener listener

    ) throws RemoteException;

    /**
     * Only zoom and scroll gestures have setters here; UiSettingsDelegate has getters for them but
     * no setters.
     */
    void setZoomGesturesEnabled(boolean enabled);

    void setOnMapTouchListener(
            AMap.OnMapTouchListener listener

    ) throws RemoteException;

    /**
     * This is the only listener setter in the interface that declares no RemoteException.
     */
    void setOnPolylineClickListener(
            MapEvents.PolylineClickListener listener);

    boolean isTrafficEnabled() throws RemoteException;

    void setOnMyLocationChangeListener(
            AMap.OnMyLocationChangeListener listener

    ) throws RemoteException;

    void clearMapCache() throws RemoteException;

    void setOnCircleClickListener(
            MapEvents.CircleClickListener listener

    ) throws RemoteException;

    void setScrollGesturesEnabled(boolean enabled)
            throws RemoteException;

    void moveCamera(CameraUpdate update) throws RemoteException;

    void setOnMarkerInfoListener(
            MapEvents.MarkerInfoListener listener

    ) throws RemoteException;

    void setOnPolygonClickListener(
            MapEvents.PolygonClickListener listener

    ) throws RemoteException;

    float getZoomLevel();

    boolean isMyLocationEnabled() throws RemoteException;

    Location getMyLocation() throws RemoteException;

    void clearSelection();
}
