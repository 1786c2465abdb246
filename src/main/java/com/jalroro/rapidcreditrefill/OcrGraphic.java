/*
 * Draws one detected text block on the overlay: its bounding box, mapped into view coordinates, as
 * a faint red outline, with the supplied text in white at the box's lower-left corner. The two
 * paints are static, so the first instance creates them and every later instance shares them. The
 * text shown can differ from the block's own value.
 */
package com.jalroro.rapidcreditrefill;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.text.TextBlock;
import com.jalroro.rapidcreditrefill.ui.camera.GraphicOverlay;

/**
 * Graphic instance holding a TextBlock within an associated graphic overlay view.
 */
public class OcrGraphic extends GraphicOverlay.Graphic {

    private static final int TEXT_COLOR = Color.WHITE;

    /**
     * Shared by all instances and created only once, in the first constructor call.
     */
    private static Paint sRectPaint;
    private static Paint sTextPaint;
    private final String mTxtToShow;
    private final TextBlock mText;
    /**
     * Not set by the constructor, so it stays 0 until setId is called.
     */
    private int mId;

    OcrGraphic(GraphicOverlay overlay, TextBlock text,String txtToShow) {
        super(overlay);

        mText = text;
        mTxtToShow=txtToShow;

        if (sRectPaint == null) {
            sRectPaint = new Paint();
            sRectPaint.setColor(Color.RED);
            sRectPaint.setStyle(Paint.Style.STROKE);
            sRectPaint.setStrokeWidth(6.0f);
            // Alpha 100 of 255 keeps the outline partly transparent over the camera preview.
            sRectPaint.setAlpha(100);
        }

        if (sTextPaint == null) {
            sTextPaint = new Paint();
            sTextPaint.setColor(TEXT_COLOR);
            sTextPaint.setTextSize(54.0f);
        }
        // Redraw the overlay, as this graphic has been added.
        postInvalidate();
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public TextBlock getTextBlock()
    {
        return mText;
    }

    /**
     * Always reports that the point is outside this graphic.
     */
    @Override
    public boolean contains(float x, float y) {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mText == null) {
            return;
        }
        // Maps the bounding box of the TextBlock into view coordinates.
        RectF rect = new RectF(mText.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        canvas.drawRect(rect, sRectPaint);
        // The box's bottom edge is used as the text baseline, so the text sits along the bottom of
        // the box.
        canvas.drawText(mTxtToShow, rect.left, rect.bottom, sTextPaint);

    }
}
