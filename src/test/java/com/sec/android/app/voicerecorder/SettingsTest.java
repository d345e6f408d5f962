/*
 * Robolectric tests for the recorder's two settings screens: the preference screen
 * SettingsPreference and the row list SettingsActivity. Each test drives a screen as a user would,
 * by tapping a row and picking from the picker that opens, then reads back both the shown summary
 * and the value written to shared preferences. Each setting lives in a preferences file named
 * after its own key, and the store and stored helpers use that file directly to seed or check
 * state. Later tests cover the rules that tie quality, the MMS limit, channel and contextual
 * naming together, as well as name checks, storage volumes, location tags and the broadcasts the
 * screens react to.
 */
package com.sec.android.app.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;

import com.sec.android.app.voicerecorder.host.AppTestCase;
import com.sec.android.app.voicerecorder.service.IVoiceRecorderService;
import com.sec.android.app.voicerecorder.util.VRContextualTag;
import com.sec.android.app.voicerecorder.widget.VRDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

public class SettingsTest extends AppTestCase {
    /**
     * Preferences, strings and system services in this class are all taken from this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns -1 when nothing is stored, so a missing value can't pass for any of the 0, 1 or 2
     * that the tests expect.
     */
    private int stored(String key) {
        return app.getSharedPreferences(key, 0).getInt(key, -1);
    }

    /**
     * commit writes synchronously, so an activity built right after this call reads the seeded
     * value.
     */
    private void store(String key, int value) {
        app.getSharedPreferences(key, 0).edit().putInt(key, value).commit();
    }

    private static SettingsPreference preferences() {
        return Robolectric.buildActivity(SettingsPreference.class).setup().get();
    }

