/*
 * Keeps a list of graphics and draws all of them on each redraw. Each graphic maps preview
 * coordinates into the view with translateX and translateY, scaling by the view's size over the
 * preview size from setPreviewSize. A lock on the list lets one thread add and clear while onDraw
 * reads it, and every change posts a redraw.
 */
package com.jalroro.rapidcreditrefill.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * View over the camera preview that draws graphics given in preview coordinates, scaled by the
 * ratio of its size to the preview's.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final List<T> mGraphics = new ArrayList<>();
    private int mPreviewWidth;
    private int mPreviewHeight;

    public abstract static class Graphic {
        private final GraphicOverlay mOverlay;

        public Graphic(GraphicOverlay overlay) {
            mOverlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        public abstract boolean contains(float x, float y);

        /**
         * For a 1280-wide view over a 640-wide preview, x 10 maps to 20; the preview size must be
         * set and non-zero first.
         */
        public float translateX(float x) {
            return x * mOverlay.getWidth() / mOverlay.mPreviewWidth;
        }

        public float translateY(float y) {
            return y * mOverlay.getHeight() / mOverlay.mPreviewHeight;
        }

        public void postInvalidate() {
            mOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Graphics are added on the detector's thread and drawn on the UI thread.
    public void clear() {
        synchronized (mGraphics) {
            mGraphics.clear();
        }
        // postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
        postInvalidate();
    }

    public void add(T graphic) {
        synchronized (mGraphics) {
            mGraphics.add(graphic);
        }
        postInvalidate();
    }

    public void setPreviewSize(int width, int height) {
        mPreviewWidth = width;
        mPreviewHeight = height;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mGraphics) {
            for (T graphic : mGraphics) {
                graphic.draw(canvas);
            }
        }
    }
}
