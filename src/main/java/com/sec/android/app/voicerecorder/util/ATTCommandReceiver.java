/*
 * Answers a broadcast that carries a "command" extra. When the command equals AT_COMMAND, it
 * counts the matching audio rows in external MediaStore storage and broadcasts that count back.
 * onReceive does the matching and the reply, and getVoiceFileCounts runs the query.
 */
package com.sec.android.app.voicerecorder.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

/**
 * ATTCommandReceiver sends a broadcast with the voice file count
 * when it receives the matching AT command
 */

public class ATTCommandReceiver extends BroadcastReceiver {
    private final static String TAG = "ATTCommandReceiver";
    
    /**
     * ATTCommandReceiver will send broadcasting action .BCS_RESPONSE
     */
    private static final String ACTION_AT_RESPONSE = "android.intent.action.BCS_RESPONSE";
    
    /**
     * ATTCommandReceiver will get the voice file count when
     * receiving this command
     */
    private static final String AT_COMMAND = "AT+CVRCD=NR";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();
        if (data != null) {
            String command = data.getString("command");
            // Any command other than AT_COMMAND, including a missing one, is ignored with no
            // reply; equals is called on the constant, so a null command is not dereferenced.
            if(AT_COMMAND.equals(command)){
                // The count is sent as a decimal string in the "response" extra; for example, 5
                // matching rows give "5".
                context.sendBroadcast(new Intent(ACTION_AT_RESPONSE)
                        .putExtra("response", Integer.toString(getVoiceFileCounts(context))));
            }
        } 
        else {
            VRLog.V(TAG, "data is null");
        }
    }
    
    /**
     * Counts the voice files in external media storage
     * @param context
     * @return number of voice files
     */
    private int getVoiceFileCounts (Context context) {
        int count = 0;
        // Projecting count(*) makes the provider return one row holding the number of rows that
        // match the VRUtil.getListQuery selection, instead of the rows themselves.
        String filter[] = { "count(*)" };
        StringBuilder sb = VRUtil.getListQuery();
        String queryStr = sb.toString();
        Cursor cursor = (context.getContentResolver()).query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, filter, queryStr, null, null);
        // A null cursor or a result with no first row leaves count at 0.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        VRLog.V(TAG, "onReceive() NR : " + count);
        return count;
    }

}