    /** Taps the row of this preference as its list does and returns the dialog that opens. */
    private static AlertDialog tap(SettingsPreference a, String key) {
        // Matches the adapter item to the Preference by identity. If key is not on the screen,
        // nothing is clicked, and the dialog returned may be an older one or null.
        ListView list = a.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == a.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        idle(0);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks row {@code pick} of the open picker; returns the picker's title. */
    private static String pick(AlertDialog d, int pick) {
        assertTrue(d.isShowing());
        String title = String.valueOf(shadowOf(d).getTitle());
        // Some pickers show their options in the view with id checked_text_view. That view is used
        // when it is a ListView; otherwise the dialog's own list is used.
        View v = d.findViewById(R.id.checked_text_view);
        ListView options = (v instanceof ListView) ? (ListView) v : d.getListView();
        // A fresh row view for position pick is inflated from the adapter and passed with the
        // click, so a listener that inspects the clicked view gets a real row.
        options.performItemClick(options.getAdapter().getView(pick, null, options), pick, pick);
        idle(0);
        return title;
    }

    private static String choose(SettingsPreference a, String key, int pick) {
        // Returns the picker's title so that callers can compare it with the preference title.
        return pick(tap(a, key), pick);
    }

    private static String cell(ListView list, int row, int id) {
        // Inflates the row afresh, so the text reflects the adapter's current data rather than a
        // stale on-screen child.
        return text(list.getAdapter().getView(row, null, list).findViewById(id));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-mdpi")
    public void preferenceScreenShowsAndStoresEachSetting() {
        // Seeded values: gain 2 must show as Low, and skip_interval 1 as 30 sec, once the screen
        // has loaded.
        store("gain", 2);
        store("skip_interval", 1);
        ActivityController<SettingsPreference> c = Robolectric.buildActivity(SettingsPreference.class).setup();
        SettingsPreference a = c.get();
        assertEquals("Low", a.findPreference("gain").getSummary());
        assertEquals("30 sec", a.findPreference("skip_interval").getSummary());
        // key, picked row, stored value, shown value
        String[][] rows = {{"noise_rejection", "0", "On"}, {"gain", "0", "High"}, {"channel", "0", "Stereo"},
                {"skip_interval", "0", "10 sec"}, {"contextual_name", "0", "On"}, {"recording_quality", "1", "Normal"},
                {"limit_for_MMS", "0", "On"}};
        // For each row, the picked index must be what is stored. Keys are lowercased for storage,
        // so the preference limit_for_MMS is kept under limit_for_mms.
        for (String[] r : rows) {
            Preference p = a.findPreference(r[0]);
            assertEquals(p.getTitle(), choose(a, r[0], Integer.parseInt(r[1])));
            assertEquals(r[0], Integer.parseInt(r[1]), stored(r[0].toLowerCase(Locale.ROOT)));
            assertEquals(r[0], r[2], p.getSummary());
            // Whatever dialog opened last must be closed by the end of the row. For channel, that
            // is a follow-up dialog, which is dismissed with its positive button first.
            AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
            if (r[0].equals("channel")) {
                // stereo on a device with the microphone picture: where the microphones are
                assertEquals(app.getString(R.string.mic_location), String.valueOf(shadowOf(d).getTitle()));
                d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle(0);
            }
            assertFalse(r[0], d.isShowing());
        }
        // a picker open when the screen is paused is there again when it comes back
        AlertDialog d = tap(a, "noise_rejection");
        // Cycles the same activity through pause, stop, restart, start and resume; the same
        // AlertDialog object must still be showing afterwards.
        c.pause().stop().restart().start().resume();
        idle(0);
        assertTrue(d.isShowing());
    }

    @Test
    public void listScreenOpensThePickerOfEachRowAndStoresTheChoice() {
        // Runs twice: once with telephony reporting SMS support, once without. The MMS limit row
        // exists only in the first case, hence 7 rows against 6.
        for (boolean mms : new boolean[] {true, false}) {
            shadowOf(app.getSystemService(TelephonyManager.class)).setIsSmsCapable(mms);
            // Re-seeded on each pass so the second pass doesn't start from the first pass's picks:
            // High quality (0), MMS limit off (1) and contextual name on (0).
            store("recording_quality", 0);
            store("limit_for_mms", 1);
            store("contextual_name", 0);
            SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            ListView list = a.findViewById(R.id.listview_common);
            assertEquals(mms ? 7 : 6, list.getAdapter().getCount());
            // Rows 0 and 1 open the storage picker and the default-name dialog, which other tests
            // cover; every row from 2 on opens a picker.
            for (int i = 2; i < list.getAdapter().getCount(); i++) {
                String title = cell(list, i, R.id.listrow_settings_item_upper_label);
                list.performItemClick(null, i, i);
                idle(0);
                // The MMS row picks option 1 and must then read Off. Every other row picks option
                // 0, whose label depends on the setting: High for volume and quality, Stereo for
                // Channel, On for the switches.
                boolean isMms = title.equals("Limit for MMS");
                assertEquals(title, pick((AlertDialog) ShadowDialog.getLatestDialog(), isMms ? 1 : 0));
                String shown = cell(list, i, R.id.listrow_settings_item_bottom_label);
                assertEquals(title, title.equals("Recording volume") ? "High" : title.equals("Channel") ? "Stereo"
                        : title.equals("Recording quality") ? "High" : isMms ? "Off" : "On", shown);
            }
            assertEquals(0, stored("noise_rejection"));
            assertEquals(0, stored("channel"));
            if (mms) {
                // the limit for MMS turned on at High quality: Normal quality, with the code's toast
                list.performItemClick(null, 3, 3);
                idle(0);
                pick((AlertDialog) ShadowDialog.getLatestDialog(), 0);
                assertEquals("On", cell(list, 3, R.id.listrow_settings_item_bottom_label));
                assertEquals(0, stored("limit_for_mms"));
                assertEquals(1, stored("recording_quality"));
                assertEquals("Normal", cell(list, 2, R.id.listrow_settings_item_bottom_label));
                assertEquals(2, stored("contextual_name")); // auto-off with the mono channel
                assertEquals(app.getString(R.string.domestic_quality_for_MMS), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void followUpRulesBetweenQualityMmsLimitChannelAndContextualName() {
        // The contextual name starts on (0); while it is on, the default-name preference is
        // disabled.
        store("contextual_name", 0);
        SettingsPreference a = preferences();
        assertFalse(a.findPreference("default_name").isEnabled());
        // Normal quality with a mono channel: the contextual name goes auto-off, its row and the channel's greyed
        choose(a, "recording_quality", 1);
        assertEquals("Mono", a.findPreference("channel").getSummary());
        // 2 is the stored contextual-name value for this automatic off. The location test shows 1
        // as the plain off, and 0 is on.
        assertEquals(2, stored("contextual_name"));
        assertEquals("Off", a.findPreference("contextual_name").getSummary());
        assertFalse(a.findPreference("contextual_name").isEnabled());
        assertFalse(a.findPreference("channel").isEnabled());
        assertTrue(a.findPreference("default_name").isEnabled());
        // back to High: the contextual name comes on again
        choose(a, "recording_quality", 0);
        // With High back, the automatic 2 returns to 0 (on), and default_name is disabled again.
        assertEquals(0, stored("contextual_name"));
        assertTrue(a.findPreference("contextual_name").isEnabled());
        assertFalse(a.findPreference("default_name").isEnabled());
        // MMS limit on at High quality with a stereo channel: Normal quality (toast), auto-mono, auto-off
        choose(a, "channel", 0);
        choose(a, "limit_for_MMS", 0);
        assertEquals(app.getString(R.string.domestic_quality_for_MMS), ShadowToast.getTextOfLatestToast());
        assertEquals(0, stored("limit_for_mms"));
        assertEquals(1, stored("recording_quality"));
        assertEquals(2, stored("channel"));
        assertEquals(2, stored("contextual_name"));
        assertEquals("Mono", a.findPreference("channel").getSummary());
        // back to High: the MMS limit goes off (toast), the auto-mono channel back to stereo
        choose(a, "recording_quality", 0);
        assertEquals(app.getString(R.string.domestic_impossible_for_MMS), ShadowToast.getTextOfLatestToast());
        assertEquals("Off", a.findPreference("limit_for_MMS").getSummary());
        assertEquals(1, stored("limit_for_mms"));
        assertEquals(0, stored("channel"));
        assertEquals("Stereo", a.findPreference("channel").getSummary());
    }

    @Test
    public void defaultNameRefusesBlankAndIsThePrefixOfTheNextRecording() {
        // Row 1 of the list screen opens the default-name dialog. VRDialog.medit, a static field,
        // is that dialog's text field.
        SettingsActivity list = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = list.findViewById(R.id.listview_common);
        rows.performItemClick(null, 1, 1);
        idle(0);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Only spaces: OK shows the empty_name toast, leaves the dialog open and stores nothing.
        VRDialog.medit.setText("   ");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        assertNull(app.getSharedPreferences("default_name", 0).getString("default_name", null));

        SettingsPreference a = preferences();
        d = tap(a, "default_name");
        // On the preference screen the field starts as Voice, and a blank entry disables OK
        // instead of raising a toast.
        assertEquals("Voice", VRDialog.medit.getText().toString());
        VRDialog.medit.setText(" ");
        assertFalse(d.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // The trailing space is stripped before storing, so Memo is what is saved and shown.
        VRDialog.medit.setText("Memo ");
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("Memo", app.getSharedPreferences("default_name", 0).getString("default_name", null));
        assertEquals("Memo", a.findPreference("default_name").getSummary());

        // The new prefix reaches the main screen: the next title is the prefix plus a three-digit
        // count.
        VoiceRecorderMainActivity main = Robolectric.buildActivity(VoiceRecorderMainActivity.class).setup().get();
        idle(0);
        assertEquals("Memo 001", text(main.findViewById(R.id.textview_file_title)));
    }

    @Test
    public void nameFilterRefusesInvalidCharactersAndOverlongNames() {
        SettingsPreference a = preferences();
        tap(a, "default_name");
        // Each string has one forbidden character between a and b, including a newline and a
        // no-break space. Setting it must empty the whole field, not just drop that character, and
        // show invalid_character.
        for (String bad : new String[] {"a/b", "a\\b", "a:b", "a*b", "a?b", "a\"b", "a<b", "a>b", "a|b", "a\nb", "a\u00a0b"}) {
            // Reset so that the toast checked belongs to this entry and not to the previous one.
            ShadowToast.reset();
            VRDialog.medit.setText(bad);
            assertEquals(bad, "", VRDialog.medit.getText().toString());
            assertEquals(app.getString(R.string.invalid_character), ShadowToast.getTextOfLatestToast());
        }
        // 60 characters are cut to VRDialog.MAX_LENGTH with a toast. Hyphen, underscore, digits
        // and parentheses are then accepted as typed.
        VRDialog.medit.setText("x".repeat(60));
        assertEquals(VRDialog.MAX_LENGTH, VRDialog.medit.length());
        assertEquals(app.getString(R.string.max_char_reached_msg), ShadowToast.getTextOfLatestToast());
        VRDialog.medit.setText("Memo-1_(2)");
        assertEquals("Memo-1_(2)", VRDialog.medit.getText().toString());
    }

    /** A second volume, the memory card, in the given state. */
    private void memoryCard(String state) {
        // Replaces the volume list with exactly two volumes: a mounted primary labelled Phone and
        // a removable one labelled Card in the given state.
        StorageManager sm = app.getSystemService(StorageManager.class);
        shadowOf(sm).resetStorageVolumeList();
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(),
                "Phone", UserHandle.CURRENT, Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        File card = new File(app.getCacheDir(), "card");
        card.mkdirs();
        shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("card", card, "Card", UserHandle.CURRENT, state)
                .setIsRemovable(true).build());
    }

    @Test
    public void storageOffersTheMemoryCardOnlyWhenMountedAndItsChangeCancelsARecording() throws Exception {
        // With the card unmounted, the storage preference is disabled; on the list screen, row 0
        // opens the storage picker with option 1, the card, disabled.
        memoryCard(Environment.MEDIA_UNMOUNTED);
        assertFalse(preferences().findPreference("storage").isEnabled());
        SettingsActivity list = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListView) list.findViewById(R.id.listview_common)).performItemClick(null, 0, 0);
        idle(0);
        assertFalse(((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().isEnabled(1));

        memoryCard(Environment.MEDIA_MOUNTED);
        // Binds the service directly and starts a recording before the storage choice, so the test
        // can see what the change does to it.
        IVoiceRecorderService binder = IVoiceRecorderService.Stub.asInterface(service().onBind(new Intent()));
        assertTrue(binder.initRecording(false, 0, 0, true));
        assertTrue(binder.startRecording(false));
        SettingsPreference a = preferences();
        assertTrue(a.findPreference("storage").isEnabled());
        // Option 1 is the memory card, stored as false under storage; the broadcast test shows
        // true for the phone.
        pick(tap(a, "storage"), 1);
        assertFalse(app.getSharedPreferences("storage", 0).getBoolean("storage", true));
        assertEquals("Memory card", a.findPreference("storage").getSummary());
        // After the switch, the recorder must report state 1000, which the test's name counts as
        // the recording being cancelled.
        assertEquals(1000, binder.getMediaRecorderState());
    }

    @Test
    public void contextualNameTagsTheNextRecordingWithPlaceAndDate() throws Exception {
        LocationManager lm = app.getSystemService(LocationManager.class);
        // With GPS off, turning the contextual name on raises the gps_off dialog. Its positive
        // button opens location source settings, while the setting stays stored as on (0).
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SettingsPreference a = preferences();
        choose(a, "contextual_name", 0);
        AlertDialog gps = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.gps_off), String.valueOf(shadowOf(gps).getTitle()));
        gps.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(0, stored("contextual_name"));
        // location still off when the location state changes: contextual name off again
        app.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        idle(0);
        // 1, not 2: the location check turns it off as a plain off.
        assertEquals(1, stored("contextual_name"));
        assertEquals("Off", a.findPreference("contextual_name").getSummary());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, the choice sticks at 0 and default_name is disabled.
        choose(a, "contextual_name", 0);
        assertEquals(0, stored("contextual_name"));
        assertFalse(a.findPreference("default_name").isEnabled());

        VoiceRecorderMainActivity main = Robolectric.buildActivity(VoiceRecorderMainActivity.class).setup().get();
        // VRContextualTag keeps its Geocoder in a private static field. Reflection reaches it so
        // its shadow answers every reverse lookup with one address on Main St.
        Field f = VRContextualTag.class.getDeclaredField("mGeocoder");
        f.setAccessible(true);
        Address place = new Address(Locale.US);
        place.setThoroughfare("Main St");
        shadowOf((Geocoder) f.get(null)).setFromLocation(Collections.singletonList(place));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7);
        here.setLongitude(-74.0);
        shadowOf(lm).simulateLocation(here);
        // Polls up to 200 times, 10 ms apart plus idling, for about two seconds in all, until the
        // location tag exists. If it never appears, the test fails later at the file check.
        for (int i = 0; i < 200 && VRContextualTag.getLocationTag() == null; i++) {
            Thread.sleep(10);
            idle(0);
        }
        // Records for 1000 ms from the main screen. The file name joins prefix and count, the
        // street with its space turned into an underscore, and the date tag.
        tap(main, R.id.control_panel_recorder_idle_recordbtn, 1000);
        tap(main, R.id.control_panel_recorder_recording_stopbtn, 0);
        String date = VRContextualTag.getTimeTag(app);
        assertTrue(sound("Voice 001_Main_St_" + date + ".m4a").isFile());
    }

    @Test
    public void settingsScreensReactToBroadcasts() {
        memoryCard(Environment.MEDIA_MOUNTED);
        SettingsPreference a = preferences();
        pick(tap(a, "storage"), 1);
        // the card removed: internal storage again
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, android.net.Uri.fromFile(new File("/card"))));
        idle(0);
        assertTrue(app.getSharedPreferences("storage", 0).getBoolean("storage", false));
        assertEquals("Phone", a.findPreference("storage").getSummary());
        // the locale changes: the open picker closes
        AlertDialog d = tap(a, "gain");
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        idle(0);
        assertFalse(d.isShowing());
        // the recorder asks its screens to finish
        SettingsActivity list = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The same action that the list screen's end menu item broadcasts; it must finish both
        // settings screens.
        app.sendBroadcast(new Intent("com.android.voicerecorder.VOICE_INTENT_FINISH"));
        idle(0);
        assertTrue(a.isFinishing());
        assertTrue(list.isFinishing());
    }
}
