/*
 * Shared contract that the circle, polygon and polyline delegates extend: visibility, z-index,
 * removal, an id, a hash code and identity comparison. destroy is its only method that declares no
 * RemoteException.
 */
package maps.delegate;

import android.os.RemoteException;

public interface OverlayBaseDelegate {



    boolean isVisible() throws RemoteException;

    void setVisible(boolean visible) throws RemoteException;

    void remove() throws RemoteException;

    float getZIndex() throws RemoteException;

    void setZIndex(float zIndex) throws RemoteException;

    void destroy();

    String getId() throws RemoteException;

    boolean isSameOverlay(OverlayBaseDelegate overlay) throws RemoteException;

    int getHashCode() throws RemoteException;
}
