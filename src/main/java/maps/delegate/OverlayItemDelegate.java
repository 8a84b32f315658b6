/*
 * Counterpart to OverlayBaseDelegate with no RemoteException anywhere; it adds clearOverlay and
 * compares only against its own type.
 */
package maps.delegate;

public interface OverlayItemDelegate {
    boolean isVisible();

    String getId();

    void remove();

    void clearOverlay();

    float getZIndex();

    void setZIndex(float zIndex);

    int getHashCode();

    void setVisible(boolean visible);

    boolean isSameOverlay(OverlayItemDelegate overlay);
}
