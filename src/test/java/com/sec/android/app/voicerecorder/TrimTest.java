/*
 * Robolectric tests for trimming in the recordings list, each built on a recording made with
 * VoiceListTest.record. enterTrimMode opens the list, plays row 0 and taps the trim icon; press
 * moves a handle with key presses; save picks replace or new file and runs the export. Handle
 * positions are read back from TrimAudioUtil's static percentages. The last test drives
 * TrimAudioUtil directly and collects what it posts to a main-looper Handler.
 */
package com.sec.android.app.voicerecorder;

import static com.sec.android.app.voicerecorder.VoiceListTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import com.sec.android.touchwiz.widget.TwCheckBox;
import android.widget.ListView;

import com.sec.android.app.voicerecorder.host.AppTestCase;
import com.sec.android.app.voicerecorder.host.DeviceMedia;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Trim in the recordings list: pre-check, warning, handles, the two save modes, the editor's bounds. */
public class TrimTest extends AppTestCase {
    private VoiceListActivity a;

    @Before
    public void exportInPlace() {
        // AsyncTasks run at once on the calling thread, so an export started by save finishes
        // inside the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Plays row 0, taps the trim button and takes the warning if it shows (ticking "don't show again"). */
    private boolean enterTrimMode() {
        a = start(VoiceListActivity.class, new Intent()).get();
        tapRow(a.findViewById(android.R.id.list), 0);
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.TrimIcon).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog before and after the tap is compared by identity; a new one is
        // the warning. Ticking its box is why a second call returns false.
        if (d != before) {
            ((TwCheckBox) d.findViewById(R.id.check_warning_show_again)).setChecked(true);
            d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        }
        idle(300);
        return d != before;
    }

    private void press(int handle, int key, int times) {
        View v = a.findViewById(handle);
        // Sends only ACTION_DOWN events. In these tests each press moves a handle by 2% of the
        // recording, so 10 presses put the left handle at 0.2.
        for (int i = 0; i < times; i++) v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
    }

    /** Taps save, picks the choice (0 replace, 1 new file) and OK; the export runs. */
    private void save(int choice) {
        a.findViewById(R.id.trimStartButton).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(choice);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle(500);
    }

    @Test
    public void replaceKeepsOnlyTheChosenRange() {
        File f = record(5000, false);
        assertTrue(enterTrimMode());
        // 6001 is the stored warning setting once "don't show again" was ticked.
        assertEquals(6001, VRSettings.getShowTrimWarningDialog());
        assertTrue(a.isTrimming());
        assertTrue(a.findViewById(R.id.trim_control_panel).isShown());
        press(R.id.trim_left_handle, KeyEvent.KEYCODE_DPAD_RIGHT, 10);
        press(R.id.trim_right_handle, KeyEvent.KEYCODE_DPAD_LEFT, 10);
        // Handles at 0.2 and 0.8 keep 0.6 of 5000 ms, about 3000 ms, which the replaced file must
        // match within 40 ms.
        assertEquals(0.2f, TrimAudioUtil.mLeftPercentage, 0.001f);
        assertEquals(0.8f, TrimAudioUtil.mRightPercentage, 0.001f);
        save(0);
        assertFalse(a.isTrimming());
        long ms = DeviceMedia.durationMs(f.getPath());
        assertEquals(3000, ms, 40);
        // The row keeps the title Voice 001, while its duration and size follow the rewritten
        // file.
        assertEquals("Voice 001|" + ms + "|" + f.length(), row(f, "title", "duration", "_size"));
        // The latest dialog is the export's progress dialog; it must have reached 100 and closed.
        ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(100, p.getProgress());
        assertFalse(p.isShowing());
        assertEquals(1, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());
    }

