/*
 * Stand-in for the LifeVibes video editor, as the trim job uses it: one audio item, exported
 * synchronously between its boundaries into a file of the same format (see MediaAudioItem),
 * reporting progress 0..100 to the listener.
 */
package com.lifevibes.videoeditor;

import java.io.File;
import java.io.IOException;

public class VideoEditor {
    public interface ExportProgressListener {
        void onProgress(VideoEditor editor, String filename, int progress);
    }

    private MediaAudioItem mItem;
    private volatile String mCanceled;

    public void addMediaAudioItem(MediaAudioItem item) {
        if (mItem != null) {
            throw new IllegalStateException("An audio item is already added");
        }
        mItem = item;
    }

    public void export(String filename, ExportProgressListener listener) throws IOException {
        if (mItem == null) {
            throw new IllegalStateException("No audio item");
        }
        mCanceled = null;
        listener.onProgress(this, filename, 0);
        if (mItem.export(filename, p -> {
            if (filename.equals(mCanceled)) return false;
            listener.onProgress(this, filename, p);
            return true;
        })) {
            listener.onProgress(this, filename, 100);
        } else {
            new File(filename).delete();
        }
    }

    public void cancelExport(String filename) {
        mCanceled = filename;
    }

    public void release() {
        mItem = null;
    }
}
