/*
 * Drives the recording list's option screens under Robolectric: delete, share one or several
 * recordings, upload to a chosen app, set as ringtone or alarm, details, rename, and the
 * no-storage screen. Each test makes recordings with clip in the Sounds folder, starts one
 * activity with the extras it reads, and works it through dialogs, menu items, list taps or
 * touches. The checks read back files on disk, media rows through row, started intents,
 * broadcasts, activity results and toasts. target fakes an installed app, dialog fetches the
 * newest dialog, nextStarted pops the next started intent, and date keeps each clip's date value
 * increasing.
 */
package com.sec.android.app.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sec.android.app.voicerecorder.host.AppTestCase;
import com.sec.android.app.voicerecorder.widget.VRDialog;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ListOptionsTest extends AppTestCase {
    /**
     * The application context whose shadowed package manager, preferences and started-activity
     * queue the tests inspect.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The folder the clips go into, and whose contents are checked after delete and rename.
     */
    private final File sounds = new File(Environment.getExternalStorageDirectory(), "Sounds");
    /**
     * Grows by 60 before each clip, so a clip made later in a test gets a larger date value.
     */
    private long date = 1700000000;

    /** An installed app whose activity handles action on type. */
    private ComponentName target(String cls, String action, String type) throws Exception {
        // The activity is exported and added to the shadow package manager together with a filter.
        // The filter carries action and the default category, plus type when it is non-null, so
        // the app's intent queries resolve to this component.
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = "com.example.target";
        ai.name = cls;
        ai.nonLocalizedLabel = cls;
        ai.exported = true;
        ComponentName cn = new ComponentName(ai.packageName, cls);
        shadowOf(app.getPackageManager()).addOrUpdateActivity(ai);
        IntentFilter f = new IntentFilter(action);
        // Without CATEGORY_DEFAULT the filter would not match queries limited to default
        // activities.
        f.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) f.addDataType(type);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, f);
        return cn;
    }

    private static AlertDialog dialog() {
        // Returns the newest dialog shown; the cast fails if that dialog is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private Intent nextStarted() {
        // Pops the application's started-activity queue. Two calls therefore return two different
        // intents, and a call gives null once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * With select_all checked, OK shows the plural confirmation. Confirming deletes both files and
     * both media rows, finishes the activity and sends one delete broadcast per file.
     */
    @Test
    public void deleteRemovesCheckedFilesAndRows() throws Exception {
        clip(sounds, "Voice 001", 1, date += 60);
        clip(sounds, "Voice 002", 1, date += 60);
        VoiceListOptionDeleteActivity d = start(VoiceListOptionDeleteActivity.class, new Intent().putExtra("ListType", 2)).get();
        d.findViewById(R.id.select_all).performClick();
        shadowOf(d).clickMenuItem(R.id.ok);
        assertEquals(app.getString(R.string.delete_items), shadowOf(dialog()).getMessage().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(d);
        assertTrue(d.isFinishing());
        // The two clips are checked through the row ids 1 and 2.
        assertNull(row(1, "_id"));
        assertNull(row(2, "_id"));
        assertEquals(0, sounds.list().length);
        // Only broadcasts with this action are counted, so other broadcasts are ignored; two
        // matches means one per file.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.android.voicerecorder.VOICE_INTENT_FILE_DELETE".equals(i.getAction())).count());
    }

    /**
     * One tapped row gives the singular message. The confirmation must still be on screen after a
     * pause and resume, and confirming it then still removes the file.
     */
    @Test
    public void deleteConfirmationComesBackAfterAPause() throws Exception {
        clip(sounds, "Voice 001", 1, date += 60);
        ActivityController<VoiceListOptionDeleteActivity> c = start(VoiceListOptionDeleteActivity.class,
                new Intent().putExtra("ListType", 2));
        tapRow(c.get().findViewById(android.R.id.list), 0);
        shadowOf(c.get()).clickMenuItem(R.id.ok);
        assertEquals(app.getString(R.string.delete_item), shadowOf(dialog()).getMessage().toString());
        c.pause().resume();
        assertTrue(dialog().isShowing());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(c.get());
        assertFalse(new File(sounds, "Voice 001.amr").exists());
    }

    /**
     * Round trip of multi-share. The list's share menu starts the picker for a result, the picker
     * returns the checked ids with their titles, and the list turns that result into a
     * CustomChooserActivity wrapping ACTION_SEND_MULTIPLE.
     */
    @Test
    public void shareSeveralReturnsCheckedIdsAndTheListSendsThem() throws Exception {
        long a = clip(sounds, "Voice 001", 1, date += 60);
        long b = clip(sounds, "Voice 002", 1, date += 60);
        VoiceListActivity list = Robolectric.buildActivity(VoiceListActivity.class).setup().get();
        shadowOf(list).clickMenuItem(R.id.share);
        Intent pick = shadowOf(list).getNextStartedActivityForResult().intent;
        VoiceListOptionShareMultiActivity m = Robolectric.buildActivity(VoiceListOptionShareMultiActivity.class, pick)
                .setup().get();
        tapRow(m.findViewById(android.R.id.list), 0);
        tapRow(m.findViewById(android.R.id.list), 1);
        shadowOf(m).clickMenuItem(R.id.ok);
        settle(m);
        assertEquals(Activity.RESULT_OK, shadowOf(m).getResultCode());
        Intent result = shadowOf(m).getResultIntent();
        assertTrue(result.getBooleanExtra("bMulti", false));
        assertEquals(2, result.getLongArrayExtra("ids").length);
        // The file array runs parallel to ids: its first entry is the title of the first id's row.
        assertEquals(row(result.getLongArrayExtra("ids")[0], "title"), result.getStringArrayExtra("file")[0]);
        // Handing the picker's result to the list with the same request intent is what makes the
        // list start the chooser.
        shadowOf(list).receiveResult(pick, Activity.RESULT_OK, result);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomChooserActivity.class.getName(), chooser.getComponent().getClassName());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
    }

    /**
     * mode 10 with an id and a file name. The single upload target fills a one-row dialog. Picking
     * it stores the app's class name in the share_app_info preferences, sends the recording's
     * content URI in EXTRA_STREAM to that component and finishes the activity.
     */
    @Test
    public void uploadHandsThePlayingRecordingToTheChosenApp() throws Exception {
        long id = clip(sounds, "Voice 001", 1, date += 60);
        ComponentName cloud = target("com.example.target.Upload", "Intent.ACTION_UPLOAD_CONTENT", "audio/*");
        VoiceListOptionUpDownAppListActivity u = start(VoiceListOptionUpDownAppListActivity.class, new Intent()
                .putExtra("file", "Voice 001").putExtra("id", Long.valueOf(id)).putExtra("mode", 10)
                .putExtra("MENU_ITEM_TYPE", "upload")).get();
        assertEquals(1, dialog().getListView().getAdapter().getCount());
        shadowOf(dialog()).clickOnItem(0);
        assertEquals(cloud.getClassName(), app.getSharedPreferences("share_app_info", 0).getString("share_app_name", null));
        Intent sent = nextStarted();
        assertEquals(cloud, sent.getComponent());
        assertEquals("Intent.ACTION_UPLOAD_CONTENT", sent.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id,
                sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0).toString());
        assertTrue(u.isFinishing());
    }

    /**
     * mode 11 without an id. Choosing the app opens the multi-select picker for a result, tagged
     * ITEM_TYPE upload, and that picker sends every checked recording to the chosen component.
     */
    @Test
    public void uploadFromIdleOpensThePickerThatSendsTheCheckedRecordings() throws Exception {
        clip(sounds, "Voice 001", 1, date += 60);
        clip(sounds, "Voice 002", 1, date += 60);
        ComponentName cloud = target("com.example.target.Upload", "Intent.ACTION_UPLOAD_CONTENT", "audio/*");
        VoiceListOptionUpDownAppListActivity u = start(VoiceListOptionUpDownAppListActivity.class, new Intent()
                .putExtra("mode", 11).putExtra("MENU_ITEM_TYPE", "upload")).get();
        shadowOf(dialog()).clickOnItem(0);
        Intent pick = shadowOf(u).getNextStartedActivityForResult().intent;
        assertEquals("upload", pick.getStringExtra("ITEM_TYPE"));
        VoiceListOptionUpDownMultiActivity m = Robolectric.buildActivity(VoiceListOptionUpDownMultiActivity.class, pick)
                .setup().get();
        m.findViewById(R.id.select_all).performClick();
        shadowOf(m).clickMenuItem(R.id.ok);
        settle(m);
        Intent sent = nextStarted();
        assertEquals(cloud, sent.getComponent());
        assertEquals(2, sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void setAsPhoneRingtoneAndAlarm() throws Exception {
        long id = clip(sounds, "Voice 001", 1, date += 60);
        String path = new File(sounds, "Voice 001.amr").getPath();
        Uri uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id);
        VoiceListSetasActivity s = start(VoiceListSetasActivity.class, new Intent().putExtra("uri", path)).get();
        AdapterView<?> grid = s.findViewById(R.id.resolver_grid);
        // Cell 0 is the phone ringtone. Clicking it flags the row as ringtone, makes the
        // recording's content URI the default ringtone, shows ringtone_added and finishes the
        // activity.
        assertEquals(app.getString(R.string.menu_set_phone_ringtone), grid.getAdapter().getItem(0));
        grid.performItemClick(null, 0, 0);
        assertEquals("1", row(id, "is_ringtone"));
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(app.getString(R.string.ringtone_added), ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());

        // without a recording path nothing is applied
        s = start(VoiceListSetasActivity.class, new Intent()).get();
        ((AdapterView<?>) s.findViewById(R.id.resolver_grid)).performItemClick(null, 1, 1);
        assertNull(row(id, "is_alarm"));
        // no clock app: the alarm cell flags the row and closes; with one, it opens it, and a long press its settings
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        s = start(VoiceListSetasActivity.class, new Intent().putExtra("uri", path)).get();
        grid = s.findViewById(R.id.resolver_grid);
        // The alarm cell is the last one in the grid, however many cells come before it.
        int alarm = grid.getAdapter().getCount() - 1;
        assertEquals(app.getString(R.string.menu_set_alarm_tone), grid.getAdapter().getItem(alarm));
        grid.performItemClick(null, alarm, alarm);
        assertEquals("1", row(id, "is_alarm"));
        assertTrue(s.isFinishing());
        target("com.example.target.Clock", Intent.ACTION_VIEW, null);
        // target's filter has no data, so it matches only intents that carry no data. This second
        // filter lets the same clock activity also match content URIs.
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addCategory(Intent.CATEGORY_DEFAULT);
        f.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.target", "com.example.target.Clock"), f);
        s = start(VoiceListSetasActivity.class, new Intent().putExtra("uri", path)).get();
        grid = s.findViewById(R.id.resolver_grid);
        grid.performItemClick(null, alarm, alarm);
        Intent clock = shadowOf(s).getNextStartedActivity();
        // The started clock intent carries the recording's content URI as a string in alarm_uri.
        assertEquals(uri.toString(), clock.getStringExtra("alarm_uri"));
        // Checking is turned off again so the settings intent can be recorded even though nothing
        // handles it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, alarm, alarm);
        Intent settings = shadowOf(s).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings page that opens is the clock app's own, addressed by its package.
        assertEquals("package:com.example.target", settings.getDataString());
        // a long press on the cell only opens those settings: no click follows it
        s = start(VoiceListSetasActivity.class, new Intent().putExtra("uri", path)).get();
        grid = s.findViewById(R.id.resolver_grid);
        View cell = grid.getChildAt(alarm);
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cell.getLeft() + 1, cell.getTop() + 1, 0));
        // Waiting past the tap timeout plus the long-press timeout, with 100 ms to spare, lets the
        // long press fire while the finger is still down.
        idle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
        grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, cell.getLeft() + 1, cell.getTop() + 1, 0));
        idle(0);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(s).getNextStartedActivity().getAction());
        // Only one activity was started, so lifting the finger did not also count as a click on
        // the alarm cell.
        assertNull(shadowOf(s).getNextStartedActivity());
        assertFalse(s.isFinishing());
    }

    /**
     * The clip made with 3 shows five rows: name with extension, last modified time (its summary
     * is not compared), folder, 00:03 and size. The size is 4,806 bytes; divided by 1024 that is
     * about 4.69, shown as 4.7 followed by the kb string and the exact byte count with a grouping
     * comma.
     */
    @Test
    public void detailsShowTheRecording() throws Exception {
        long id = clip(sounds, "Voice 001", 3, date += 60);
        start(VoiceListDetailsActivity.class, new Intent().putExtra("id", id));
        AdapterView<?> rows = dialog().getListView();
        assertEquals(app.getString(R.string.details), shadowOf(dialog()).getTitle().toString());
        String[] expected = {"Voice 001.amr", null, sounds.getPath(), "00:03",
                "4.7" + app.getString(R.string.kb) + " (4,806 " + app.getString(R.string.bytes) + ")"};
        int[] titles = {R.string.name, R.string.last_modified_time, R.string.location, R.string.duration, R.string.size};
        for (int i = 0; i < titles.length; i++) {
            VoiceListDetailsActivity.DetailsItem item = (VoiceListDetailsActivity.DetailsItem) rows.getAdapter().getItem(i);
            assertEquals(app.getString(titles[i]), item.getTitle());
            if (expected[i] != null) assertEquals(expected[i], item.getSummary());
        }
    }

    /**
     * While storage is shared, the screen explains mass-storage use. Once storage is mounted again
     * and a scanner-finished broadcast for the external storage directory arrives, it starts the
     * main activity and finishes.
     */
    @Test
    public void noStorageTellsWhyAndReopensTheMainScreenAfterTheScan() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
        NoSdCardActivity n = start(NoSdCardActivity.class, new Intent()).get();
        assertEquals(app.getString(R.string.sd_card_use_mass_storage), text(n.findViewById(R.id.ErrorMessageTextView)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        idle(0);
        assertEquals(VoiceRecorderMainActivity.class.getName(), started(n));
        assertTrue(n.isFinishing());
    }

    /**
     * mode 11 with an id. Choosing the send app closes the app list and opens the single picker.
     * The picker refuses OK with no selection; after a row is tapped, it starts a chooser around
     * ACTION_SEND of the recording's content URI, typed audio/amr.
     */
    @Test
    public void shareOneThroughTheAppListAndTheSingleList() throws Exception {
        long id = clip(sounds, "Voice 001", 1, date += 60);
        target("com.example.target.Send", Intent.ACTION_SEND, "audio/*");
        VoiceListOptionShareAppListActivity s = start(VoiceListOptionShareAppListActivity.class, new Intent()
                .putExtra("mode", 11).putExtra("id", id).putExtra("file", "Voice 001")).get();
        assertEquals(app.getString(R.string.share_voice_via), shadowOf(dialog()).getTitle().toString());
        shadowOf(dialog()).clickOnItem(0);
        assertTrue(s.isFinishing());
        Intent single = shadowOf(s).getNextStartedActivity();
        assertEquals(VoiceListOptionShareSingleActivity.class.getName(), single.getComponent().getClassName());
        VoiceListOptionShareSingleActivity one = Robolectric.buildActivity(VoiceListOptionShareSingleActivity.class, single)
                .setup().get();
        shadowOf(one).clickMenuItem(R.id.ok);
        assertEquals(app.getString(R.string.no_file_selected), ShadowToast.getTextOfLatestToast());
        tapRow(one.findViewById(android.R.id.list), 0);
        shadowOf(one).clickMenuItem(R.id.ok);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/amr", send.getType());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + id, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue(one.isFinishing());
    }

    /**
     * An empty OK shows no_file_selected; otherwise the picker returns the tapped row's id and
     * title. Row 0 is Voice 002, the clip with the later date value.
     */
    @Test
    public void uploadSinglePickReturnsTheRecording() throws Exception {
        clip(sounds, "Voice 001", 1, date += 60);
        long id = clip(sounds, "Voice 002", 1, date += 60);
        VoiceListOptionUpDownSingleActivity u = start(VoiceListOptionUpDownSingleActivity.class, new Intent()).get();
        shadowOf(u).clickMenuItem(R.id.ok);
        assertEquals(app.getString(R.string.no_file_selected), ShadowToast.getTextOfLatestToast());
        tapRow(u.findViewById(android.R.id.list), 0);
        shadowOf(u).clickMenuItem(R.id.ok);
        assertEquals(Activity.RESULT_OK, shadowOf(u).getResultCode());
        assertEquals(id, shadowOf(u).getResultIntent().getLongExtra("id", -1));
        assertEquals("Voice 002", shadowOf(u).getResultIntent().getStringExtra("FILE"));
    }

    @Test
    public void renameFromTheListAndItsRefusals() throws Exception {
        clip(sounds, "Voice 001", 1, date += 60);
        long id = clip(sounds, "Voice 002", 1, date += 60);
        // A folder with a 230-character name under Sounds holds the third clip.
        File deep = new File(sounds, "d".repeat(230));
        clip(deep, "Voice 003", 1, date += 60);
        VoiceListOptionRenameActivity r = start(VoiceListOptionRenameActivity.class, new Intent()).get();
        ListView l = r.findViewById(R.id.listview_common);
        // Rows run from the latest date value down, so position 0 is Voice 003 and position 1 is
        // Voice 002, which is passed here with its id.
        l.performItemClick(null, 1, id);
        // A name already used in the same folder is refused with the file_already_exist toast, and
        // the next try types into the same field.
        VRDialog.medit.setText("Voice 001");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.file_already_exist), ShadowToast.getTextOfLatestToast());
        VRDialog.medit.setText("Memo");
        // A free name closes the dialog, moves the file, and rewrites the row's title, display
        // name and path.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(dialog().isShowing());
        assertTrue(new File(sounds, "Memo.amr").exists());
        assertFalse(new File(sounds, "Voice 002.amr").exists());
        assertEquals("Memo", row(id, "title"));
        assertEquals("Memo.amr", row(id, "_display_name"));
        assertEquals(new File(sounds, "Memo.amr").getPath(), row(id, "_data"));

        // Renaming the clip in the deep folder is refused with max_char_reached_msg, and the file
        // stays where it was.
        l.performItemClick(null, 0, 3);
        VRDialog.medit.setText("Memo");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.max_char_reached_msg), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(deep, "Voice 003.amr").exists());
    }

    /**
     * Whitespace-only input counts as empty: the toast appears and the file is untouched. A real
     * name renames the file, updates the row's path and finishes the activity.
     */
    @Test
    public void renameDialogRenamesOrRefusesAnEmptyName() throws Exception {
        long id = clip(sounds, "Voice 001", 1, date += 60);
        String path = new File(sounds, "Voice 001.amr").getPath();
        start(VoiceListOptionRenameDialogActivity.class, new Intent().putExtra("uri", path).putExtra("id", id));
        ((android.widget.EditText) dialog().findViewById(R.id.dialog_text_edittext)).setText("  ");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(app.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(path).exists());
        // A second launch gives a fresh dialog, which dialog() then returns as the newest one.
        VoiceListOptionRenameDialogActivity d = start(VoiceListOptionRenameDialogActivity.class,
                new Intent().putExtra("uri", path).putExtra("id", id)).get();
        ((android.widget.EditText) dialog().findViewById(R.id.dialog_text_edittext)).setText("Interview");
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(d.isFinishing());
        assertEquals(new File(sounds, "Interview.amr").getPath(), row(id, "_data"));
        assertTrue(new File(sounds, "Interview.amr").exists());
    }
}
