/*
 * Robolectric tests for VoiceListActivity, the recordings list, built on recordings made through
 * the recorder service. The record method makes each recording and returns its file, and TrimTest
 * reuses it. The open method starts the list and keeps its controller, activity and ListView in
 * fields that the tests share. The tests cover row order and labels, playback from row taps, the
 * player and volume panels, both menus, the return to the main screen, attach mode for MMS and the
 * play broadcast.
 */
package com.sec.android.app.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.media.AudioManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.os.Environment;
import android.widget.ListView;

import com.sec.android.app.voicerecorder.host.AppTestCase;
import com.sec.android.app.voicerecorder.host.DeviceMedia;
import com.sec.android.app.voicerecorder.widget.VRDialog;
import com.sec.android.touchwiz.widget.TwSeekBar;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The recordings list: rows, playback, its controls, menus, record and attach modes. */
public class VoiceListTest extends AppTestCase {
    /** Records ms of sound through the service as the main screen does; returns the saved file. */
    static File record(long ms, boolean high) {
        // In these tests, high gives .m4a files and low gives .amr.
        assertTrue(service().initRecording(false, -1, -1, high));
        assertTrue(service().startRecording(false));
        idle(ms);
        assertTrue(service().saveRecording());
        idle(0);
        // Takes the most recently modified file in Sounds; with >=, the later one in listFiles
        // order wins a tie. The directory must hold the file just saved, or f[0] fails.
        File[] f = new File(Environment.getExternalStorageDirectory(), "Sounds").listFiles();
        File last = f[0];
        for (File x : f) if (x.lastModified() >= last.lastModified()) last = x;
        return last;
    }

    private ActivityController<VoiceListActivity> c;
    private VoiceListActivity a;
    private ListView l;

    /**
     * The fields let tests cycle the screen through c and read rows through l.
     */
    private VoiceListActivity open(Intent intent) {
        c = start(VoiceListActivity.class, intent);
        a = c.get();
        l = a.findViewById(android.R.id.list);
        return a;
    }

    private static String rowText(ListView l, int i, int id) {
        // Lays the list out at 1000 by 2000 so that it creates child views. getChildAt counts
        // on-screen children, which match adapter rows only while all rows fit.
        l.measure(1000, 2000);
        l.layout(0, 0, 1000, 2000);
        return text(l.getChildAt(i).findViewById(id));
    }

    @Test
    public void listShowsRecordingsNewestFirst() throws Exception {
        File a1 = record(2000, true);
        record(3000, false);
        open(new Intent());
        assertEquals(2, l.getAdapter().getCount());
        // Voice 002, recorded second, is on top; its 3000 ms shows as 00:03.
        assertEquals("Voice 002", rowText(l, 0, R.id.topLabel).trim());
        assertEquals("00:03", rowText(l, 0, R.id.bottomRightLabel));
        assertEquals("Voice 001", rowText(l, 1, R.id.topLabel).trim());
        // Derived from the actual duration, so 2010 ms gives 00:02; the 00:0 prefix holds only
        // under 10 s.
        assertEquals("00:0" + DeviceMedia.durationMs(a1.getPath()) / 1000, rowText(l, 1, R.id.bottomRightLabel));
        // lastModified is cut to whole seconds and shown in the device's date format.
        assertEquals(android.text.format.DateFormat.getDateFormat(a).format(a1.lastModified() / 1000 * 1000),
                rowText(l, 1, R.id.bottomLabel));
    }

