package com.sec.android.app.voicerecorder.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.lifevibes.videoeditor.VideoEditor;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The audio editor's output, as the phone's file system keeps it: stamped with the phone's clock at its last write. */
@Implements(value = VideoEditor.class, isInAndroidSdk = false)
public class ShadowDeviceVideoEditor {
    @RealObject
    private VideoEditor mReal;

    @Implementation
    protected void export(String filename, VideoEditor.ExportProgressListener listener) {
        reflector(Editor.class, mReal).export(filename, listener);
        new File(filename).setLastModified(Host.currentTimeMillis());
    }

    @ForType(VideoEditor.class)
    interface Editor {
        @Direct
        void export(String filename, VideoEditor.ExportProgressListener listener);
    }
}
