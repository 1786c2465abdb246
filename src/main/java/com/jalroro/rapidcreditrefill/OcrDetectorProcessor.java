/*
 * Receives OCR text blocks from the vision detector, keeps those that parse as a whole number once
 * spaces are removed, and draws each one on the overlay. A number of 12 to 19 digits with fewer
 * than six spaces, differing from the one last saved under "c" in the "card" preferences, is acted
 * on. In "fast" mode it is dialed as stored prefix + number + stored suffix and then saved;
 * otherwise it is only saved. Then the saved number is shown with a shake and a vibration, and the
 * "usetimes" counter is incremented.
 */
package com.jalroro.rapidcreditrefill;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.util.SparseArray;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.jalroro.rapidcreditrefill.ui.camera.GraphicOverlay;

public class OcrDetectorProcessor implements Detector.Processor<TextBlock> {

    /**
     * Cleared at the start of every detection batch, so only the current frame's numbers are
     * drawn.
     */
    private GraphicOverlay<OcrGraphic> mGraphicOverlay;
    TextView txtView;
    Context context;
    /**
     * Reloaded from the overlay's context for each accepted number and also read later by the
     * UI-thread runnable.
     */
    SharedPreferences sh;
    String credit;

    /**
     * The context must be an Activity, since it is cast to one for view lookup, permission
     * requests and runOnUiThread.
     */
    OcrDetectorProcessor(GraphicOverlay<OcrGraphic> ocrGraphicOverlay,Context c) {
        context=c;
        mGraphicOverlay = ocrGraphicOverlay;
    }

    @Override
    public void receiveDetections(Detector.Detections<TextBlock> detections) {
        mGraphicOverlay.clear();
        SparseArray<TextBlock> items = detections.getDetectedItems();
        for (int i = 0; i < items.size(); ++i) {
            TextBlock item = items.valueAt(i);
            if (item != null&&item.getValue()!=null){
                try {
                    String str=item.getValue();

                    // Long.valueOf throws on any non-digit text or on more than 19 digits, and the
                    // catch below skips that block; e.g. "1234 5678 9012" gives 123456789012.
                    long lonCard=Long.valueOf(str.replace(" ",""));
                    int spaces=0;
                    for(int x=0;x<str.length();x++){
                        if(str.charAt(x) == ' ' )
                            spaces++;
                    }
                    String digits=str.replace(" ","");
                    // Zero-padding to the digit count restores leading zeros lost by parsing:
                    // "0123 4567 8901" gives 123456789012 digits as "012345678901".
                    credit=String.format("%0"+digits.length()+"d", lonCard);
                    // Every numeric block is drawn, even ones too short to be acted on.
                    mGraphicOverlay.add(new OcrGraphic(mGraphicOverlay, item, credit));
                    sh=mGraphicOverlay.getContext().getSharedPreferences("card", Context.MODE_PRIVATE);
                    // Comparing with the saved "c" stops the same card, seen in frame after frame,
                    // from being handled twice.
                    if(credit.length() >= 12&&credit.length()<20&&spaces<6 && !credit.equalsIgnoreCase(sh.getString("c", ""))) {
                        txtView = ((Activity) context).findViewById(R.id.textView4);
                        if (sh.getBoolean("fast",false)) {
                            if(!credit.equalsIgnoreCase(sh.getString("c", ""))) {
                                // Uri.encode turns the default suffix "#" into "%23", so it stays
                                // part of the dialed number instead of starting a URI fragment.
                                Uri number = Uri.parse("tel:" + Uri.encode( sh.getString("first", "*221*"))+credit+Uri.encode(sh.getString("last", "#")));
                                Intent callIntent = new Intent(Intent.ACTION_CALL, number);
                                if (ActivityCompat.checkSelfPermission(mGraphicOverlay.getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    // Returning here leaves the number unsaved and ends this whole
                                    // batch, so the same card triggers again on a later frame once
                                    // permission is granted.
                                    ActivityCompat.requestPermissions((Activity)context, new String[] {Manifest.permission.CALL_PHONE}, 1);
                                    return;
                                }
                                mGraphicOverlay.getContext().startActivity(callIntent);
                                // Saved only after the call starts, which blocks redialing the
                                // same number.
                                SharedPreferences.Editor ed=sh.edit();
                                ed.putString("c",credit);
                                ed.apply();
                            }
                        } else{
                            // Without fast mode the number is only recorded and shown, not dialed.
                            SharedPreferences.Editor ed=sh.edit();
                            ed.putString("c",credit);
                            ed.apply();

                        }
                        ((Activity)context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Animation animShake = AnimationUtils.loadAnimation(context, R.anim.shake);
                                // Reads the value just stored, since apply updates the in-memory
                                // preferences at once.
                                txtView.setText(sh.getString("c", ""));
                                txtView.startAnimation(animShake);
                                Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(200);
                            }
                        });

                        SharedPreferences.Editor edi=sh.edit();

                        // Counts each accepted number in either mode, including numbers that were
                        // dialed.
                        int useTimes=sh.getInt("usetimes",0);
                        useTimes++;
                        edi.putInt("usetimes",useTimes);
                        edi.apply();
                    }
                }
                catch(Exception e){
                    // Text that is not a card number is skipped.
                }
            }
        }
    }

    @Override
    public void release() {
        // Removes any graphics left when the detector shuts down.
        mGraphicOverlay.clear();
    }

}
