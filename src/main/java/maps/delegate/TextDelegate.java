/*
 * Holds a map text label's content, font size, color and typeface, background color, rotation, x
 * and y alignment, offset, position, visibility and an attached object. The label is rendered onto
 * an android.graphics.Canvas through draw. None of its methods declares RemoteException.
 */
package maps.delegate;

import android.graphics.Canvas;
import android.graphics.Typeface;

import com.amap.api.maps2d.model.LatLng;

public interface TextDelegate {
    void setText(String text);

    void setFontSize(float size);

    void setFontColor(int color);

    void setBackgroundColor(int color);

    void setRotate(float rotate);

    void setAlignX(int alignX);

    void setAlignY(int alignY);

    int getAlignY();

    void setTypeface(Typeface typeface);

    void setPosition(LatLng position);

    void remove();

    LatLng getPosition();

    float getRotate();

    void setObject(Object obj);

    Object getObject();

    float getFontSize();

    int getFontColor();

    int getBackgroundColor();

    int getAlignX();

    /**
     * One call sets both offsets; each is read back separately through getOffsetX and getOffsetY.
     */
    void setOffset(int x, int y);

    int getOffsetX();

    int getOffsetY();

    String getText();

    Typeface getTypeface();

    void draw(Canvas canvas);

    boolean isVisible();

    void setVisible(boolean visible);


}
