/*
 * Exercises the app's broadcast receivers under Robolectric: an AT command request answered with a
 * count of MediaStore rows, a carrier broadcast that sets the MMS size limit, a gate switch that
 * turns on delete logging, and an alarm that turns the recording light back on once a
 * do-not-disturb window has passed. Helpers insert audio rows and write the window into system
 * settings. Each test sends broadcasts or calls utilities, then runs the main looper with idle(0)
 * before checking state.
 */
package com.sec.android.app.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.GateConfig;

import com.sec.android.app.voicerecorder.host.AppTestCase;
import com.sec.android.app.voicerecorder.util.LedAlarmReceiver;
import com.sec.android.app.voicerecorder.util.VRSettings;
import com.sec.android.app.voicerecorder.util.VRUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

public class ReceiversTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Inserts one external audio row for a file under sound(name) and returns its URI, whose last
     * segment is the row id. The title is the name up to its last dot, so "Voice 001.amr" gives
     * "Voice 001"; a name with no dot makes substring throw.
     */
    private Uri recording(String name, String mime, int recordingType) {
        ContentValues v = new ContentValues();
        v.put("_data", sound(name).getPath());
        v.put("title", name.substring(0, name.lastIndexOf('.')));
        v.put("mime_type", mime);
        v.put("_size", 1000);
        v.put("recordingtype", recordingType);
        return app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
    }

    @Test
    public void atCommandIsAnsweredWithTheCountOfListedRecordings() {
        recording("Voice 001.amr", "audio/amr", 0);
        recording("Voice 002.m4a", "audio/mp4", 1);
        recording("Song.m4a", "audio/mp4", 0);
        // Collects the response extra of every reply broadcast, so the list shows how many
        // requests were answered and with what.
        List<String> replies = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                replies.add(i.getStringExtra("response"));
            }
        }, new IntentFilter("android.intent.action.BCS_RESPONSE"));
        // Three rows were inserted and the expected reply is "2", so one of them must not be
        // counted.
        app.sendBroadcast(new Intent("android.intent.action.BCS_REQUEST").putExtra("command", "AT+CVRCD=NR"));
        idle(0);
        // An unknown command and a request with no command must get no reply: after both are
        // delivered, the list still holds only the one answer.
        app.sendBroadcast(new Intent("android.intent.action.BCS_REQUEST").putExtra("command", "AT+OTHER"));
        app.sendBroadcast(new Intent("android.intent.action.BCS_REQUEST"));
        idle(0);
        assertEquals(List.of("2"), replies);
    }

    /**
     * Sends the carrier broadcast with or without the size extra. It runs the looper so the
     * receiver stores the value, then returns the limit as the settings read it.
     */
    private long mmsMaxSize(String sent) {
        Intent i = new Intent("com.android.mms.transaction.CscReceiver");
        app.sendBroadcast(sent == null ? i : i.putExtra("csc_pref_key_mms_max_size", sent));
        idle(0);
        return VRSettings.getMmsMaxSize();
    }

    @Test
    public void mmsSizeComesFromTheCarrierBroadcastElseTheCustomerFileDefault() {
        // no customer file here: its default, noted as read
        assertEquals(302080L, VRSettings.getMmsMaxSize());
        assertEquals("mms max size is null", app.getSharedPreferences("mms_max_size", 0)
                .getString("mms_max_size_received", null));
        assertEquals(1018880L, mmsMaxSize("1m"));
        assertEquals(609280L, mmsMaxSize("600"));
        // A broadcast without the extra leaves the last value, here the one from "600", in place.
        assertEquals(609280L, mmsMaxSize(null));
        assertEquals(1223680L, mmsMaxSize("1.2m"));
        // The test expects "2m" to give the same value as the default that was read before any
        // broadcast.
        assertEquals(302080L, mmsMaxSize("2m"));
    }

    @Test
    public void gateBroadcastSwitchesTheGateLog() throws Exception {
        app.sendBroadcast(new Intent("com.sec.android.gate.GATE").putExtra("ENABLED", true));
        app.sendBroadcast(new Intent("com.sec.android.gate.LCDTEXT").putExtra("ENABLED", true));
        idle(0);
        assertTrue(GateConfig.isGateEnabled());
        // The file is created on disk and given a row, so the delete has both a file and a row id
        // to act on.
        File f = sound("Voice 001.amr");
        f.getParentFile().mkdirs();
        f.createNewFile();
        Uri row = recording("Voice 001.amr", "audio/amr", 0);
        assertTrue(VRUtil.deleteFile(app, Long.parseLong(row.getLastPathSegment()), f.getPath()));
        // Exactly one GATE log line must name the deleted path.
        assertEquals(1, ShadowLog.getLogsForTag("GATE").stream()
                .filter(l -> l.msg.contains("AUDIO_DELETED: " + f.getPath())).count());
        app.sendBroadcast(new Intent("com.sec.android.gate.GATE").putExtra("ENABLED", false));
        idle(0);
        assertFalse(GateConfig.isGateEnabled());
    }

    /** The do-not-disturb window with LED off, from {@code from} to {@code to} hours after now. */
    private void dormant(int from, int to) {
        ContentResolver cr = app.getContentResolver();
        // Offsets are counted from the current hour. Adding 24 before the modulo keeps negative
        // offsets in range, so at hour 0 an offset of -1 gives (0 + 24 - 1) % 24 = 23.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        Settings.System.putInt(cr, "dormant_switch_onoff", 1);
        Settings.System.putInt(cr, "dormant_disable_led_indicator", 1);
        Settings.System.putInt(cr, "dormant_start_hour", (hour + 24 + from) % 24);
        Settings.System.putInt(cr, "dormant_end_hour", (hour + 24 + to) % 24);
    }

    @Test
    public void ledAlarmSwitchesTheRecordingLightBackOnAfterTheDoNotDisturbWindow() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // recording inside the window: no light, an alarm at its end
        dormant(-1, 1);
        VRUtil.setLEDNotification(app, true);
        assertNull(shadowOf(nm).getNotification(5159));
        // The alarm scheduled while inside the window must target LedAlarmReceiver.
        ShadowAlarmManager.ScheduledAlarm recheck = alarms.peekNextScheduledAlarm();
        assertEquals(LedAlarmReceiver.class.getName(),
                shadowOf(recheck.operation).getSavedIntent().getComponent().getClassName());
        // the window is over when the alarm comes: the light goes on
        dormant(-3, -2);
        // Before the alarm fires, the window is moved to two to three hours ago. The receiver then
        // finds the window over and posts the notification under id 5159.
        alarms.fireAlarm(recheck);
        idle(0);
        assertNotNull(shadowOf(nm).getNotification(5159));
        // the recording ends within a window: no light and no alarm left
        dormant(-1, 1);
        VRUtil.setLEDNotification(app, true);
        // Setting the light again inside the window must leave exactly one scheduled alarm.
        // Turning it off must remove that alarm and keep the notification absent.
        assertEquals(1, alarms.getScheduledAlarms().size());
        VRUtil.setLEDNotification(app, false);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertNull(shadowOf(nm).getNotification(5159));
    }
}
