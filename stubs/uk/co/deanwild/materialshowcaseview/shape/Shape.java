/*
 * Stand-in for uk.co.deanwild.materialshowcaseview.shape.Shape (materialshowcaseview library, not
 * served here): the outline drawn around a showcase target.
 */
package uk.co.deanwild.materialshowcaseview.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public interface Shape {

    /** Draws the shape centred on (x, y); the stand-in draws it with a clearing paint. */
    void draw(Canvas canvas, Paint paint, int x, int y);

    /** Fits the shape to the target's bounds on screen. */
    void updateTarget(Rect targetBounds);

    int getWidth();

    int getHeight();
}