    @Test
    public void tapPlaysPausesAndResumes() {
        record(3000, false);
        open(new Intent());
        // Three taps on one row play, pause and resume; while paused, the position must not move
        // over 1000 ms.
        tapRow(l, 0);
        assertTrue(service().isPlaying());
        assertTrue(a.findViewById(R.id.voice_clip_play_layout).isShown());
        assertEquals("Voice 001", text(a.findViewById(R.id.PlayerTitleTextView)));
        assertEquals("00:03", text(a.findViewById(R.id.PlayerFullTimeTextView)));
        idle(1500);
        assertEquals("00:01", text(a.findViewById(R.id.PlayerPlayTimeTextView)));
        tapRow(l, 0);
        assertTrue(service().isPaused());
        long at = service().getCurrentPosition();
        idle(1000);
        assertEquals(at, service().getCurrentPosition());
        tapRow(l, 0);
        assertTrue(service().isPlaying());
        // Stop ends playback and hides the player panel; the next row tap plays again.
        tap(a, R.id.PlayerStopImageButton, 0);
        assertFalse(service().isPlaying() || service().isPaused());
        assertFalse(a.findViewById(R.id.voice_clip_play_layout).isShown());
        tapRow(l, 0);
        // the volume panel sets the music volume and hides itself
        AudioManager am = (AudioManager) a.getSystemService(AudioManager.class);
        tap(a, R.id.VolIcon, 0);
        assertTrue(a.findViewById(R.id.vSeekbubble).isShown());
        TwSeekBar vol = a.findViewById(R.id.vSeekbar);
        // The listener is called directly with fromUser true, as a drag would. 5 becomes the music
        // volume, and volume up adds one.
        vol.setProgress(5);
        shadowOf((SeekBar) vol).getOnSeekBarChangeListener().onProgressChanged(vol, 5, true);
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        // After 3100 ms, the panel has hidden itself and the 3 s recording played by the last row
        // tap has reached its end.
        idle(3100);
        assertFalse(a.findViewById(R.id.vSeekbubble).isShown());
        assertFalse(service().isPlaying() || service().isPaused());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a screen with the full play panel
    public void playerControls() throws Exception {
        record(2000, false);
        record(15000, false);
        open(new Intent());
        // Item ids are read before playback, so next and previous can be checked against them.
        long newest = l.getItemIdAtPosition(0), older = l.getItemIdAtPosition(1);
        tapRow(l, 0);
        tap(a, R.id.PlayerPlayImageButton, 0);
        assertTrue(service().isPaused());
        tap(a, R.id.PlayerPlayImageButton, 0);
        assertTrue(service().isPlaying());
        // skip by the interval setting (60 s): 3 s before the end, then back to the start
        tap(a, R.id.PlayerSkipForward_IB, 0);
        // The newest row is the 15 s recording: 15000 - 3000 = 12000 ms, within 300 ms.
        assertEquals(12000, service().getCurrentPosition(), 300);
        tap(a, R.id.PlayerSkipBack_IB, 0);
        assertEquals(0, service().getCurrentPosition(), 300);
        SeekBar bar = a.findViewById(R.id.progressbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Half the bar is half of 15000 ms, so 7500. The start and stop tracking calls frame the
        // change as a real drag would.
        bar.setProgress(bar.getMax() / 2);
        drag.onProgressChanged(bar, bar.getMax() / 2, true);
        drag.onStopTrackingTouch(bar);
        idle(0);
        assertEquals(7500, service().getCurrentPosition(), 300);
        // speed 1.0 -> 1.5 -> 2.0 -> 0.5 -> 1.0; a paused player stays paused
        tap(a, R.id.PlayerPlayImageButton, 0);
        for (int i : new int[] {1, 2, 3, 0}) {
            tap(a, R.id.PlayspeedIcon, 0);
            // mPlayspeedIndex is static and returns to 0 after the four taps.
            assertEquals(i, VoiceListActivity.mPlayspeedIndex);
            assertTrue(service().isPaused() && !service().isPlaying());
        }
        // next is the older recording, previous the newer one; stop goes back to the list
        tap(a, R.id.PlayerNext_IB, 0);
        assertEquals(older, service().getCurrentPlayingId());
        assertTrue(service().isPlaying());
        tap(a, R.id.PlayerPrevious_IB, 0);
        assertEquals(newest, service().getCurrentPlayingId());
    }

    @Test
    public void optionsMenuOpensWhatItNames() {
        record(2000, false);
        open(new Intent());
        long id = l.getItemIdAtPosition(0);
        // The same four items appear before and after playback starts.
        assertEquals(Arrays.asList(R.id.share, R.id.delete, R.id.settings, R.id.end), menu(a));
        shadowOf(a).clickMenuItem(R.id.share);
        // Share starts for result with request code 14. Feeding back bMulti and ids must start an
        // intent wrapping ACTION_SEND_MULTIPLE with each id's content uri.
        assertEquals(14, shadowOf(a).getNextStartedActivityForResult().requestCode);
        a.onActivityResult(14, Activity.RESULT_OK, new Intent().putExtra("bMulti", true).putExtra("ids", new long[] {id}));
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));
        // Upload and Download are clicked by id even though they are not among the listed items;
        // each starts an activity tagged with MENU_ITEM_TYPE.
        shadowOf(a).clickMenuItem(R.id.Upload);
        assertEquals("upload", shadowOf(a).getNextStartedActivity().getStringExtra("MENU_ITEM_TYPE"));
        shadowOf(a).clickMenuItem(R.id.Download);
        assertEquals("download", shadowOf(a).getNextStartedActivity().getStringExtra("MENU_ITEM_TYPE"));
        shadowOf(a).clickMenuItem(R.id.delete);
        assertEquals(VoiceListOptionDeleteActivity.class.getName(), started(a));
        shadowOf(a).clickMenuItem(R.id.settings);
        // Which settings screen opens depends on Feature.SUPPORT_CONTEXTUAL_FILENAME.
        assertEquals((Feature.SUPPORT_CONTEXTUAL_FILENAME ? SettingsPreference.class : SettingsActivity.class).getName(), started(a));
        tapRow(l, 0);
        assertEquals(Arrays.asList(R.id.share, R.id.delete, R.id.settings, R.id.end), menu(a));
        // With a recording playing, share sends that one file as ACTION_SEND of type audio/amr,
        // and delete asks in a dialog instead of opening the delete screen.
        shadowOf(a).clickMenuItem(R.id.share);
        send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/amr", send.getType());
        shadowOf(a).clickMenuItem(R.id.delete);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        shadowOf(a).clickMenuItem(R.id.end);
        assertTrue(a.isFinishing());
        // End finishes the list and broadcasts the finish action last, which SettingsTest shows
        // closing the settings screens.
        assertEquals("com.android.voicerecorder.VOICE_INTENT_FINISH",
                shadowOf(a.getApplication()).getBroadcastIntents().get(shadowOf(a.getApplication()).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void longPressMenu() throws Exception {
        File f = record(2000, false);
        File g = record(2000, false);
        open(new Intent());
        // Row 1 is f, the older recording. Context items used here: 5 details, 4 an intent
        // carrying its path as uri, 2 share, 3 rename, 1 delete.
        long id = l.getItemIdAtPosition(1);
        contextItem(a, l, 1, 5);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(".VoiceListDetailsActivity", i.getComponent().getShortClassName());
        assertEquals(id, i.getLongExtra("id", -1));
        contextItem(a, l, 1, 4);
        assertEquals(f.getPath(), shadowOf(a).getNextStartedActivity().getStringExtra("uri"));
        contextItem(a, l, 1, 2);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // rename: refused when empty or taken, else file and row follow; the dialog and its text outlast a pause
        for (String name : new String[] {"", "Voice 002", "Memo"}) {
            contextItem(a, l, 1, 3);
            VRDialog.medit.setText(name);
            // Pausing after typing checks that the same dialog, with its text, is still showing
            // for ok to act on.
            c.pause().resume();
            assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
            // The empty name and Voice 002, which is g's title, are refused; Memo is accepted, so
            // the file becomes Memo.amr.
            ok();
        }
        File m = new File(f.getParent(), "Memo.amr");
        assertTrue(m.exists() && !f.exists());
        assertEquals("Memo|Memo.amr|" + m.getPath(), row(id, "title", "_display_name", "_data"));
        // delete, confirmed
        contextItem(a, l, 0, 1);
        ok();
        assertFalse(g.exists());
        assertEquals(1, rowCount());
        assertEquals(1, l.getAdapter().getCount());
    }

    @Test
    public void recordAttachModeAndBack() {
        record(2000, false);
        open(new Intent());
        // The record button finishes the list and brings the main screen forward with CLEAR_TOP.
        // 1000 ms later the service must report state 1002, and the recording is then saved.
        tap(a, R.id.control_panel_recorder_recordbtn, 0);
        assertTrue(a.isFinishing());
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(".VoiceRecorderMainActivity", main.getComponent().getShortClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        idle(1000);
        assertEquals(1002, service().getMediaRecorderState());
        service().saveRecording();
        // attach mode: the attach button returns 2010 with the recording's uri; Back cancels
        open(new Intent().putExtra("isForMMS", true));
        tapRow(l, 0);
        assertTrue(a.findViewById(R.id.MmsAttachImageButton).isShown());
        tap(a, R.id.MmsAttachImageButton, 0);
        assertEquals(2010, shadowOf(a).getResultCode());
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, l.getItemIdAtPosition(0)),
                shadowOf(a).getResultIntent().getData());
        // Attaching also stops playback.
        assertFalse(service().isPlaying());
        open(new Intent().putExtra("isForMMS", true));
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // Back stops playback first, then returns to the main screen
        open(new Intent());
        tapRow(l, 0);
        assertTrue(service().isPlaying());
        // The first Back only stops playback; the second finishes and starts the main screen.
        a.onBackPressed();
        assertFalse(service().isPlaying());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(VoiceRecorderMainActivity.class.getName(), started(a));
    }

    @Test
    public void notificationPlayResumesOrStartsTheNewest() {
        record(3000, false);
        open(new Intent());
        tapRow(l, 0);
        tapRow(l, 0);
        assertTrue(service().isPaused());
        // Index 1 is 1.5x, so the rest of the 3 s recording takes at most 2000 ms and has ended
        // within 4000 ms.
        VoiceListActivity.mPlayspeedIndex = 1;
        a.sendBroadcast(new Intent("com.sec.android.app.voicerecorder.play"));
        idle(0);
        assertTrue(service().isPlaying());
        idle(4000);
        assertFalse(service().isPlaying() || service().isPaused());
        // With nothing paused, the play broadcast starts the newest recording, row 0.
        a.sendBroadcast(new Intent("com.sec.android.app.voicerecorder.play"));
        idle(0);
        assertTrue(service().isPlaying());
        assertEquals(l.getItemIdAtPosition(0), service().getCurrentPlayingId());
    }
}
