/*
 * Robolectric tests for the recorder screen VoiceRecorder working with VRRecorderService, for its
 * settings screens (default name, time limit, storage) and for the no-storage notice. The service
 * is started before each test and kept in mService, so tests can reach its telephony and audio
 * system services and drive calls and focus loss. Each test taps record, pause and stop with an
 * idle time after each tap, which is the length of audio recorded. It then checks the .amr files,
 * the media rows' titles and durations, toasts, notifications, preferences and the intents
 * started. digit reads which time-digit drawable a view shows, so elapsed seconds can be checked
 * on screen.
 */
package com.sec.android.app.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.sec.android.app.voicerecorder.host.AppTestCase;
import com.sec.android.app.voicerecorder.host.DeviceMedia;
import com.sec.android.app.voicerecorder.host.Host;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

/** The older version's recorder (VoiceRecorder over VRRecorderService), its settings and no-storage screens. */
public class OlderRecorderTest extends AppTestCase {
    /**
     * The app context is used to send broadcasts and read the preferences the screens write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private VRRecorderService mService;

    @Before
    public void startOlderService() {
        // mService is kept so that calls and audio focus changes can be sent to the same service
        // instance the screen is bound to.
        mService = Host.start(VRRecorderService.class);
    }

    private static int digit(Activity a, int id) {
        // The digit views show the time through their background drawable, so the drawable's
        // resource id tells which digit is shown.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void recordPauseResumeStopSavesTheRecording() {
        VoiceRecorder a = start(VoiceRecorder.class, new Intent()).get();
        assertEquals("Voice 001", text(a.findViewById(R.id.RecTitleTextView)));
        // Recording for 3050 ms leaves a non-empty .tmp file and shows 03 in the seconds digit.
        tap(a, R.id.RecBT, 3050);
        assertTrue(sound("Voice 001.amr.tmp").length() > 0);
        assertEquals(R.drawable.voice_rec_time_03, digit(a, R.id.RecTimeSec2ImageView));
        tap(a, R.id.pauseButton, 2000);
        // A 2000 ms pause leaves the digit at 03; 2050 ms more recording brings it to 05.
        assertEquals(R.drawable.voice_rec_time_03, digit(a, R.id.RecTimeSec2ImageView));
        tap(a, R.id.pauseButton, 2050);
        assertEquals(R.drawable.voice_rec_time_05, digit(a, R.id.RecTimeSec2ImageView));
        tap(a, R.id.stopButton, 100);

        File saved = sound("Voice 001.amr");
        assertFalse(sound("Voice 001.amr.tmp").exists());
        // Only the recording spans count: 3050 + 2050 = 5100 ms; the 2000 ms pause is not
        // included, and the 100 ms after stop comes after the end.
        assertEquals(5100, DeviceMedia.durationMs(saved.getPath()), 100);
        assertEquals("Voice 001|" + DeviceMedia.durationMs(saved.getPath()), row(saved, "title", "duration"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityVoiceClip.class.getName(), started(a));
        // After saving, the screen opens the clip list and offers the next name, Voice 002.
        assertEquals("Voice 002", text(a.findViewById(R.id.RecTitleTextView)));
    }

    @Test
    public void wakeLockEndsWithTheScreen() {
        ActivityController<VoiceRecorder> c = start(VoiceRecorder.class, new Intent());
        tap(c.get(), R.id.RecBT, 1000);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The wake lock taken while recording is released once the screen is torn down.
        c.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void cancelDeletesTheRecording() {
        VoiceRecorder a = start(VoiceRecorder.class, new Intent()).get();
        tap(a, R.id.RecBT, 2000);
        tap(a, R.id.cancelButton, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.vr_cancel_recording), shadowOf(d).getMessage().toString());
        // Confirming cancel deletes both the .tmp file and the saved file, writes no media row,
        // and resets the screen to idle at 00.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(sound("Voice 001.amr.tmp").exists());
        assertFalse(sound("Voice 001.amr").exists());
        assertNull(row(sound("Voice 001.amr"), "title"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.idle_record).getVisibility());
        assertEquals(R.drawable.voice_rec_time_00, digit(a, R.id.RecTimeSec2ImageView));
    }

    @Test
    public void attachReturnsTheRecordingToTheMessage() {
        // A GET_CONTENT start shows the message-recording layout instead of the normal one.
        VoiceRecorder a = start(VoiceRecorder.class, new Intent(Intent.ACTION_GET_CONTENT)).get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.msg_record).getVisibility());
        tap(a, R.id.MessageRecBT, 3000);
        // the size shown grows with the file (AMR 12.2 kbit/s: 1600 bytes a second)
        assertEquals("4K/5120K", text(a.findViewById(R.id.RecSizeTextView_msg)));
        tap(a, R.id.stopButton, 100);

        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityVoicePlayer.class.getName(), play.getComponent().getClassName());
        assertEquals(sound("Voice 001.amr").getPath(), play.getStringExtra("path"));
        ActivityVoicePlayer p = Robolectric.buildActivity(ActivityVoicePlayer.class, play).setup().get();
        shadowOf(p).clickMenuItem(R.id.add);
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The player's add result is fed back, and the recorder then finishes with RESULT_OK and
        // the saved clip's media row as its data.
        shadowOf(a).receiveResult(play, Activity.RESULT_OK, shadowOf(p).getResultIntent());

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(sound("Voice 001.amr").getPath(), row(shadowOf(a).getResultIntent().getData(), "_data"));
    }

    @Test
    public void messengerPauseUnderOneSecondCancelsAndUnregisters() {
        // With the "location" extra 2, a pause after only 500 ms keeps no file and unregisters the
        // battery-low receiver.
        ActivityController<VoiceRecorder> c = start(VoiceRecorder.class, new Intent().putExtra("location", 2));
        tap(c.get(), R.id.MessageRecBT, 500);
        c.pause();
        assertFalse(sound("Voice 001.amr.tmp").exists());
        assertFalse(sound("Voice 001.amr").exists());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_LOW)).isEmpty());
    }

    @Test
    public void notificationButtonsDriveTheService() {
        ActivityController<VoiceRecorder> c = start(VoiceRecorder.class, new Intent());
        VoiceRecorder a = c.get();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        tap(a, R.id.RecBT, 2000);
        // the newer version's notification sends the same actions, before this service showed its own
        app.sendBroadcast(new Intent("com.sec.android.app.voicerecorder.rec_pause"));
        idle(1000);
        assertNotNull(shadowOf(nm).getNotification(117506049));
        assertEquals(a.getString(R.string.record),
                text(a.findViewById(R.id.pauseButton).findViewById(R.id.ToolBarButtonText)));
        app.sendBroadcast(new Intent("com.sec.android.app.voicerecorder.rec"));
        idle(1000);
        c.pause();
        assertNotNull(shadowOf(nm).getNotification(117506049));
        app.sendBroadcast(new Intent("com.sec.android.app.voicerecorder.rec_save"));
        idle(100);
        assertNull(shadowOf(nm).getNotification(117506049));
        // 2000 ms recorded before the pause broadcast plus 1000 ms after the record broadcast
        // gives a duration of 3000.
        assertEquals("Voice 001|3000", row(sound("Voice 001.amr"), "title", "duration"));
        // a record press while idle after the save leaves the saved recording
        app.sendBroadcast(new Intent("com.sec.android.app.voicerecorder.rec"));
        idle(100);
        assertTrue(sound("Voice 001.amr").exists());
    }

    @Test
    public void serviceSavesOnCallFocusLossAndMusicCommand() {
        VoiceRecorder a = start(VoiceRecorder.class, new Intent()).get();
        tap(a, R.id.RecBT, 2000);
        // A ringing call saves the recording at the 2000 ms recorded so far and shows the call
        // auto-save toast.
        shadowOf(mService.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(100);
        shadowOf(mService.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals("Voice 001|2000", row(sound("Voice 001.amr"), "title", "duration"));
        assertEquals(a.getString(R.string.call_auto_save), ShadowToast.getTextOfLatestToast());

        tap(a, R.id.RecBT, 2000);
        // Losing audio focus for good also saves, under the next free name, Voice 002.
        shadowOf(mService.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener
                .onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle(100);
        assertEquals("Voice 002|2000", row(sound("Voice 002.amr"), "title", "duration"));

        tap(a, R.id.RecBT, 2000);
        // A music-service pause command from another app saves as well, returns the screen to idle
        // and shows "Saved".
        app.sendBroadcast(new Intent("com.android.music.musicservicecommand").putExtra("command", "pause")
                .putExtra("from", "com.example.player"));
        idle(100);
        assertEquals("Voice 003|2000", row(sound("Voice 003.amr"), "title", "duration"));
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.idle_record).getVisibility());
    }

    @Test
    public void settingsStoreTheNameAndTheLimit() {
        VoiceRecorder a = start(VoiceRecorder.class, new Intent()).get();
        // The recorder's options menu holds only the settings item.
        assertEquals(Arrays.asList(R.id.settings), menu(a));
        shadowOf(a).clickMenuItem(R.id.settings);
        ActivityController<ActivitySetting> sc = start(ActivitySetting.class, shadowOf(a).getNextStartedActivity());
        ListView list = sc.get().findViewById(R.id.no_softkey_main_list);
        shadowOf(list).populateItems();
        // Row 0 of the settings list shows the default name, "Voice" at first; row 1 shows the
        // time limit.
        assertEquals("Voice", text(list.getChildAt(0).findViewById(R.id.bottomLabel)));
        shadowOf(list).performItemClick(0);

        ActivityDefaultName n = start(ActivityDefaultName.class, shadowOf(sc.get()).getNextStartedActivity()).get();
        EditText box = n.findViewById(R.id.EditTextName);
        idle(300);
        InputMethodManager imm = app.getSystemService(InputMethodManager.class);
        // The name screen opens the soft keyboard after a short delay, and the Done action closes
        // it.
        assertTrue(shadowOf(imm).isSoftInputVisible());
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        box.setText("  ");
        n.findViewById(R.id.softkeyleft).performClick();
        assertEquals(n.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertFalse(n.isFinishing());
        // Text that contains '/' is dropped by the box, as on the rename screen.
        box.setText("Memo/1");
        assertEquals("", box.getText().toString());
        // Leading and trailing blanks are trimmed, so "Memo" is stored and becomes the prefix of
        // the next recording, "Memo 001".
        box.setText(" Memo ");
        n.findViewById(R.id.softkeyleft).performClick();
        assertTrue(n.isFinishing());
        assertEquals("Memo", app.getSharedPreferences("voicerecorder_defaultname", Context.MODE_PRIVATE)
                .getString("voicerecorder_defaultname", null));

        shadowOf(list).performItemClick(1);
        ActivityRecordingTime t = start(ActivityRecordingTime.class, shadowOf(sc.get()).getNextStartedActivity()).get();
        shadowOf(t.getListView()).populateItems();
        // Item 1 of the limit list stores 1, which the settings list shows as the one-minute
        // label.
        shadowOf(t.getListView()).performItemClick(1);
        assertTrue(t.isFinishing());
        assertEquals(1, app.getSharedPreferences("voicerecorder_savingtime", Context.MODE_PRIVATE)
                .getInt("voicerecorder_savingtime", -1));
        // Pausing and resuming the settings screen makes it read the stored values again.
        sc.pause().resume();
        shadowOf(list).populateItems();
        assertEquals("Memo", text(list.getChildAt(0).findViewById(R.id.bottomLabel)));
        assertEquals(a.getString(R.string.vr_record_time_1min),
                text(list.getChildAt(1).findViewById(R.id.bottomLabel)));

        VoiceRecorder b = start(VoiceRecorder.class, new Intent()).get();
        tap(b, R.id.RecBT, 2000);
        tap(b, R.id.stopButton, 100);
        assertEquals("Memo 001|2000", row(sound("Memo 001.amr"), "title", "duration"));
    }

    @Test
    public void storageChoiceIsStored() {
        ListActivity s = start(ActivityStorage.class, new Intent()).get();
        ListView list = s.getListView();
        shadowOf(list).populateItems();
        // Item 1 stores false for voicerecorder_storage and closes the screen.
        shadowOf(list).performItemClick(1);
        assertTrue(s.isFinishing());
        assertFalse(app.getSharedPreferences("voicerecorder_storage", Context.MODE_PRIVATE)
                .getBoolean("voicerecorder_storage", true));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        s = start(ActivityStorage.class, new Intent()).get();
        list = s.getListView();
        shadowOf(list).populateItems();
        // With the card removed, item 1 is disabled, clicking it does not close the screen, and
        // the stored value reads true.
        assertFalse(list.getChildAt(1).isEnabled());
        shadowOf(list).performItemClick(1);
        assertFalse(s.isFinishing());
        assertTrue(app.getSharedPreferences("voicerecorder_storage", Context.MODE_PRIVATE)
                .getBoolean("voicerecorder_storage", false));
    }

    @Test
    public void noStorageShowsTheNoticeUntilTheCardComes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Without a card the recorder finishes at once and opens the no-SD screen.
        VoiceRecorder a = start(VoiceRecorder.class, new Intent()).get();
        assertTrue(a.isFinishing());
        ActivityNoSd n = start(ActivityNoSd.class, shadowOf(a).getNextStartedActivity()).get();
        assertEquals(n.getString(R.string.sdcard_missing_message), text(n.findViewById(R.id.ErrorMessageTextView)));
        // A mount broadcast closes the notice with the card-inserted toast.
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        idle(100);
        assertTrue(n.isFinishing());
        assertEquals(n.getString(R.string.sd_card_inserted_app_destroy, n.getString(R.string.app_name)),
                ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        // Shared (mass-storage) state shows a different message from a missing card.
        n = start(ActivityNoSd.class, new Intent()).get();
        assertEquals(n.getString(R.string.sd_card_use_mass_storage), text(n.findViewById(R.id.ErrorMessageTextView)));
    }

    @Test
    public void lowBatteryAndUnboundServiceCloseTheScreen() {
        VoiceRecorder a = start(VoiceRecorder.class, new Intent()).get();
        // A low-battery broadcast closes the recorder with the low-battery toast.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        idle(100);
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.low_batt_msg), ShadowToast.getTextOfLatestToast());

        // a service that does not bind: each screen gives up after one second of retries
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, VRRecorderService.class));
        // Each pass builds a fresh recorder and destroys it afterwards, so the second pass shows
        // the same give-up happening again on a new screen.
        for (int i = 0; i < 2; i++) {
            ActivityController<VoiceRecorder> b = start(VoiceRecorder.class, new Intent());
            tap(b.get(), R.id.RecBT, 1000);
            assertTrue(b.get().isFinishing());
            b.pause().stop().destroy();
        }
    }
}
