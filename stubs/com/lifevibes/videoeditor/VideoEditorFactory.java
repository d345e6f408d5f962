/*
 * Stand-in for the LifeVibes video editor library's factory: makes the audio editor that the trim
 * job uses (see VideoEditor). The project path is not used.
 */
package com.lifevibes.videoeditor;

import java.io.IOException;

public class VideoEditorFactory {
    public static VideoEditor create(String projectPath) throws IOException {
        return new VideoEditor();
    }
}