    @Test
    public void saveAsNewWritesANumberedFileAndRow() {
        // A high-quality recording, so the copy is an .m4a. 25 left presses put the right handle
        // at 0.5, keeping 2000 of 4000 ms.
        File f = record(4000, true);
        long size = f.length();
        enterTrimMode();
        press(R.id.trim_right_handle, KeyEvent.KEYCODE_DPAD_LEFT, 25);
        save(1);
        // The original row is untouched, with the same size as before the trim.
        assertEquals("Voice 001|" + DeviceMedia.durationMs(f.getPath()) + "|" + size, row(f, "title", "duration", "_size"));
        File n = new File(f.getParent(), "Voice 001_001.m4a");
        long ms = DeviceMedia.durationMs(n.getPath());
        assertEquals(2000, ms, 40);
        assertEquals("Voice 001_001|" + ms + "|" + n.length(), row(n, "title", "duration", "_size"));
        assertEquals(2, ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount());
        // the handles keep at least 1.099 s apart; the warning is not shown again
        assertFalse(enterTrimMode());
        // At 2% a press, 50 presses would reach 0, but the right handle stops at the minimum span
        // above the left handle at 0.
        press(R.id.trim_right_handle, KeyEvent.KEYCODE_DPAD_LEFT, 50);
        assertEquals(0f, TrimAudioUtil.mLeftPercentage, 0f);
        assertTrue(TrimAudioUtil.mRightPercentage >= 1099f / a.getPlayer().getPlayerDuration());
        // Back leaves trim mode and puts the whole recording back in range
        a.onBackPressed();
        assertFalse(a.isTrimming() || a.isFinishing());
        assertEquals(1f, TrimAudioUtil.mRightPercentage, 0f);
    }

    @Test
    public void shortOrUnreadableRecordingsAreRefused() throws Exception {
        File f = record(3000, false);
        record(1050, false);
        a = start(VoiceListActivity.class, new Intent()).get();
        ListView l = a.findViewById(android.R.id.list);
        for (int i = 0; i < 2; i++) {
            tapRow(l, i);
            // Rows are newest first, so row 0 is the 1050 ms recording, refused for its length.
            // Row 1 is the 3000 ms one, overwritten with three bytes after the tap loaded it, so
            // its duration still reads 3000.
            if (a.getPlayer().getPlayerDuration() > 2000) java.nio.file.Files.write(f.toPath(), new byte[] {1, 2, 3});
            ShadowToast.reset();
            a.findViewById(R.id.TrimIcon).performClick();
            assertEquals(a.getString(R.string.file_does_not_support_trimming), ShadowToast.getTextOfLatestToast());
            assertFalse(a.isTrimming());
        }
    }

    @Test
    public void editorKeepsTheBoundsAndTheMinimumSpan() {
        File f = record(3000, false);
        List<Message> got = new ArrayList<>();
        Handler h = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message m) {
                // Message.obtain(m) copies each message, because the looper recycles the original
                // after handleMessage returns.
                got.add(Message.obtain(m));
            }
        };
        TrimAudioUtil t = TrimAudioUtil.getInstance(RuntimeEnvironment.getApplication(), h);
        // too short a span, and bounds the editor refuses, start nothing
        t.startTrimming(f.getPath(), false, 1000, 2000, null);
        t.startTrimming(f.getPath(), false, -1, 3000, null);
        // an end past the recording is cut at its end
        t.startTrimming(f.getPath(), false, 1000, 9000, null);
        idle(500);
        assertEquals(TrimAudioUtil.TRIM_STARTED_RESULT, got.get(0).what);
        assertEquals(TrimAudioUtil.MediaShare31_API.UNEXPECTED_ARGUMENT, got.get(0).arg1);
        assertEquals(TrimAudioUtil.MediaShare31_API.UNEXPECTED_ARGUMENT, got.get(1).arg1);
        assertEquals(TrimAudioUtil.TRIM_COMPLETED, got.get(got.size() - 1).what);
        assertEquals(2000, DeviceMedia.durationMs(new File(f.getParent(), "Voice 001_001.amr").getPath()), 20);
    }
}
