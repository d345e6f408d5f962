/*
 * Runs the voice recorder end to end under Robolectric: the main screen's buttons and menu, the
 * recording service, its ongoing notification, media keys and the record-for-result intent. The
 * tests check the service state, the temporary .voice file, the saved file and its MediaStore row.
 * Screens are opened with launch, which stops the previous screen and keeps every controller so
 * closeScreens can destroy them after each test. The host clock advances through idle, while run
 * also lets real time pass for threads that sample levels and storage. The service state reads
 * 1002 after the record button, 1003 after pause and 1000 once a recording is saved, cancelled or
 * dropped.
 */
package com.sec.android.app.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.khronos.opengles.GL11;

import com.sec.android.app.voicerecorder.host.AppTestCase;
import com.sec.android.app.voicerecorder.host.DeviceMedia;
import com.sec.android.app.voicerecorder.host.Host;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.widget.DigitAnimator;
import com.sec.android.app.voicerecorder.widget.EQBar;
import com.sec.android.app.voicerecorder.util.MediaButtonReceiver;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Recording on the main screen, through the service, its notification and the media keys. */
public class RecordingTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened by launch, in order; the last one belongs to a.
     */
    private final List<ActivityController<VoiceRecorderMainActivity>> mScreens = new ArrayList<>();
    private VoiceRecorderMainActivity a;

    @After
    public void closeScreens() {
        // Pauses, stops and destroys each screen not yet destroyed, so no activity outlives its
        // test.
        for (ActivityController<VoiceRecorderMainActivity> c : mScreens) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    private VoiceRecorderMainActivity launch(Intent intent) {
        // The previous screen, unless it is finishing, is paused and stopped first, as when a new
        // activity covers it.
        if (a != null && !a.isFinishing()) mScreens.get(mScreens.size() - 1).pause().stop();
        // setClass points any intent, whatever its action, at the main activity. setup creates,
        // starts and resumes it, and idle(0) runs the work it posted.
        mScreens.add(Robolectric.buildActivity(VoiceRecorderMainActivity.class,
                intent.setClass(app, VoiceRecorderMainActivity.class)).setup());
        idle(0);
        return a = mScreens.get(mScreens.size() - 1).get();
    }

    private String title() {
        return text(a.findViewById(R.id.textview_file_title));
    }

    @Test
    public void recordPauseResumeSave() {
        launch(new Intent(Intent.ACTION_MAIN));
        assertEquals("Voice 001", title());
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 3500);
        assertEquals(1002, service().getMediaRecorderState());
        assertEquals(3, DigitAnimator.mTime / 1000);
        // The hidden .voice file in external storage holds the audio while recording, and it is
        // gone once the recording is saved.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".voice").length() > 0);
        tap(a, R.id.control_panel_recorder_recording_pausebtn, 2000);
        assertEquals(1003, service().getMediaRecorderState());
        tap(a, R.id.control_panel_recorder_paused_recbtn, 1000);
        assertEquals(1002, service().getMediaRecorderState());
        tap(a, R.id.control_panel_recorder_recording_stopbtn, 0);
        File f = sound("Voice 001.m4a");
        long ms = DeviceMedia.durationMs(f.getPath());
        // Recorded time is 3500 ms before the pause plus 1000 ms after resuming. The 2000 ms spent
        // paused are not counted, so the file lasts just over 4000 ms and at most 4500.
        assertTrue(ms + " ms", ms > 4000 && ms <= 4500);
        assertEquals("Voice 001|audio/3gpp|" + ms + "|" + f.length(), row(f, "title", "mime_type", "duration", "_size"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".voice").exists());
        assertEquals("Voice 001 saved", ShadowToast.getTextOfLatestToast());
        assertEquals(VoiceListActivity.class.getName(), started(a));
        launch(new Intent(Intent.ACTION_MAIN));
        // Since Voice 001 was saved, the next screen proposes the following number.
        assertEquals("Voice 002", title());
    }

    @Test
    public void cancelDeletesTheRecording() {
        launch(new Intent(Intent.ACTION_MAIN));
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 2000);
        tap(a, R.id.control_panel_recorder_recording_cancelbtn, 0);
        // Cancel asks first; only the positive button discards the recording, and no row is left
        // for it.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.vr_cancel_recording), shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals(1000, service().getMediaRecorderState());
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".voice").exists());
        assertFalse(sound("Voice 001.m4a").exists());
        assertTrue(a.findViewById(R.id.control_panel_recorder_idle_recordbtn).isShown());
        assertEquals(0, rowCount());
    }

    @Test
    public void backSavesAndClosesMenuAndListOpenWhatTheyName() {
        launch(new Intent(Intent.ACTION_MAIN));
        tap(a, R.id.control_panel_recorder_idle_listbtn, 0);
        assertEquals(VoiceListActivity.class.getName(), started(a));
        shadowOf(a).clickMenuItem(R.id.settings);
        // The screen opened by the settings item depends on the SUPPORT_CONTEXTUAL_FILENAME
        // feature flag.
        assertEquals((Feature.SUPPORT_CONTEXTUAL_FILENAME ? SettingsPreference.class : SettingsActivity.class).getName(), started(a));
        idle(1000);
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 2000);
        // Back during a recording finishes the screen and stops the service. It keeps the
        // recording as a saved row and opens no other screen.
        a.onBackPressed();
        idle(0);
        assertTrue(a.isFinishing());
        assertEquals(VoiceRecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Voice 001", row(sound("Voice 001.m4a"), "title"));
        assertNull(shadowOf(a).getNextStartedActivity());

        launch(new Intent(Intent.ACTION_MAIN));
        shadowOf(a).clickMenuItem(R.id.end);
        assertTrue(a.isFinishing());
        assertEquals(VoiceRecorderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void renamedAndNormalQualityRecording() {
        launch(new Intent(Intent.ACTION_MAIN));
        // The quality button switches to normal quality and announces it with a toast. The
        // recording below is then saved as .amr with type audio/amr.
        tap(a, R.id.control_panel_recorder_idle_qualitybtn, 500);
        assertEquals(app.getString(R.string.quality_notify_normal), ShadowToast.getTextOfLatestToast());
        tap(a, R.id.textview_file_title, 0);
        // Types the new name into the rename dialog's edit field, which VRDialog holds statically,
        // then confirms it.
        VRDialog.medit.setText("Memo");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        assertEquals("Memo", title());
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 2000);
        tap(a, R.id.control_panel_recorder_recording_stopbtn, 0);
        File f = sound("Memo.amr");
        assertEquals("Memo|audio/amr|" + DeviceMedia.durationMs(f.getPath()), row(f, "title", "mime_type", "duration"));
        launch(new Intent(Intent.ACTION_MAIN));
        // The name applies to that one recording: a new screen proposes Voice 001 again, since
        // only Memo.amr was saved.
        assertEquals("Voice 001", title());
    }

    @Test
    public void recordOnlyModeReturnsTheRecording() {
        // Asks for an AMR recording of at most 300000 bytes, which brings up the screen with the
        // MMS record button.
        Intent ask = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).putExtra("mime_type", "audio/amr")
                .putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 300000L);
        launch(ask);
        tap(a, R.id.control_panel_recorder_idle_recordbtn_mms, 2000);
        tap(a, R.id.control_panel_recorder_recording_stopbtn, 0);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the dialog shown after stop ends the screen with RESULT_OK and
        // the saved row's URI.
        d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(sound("Voice 001.amr").getPath(), row(shadowOf(a).getResultIntent().getData(), "_data"));

        launch(ask);
        tap(a, R.id.control_panel_recorder_idle_recordbtn_mms, 2000);
        // Cancelling and confirming ends the screen with RESULT_CANCELED and leaves no Voice
        // 002.amr.
        tap(a, R.id.control_panel_recorder_recording_cancelbtn, 0);
        ok();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertFalse(sound("Voice 002.amr").exists());
    }

    @Test
    public void recordsWhenOrdered() {
        // ACTION_RUN makes the screen start recording on its own. The title extra becomes the base
        // of the file name, numbered 001.
        launch(new Intent(Intent.ACTION_MAIN).putExtra(Intent.ACTION_RUN, true).putExtra("title", "Lecture"));
        idle(1500);
        assertEquals(1002, service().getMediaRecorderState());
        tap(a, R.id.control_panel_recorder_recording_stopbtn, 0);
        assertTrue(sound("Lecture 001.m4a").exists());

        launch(new Intent(Intent.ACTION_MAIN));
        idle(1000);
        // A result from the list screen, with result code 2000 and no data, followed by a pause
        // and resume must also start a recording without a tap.
        shadowOf(a).receiveResult(new Intent(app, VoiceListActivity.class), 2000, null);
        mScreens.get(mScreens.size() - 1).pause().resume();
        idle(1500);
        assertEquals(1002, service().getMediaRecorderState());
    }

    @Test
    public void refusalsLeaveNoFile() {
        File voice = new File(Environment.getExternalStorageDirectory(), ".voice");
        launch(new Intent(Intent.ACTION_MAIN));
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Each refusal case is set up alone and undone before the next, so each toast names one
        // cause: a call in progress, another app recording from the microphone, then storage with
        // no free blocks.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 1000);
        assertEquals(app.getString(R.string.no_play_or_rec_during_call), ShadowToast.getTextOfLatestToast());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);

        AudioManager am = app.getSystemService(AudioManager.class);
        shadowOf(am).setActiveRecordingConfigurations(Collections.singletonList(shadowOf(am)
                .createActiveRecordingConfiguration(MediaRecorder.AudioSource.MIC, 1, "other.app")), false);
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 1000);
        assertEquals(app.getString(R.string.recording_now), ShadowToast.getTextOfLatestToast());
        shadowOf(am).setActiveRecordingConfigurations(Collections.emptyList(), false);

        // Zero free and available blocks stay registered to the end, where the service must still
        // be idle and no .voice file may exist.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 1000);
        assertEquals(app.getString(R.string.memory_full), ShadowToast.getTextOfLatestToast());
        assertEquals(1000, service().getMediaRecorderState());
        assertFalse(voice.exists());
    }

    /** The notification's view as the status bar shows it. */
    private View notification() {
        // Exactly one notification must be showing. It must be ongoing, with its time within an
        // hour of the host clock.
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(Host.currentTimeMillis(), n.when, 3600000);
        // Inflates the remote views into a throwaway parent so their buttons can be found and
        // clicked.
        return n.contentView.apply(app, new FrameLayout(app));
    }

    private void press(int id) {
        View v = notification().findViewById(id);
        // Only a visible button is clicked, so a button hidden in the current state fails the test
        // instead of acting.
        assertEquals(View.VISIBLE, v.getVisibility());
        v.performClick();
        idle(0);
    }

    @Test
    public void notificationButtonsControlTheRecording() {
        launch(new Intent(Intent.ACTION_MAIN));
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 2000);
        // The screen is stopped so the notification's buttons drive the recording.
        mScreens.get(0).pause().stop();
        press(R.id.quickpanel_voicerecord_cancel);
        // Cancel from the notification opens a dialog activity. Building it and confirming with ok
        // ends in the idle state with no .voice file.
        Intent cancel = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceListBackCancelDialogActivity.class.getName(), cancel.getComponent().getClassName());
        Robolectric.buildActivity(VoiceListBackCancelDialogActivity.class, cancel).setup();
        ok();
        assertEquals(1000, service().getMediaRecorderState());
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".voice").exists());

        launch(new Intent(Intent.ACTION_MAIN));
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 2000);
        mScreens.get(1).pause().stop();
        press(R.id.quickpanel_voicerecord_record_pause);
        assertEquals(1003, service().getMediaRecorderState());
        assertEquals(app.getString(R.string.paused), text(notification()
                .findViewById(R.id.quickpanel_voicerecord_description)));
        // After 300000 ms paused, a toast announces a save with the value 10. Another 10000 ms
        // later, the paused recording is saved as Voice 001.
        idle(300000);
        assertEquals(app.getString(R.string.save_while_pausing, 10), ShadowToast.getTextOfLatestToast());
        idle(10000);
        assertEquals("Voice 001", row(sound("Voice 001.m4a"), "title"));
        // The record-new button starts a second recording; pause and then record resume it.
        press(R.id.quickpanel_voicerecord_record_new);
        assertEquals(1002, service().getMediaRecorderState());
        press(R.id.quickpanel_voicerecord_record_pause);
        press(R.id.quickpanel_voicerecord_record);
        assertEquals(1002, service().getMediaRecorderState());
        idle(2000);
        // Save while recording opens a dialog activity. The row for Voice 002 exists as soon as
        // that activity is set up, before any confirmation.
        press(R.id.quickpanel_voicerecord_save_while_recording);
        Intent save = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceListBackSaveDialogActivity.class.getName(), save.getComponent().getClassName());
        Robolectric.buildActivity(VoiceListBackSaveDialogActivity.class, save).setup();
        assertEquals("Voice 002", row(sound("Voice 002.m4a"), "title"));
        // the service ends before OK: the saved URI still opens the list
        VoiceListBackSaveDialogActivity.releaseService();
        ok();
        Intent list = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceListActivity.class.getName(), list.getComponent().getClassName());
        // The list opens on the saved row's URI, whose last segment is that row's _id.
        assertEquals(row(sound("Voice 002.m4a"), "_id"), list.getData().getLastPathSegment());
    }

    @Test
    public void mediaKeysPauseAndResume() {
        launch(new Intent(Intent.ACTION_MAIN));
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 2000);
        // Each key is sent as a down and an up event, which together must toggle once. The first
        // key pauses (1002 to 1003) and the second resumes.
        for (int key : new int[] {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_HEADSETHOOK}) {
            int before = service().getMediaRecorderState();
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                new MediaButtonReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, key)));
            }
            idle(1000);
            assertEquals(before == 1002 ? 1003 : 1002, service().getMediaRecorderState());
        }
    }

    @Test
    public void automaticSaves() {
        // A 20000-byte limit that 30000 ms of AMR recording reaches. The file must end between
        // 15000 and 20000 bytes and be saved as Voice 001, with the limit toast shown.
        Intent ask = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).putExtra("mime_type", "audio/amr")
                .putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 20000L);
        launch(ask);
        tap(a, R.id.control_panel_recorder_idle_recordbtn_mms, 30000);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.msg_recording_mms_limit)));
        File f = sound("Voice 001.amr");
        assertTrue(f.length() + " bytes", f.length() > 15000 && f.length() <= 20000);
        assertEquals("Voice 001|audio/amr", row(f, "title", "mime_type"));

        launch(new Intent(Intent.ACTION_MAIN));
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 2000);
        // A call going off-hook during a recording saves it as Voice 002 without a tap.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        idle(0);
        assertEquals("Voice 002", row(sound("Voice 002.m4a"), "title"));
    }

    @Test
    public void recordingUnderOneSecondIsDropped() {
        VoiceRecorderService s = service();
        // The service is driven directly, with no screen. After only 900 ms, the save must fail,
        // leave the service idle and remove both the target file and the .voice file.
        assertTrue(s.initRecording(false, 1L << 30, -1, true) && s.startRecording(false));
        idle(900);
        assertFalse(s.saveRecording());
        assertEquals(1000, s.getMediaRecorderState());
        assertFalse(sound("Voice 001.m4a").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".voice").exists());
    }

    /** Lets the screen's and the service's threads run in real time while the clock runs with them. */
    private static void run(int ms) throws InterruptedException {
        // Works in steps of 200 ms, each a real sleep followed by the same advance of the clock. A
        // value of 2000 gives ten steps; a value that is not a multiple of 200 rounds up, so 250
        // gives two steps and 400 ms.
        for (int t = 0; t < ms; t += 200) {
            Thread.sleep(200);
            idle(200);
        }
    }

    @Test
    public void sizeLabelAndLevelMeterFollowTheRecording() throws InterruptedException {
        launch(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION).putExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 300000L));
        TextView size = a.findViewById(R.id.textview_file_size);
        // Before recording, the size label shows the requested limit as formatted by
        // VRUtil.getByteString. After two seconds of recording it must show something else.
        assertEquals(VRUtil.getByteString(app, 300000), text(size));
        tap(a, R.id.control_panel_recorder_idle_recordbtn_mms, 0);
        run(2000);
        assertFalse(text(size).equals(VRUtil.getByteString(app, 300000)));
        // A left margin above 1 shows that the level pointer has moved off its start.
        assertTrue(((LinearLayout.LayoutParams) a.findViewById(R.id.volume_unit_pointer).getLayoutParams()).leftMargin > 1);
        // at a steady level the equalizer's bars grow from the height that they have, at each sample
        idle((1900 - SystemClock.uptimeMillis() % 1000) % 1000); // the host recorder's level: 900 * 16
        Thread.sleep(250);
        EQBar eq = a.findViewById(R.id.equalizer);
        float[] frame = new float[1];
        // A proxy stands in for the GL context. Every call returns null, and glScalef keeps the
        // largest y factor of the frame, which is the height of its tallest bar.
        GL11 gl = (GL11) Proxy.newProxyInstance(GL11.class.getClassLoader(), new Class<?>[] {GL11.class}, (p, m, args) -> {
            if (m.getName().equals("glScalef")) frame[0] = Math.max(frame[0], (Float) args[1]);
            return null;
        });
        float tallest = 0;
        // Draws fifty frames 30 ms apart. Each frame's tallest bar must be at least half the
        // tallest seen so far, and by the end some bar must be scaled above 2.
        for (int i = 0; i < 50; i++, Thread.sleep(30)) {
            frame[0] = 0;
            eq.onDrawFrame(gl);
            assertTrue(frame[0] + " after " + tallest, frame[0] >= tallest / 2);
            tallest = Math.max(tallest, frame[0]);
        }
        assertTrue(tallest > 2);
    }

    @Test
    public void lowStorageWarnsAndSavesTheRecording() throws InterruptedException {
        launch(new Intent(Intent.ACTION_MAIN));
        tap(a, R.id.control_panel_recorder_idle_recordbtn, 2000);
        // 5.3 MB left of 41 MB: under the 5 MB reserve plus the format's warning size
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 1300, 1300);
        run(2000);
        // The warning is formatted with 99, and that number is replaced by \d+, so the toast
        // matches whatever amount it names.
        String warn = app.getString(R.string.not_enough_memory_recording_will_stop, 99L).replace("99", "\\d+");
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches(warn));
        TextView size = a.findViewById(R.id.textview_file_size);
        // Meanwhile the size label shows a time as hh:mm:ss and recording goes on. Within 11000 ms
        // more, the service stops and the recording is saved as Voice 001.
        assertTrue(size.isShown() && text(size).matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1002, service().getMediaRecorderState());
        idle(11000);
        assertEquals(1000, service().getMediaRecorderState());
        assertEquals("Voice 001", row(sound("Voice 001.m4a"), "title"));
    }
}
