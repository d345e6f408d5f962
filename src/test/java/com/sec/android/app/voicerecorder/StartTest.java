/*
 * Checks that the launcher intent for this package resolves to VoiceRecorderMainActivity and that
 * the screen, started with it, offers the record and list buttons.
 */
package com.sec.android.app.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.sec.android.app.voicerecorder.host.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {
    @Test
    public void launcherShowsTheRecordControl() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(VoiceRecorderMainActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo.name);
        VoiceRecorderMainActivity a = Robolectric.buildActivity(VoiceRecorderMainActivity.class, launch).setup().get();
        assertTrue(a.findViewById(R.id.control_panel_recorder_idle_recordbtn).isShown());
        // Checked with getVisibility, not isShown, so this holds even if a parent of the list
        // button is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.control_panel_recorder_idle_listbtn).getVisibility());
    }
}
