/*
 * Robolectric tests for the clip list screen and the screens it opens: the player, delete, rename,
 * share and settings screens, plus the no-file and no-card notices. Each test first makes clips
 * under external storage with the inherited clip(root, name, seconds, dateSeconds) helper. It then
 * builds the screens it needs and acts on them through taps, key events, menu clicks and
 * broadcasts. Afterwards it checks views, player state codes, files on disk, media rows and the
 * intents each screen started. The static helpers key and broadcast idle the main looper before
 * returning, so work posted by the screens has run before the next assert.
 */
package com.sec.android.app.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.sec.android.app.voicerecorder.host.AppTestCase;
import com.sec.android.app.voicerecorder.host.Host;
import com.sec.android.touchwiz.widget.TwSeekBar;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class OlderClipListTest extends AppTestCase {
    /**
     * Clips are created in this folder, and the tests look for their .amr files and renamed files
     * here.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        // The recorder service is started before each test so that every screen built below finds
        // it already running.
        Host.start(VRRecorderService.class);
    }

    /**
     * setup() takes the list screen through create, start and resume, so its list is filled and
     * any redirect it makes is already recorded when this returns.
     */
    static ActivityVoiceClip list() {
        return Robolectric.buildActivity(ActivityVoiceClip.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityVoiceClip.class)).setup().get();
    }

    /**
     * The list item id is the clip's media id; the tests pass it to VRUtil.getCurrentPath to get
     * the file path.
     */
    static long id(ActivityVoiceClip a, int row) {
        return ((ListView) a.findViewById(R.id.voice_clip_list)).getItemIdAtPosition(row);
    }

    /**
     * Tapping a row opens the player on that clip and starts it; playPauseStopSeekAndVolume checks
     * both.
     */
    static void play(ActivityVoiceClip a, int row) {
        tapRow(a.findViewById(R.id.voice_clip_list), row);
    }

    /**
     * A down event and an up event are sent, as a real key press would send them; idle(0) then
     * runs whatever the screen posted in response.
     */
    static void key(android.app.Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(0);
    }

    @Test
    public void clipListShowsAmrClipsNewestFirstElseNoFileOrNoSd() throws Exception {
        // With no clips at all, the list opens the no-file screen for a result instead of showing
        // an empty list.
        ActivityVoiceClip empty = list();
        Intent next = shadowOf(empty).getNextStartedActivityForResult().intent;
        assertEquals(ActivityNoFile.class.getName(), next.getComponent().getClassName());

        // The third argument is a length in seconds and the fourth a date in seconds, so 65 s is
        // shown as "01:05" and 2000 s is formatted as 2 000 000 ms.
        clip(root, "Voice 001", 3, 1000);
        clip(root, "Voice 002", 65, 2000);
        ActivityVoiceClip a = list();
        ListView lv = a.findViewById(R.id.voice_clip_list);
        assertEquals(2, lv.getAdapter().getCount());
        android.view.View first = lv.getAdapter().getView(0, null, lv);
        // Voice 002 has date 2000, later than Voice 001's 1000, so it is row 0: newest first.
        assertEquals("Voice 002", text(first.findViewById(R.id.topLabel)).trim());
        assertEquals("01:05", text(first.findViewById(R.id.bottomRightLabel)));
        assertEquals(android.text.format.DateFormat.getDateFormat(a).format(2000 * 1000L), text(first.findViewById(R.id.bottomLabel)));
        assertEquals("Voice 001", text(lv.getAdapter().getView(1, null, lv).findViewById(R.id.topLabel)).trim());

        // With the card removed, the list opens the no-SD screen and finishes itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ActivityVoiceClip noSd = list();
        assertEquals(ActivityNoSd.class.getName(), started(noSd));
        assertTrue(noSd.isFinishing());
    }

    @Test
    public void playPauseStopSeekAndVolume() throws Exception {
        clip(root, "Voice 001", 20, 1000);
        ActivityVoiceClip a = list();
        play(a, 0);
        // The state goes from 22 on playback start to 23 after the play button and back to 22
        // after the play/pause key; these codes are checked as they are, with no names.
        VRPlayer p = a.getPlayer();
        assertEquals(22, p.getState());
        assertEquals("Voice 001", text(a.findViewById(R.id.PlayerTitleTextView)));
        assertEquals("00:20", text(a.findViewById(R.id.PlayerFullTimeTextView)));
        assertTrue(a.isPlayerView());

        tap(a, R.id.PlayerPlayImageButton, 0);
        assertEquals(23, p.getState());
        key(a, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertEquals(22, p.getState());
        // Playing for 2 s first leaves room for rewind to step back after the forward step.
        idle(2000);
        int before = p.getCurrentPosition();
        // D-pad right moves the position forward 1000 ms and rewind moves it back by the same
        // amount; the 150 ms margin covers playback that goes on between the steps.
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(before + 1000, p.getCurrentPosition(), 150);
        key(a, KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(before, p.getCurrentPosition(), 150);
        assertEquals(22, p.getState());
        TwSeekBar bar = a.findViewById(R.id.progressbar);
        // The bar runs from 0 to 1000 over the 20 000 ms clip, so progress is 1000 × position /
        // 20000; at 3000 ms that gives 150.
        assertEquals(1000L * p.getCurrentPosition() / 20000, bar.getProgress(), 10);

        android.media.AudioManager am = (android.media.AudioManager) a.getSystemService(android.content.Context.AUDIO_SERVICE);
        // Volume is set to 5 first so that one volume-up press gives a known 6 on both the stream
        // and the volume bar.
        am.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
        a.findViewById(R.id.VolIcon).performClick();
        assertEquals(android.view.View.VISIBLE, a.findViewById(R.id.vSeekbubble).getVisibility());
        key(a, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(6, am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        assertEquals(6, ((TwSeekBar) a.findViewById(R.id.vSeekbar)).getProgress());
        // After 3 s without input the volume bubble hides again.
        idle(3000);
        assertEquals(android.view.View.INVISIBLE, a.findViewById(R.id.vSeekbubble).getVisibility());

        // Stop leaves state 21 and takes the screen back from the player view to the list.
        tap(a, R.id.PlayerStopImageButton, 600);
        assertEquals(21, p.getState());
        assertTrue(!a.isPlayerView());
    }

    @Test
    public void recordFromTheListReturnsTen() throws Exception {
        clip(root, "Voice 001", 3, 1000);
        ActivityVoiceClip a = list();
        // The record button on the list ends the list with result code 10.
        a.findViewById(R.id.RecBT).performClick();
        assertEquals(10, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());

        // Removing every media row leaves the list with nothing to show, so it opens the no-file
        // screen.
        RuntimeEnvironment.getApplication().getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
        ActivityVoiceClip b = list();
        Intent noFile = shadowOf(b).getNextStartedActivityForResult().intent;
        // When the no-file screen returns code 12, the list finishes with result 10, the same as
        // the record button.
        shadowOf(b).receiveResult(noFile, 12, null);
        assertEquals(10, shadowOf(b).getResultCode());
        assertTrue(b.isFinishing());
    }

    @Test
    public void deleteFromTheRowMenuOrThePanelRemovesFileAndRow() throws Exception {
        long old = clip(root, "Voice 001", 3, 1000), neu = clip(root, "Voice 002", 3, 2000);
        // The path is read now because once the row is deleted, getCurrentPath can no longer find
        // it.
        String oldPath = VRUtil.getCurrentPath(RuntimeEnvironment.getApplication(), old);
        ActivityVoiceClip a = list();
        shadowOf(a).clickMenuItem(R.id.Delete);
        assertEquals(ActivityVoiceClipDelete.class.getName(), started(a));
        // Row 0 is the newest clip, Voice 002, and item 1 of its context menu deletes it once the
        // dialog is confirmed.
        contextItem(a, a.findViewById(R.id.voice_clip_list), 0, 1);
        ok();
        assertEquals(null, VRUtil.getCurrentPath(a, neu));
        assertTrue(!new File(root, "Voice 002.amr").exists());
        assertEquals(1, ((ListView) a.findViewById(R.id.voice_clip_list)).getAdapter().getCount());

        play(a, 0);
        shadowOf(a).clickMenuItem(R.id.Delete);
        // Choosing Delete during playback pauses the player (state 23) before the confirmation is
        // shown.
        assertEquals(23, a.getPlayer().getState());
        ok();
        assertTrue(!new File(oldPath).exists());
        assertNull(row(old, "_id"));
        // Deleting the last clip leaves the list empty, so it opens the no-file screen again.
        assertEquals(ActivityNoFile.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void deleteScreenDeletesTheCheckedClips() throws Exception {
        clip(root, "Voice 001", 3, 1000);
        clip(root, "Voice 002", 3, 2000);
        ActivityVoiceClipDelete d = Robolectric.buildActivity(ActivityVoiceClipDelete.class).setup().get();
        idle(0);
        ListView lv = d.findViewById(android.R.id.list);
        Button delete = ((VRSoftKey) d.findViewById(R.id.softkey)).getLeftButton();
        // Nothing is checked yet, so the delete soft key starts disabled.
        assertTrue(!delete.isEnabled());
        android.view.View header = lv.getChildAt(0);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down/up touch in the middle of the first child checks every clip; the empty folder
            // after the delete shows that both were removed.
            lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, header.getWidth() / 2, header.getTop() + header.getHeight() / 2, 0));
        }
        delete.performClick();
        ok();
        settle(d);
        assertTrue(d.isFinishing());
        assertEquals(0, root.list((f, n) -> n.endsWith(".amr")).length);
        assertEquals(0, rowCount());
    }

    static ActivityRenameView renameView(long id) {
        // The rename screen needs both the media id and the file path, under the extras "id" and
        // "uri".
        Intent i = new Intent().putExtra("id", id).putExtra("uri", VRUtil.getCurrentPath(RuntimeEnvironment.getApplication(), id));
        return Robolectric.buildActivity(ActivityRenameView.class, i).setup().get();
    }

    @Test
    public void renameWritesNameAmrOnDiskAndInTheRowOrRefuses() throws Exception {
        long id = clip(root, "Voice 001", 3, 1000);
        clip(root, "Voice 002", 3, 2000);
        ActivityVoiceClip a = list();
        shadowOf(a).clickMenuItem(R.id.Rename);
        assertEquals(ActivityVoiceClipRename.class.getName(), started(a));
        ActivityVoiceClipRename r = Robolectric.buildActivity(ActivityVoiceClipRename.class).setup().get();
        ListView lv = r.findViewById(R.id.no_softkey_main_list);
        // Position 1 is the older clip, Voice 001, whose id and path should reach the rename view.
        lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
        Intent edit = shadowOf(r).getNextStartedActivity();
        assertEquals(id, edit.getLongExtra("id", 0));
        assertTrue(edit.getStringExtra("uri").endsWith("/Voice 001.amr"));

        ActivityRenameView v = renameView(id);
        android.app.Dialog dlg = ShadowDialog.getLatestDialog();
        EditText name = dlg.findViewById(R.id.edittext);
        assertEquals("Voice 001", name.getText().toString());
        // A name of blanks is refused with the empty-name toast.
        name.setText("  ");
        dlg.findViewById(R.id.button_ok).performClick();
        assertEquals(v.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        // A name that another clip already has is refused, and the screen stays open.
        name.setText("Voice 002");
        dlg.findViewById(R.id.button_ok).performClick();
        assertEquals(v.getString(R.string.file_already_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(!v.isFinishing());
        // The text box drops any text that contains '/', so the box ends up empty.
        name.setText("a/b");
        assertEquals("", name.getText().toString());
        name.setText("Meeting");
        dlg.findViewById(R.id.button_ok).performClick();
        assertTrue(v.isFinishing());
        File renamed = new File(root, "Meeting.amr");
        assertTrue(renamed.exists() && !new File(root, "Voice 001.amr").exists());
        // A rename updates the title, the display name with .amr added, and the data path in the
        // media row.
        assertEquals("Meeting|Meeting.amr|" + renamed.getPath(), row(id, "title", "_display_name", "_data"));
    }

    /** A share target that takes SEND and/or SEND_MULTIPLE of audio, listed in the order they are added. */
    static ComponentName shareTarget(String name, String... actions) {
        // One ResolveInfo is registered under each action given, so a target added with both
        // actions resolves for single and for multiple sends.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.share";
        ri.activityInfo.name = "com.example.share." + name;
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = ri.activityInfo.packageName;
        ri.nonLocalizedLabel = new SpannableString(name); // a styled label
        ri.filter = new IntentFilter();
        for (String action : actions) {
            ri.filter.addAction(action);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                    new Intent(action).setType("audio/*").addCategory(Intent.CATEGORY_DEFAULT), ri);
        }
        // The returned name is compared with the component of the intent the share dialog sends.
        return new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
    }

    static SendAppListDialogActivity shareDialog(Intent i, int app) {
        // The dialog lists the apps as an alert dialog; item index app is clicked, and idle lets
        // the resulting start happen.
        SendAppListDialogActivity s = Robolectric.buildActivity(SendAppListDialogActivity.class, i).setup().get();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(app);
        idle(0);
        return s;
    }

    @Test
    public void shareSendsTheChosenClipsToTheChosenApp() throws Exception {
        long a1 = clip(root, "Voice 001", 3, 1000), a2 = clip(root, "Voice 002", 3, 2000);
        ComponentName single = shareTarget("Single", Intent.ACTION_SEND);
        ComponentName both = shareTarget("Both", Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE);
        ActivityVoiceClip a = list();
        // Item 2 of row 0's context menu shares that one clip, so the intent carries mode 10.
        contextItem(a, a.findViewById(R.id.voice_clip_list), 0, 2);
        Intent fromRow = shadowOf(a).getNextStartedActivity();
        assertEquals(10, fromRow.getIntExtra("mode", 0));
        SendAppListDialogActivity s = shareDialog(fromRow, 0);
        Intent sent = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(single, sent.getComponent());
        // Row 0 is Voice 002, so its media URI is the stream being sent.
        assertEquals(Uri.parse("content://media/external/audio/media/" + a2), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        assertEquals(Arrays.asList(R.id.Delete, R.id.Rename, R.id.Share, R.id.Settings), menu(a));
        shadowOf(a).clickMenuItem(R.id.Share);
        Intent fromList = shadowOf(a).getNextStartedActivity();
        // Share from the options menu carries mode 11, and the dialog then asks which clips to
        // send.
        assertEquals(11, fromList.getIntExtra("mode", 0));
        s = shareDialog(fromList, 0);
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(ActivityVoiceSingleShare.class.getName(), pick.intent.getComponent().getClassName());
        ActivityVoiceSingleShare ss = Robolectric.buildActivity(ActivityVoiceSingleShare.class, pick.intent).setup().get();
        ListView lv = ss.findViewById(android.R.id.list);
        // The picker lists newest first, so position 1 is Voice 001, and the left soft key
        // confirms the choice.
        lv.performItemClick(null, 1, lv.getItemIdAtPosition(1));
        ((VRSoftKey) ss.findViewById(R.id.softkey)).getLeftButton().performClick();
        // The picker's own result is handed back to the share dialog, which then sends the chosen
        // clip to the Single target.
        shadowOf(s).receiveResult(pick.intent, shadowOf(ss).getResultCode(), shadowOf(ss).getResultIntent());
        sent = shadowOf(s).getNextStartedActivity();
        assertEquals(single, sent.getComponent());
        assertEquals(Uri.parse("content://media/external/audio/media/" + a1), sent.getParcelableExtra(Intent.EXTRA_STREAM));

        s = shareDialog(fromList, 1);
        pick = shadowOf(s).getNextStartedActivityForResult();
        assertEquals(ActivityVoiceMultiShare.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(12, pick.requestCode);
        // A multi-pick result with two ids and names is faked here, and it must lead to one
        // SEND_MULTIPLE to the Both target carrying two streams.
        shadowOf(s).receiveResult(pick.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("ID", new long[] {a2, a1}).putExtra("FILE", new String[] {"Voice 002", "Voice 001"}));
        sent = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(both, sent.getComponent());
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        shadowOf(a).clickMenuItem(R.id.Settings);
        assertEquals(ActivitySetting.class.getName(), started(a));
    }

    @Test
    public void playerPlaysTheGivenPathWithFastSeekAndVolumeAndAddReturnsIt() throws Exception {
        long id = clip(root, "Voice 001", 20, 1000);
        clip(root, "Voice 002", 3, 2000);
        String path = VRUtil.getCurrentPath(RuntimeEnvironment.getApplication(), id);
        // The player takes the file path and title in the "path" and "title" extras.
        Intent i = new Intent().putExtra("path", path).putExtra("title", "Voice 001");
        ActivityVoicePlayer v = Robolectric.buildActivity(ActivityVoicePlayer.class, i).setup().get();
        assertEquals("00:20", text(v.findViewById(R.id.PlayerFullTimeTextView)));
        tap(v, R.id.PlayerPlayImageButton, 0);
        // The player is held in the private field mPlayer, so reflection is used to read its
        // duration and position.
        java.lang.reflect.Field f = ActivityVoicePlayer.class.getDeclaredField("mPlayer");
        f.setAccessible(true);
        VRPlayer mp = (VRPlayer) f.get(v);
        assertEquals(20000, mp.getDuration());
        int before = mp.getCurrentPosition();
        android.view.View ff = v.findViewById(R.id.PlayerFFImageButton);
        long t = android.os.SystemClock.uptimeMillis();
        ff.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Holding past the long-press timeout starts the repeated fast-forward; the position is
        // measured again from that point.
        idle(android.view.ViewConfiguration.getLongPressTimeout());
        before = mp.getCurrentPosition();
        idle(650);
        assertEquals(before + 3000 + 650, mp.getCurrentPosition(), 100); // three 1 s steps as it plays on
        // Lifting the finger ends the fast-forward, and playback goes on in state 22.
        ff.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 1, 1, 0));
        idle(0);
        assertEquals(22, mp.getState());
        before = mp.getCurrentPosition();
        key(v, KeyEvent.KEYCODE_MEDIA_REWIND);
        assertEquals(before - 1000, mp.getCurrentPosition(), 100);

        android.media.AudioManager am = (android.media.AudioManager) v.getSystemService(android.content.Context.AUDIO_SERVICE);
        am.setStreamVolume(android.media.AudioManager.STREAM_MUSIC, 5, 0);
        // From 5, one volume-down press gives 4 on the stream and the bar, and it also shows the
        // volume bubble.
        key(v, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(4, am.getStreamVolume(android.media.AudioManager.STREAM_MUSIC));
        assertEquals(4, ((TwSeekBar) v.findViewById(R.id.vSeekbar)).getProgress());
        assertEquals(android.view.View.VISIBLE, v.findViewById(R.id.vSeekbubble).getVisibility());

        // The add menu item returns RESULT_OK with the same path and closes the player.
        shadowOf(v).clickMenuItem(R.id.add);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(v).getResultCode());
        assertEquals(path, shadowOf(v).getResultIntent().getStringExtra("path"));
        assertTrue(v.isFinishing());
    }

    static void broadcast(Intent i) {
        // idle(0) lets the registered receivers run before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(i);
        idle(0);
    }

    @Test
    public void systemEventsPauseOrCloseTheScreens() throws Exception {
        clip(root, "Voice 001", 20, 1000);
        ActivityVoiceClip a = list();
        play(a, 0);
        // An audio-becoming-noisy broadcast pauses playback (state 23).
        broadcast(new Intent(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(23, a.getPlayer().getState());
        tap(a, R.id.PlayerPlayImageButton, 0);
        // An incoming call pauses playback, and the call going idle does not resume it, so the
        // test presses play itself.
        shadowOf((TelephonyManager) a.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        assertEquals(23, a.getPlayer().getState());
        shadowOf((TelephonyManager) a.getSystemService(android.content.Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_IDLE);
        a.findViewById(R.id.PlayerPlayImageButton).performClick();
        // A music-service stop command from another sender stops playback (state 21).
        broadcast(new Intent("com.android.music.musicservicecommand").putExtra("from", "other").putExtra("command", "stop"));
        assertEquals(21, a.getPlayer().getState());
        // Unmounting the card closes the list, sets the voicerecorder_storage preference to true,
        // and sends the VOICE_INTENT_FINISH broadcast.
        broadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        assertTrue(a.isFinishing());
        assertTrue(a.getSharedPreferences("voicerecorder_storage", 0).getBoolean("voicerecorder_storage", false));
        assertEquals("com.android.voicerecorder.VOICE_INTENT_FINISH",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                        .filter(b -> b.getAction().endsWith("VOICE_INTENT_FINISH")).findFirst().get().getAction());

        Intent i = new Intent().putExtra("path", VRUtil.getCurrentPath(a, id(a, 0))).putExtra("title", "Voice 001");
        ActivityVoicePlayer v = Robolectric.buildActivity(ActivityVoicePlayer.class, i).setup().get();
        // Mounting a card while the player is open closes it with the card-inserted toast; a fresh
        // player is then built for the low-battery case.
        broadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        assertEquals(v.getString(R.string.sd_card_inserted_app_destroy, v.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast());
        assertTrue(v.isFinishing());
        v = Robolectric.buildActivity(ActivityVoicePlayer.class, i).setup().get();
        broadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals(v.getString(R.string.low_batt_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(v.isFinishing());
    }

    @Test
    public void seekingWithNoPlayerLeftDoesNotDivideByZero() throws Exception {
        clip(root, "Voice 001", 20, 1000);
        ActivityController<ActivityVoiceClip> c = Robolectric.buildActivity(ActivityVoiceClip.class).setup();
        ActivityVoiceClip a = c.get();
        play(a, 0);
        // The clip's file is deleted while the screen is paused, so on resume the player has
        // nothing left to play.
        c.pause();
        new File(VRUtil.getCurrentPath(a, id(a, 0))).delete();
        c.resume();
        idle(0);
        // A seek key with no playable file must leave the stop state 21 and the list view without
        // throwing.
        key(a, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(21, a.getPlayer().getState());
        assertTrue(!a.isPlayerView());

        clip(root, "Voice 002", 20, 2000);
        // Pausing and resuming reloads the list so that the new clip appears at row 0.
        c.pause().resume();
        play(a, 0);
        tap(a, R.id.PlayerStopImageButton, 0);
        TwSeekBar bar = a.findViewById(R.id.progressbar);
        // A seek sent straight to the bar after stop must also leave the player in state 21.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(21, a.getPlayer().getState());
    }
}
