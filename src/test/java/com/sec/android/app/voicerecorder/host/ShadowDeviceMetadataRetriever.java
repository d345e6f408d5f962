/*
 * Makes the media retriever report a file's duration from DeviceMedia, keyed by the path last
 * given to setDataSource. Every other key, and any duration DeviceMedia returns as negative, falls
 * through to Robolectric's retriever.
 */
package com.sec.android.app.voicerecorder.host;

import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** The device's media parser: a file's duration comes from the file (DeviceMedia.durationMs). */
@Implements(MediaMetadataRetriever.class)
public class ShadowDeviceMetadataRetriever extends ShadowMediaMetadataRetriever {
    private String mPath;

    @Override
    @Implementation
    protected void setDataSource(String path) {
        mPath = path;
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected String extractMetadata(int keyCode) {
        // Only the duration key with a remembered path asks DeviceMedia; -1 sends the call to the
        // superclass.
        long ms = keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION && mPath != null
                ? DeviceMedia.durationMs(mPath) : -1;
        return ms >= 0 ? String.valueOf(ms) : super.extractMetadata(keyCode);
    }
}
