/*
 * Settings screen that reads and writes the private SharedPreferences file "card", then hands off
 * to OcrCaptureActivity. On launch it either skips straight to capture, when "skipsettings" is set
 * and it was not opened from the settings button, or shows toggles for "fast" and "flash" and a
 * skip checkbox. On first use it also opens a carrier dialog that stores the refill code prefix
 * ("first") and suffix ("last") and sets the Firebase Messaging topic subscription.
 */
package com.jalroro.rapidcreditrefill;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.firebase.messaging.FirebaseMessaging;

public class MainActivity extends AppCompatActivity {

    SharedPreferences sh;
    ToggleButton tgAuto, tgFlash;
    TextView txtFlash, txtAuto, txtTitle;
    CheckBox ch;
    Button btnOK;
    /**
     * True only when the starting intent carries "settings_btn" as true; it makes OK return to the
     * caller instead of starting capture.
     */
    boolean from_btn;

    /**
     * Builds a non-cancelable dialog, so it closes only through OK, which saves the prefix and
     * suffix and clears "firstuse".
     */
    public void show_dialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_c);
        RadioButton rKorek = dialog.findViewById(R.id.radioButton);
        RadioButton rAsia = dialog.findViewById(R.id.radioButton2);
        RadioButton rZain = dialog.findViewById(R.id.radioButton3);
        RadioButton rOther = dialog.findViewById(R.id.radioButton4);
            // Leaving all four topics first means at most one is resubscribed by the switch below.
            FirebaseMessaging.getInstance().unsubscribeFromTopic("korek");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("asia");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("zain");
            FirebaseMessaging.getInstance().unsubscribeFromTopic("others");

            final EditText edt1 = dialog.findViewById(R.id.editText);
            final EditText edt2 = dialog.findViewById(R.id.editText2);
            // With nothing stored, the defaults "*221*" and "#" make the switch pick the first
            // carrier case.
            edt1.setText(sh.getString("first","*221*"));
            edt2.setText(sh.getString("last", "#"));
        txtTitle = dialog.findViewById(R.id.textView5);
        txtTitle.setText(R.string.carrierselect);
        rKorek.setText(R.string.korekcarrier);
        rAsia.setText(R.string.asiacarrier);
        rZain.setText(R.string.zaincarrier);
        rOther.setText(R.string.othercarrier);
            // The topic and radio button follow the prefix stored when the dialog opens, not the
            // radio choice made in it. Example: a stored "*133*" checks rAsia and subscribes
            // "asia". Any unmatched prefix, such as "*555*", checks rOther and unlocks both fields
            // for manual edits.
            switch (sh.getString("first", "*221*"))
            {
                case "*221*":
                    rKorek.setChecked(true);
                    FirebaseMessaging.getInstance().subscribeToTopic("korek");
                    break;
                case "*133*":
                    rAsia.setChecked(true);
                    FirebaseMessaging.getInstance().subscribeToTopic("asia");
                    break;
                case "*101#":
                    rZain.setChecked(true);
                    FirebaseMessaging.getInstance().subscribeToTopic("zain");
                    break;
                default:
                    rOther.setChecked(true);
                    edt1.setEnabled(true);
                    edt2.setEnabled(true);
                    FirebaseMessaging.getInstance().subscribeToTopic("others");
                    break;
            }
        final Button btnOK = dialog.findViewById(R.id.button4);
        btnOK.setText(R.string.okbtn);
        // Each fixed carrier fills its prefix and "#" and locks the fields, so the saved values
        // match the choice.
        rKorek.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edt1.setText("*221*");
                edt2.setText("#");
                edt1.setEnabled(false);
                edt2.setEnabled(false);
            }
        });
        rAsia.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edt1.setText("*133*");
                edt2.setText("#");
                edt1.setEnabled(false);
                edt2.setEnabled(false);
            }
        });
        rZain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edt1.setText("*101#");
                edt2.setText("#");
                edt1.setEnabled(false);
                edt2.setEnabled(false);
            }
        });
        // The "other" choice resets the prefix to "*" and unlocks both fields for typing.
        rOther.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                edt1.setText("*");
                edt2.setText("#");
                edt1.setEnabled(true);
                edt2.setEnabled(true);
            }
        });

        // Saves the field text as is, even if empty, and writes "firstuse" false so onCreate does
        // not show the dialog again.
        btnOK.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences.Editor edt = sh.edit();
                edt.putString("first", edt1.getText().toString());
                edt.putString("last", edt2.getText().toString());
                edt.putBoolean("firstuse", false);
                edt.apply();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sh = getSharedPreferences("card", MODE_PRIVATE);
        from_btn = false;
        try{
            // getExtras() returns null when the intent has no extras; the empty catch then leaves
            // from_btn false.
            from_btn = getIntent().getExtras().getBoolean("settings_btn", false);
        } catch(Exception e){}
        boolean skips = sh.getBoolean("skipsettings", false);
        // The skip flag is ignored when opened from the settings button, so settings stay
        // reachable.
        if(skips && from_btn == false){
            startActivity(new Intent(this,OcrCaptureActivity.class));
            // Finishing keeps this screen out of the back stack behind capture.
            finish();
        } else{
        setContentView(R.layout.activity_main);
        tgAuto = findViewById(R.id.toggleButton);
        tgFlash = findViewById(R.id.toggleButton2);
        txtFlash = findViewById(R.id.textView3);
        txtAuto = findViewById(R.id.textView);
        btnOK = findViewById(R.id.button2);
        ch = findViewById(R.id.checkBox);
        ch.setText(R.string.checkskip);
        ch.setChecked(sh.getBoolean("skipsettings",false));
        btnOK.setText(R.string.okbtn);
        txtFlash.setText(R.string.flashlight);
        txtAuto.setText(R.string.autorefill);
        // "firstuse" defaults to true, so a fresh install shows the carrier dialog.
        if(sh.getBoolean("firstuse", true))
        {show_dialog();}
        tgAuto.setChecked(sh.getBoolean("fast", false));
        tgFlash.setChecked(sh.getBoolean("flash", false));
        // This is the same view as btnOK, found again by id.
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edt = sh.edit();
                edt.putBoolean("fast", tgAuto.isChecked());
                edt.putBoolean("flash", tgFlash.isChecked());
                edt.putBoolean("skipsettings", ch.isChecked());
                edt.apply();
                // Either branch finishes this activity; only a normal launch also starts capture.
                if(from_btn){finish();}else{
                startActivity(new Intent(MainActivity.this,OcrCaptureActivity.class));
                finish();}
            }
        });

    }
    }
}
