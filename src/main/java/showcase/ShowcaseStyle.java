package showcase;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import uk.co.deanwild.materialshowcaseview.shape.Shape;

/**
 * The outline the profile tutorial cuts out of the showcase mask around its target row: a rounded
 * rectangle the size of the target plus a small margin.
 */
public class ShowcaseStyle implements Shape {

    private static final int PADDING = 12;
    private static final float CORNER = 24f;

    private int width;
    private int height;

    @Override
    public void draw(Canvas canvas, Paint paint, int x, int y) {
        if (width <= 0 || height <= 0) return;
        RectF bounds = new RectF(x - width / 2f, y - height / 2f, x + width / 2f, y + height / 2f);
        canvas.drawRoundRect(bounds, CORNER, CORNER, paint);
    }

    @Override
    public void updateTarget(Rect targetBounds) {
        width = targetBounds.width() + PADDING * 2;
        height = targetBounds.height() + PADDING * 2;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
