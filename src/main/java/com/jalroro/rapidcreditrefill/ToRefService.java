/*
 * Each time the messaging token refreshes, the device is subscribed to one topic, chosen by the
 * saved dial prefix "first"; with no saved prefix the default "*221*" selects the second case.
 */
package com.jalroro.rapidcreditrefill;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class ToRefService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String sup = getSharedPreferences("card", MODE_PRIVATE).getString("first", "*221*");
        switch (sup){
            case "*101#":
                FirebaseMessaging.getInstance().subscribeToTopic("zain");
                break;
            case "*221*":
                FirebaseMessaging.getInstance().subscribeToTopic("korek");
                break;
            case "*133*":
                FirebaseMessaging.getInstance().subscribeToTopic("asia");
                break;
            // Any prefix not listed falls back to the shared "others" topic.
            default:
                FirebaseMessaging.getInstance().subscribeToTopic("others");
                break;
        }
    }
}
