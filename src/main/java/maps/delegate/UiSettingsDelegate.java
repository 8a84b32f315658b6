/*
 * Controls on-map UI settings. It places the logo and zoom controls and toggles the zoom controls,
 * compass, scale and my-location button. It also switches individual gestures: rotate, tilt and
 * double-click zoom.
 */
package maps.delegate;

import android.os.RemoteException;

public interface UiSettingsDelegate {

    /**
     * Logo and zoom positions are plain int codes whose meaning the implementation defines.
     */
    void setLogoPosition(int position) throws RemoteException;

    int getLogoPosition() throws RemoteException;

    void setZoomPosition(int position) throws RemoteException;

    void setZoomControlsEnabled(boolean enabled) throws RemoteException;

    void setCompassEnabled(boolean enabled) throws RemoteException;

    void setScaleControlsEnabled(boolean isEnable) throws RemoteException;

    boolean isScaleControlsEnabled() throws RemoteException;

    void setLogoMargin(int dx, int dy);

    /**
     * No setter for zoom or scroll gestures exists in this interface; MapDelegate declares
     * setZoomGesturesEnabled and setScrollGesturesEnabled.
     */
    boolean isZoomGesturesEnabled() throws RemoteException;

    boolean isScrollGesturesEnabled() throws RemoteException;

    /**
     * This is the only gesture query that declares no RemoteException.
     */
    boolean isRotateGesturesEnabled();

    boolean isTiltGesturesEnabled() throws RemoteException;

    boolean isMyLocationButtonEnabled() throws RemoteException;

    void setRotateGesturesEnabled(boolean enabled) throws RemoteException;

    void setMyLocationButtonEnabled(boolean enabled) throws RemoteException;

    boolean isCompassEnabled() throws RemoteException;

    void setTiltGesturesEnabled(boolean enabled) throws RemoteException;

    /**
     * setAllGesturesEnabled and setLogoMargin declare no RemoteException, unlike the
     * single-gesture setters.
     */
    void setAllGesturesEnabled(boolean enabled);

    void setDoubleClickZoomEnabled(boolean enabled) throws RemoteException;

    int getZoomPosition() throws RemoteException;


}
