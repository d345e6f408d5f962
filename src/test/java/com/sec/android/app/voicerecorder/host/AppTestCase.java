package com.sec.android.app.voicerecorder.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Base of the tests: each runs on the host glue, set up as for the start; the helpers the tests share. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    @Before
    public void setUpHost() {
        Host.setUp();
    }

    @After
    public void tearDownHost() {
        Host.tearDown();
    }

    /** Lets the clock run ms and the main looper do what falls due. */
    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets a screen's background thread post its messages and the main looper run them, until it finishes. */
    protected static void settle(Activity a) throws InterruptedException {
        for (int i = 0; i < 300 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    protected static VoiceRecorderService service() {
        return (VoiceRecorderService) Host.services.get(0).get();
    }

    /** Builds the screen cls with this intent, as the system starts it. */
    protected static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent.setComponent(
                new ComponentName(RuntimeEnvironment.getApplication(), cls))).setup();
        idle(0);
        return c;
    }

    /** Taps a view of the screen, then lets the clock run ms. */
    protected static void tap(Activity a, int id, long ms) {
        a.findViewById(id).performClick();
        idle(ms);
    }

    /** Takes the latest alert dialog's positive button. */
    protected static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Taps row i of the list, as the user would. */
    protected static void tapRow(ListView l, int i) {
        l.performItemClick(l.getAdapter().getView(i, null, l), i, l.getItemIdAtPosition(i));
        idle(0);
    }

    /** The row's long-press menu item, as the system would pick it. */
    protected static void contextItem(Activity a, ListView l, int row, int item) {
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(l.getChildAt(row), row,
                l.getItemIdAtPosition(row));
        ContextMenuBuilder m = new ContextMenuBuilder(a);
        m.setCurrentMenuInfo(info);
        a.onCreateContextMenu(m, l, info);
        a.onContextItemSelected(m.findItem(item));
        idle(0);
    }

    /** The class name of the next screen the activity started, or null. */
    protected static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The ids of the options menu's shown items, as the activity prepares them. */
    protected static List<Integer> menu(Activity a) {
        Menu m = Start.optionsMenu(a);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < m.size(); i++) if (m.getItem(i).isVisible()) ids.add(m.getItem(i).getItemId());
        return ids;
    }

    /** The text of a TextView. */
    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected static File sound(String name) {
        return new File(Environment.getExternalStorageDirectory(), "Sounds/" + name);
    }

    /** A recording as the app leaves one: an AMR file in dir of the given seconds (12.2k frames of 20 ms) and its media-store row; gives its id. */
    protected static long clip(File dir, String title, int seconds, long modified) throws IOException {
        File f = new File(dir, title + ".amr");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("#!AMR\n".getBytes());
            byte[] frame = new byte[32];
            frame[0] = 0x3c;
            for (int i = 0; i < seconds * 50; i++) out.write(frame);
        }
        ContentValues v = new ContentValues();
        v.put("_data", f.getPath());
        v.put("title", title);
        v.put("_display_name", f.getName());
        v.put("mime_type", "audio/amr");
        v.put("duration", seconds * 1000);
        v.put("_size", f.length());
        v.put("date_modified", modified);
        v.put("recordingtype", 1);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v));
    }

    /** The media-store row of a file: the given columns joined by "|", or null. */
    protected static String row(File f, String... columns) {
        return query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] {f.getPath()}, columns);
    }

    protected static String row(long id, String... columns) {
        return row(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id), columns);
    }

    protected static String row(Uri uri, String... columns) {
        return query(uri, null, null, columns);
    }

    /** The number of rows in the media store. */
    protected static int rowCount() {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    private static String query(Uri uri, String where, String[] args, String[] columns) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, columns, where, args, null)) {
            if (!c.moveToFirst()) return null;
            String s = c.getString(0);
            for (int i = 1; i < columns.length; i++) s += "|" + c.getString(i);
            return s;
        }
    }
}
