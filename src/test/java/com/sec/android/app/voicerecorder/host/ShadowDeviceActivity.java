package com.sec.android.app.voicerecorder.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * As Robolectric's, but Back ends in the activity's own finish(), as the system's back handling does, and a start
 * on the caller's behalf (the share chooser's pick) is a start like any other.
 */
@Implements(Activity.class)
public class ShadowDeviceActivity extends ShadowActivity {
    @RealObject
    private Activity realActivity;

    @Implementation
    @Override
    protected void onBackPressed() {
        realActivity.finishAfterTransition();
    }

    @Implementation
    protected void startActivityAsCaller(android.content.Intent intent, android.os.Bundle options, boolean ignoreTargetSecurity, int userId) {
        realActivity.startActivity(intent, options);
    }
}
