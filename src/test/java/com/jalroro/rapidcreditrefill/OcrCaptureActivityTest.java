/*
 * Tests the capture screen and its detection processor. The first test runs the activity's
 * lifecycle with and without the camera permission and goes through the settings screen and back.
 * The others skip the camera: process feeds mocked text blocks straight into a fresh
 * OcrDetectorProcessor to check dialling, storing, boxing and rejection of numbers. Each test
 * grants only the permissions it names, so the last requested permission shows what the code asked
 * for.
 */
package com.jalroro.rapidcreditrefill;

import static android.Manifest.permission.CALL_PHONE;
import static android.Manifest.permission.CAMERA;
import static android.hardware.Camera.Parameters.FLASH_MODE_OFF;
import static android.hardware.Camera.Parameters.FLASH_MODE_TORCH;
import static org.junit.Assert.*;
import static org.mockito.Mockito.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Vibrator;
import android.util.SparseArray;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;
import com.jalroro.rapidcreditrefill.ui.camera.GraphicOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OcrCaptureActivityTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences card = app.getSharedPreferences("card", 0);

    @Test
    public void captureScreenRunsTheCameraIntoTheRecognizer() {
        card.edit().putBoolean("flash", true).apply();
        // setup creates, starts and resumes the activity; with CAMERA not yet granted, onCreate
        // asks for it and onResume opens no camera.
        var controller = Robolectric.buildActivity(OcrCaptureActivity.class).setup();
        OcrCaptureActivity activity = controller.get();
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Consumed so the later getNextStartedActivity returns the settings intent.
        shadowOf(activity).getNextStartedActivity(); // the permission dialog
        shadowOf(app).grantPermissions(CAMERA);
        // Rerunning onResume, now with the permission, opens the camera, which reads the saved
        // flash as torch mode.
        controller.pause().resume();
        Camera camera = activity.mCamera;
        assertEquals(FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        OcrGraphic old = mock(OcrGraphic.class);
        activity.mGraphicOverlay.add(old);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 takes width times height times 3/2 bytes, for example 460800 for a 640 by 480
        // preview.
        shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        activity.mGraphicOverlay.draw(mock(Canvas.class));
        // The old graphic not being drawn shows the frame reached the processor, which replaced
        // the overlay's graphics.
        verify(old, never()).draw(any());

        // Settings opened from here finish back to this screen, whose camera then reads them again.
        activity.findViewById(R.id.button3).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        controller.pause();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, settings).setup().get();
        // toggleButton2 turns the saved flash off.
        main.findViewById(R.id.toggleButton2).performClick();
        main.findViewById(R.id.button2).performClick();
        assertTrue(main.isFinishing());
        // Opened with settings_btn, saving only finishes the settings screen and starts no second
        // capture screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.resume();
        assertEquals(FLASH_MODE_OFF, activity.mCamera.getParameters().getFlashMode());
    }

    @Test
    public void cardNumberIsDialledOrStoredThenShown() {
        shadowOf(app).grantPermissions(CAMERA, CALL_PHONE);
        card.edit().putBoolean("fast", true).putString("first", "*133*").apply();
        OcrCaptureActivity activity = Robolectric.setupActivity(OcrCaptureActivity.class);
        TextView number = activity.findViewById(R.id.textView4);
        process(activity, "0123 4567 8901 2345");
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Prefix, then the digits without spaces, then #, which ends the string even though no
        // suffix was saved.
        assertEquals("*133*0123456789012345#", call.getData().getSchemeSpecificPart());
        assertEquals("0123456789012345", number.getText().toString());
        assertNotNull(number.getAnimation());
        assertEquals(200, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        card.edit().putBoolean("fast", false).apply();
        process(activity, "9876 5432 1098");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("987654321098", number.getText().toString());
        // With fast off the number is shown but not dialled, and usetimes still counts it, making
        // two.
        assertEquals(2, card.getInt("usetimes", 0));
    }

    @Test
    public void digitBlocksOfTheCurrentFrameAreBoxed() {
        OcrCaptureActivity activity = Robolectric.setupActivity(OcrCaptureActivity.class);
        GraphicOverlay<OcrGraphic> overlay = activity.mGraphicOverlay;
        // Half the overlay's size gives a scale of 2, so box (10, 20, 60, 40) draws at (20, 40,
        // 120, 80), with the digits at its left and bottom edges, 20 and 80.
        overlay.setPreviewSize(overlay.getWidth() / 2, overlay.getHeight() / 2);
        process(activity, "1234 5678", "Card no");
        Canvas canvas = mock(Canvas.class);
        overlay.draw(canvas);
        // verify expects exactly one such rectangle, so the "Card no" block, which has the same
        // box, is shown not to be drawn.
        verify(canvas).drawRect(eq(new RectF(20, 40, 120, 80)), any(Paint.class));
        verify(canvas).drawText(eq("12345678"), eq(20f), eq(80f), any(Paint.class));

        process(activity);
        Canvas next = mock(Canvas.class);
        overlay.draw(next);
        verify(next, never()).drawRect(any(RectF.class), any(Paint.class));
    }

    @Test
    public void processorSkipsWhatIsNoNewCardNumber() {
        card.edit().putBoolean("fast", true).putString("c", "123456789012").apply();
        OcrCaptureActivity activity = Robolectric.setupActivity(OcrCaptureActivity.class);
        // Too few digits, more than five spaces, letters, and the number saved last.
        process(activity, "12345678901", "12 34 56 78 90 12 34", "1234 5678 9012 ABCD", "1234 5678 9012");
        // CAMERA still being the last request shows that none of the four blocks got as far as
        // asking for CALL_PHONE.
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // Without CALL_PHONE a new number is left unsaved and the permission is asked for.
        process(activity, "1234 5678 9013");
        var request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(CALL_PHONE, request.requestedPermissions[0]);
        assertEquals(1, request.requestCode);
        // The new number 123456789013 is neither saved in c nor counted.
        assertEquals("123456789012", card.getString("c", null));
        assertEquals(0, card.getInt("usetimes", 0));
    }

    static void process(OcrCaptureActivity activity, String... texts) {
        SparseArray<TextBlock> blocks = new SparseArray<>();
        for (String text : texts) {
            TextBlock block = mock(TextBlock.class);
            when(block.getValue()).thenReturn(text);
            when(block.getBoundingBox()).thenReturn(new Rect(10, 20, 60, 40));
            // Keys run 0, 1, 2 in text order and every block shares one box, so only the text
            // tells them apart.
            blocks.append(blocks.size(), block);
        }
        // No recognizer or camera frame is involved; a fresh processor is bound to the activity's
        // overlay on each call.
        new OcrDetectorProcessor(activity.mGraphicOverlay, activity)
                .receiveDetections(new Detector.Detections<>(blocks, new Frame.Metadata(), true));
    }
}
