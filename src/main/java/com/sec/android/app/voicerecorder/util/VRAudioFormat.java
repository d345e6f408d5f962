/*
 * Describes each recording format as a set of fixed values: output format and encoder codes,
 * bitrate, sampling rate, file extension, MIME type and a warning size. Callers hold a
 * VRAudioFormat and query it, so changing format means choosing another implementation rather than
 * changing each call site.
 */
package com.sec.android.app.voicerecorder.util;

import android.media.MediaRecorder;

public interface VRAudioFormat {
    public int getOutputFormat();
    public int getAudioEncodingBitrate();
    public int getAudioEncoder();
    public int getAudioSamplingRate();
    public String getExtension();
    public String getMimeType();
    public int getWarningSize();
    
    /**
     * M4A and THREE_GPP return the same recorder values and the same MIME type and differ only in
     * extension and warning size, so files of both kinds are typed audio/3gpp.
     */
    public class M4A implements VRAudioFormat{
        
        @Override
        public int getOutputFormat() {
            return MediaRecorder.OutputFormat.THREE_GPP;
        }

        @Override
        public int getAudioEncodingBitrate() {
            return 128000;
        }
        
        @Override
        public int getAudioEncoder() {
            return MediaRecorder.AudioEncoder.AAC;
        }

        @Override
        public int getAudioSamplingRate() {
            return 44100;
        }

        @Override
        public String getExtension() {
            return ".m4a";
        }
        
        @Override
        public String getMimeType() {
            return "audio/3gpp";
        }

        @Override
        public int getWarningSize() {
            return 83000;
        }
    }
    /**
     * AMRNB has the lowest bitrate, sampling rate and warning size here: 12200, 8000 and 16000.
     */
    public class AMRNB implements VRAudioFormat{
        
        @Override
        public int getOutputFormat() {
            return MediaRecorder.OutputFormat.AMR_NB;
        }

        @Override
        public int getAudioEncodingBitrate() {
            return 12200;
        }
        
        @Override
        public int getAudioEncoder() {
            return MediaRecorder.AudioEncoder.AMR_NB;
        }

        @Override
        public int getAudioSamplingRate() {
            return 8000;
        }

        @Override
        public String getExtension() {
            return ".amr";
        }
        
        @Override
        public String getMimeType() {
            return "audio/amr";
        }

        @Override
        public int getWarningSize() {
            return 16000;
        }
    }
    
    /**
     * The THREE_GPP warning size, 166000, is twice the M4A value of 83000 at the same bitrate.
     */
    public class THREE_GPP implements VRAudioFormat{
        
        @Override
        public int getOutputFormat() {
            return MediaRecorder.OutputFormat.THREE_GPP;
        }

        @Override
        public int getAudioEncodingBitrate() {
            return 128000;
        }
        
        @Override
        public int getAudioEncoder() {
            return MediaRecorder.AudioEncoder.AAC;
        }

        @Override
        public int getAudioSamplingRate() {
            return 44100;
        }

        @Override
        public String getExtension() {
            return ".3ga";
        }
        
        @Override
        public String getMimeType() {
            return "audio/3gpp";
        }

        @Override
        public int getWarningSize() {
            return 166000;
        }
    }

}
