/*
 * Drives MainActivity through its views and checks what lands in the "card" preferences, which
 * activity starts next and which topic requests were logged. Each test seeds only the preferences
 * it needs, then builds the activity through its full start.
 */
package com.jalroro.rapidcreditrefill;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Robolectric gives each test a fresh application, so these preferences are empty unless the
     * test writes them first.
     */
    final SharedPreferences card = RuntimeEnvironment.getApplication().getSharedPreferences("card", 0);

    @Test
    public void settingsAreShownAndSavedThenCaptureOpens() {
        card.edit().putBoolean("firstuse", false).putBoolean("fast", true).apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(((ToggleButton) activity.findViewById(R.id.toggleButton)).isChecked());
        // firstuse false keeps the carrier dialog away, and saved fast must show as a checked
        // toggle. The clicks then turn fast off, flash on and skip settings on, and button2 saves
        // them, starts capture and finishes.
        activity.findViewById(R.id.toggleButton).performClick();
        activity.findViewById(R.id.toggleButton2).performClick();
        activity.findViewById(R.id.checkBox).performClick();
        activity.findViewById(R.id.button2).performClick();
        assertFalse(card.getBoolean("fast", true));
        assertTrue(card.getBoolean("flash", false));
        assertTrue(card.getBoolean("skipsettings", false));
        assertEquals(OcrCaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedSkipGoesStraightToCapture() {
        // A saved skipsettings makes the screen leave for capture during its own start, with no
        // click.
        card.edit().putBoolean("skipsettings", true).apply();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(OcrCaptureActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void carrierDialogFillsAndStoresTheUssdCode() {
        // With nothing saved the carrier dialog shows on start and cannot be cancelled.
        Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        EditText first = dialog.findViewById(R.id.editText);
        EditText last = dialog.findViewById(R.id.editText2);
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioButton)).isChecked());
        assertEquals("*221*", first.getText().toString());
        // A preset radio button fills the prefix and locks the field; radioButton4 unlocks both
        // fields for a typed prefix and suffix.
        dialog.findViewById(R.id.radioButton2).performClick();
        assertEquals("*133*", first.getText().toString());
        assertFalse(first.isEnabled());
        dialog.findViewById(R.id.radioButton4).performClick();
        assertTrue(first.isEnabled() && last.isEnabled());
        first.setText("*555*");
        last.setText("*#");
        // button4 stores both fields, marks first use done and dismisses the dialog.
        dialog.findViewById(R.id.button4).performClick();
        assertEquals("*555*", card.getString("first", null));
        assertEquals("*#", card.getString("last", null));
        assertFalse(card.getBoolean("firstuse", true));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyPrefixIsStoredAsTyped() {
        Robolectric.setupActivity(MainActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.radioButton4).performClick();
        ((EditText) dialog.findViewById(R.id.editText)).setText("");
        // An empty typed prefix is stored as the empty string, not replaced by a preset.
        dialog.findViewById(R.id.button4).performClick();
        assertEquals("", card.getString("first", null));
    }

    @Test
    public void carrierDialogRenewsTheTopicOfTheSavedPrefix() {
        // On start the screen unsubscribes from all four topics in a fixed order, subscribes to
        // the saved prefix's topic and preselects that prefix's button.
        card.edit().putString("first", "*133*").apply();
        Robolectric.setupActivity(MainActivity.class);
        assertEquals("unsubscribe korek, unsubscribe asia, unsubscribe zain, unsubscribe others, subscribe asia",
                topics());
        assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioButton2)).isChecked());
    }

    static String topics() {
        // Joins, in logged order, the messages under the FirebaseMessaging tag, where each topic
        // request is recorded; ToRefServiceTest uses it too.
        return ShadowLog.getLogsForTag("FirebaseMessaging").stream().map(item -> item.msg).collect(Collectors.joining(", "));
    }
}
