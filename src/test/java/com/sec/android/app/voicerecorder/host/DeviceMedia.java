package com.sec.android.app.voicerecorder.host;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import com.android.providers.media.MediaProvider;
import com.lifevibes.videoeditor.MediaAudioItem;

/**
 * The device's media parts: the media-store stand-in for authority "media" (in place of Robolectric's
 * fake), and media durations read from the files themselves for MediaPlayer (path, content uri or file
 * descriptor sources) and MediaMetadataRetriever (ShadowDeviceMetadataRetriever).
 */
public class DeviceMedia {
    private static MediaProvider sProvider;

    public static void install(Context context) {
        if (sProvider != null) sProvider.shutdown();
        sProvider = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // a descriptor source is keyed by the file it has open
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            try {
                Field f = FileDescriptor.class.getDeclaredField("fd");
                f.setAccessible(true);
                return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + f.getInt(fd))).toString();
            } catch (Exception e) {
                return fd + "@" + offset;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            try {
                Field f = DataSource.class.getDeclaredField("dataSource");
                f.setAccessible(true);
                String source = (String) f.get(ds);
                if (source.startsWith("content:")) {
                    try (Cursor c = context.getContentResolver().query(Uri.parse(source),
                            new String[] {"_data"}, null, null, null)) {
                        source = c.moveToFirst() ? c.getString(0) : source;
                    }
                }
                long ms = durationMs(source);
                return ms < 0 ? null : new ShadowMediaPlayer.MediaInfo((int) ms, 0);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** The duration of a recording file (AMR-NB frames, or the MP4 track), or -1 if it is none. */
    public static long durationMs(String path) {
        try {
            return new MediaAudioItem(null, null, path).getDuration();
        } catch (Exception e) {
            return -1;
        }
    }
}
