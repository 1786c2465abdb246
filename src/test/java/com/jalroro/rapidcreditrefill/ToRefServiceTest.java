/*
 * Checks that a token refresh subscribes only to the saved prefix's topic, for three preset
 * prefixes and the unlisted *555*, which gets the others topic.
 */
package com.jalroro.rapidcreditrefill;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ToRefServiceTest {
    @Test
    public void tokenRefreshSubscribesToTheSavedPrefixTopic() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        // The class comes from the manifest entry that handles the refresh action, so the test
        // follows whatever class is registered there.
        String service = app.getPackageManager().resolveService(refresh, 0).serviceInfo.name;
        String[][] cases = {{"*101#", "zain"}, {"*221*", "korek"}, {"*133*", "asia"}, {"*555*", "others"}};
        for (String[] c : cases) {
            app.getSharedPreferences("card", 0).edit().putString("first", c[0]).apply();
            // Cleared per case so topics() sees only this start's requests; startCommand delivers
            // the refresh intent, which calls onTokenRefresh.
            ShadowLog.clear();
            Robolectric.buildService(Class.forName(service).asSubclass(ToRefService.class), refresh)
                    .create().startCommand(0, 1);
            assertEquals("subscribe " + c[1], MainActivityTest.topics());
        }
    }
}
