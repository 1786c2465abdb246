/*
 * Shows the back camera's preview and feeds every preview frame to a text recognizer, whose
 * processor gets the overlay and this activity. The camera is opened on each resume, which also
 * re-reads the saved flash choice, and released on each pause. The recognizer lives from onCreate
 * to onDestroy. Preview needs both an open camera and a created surface, which can arrive in
 * either order, so onResume and surfaceCreated both call startPreview and whichever runs second
 * starts it.
 */
package com.jalroro.rapidcreditrefill;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextRecognizer;
import com.jalroro.rapidcreditrefill.ui.camera.GraphicOverlay;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Shows the back camera's preview and hands each frame to the text recognizer, whose
 * OcrDetectorProcessor reads the card number.
 */
public class OcrCaptureActivity extends AppCompatActivity
        implements SurfaceHolder.Callback, Camera.PreviewCallback {

    SurfaceView mSurfaceView;
    GraphicOverlay<OcrGraphic> mGraphicOverlay;
    TextRecognizer mRecognizer;
    Camera mCamera;
    /**
     * Read in onResume; it sizes the overlay and every frame, so no frame may arrive before it is
     * set.
     */
    Camera.Size mPreviewSize;
    boolean mSurfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ocr_capture);
        mSurfaceView = findViewById(R.id.surfaceView);
        mSurfaceView.getHolder().addCallback(this);
        mGraphicOverlay = findViewById(R.id.graphicOverlay);
        mRecognizer = new TextRecognizer.Builder(this).build();
        mRecognizer.setProcessor(new OcrDetectorProcessor(mGraphicOverlay, this));
        findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(OcrCaptureActivity.this, MainActivity.class)
                        .putExtra("settings_btn", true));
            }
        });
        // Once granted, the activity resumes and onResume starts the camera.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 2 keeps this answer apart from the CALL_PHONE request, which uses 1.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, 2);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission no camera is opened, so mCamera stays null and startPreview
            // does nothing until a later resume.
            return;
        }
        mCamera = Camera.open();
        Camera.Parameters parameters = mCamera.getParameters();
        // Read on every start, so a change made in the settings applies on return.
        boolean flash = getSharedPreferences("card", MODE_PRIVATE).getBoolean("flash", false);
        parameters.setFlashMode(flash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(parameters);
        mPreviewSize = parameters.getPreviewSize();
        // The overlay divides by these sizes when it maps preview coordinates to its own, so they
        // are set before the first frame.
        mGraphicOverlay.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        mCamera.setPreviewCallback(this);
        startPreview();
    }

    void startPreview() {
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // ByteBuffer.wrap shares the callback's array rather than copying it, and NV21 is the
        // legacy camera's default preview format; the recognizer passes each result on to the
        // processor set in onCreate.
        mRecognizer.receiveFrame(new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), mPreviewSize.width, mPreviewSize.height, ImageFormat.NV21)
                .build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // Cleared before release so no frame reaches onPreviewFrame from a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            // Null marks the camera closed, so a surfaceCreated while paused starts no preview and
            // a second onPause releases nothing.
            mCamera = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRecognizer.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // If onResume has already opened the camera this starts the preview; otherwise onResume
        // will.
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceReady = false;
    }
}
