package com.sec.android.app.voicerecorder.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/** As Robolectric's, but Back ends in the activity's own finish(), as the system's back handling does. */
@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected void onBackPressed() {
        realActivity.finishAfterTransition();
    }
}
