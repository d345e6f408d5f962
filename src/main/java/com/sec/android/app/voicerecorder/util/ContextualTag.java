/*
 * Holds a content URI under the external media authority and the column-name constants used to
 * query the contextual tag table, so every query spells each name the same way.
 */
package com.sec.android.app.voicerecorder.util;

import android.net.Uri;

public class ContextualTag {
    public static final Uri CONTEXTUAL_URI = Uri.parse("content://media/external/contextural_tags");
    
    public static final String ID = "_id";
    public static final String DATA = "_data";
    public static final String FACE_ID = "face_IDs";
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";
    public static final String TIME = "date_added";
    public static final String WEATHER_ID = "weather_ID";
    public static final String MEDIA_TYPE = "media_type";

}
