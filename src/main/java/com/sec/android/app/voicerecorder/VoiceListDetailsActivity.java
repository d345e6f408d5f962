/*
 * Shows the details of one audio item from MediaStore, picked by the "id" extra, in a dialog whose
 * rows are filled by a small adapter. onCreate reads the id and registers broadcast receivers
 * through VRIntent, with mEventHandler as the target. onResume shows the dialog. onCreateDialog
 * queries the row and turns its path, modification time, duration and size into title and value
 * pairs, using the formatting helpers below. onPause removes the dialog and onDestroy unregisters
 * the receivers, so the two registration calls on mVRIntent always come in pairs. If the static
 * service is absent on resume, or the query fails, the screen closes.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class VoiceListDetailsActivity extends Activity {

    private static final String TAG = "VoiceListDetailsActivity";

    private static final int DIALOG_DETAILS = 2;
    private Dialog mDialog = null;
    private static VoiceRecorderService mService;
    /**
     * Matches a digit directly followed by a letter. The 12-hour branch uses it to insert a space
     * between the two.
     */
    private static final String datetimefomat = "(\\d)([a-zA-Z])";
    /**
     * English, so byte counts are grouped with commas whatever the device locale.
     */
    private static final Locale DEFAULT_LOCALE = new Locale("en", "");

    /**
     * MediaStore row id from the "id" extra. It is -1 when the extra is missing, and that value
     * goes into the query unchanged.
     */
    private long mId;
    private VRIntent mVRIntent;
 
    /**
     * Handed to VRIntent in onCreate. Messages with other codes fall through to the base Handler
     * and leave the screen open.
     */
    private Handler mEventHandler = new  Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Service and storage events that close this screen
                case VRConsts.BroadcastMessage.SD_MOUNT:
                case VRConsts.BroadcastMessage.SD_UNMOUNT:
                case VRConsts.BroadcastMessage.MEDIA_SCANNING:
                case VRConsts.BroadcastMessage.FINISH:
                case VRConsts.BroadcastMessage.LOW_BATTERY:
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static void initService(VoiceRecorderService service) {
        mService = service;
    }

    public static void releaseService() {
        mService = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VRLog.V(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mId = getIntent().getLongExtra("id", -1);
        // Registered here and released in onDestroy with false, so receivers live for the whole
        // lifetime of the activity.
        mVRIntent = new VRIntent(this, mEventHandler);
        mVRIntent.registerBroadcastReceiversForActivity(true);
        VRLog.secD("VoiceListDetailsActivity" ,"onCreate() END");
    }
 
    @Override
    protected void onResume() {
        VRLog.V(TAG, "onResume()");
        super.onResume();        
        // showDialog runs before the service check; with no service, the activity finishes right
        // after the dialog is requested.
        showDialog(DIALOG_DETAILS);
        
        if(mService == null) {
            VRLog.V(TAG, "finish caused by service is null");
            finish();
            VRLog.secD("VoiceListDetailsActivity" ,"onResume() END");
        } else {
            VRLog.secD("VoiceListDetailsActivity" ,"onResume() END");
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Removes the dialog from the activity's managed set. mDialog stays cached, though, so
        // onCreateDialog returns the same dialog when onResume shows it again.
        removeDialog(DIALOG_DETAILS);
    }
    
    @Override
    public void onDestroy() {
        VRLog.V(TAG, "onDestroy()");
        mVRIntent.registerBroadcastReceiversForActivity(false);
        super.onDestroy();
        VRLog.secD("VoiceListDetailsActivity" ,"onDestroy() END");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        VRLog.V(TAG, "onCreateDialog()");

        // The cached dialog is returned as it is, so the details are not re-queried on later
        // resumes.
        if (mDialog != null) {
            return mDialog;
        }
        
        switch (id) {
            case DIALOG_DETAILS:
                VRLog.D(TAG, "DIALOG_DETAILS");

                AlertDialog.Builder detailsDialog = new AlertDialog.Builder(this);
                ArrayList<DetailsItem> details = new ArrayList<DetailsItem>();
                DetailsListAdapter detailsAdapter;
                detailsDialog.setTitle(R.string.details);
                // Built from the numeric id, so it can match at most the single row with that _id.
                String selection = "_id=" + mId;

                Cursor c = null;
                try {
                    c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection,
                            null, null);
                    if (c != null) {
                        // An empty result leaves details empty; the dialog is still built, just
                        // with no rows.
                        if (c.moveToFirst()) {
                            String path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                            File file = new File(path);
                            long duration = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                            details.add(new DetailsItem(getString(R.string.name), file.getName()));
                            long lastModificationTime = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED));
                            // DATE_MODIFIED holds seconds; multiplying by 1000 gives the
                            // milliseconds that the date formatters take.
                            details.add(new DetailsItem(getString(R.string.last_modified_time), getDateFormatByFormatSetting(this, lastModificationTime * 1000)));
                            details.add(new DetailsItem(getString(R.string.location), getFileLocation(path)));
                            details.add(new DetailsItem(getString(R.string.duration), stringForTime(duration)));
                            // Size comes from the file on disk, not from the MediaStore row.
                            details.add(new DetailsItem(getString(R.string.size), getSizeFormat(file.length())));
                        }
                        c.close();
                    } else {
                        // With no cursor the activity finishes, but the code still builds a dialog
                        // below and returns it.
                        finish();
                    }
                } catch (Exception e) {
                    // Any failure while reading closes the cursor if it is still open and
                    // finishes. Rows added before the failure are still shown.
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    finish();
                }

                detailsAdapter = new DetailsListAdapter(this, details);

                // No item click listener is given, so the rows only display values.
                detailsDialog.setAdapter(detailsAdapter, null)
                                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int position) {
                                        finish();
                                    }
                                });

                detailsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Search closes the screen and consumes the key. Other keys, back
                        // included, get the dialog's default handling; back cancels the dialog,
                        // and the cancel listener below finishes.
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            finish();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                detailsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                mDialog = detailsDialog.create();
                return mDialog;

            default:
                return null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu finishes the activity, yet the key is still passed on to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private String getDateFormatByFormatSetting(Context context, long date) {
        String text;
        // The date part follows the system date format setting.
        java.text.DateFormat mDateFormat = android.text.format.DateFormat.getDateFormat(context);
        StringBuffer dateString = new StringBuffer(mDateFormat.format(date));
        // The time part follows the system 12- or 24-hour setting.
        if (android.text.format.DateFormat.is24HourFormat(context)) {
            dateString.append(' ').append(
                    DateUtils.formatDateTime(context, date,
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR));
            text = dateString.toString();
        } else {
            dateString.append(' ').append(
                    DateUtils.formatDateTime(context, date,
                            DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_12HOUR | DateUtils.FORMAT_CAP_AMPM));
            // Inserts a space wherever a digit meets a letter, in the date part as well as the
            // time. For example, 3:05PM becomes 3:05 PM.
            text = dateString.toString().replaceAll(datetimefomat, "$1 $2");
        }
        return text;
    }

    private String getSizeFormat(long sizeB) {
        NumberFormat nf = NumberFormat.getInstance(DEFAULT_LOCALE);
        StringBuffer strBuf = new StringBuffer(getShortSize(sizeB));
        String bytes = this.getResources().getString(R.string.bytes);
        // For 0 or 1 byte only the short form appears. For 1536 bytes the result is 1.5 plus the
        // kb string, then (1,536 bytes).
        if (sizeB > 1)
            strBuf.append(" (").append(nf.format(sizeB)).append(" ").append(bytes).append(")");
        return strBuf.toString();
    }

    private String getShortSize(long l) {
        DecimalFormat df = new DecimalFormat("0.#");
        float size;
        String ext;

        // Units switch at 0.8 of the next unit. Below 838,860.8 bytes the size is shown in KB,
        // below 858,993,459.2 in MB, otherwise in GB. For example, 900,000 bytes gives 0.9 plus
        // the mb string, with no space between number and unit.
        if (l < 1024 * 1024 * 0.8) {
            size = l / 1024.0F;
            ext = this.getResources().getString(R.string.kb);
        } else if (l < 1024 * 1024 * 1024 * 0.8) {
            size = l / 1024.0F / 1024.0F;
            ext = this.getResources().getString(R.string.mb);
        } else {
            size = l / 1024.0F / 1024.0F / 1024.0F;
            ext = this.getResources().getString(R.string.gb);
        }

        return df.format(size) + ext;
    }

    private String getFileLocation(String path) {
        // start is the second slash in the path and end is the last one. A path with only a
        // leading slash gets -1 for start and yields an empty location.
        int start = path.indexOf('/',1);
        int end = path.lastIndexOf('/');
        String loc = "";
        if (start >= 0 && end >= 0) {
            // A leading /mnt segment is dropped. "/mnt/sdcard/Sounds/a.m4a" gives
            // "/sdcard/Sounds", while "/storage/emulated/0/Voice/a.m4a" keeps its full folder
            // "/storage/emulated/0/Voice".
            if (path.substring(0, start).equals("/mnt")) {
                loc = path.substring(start, end);
            } else {
                loc = path.substring(0, end);
            }
        }
        return loc;

    }

    /**
     * Passes 0 as the resource because getView inflates details_item itself; the base class never
     * inflates a view.
     */
    private class DetailsListAdapter extends ArrayAdapter<DetailsItem> {
        public DetailsListAdapter(Context context, ArrayList<DetailsItem> entries) {
            super(context, 0, entries);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            DetailsItem ti = getItem(position);

            // Reuses a recycled row when one is offered and inflates a new one only otherwise.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.details_item, null);
            }
            if (ti != null && v != null) {
                v.setClickable(true);
                TextView title = v.findViewById(R.id.title);
                TextView summary = v.findViewById(R.id.summary);
                // Missing views in the layout are skipped rather than failing.
                if (title != null) {
                    title.setText(ti.getTitle());
                }
                if (summary != null) {
                    summary.setText(ti.getSummary());
                }
            }
            return v;
        }
    }

    /**
     * Immutable title and value pair for one row. It is an inner class, so each item keeps a
     * reference to the activity.
     */
    public class DetailsItem {
        private String mTitle;
        private String mSummary;

        public DetailsItem(String title, String summary) {
            mTitle = title;
            mSummary = summary;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getSummary() {
            return mSummary;
        }
    }
    
    /**
     * Truncates to whole seconds. The hour field appears only when it is non-zero: 3,725,000 ms
     * gives 1:02:05, while 65,000 ms gives 01:05.
     */
    private String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        return hours > 0 
                ? String.format("%d:%02d:%02d", hours, minutes, seconds).toString() 
                        : String.format("%02d:%02d", minutes, seconds).toString();
    }
}
