/*
 * Makes the app's MediaRecorder write real, decodable files whose length follows the test clock.
 * start() picks the format and rates, writes the file header and calls run(true). From then on, a
 * main-looper tick every 100 ms and every run() call append frames through write(): the frames due
 * for the on-time so far (mRecorded plus the span since mBase), with mFrames counting what is on
 * disk. stop() flushes the last frames and, for MP4/3GP, fills in the mdat size and appends a moov
 * whose sample sizes come from aacSize again, so frame() and moov() must agree frame by frame.
 */
package com.sec.android.app.voicerecorder.host;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.mp4parser.BasicContainer;
import org.mp4parser.Box;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.AudioSpecificConfig;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderConfigDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.ESDescriptor;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.SLConfigDescriptor;
import org.mp4parser.boxes.iso14496.part12.DataEntryUrlBox;
import org.mp4parser.boxes.iso14496.part12.DataInformationBox;
import org.mp4parser.boxes.iso14496.part12.DataReferenceBox;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.HandlerBox;
import org.mp4parser.boxes.iso14496.part12.MediaBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MediaInformationBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox;
import org.mp4parser.boxes.iso14496.part12.SampleSizeBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SampleToChunkBox;
import org.mp4parser.boxes.iso14496.part12.SoundMediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.StaticChunkOffsetBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's recorder. While it records it writes encoded silence to the output file as time
 * passes (paused time excluded; clock = SystemClock.uptimeMillis): raw AMR-NB frames for the AMR_NB
 * encoder, else AAC-LC frames in the mdat of an MP4/3GP file, whose moov is added on stop. Like the
 * device, it stops writing before the maximum file size and reports MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED.
 * The file's time is the phone's clock (Host.currentTimeMillis) at its last write.
 */
@Implements(MediaRecorder.class)
public class ShadowDeviceMediaRecorder extends ShadowMediaRecorder {
    /**
     * Bit rates of the eight AMR-NB modes, indexed by mode; AMR_SIZES holds each mode's frame
     * length in bytes, header byte included.
     */
    private static final int[] AMR_RATES = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};
    private static final int[] AMR_SIZES = {13, 14, 16, 18, 20, 21, 27, 32};
    /**
     * A rate's position in this table is the samplingFrequencyIndex that moov() writes.
     */
    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    @RealObject
    private MediaRecorder mReal;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Repeats write() every 100 ms while recording, so the file grows as tests idle the clock.
     */
    private final Runnable mTick = new Runnable() {
        public void run() {
            write();
            mHandler.postDelayed(this, 100);
        }
    };
    private boolean mAmr, mOn;
    /**
     * mBase is the uptime when the current span began, mRecorded the ms of earlier spans, mFrames
     * the frames written, and mHeader the ftyp's size, which is also the mdat box's offset.
     */
    private long mBase, mRecorded, mFrames, mHeader;
    private int mRate, mChannels, mBitRate;

    /** The level the microphone hears: the room's sound, rising and falling while it records. */
    @Implementation
    protected int getMaxAmplitude() {
        // A sawtooth that rises from 0 to 15984 each second of uptime; at 1250 ms it gives 250 *
        // 16 = 4000.
        return mOn ? (int) (SystemClock.uptimeMillis() % 1000) * 16 : 0;
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        mAmr = getAudioEncoder() == MediaRecorder.AudioEncoder.AMR_NB;
        // Defaults apply where the app set nothing: AMR is always 8000 Hz mono at 12200 bps by
        // default, and AAC is 44100 Hz, one channel, 128000 bps.
        mRate = mAmr ? 8000 : getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 44100;
        mChannels = mAmr ? 1 : getAudioChannels() > 0 ? getAudioChannels() : 1;
        mBitRate = getAudioEncodingBitRate() > 0 ? getAudioEncodingBitRate() : mAmr ? 12200 : 128000;
        mRecorded = mFrames = 0;
        // Without append this truncates any earlier file at the path.
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            if (mAmr) {
                out.write("#!AMR\n".getBytes());
            } else {
                FileTypeBox ftyp = new FileTypeBox(getOutputFormat() == MediaRecorder.OutputFormat.THREE_GPP ? "3gp4" : "isom",
                        0, Arrays.asList("isom", "3gp4"));
                ftyp.getBox(Channels.newChannel(out));
                // The mdat is written with size 8, its bare header; stop() overwrites that once
                // the length is known.
                mHeader = ftyp.getSize();
                out.write(new byte[] {0, 0, 0, 8, 'm', 'd', 'a', 't'});
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        run(true);
    }

    @Implementation
    protected void pause() {
        // Flushes the frames due and banks the span in mRecorded, so paused time adds no frames.
        run(false);
    }

    @Implementation
    protected void resume() {
        run(true);
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        // Flushes frames up to now before the file is finalised.
        run(false);
        if (!mAmr) {
            try (RandomAccessFile f = new RandomAccessFile(getOutputPath(), "rw")) {
                long end = f.length();
                // The mdat size runs from its start to the file's end; with a 24-byte ftyp and 100
                // frames of 371 bytes, end is 24 + 8 + 37100, so the size is 37108.
                f.seek(mHeader);
                f.writeInt((int) (end - mHeader));
                f.seek(end);
                // The moov goes after the media data, at the end of the file.
                moov().getBox(f.getChannel());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        new java.io.File(getOutputPath()).setLastModified(Host.currentTimeMillis()); // the file's last write
    }

    @Override
    @Implementation
    protected void reset() {
        // Stops the tick and flushes before the recorder is reset, so no later tick writes after
        // it.
        run(false);
        super.reset();
    }

    @Override
    @Implementation
    protected void release() {
        run(false);
        super.release();
    }

    private void run(boolean on) {
        // Flushes while mOn and mBase still describe the ending span, so its frames land before
        // the state changes; a second run(true) just flushes and starts a new span without losing
        // time.
        write();
        mHandler.removeCallbacks(mTick);
        if (mOn) mRecorded += SystemClock.uptimeMillis() - mBase;
        mOn = on;
        mBase = SystemClock.uptimeMillis();
        if (on) mHandler.postDelayed(mTick, 100);
    }

    /** Appends the frames of the time recorded so far; at the maximum file size it stops and reports 801. */
    private void write() {
        // Not recording, or already stopped at the size limit.
        if (!mOn) return;
        long ms = mRecorded + SystemClock.uptimeMillis() - mBase;
        // AMR frames last 20 ms; an AAC frame holds 1024 samples, so 1000 ms at 44100 Hz gives
        // 44100000 / 1024000 = 43 frames.
        long frames = mAmr ? ms / 20 : ms * mRate / 1024000;
        boolean full = false;
        try (FileOutputStream out = new FileOutputStream(getOutputPath(), true)) {
            // The size comes from the channel, so the limit counts the header too.
            long size = out.getChannel().size();
            for (; mFrames < frames && !full; mFrames++) {
                byte[] f = frame(mFrames);
                // A frame that would pass the limit is not written, which keeps the file within
                // getMaxFileSize bytes; 0 means no limit.
                full = getMaxFileSize() > 0 && size + f.length > getMaxFileSize();
                if (!full) out.write(f);
                size += f.length;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        if (full) {
            mOn = false;
            // The loop's increment also counted the unwritten frame, so it is taken back to keep
            // mFrames matching the file and moov.
            mFrames--;
            mHandler.removeCallbacks(mTick);
            MediaRecorder.OnInfoListener l = getInfoListener();
            // Posted rather than called, so the listener runs on a later main-looper turn, after
            // write() and its caller return.
            if (l != null) mHandler.post(() -> l.onInfo(mReal, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0));
        }
    }

    /** Frame i: AMR-NB of the highest mode within the bit rate, or silent AAC-LC padded (FIL) to the bit rate. */
    private byte[] frame(long i) {
        if (mAmr) {
            int mode = 7;
            while (mode > 0 && AMR_RATES[mode] > mBitRate) mode--;
            byte[] f = new byte[AMR_SIZES[mode]];
            // Puts the mode in bits 3 to 6 and sets bit 2; mode 7 gives 0x3c, the byte
            // AppTestCase.clip writes. The rest of the frame stays zero.
            f[0] = (byte) (mode << 3 | 4);
            return f;
        }
        byte[] f = new byte[aacSize(i)];
        long[] pos = {0};
        // SCE or CPE (common_window 0), per channel global_gain 100 and max_sfb 0; FIL elements (EXT_FILL); END
        bits(f, pos, mChannels == 2 ? 0x20 : 0, mChannels == 2 ? 8 : 7);
        for (int c = 0; c < mChannels && c < 2; c++) bits(f, pos, 100L << 14, 22);
        // rest is the bits left before the 3-bit END; each FIL needs at least 7 (id 6 and a 4-bit
        // count).
        for (long rest; (rest = f.length * 8L - pos[0] - 3) >= 7; ) {
            // With 135 bits or more, an escaped FIL (15 header bits) carries (rest - 15) / 8
            // bytes, up to 15 + 255 - 1 = 269; otherwise the count stays at 14 or below,
            // unescaped.
            int n = rest >= 15 + 8 * 15 ? (int) Math.min(269, (rest - 15) / 8) : (int) Math.min(14, (rest - 7) / 8);
            bits(f, pos, 6 << 4 | Math.min(n, 15), 7);
            if (n >= 15) bits(f, pos, n - 14, 8);
            // The first payload byte stays zero; the remaining n - 1 bytes are 0xA5.
            pos[0] += n > 0 ? 8 : 0;
            for (int k = 1; k < n; k++) bits(f, pos, 0xA5, 8);
        }
        // Bits after END stay zero as byte padding.
        bits(f, pos, 7, 3);
        return f;
    }

    private int aacSize(long i) {
        // At 128000 bps and 44100 Hz perFrame is 371.52 bytes; differencing floored running totals
        // gives 371, then 372, keeping the bytes of n frames within one of n * perFrame, with 8 as
        // the floor.
        double perFrame = mBitRate * 1024.0 / 8 / mRate;
        return Math.max(8, (int) ((i + 1) * perFrame) - (int) (i * perFrame));
    }

    /**
     * Writes the n low bits of value, most significant first, at bit pos[0] and advances it; it
     * only ORs bits in, so the target bits must start at zero.
     */
    private static void bits(byte[] f, long[] pos, long value, int n) {
        for (int b = n - 1; b >= 0; b--, pos[0]++) {
            if ((value >> b & 1) != 0) f[(int) (pos[0] >> 3)] |= 0x80 >> (pos[0] & 7);
        }
    }

    private MovieBox moov() {
        // These are the same sizes frame() wrote, recomputed from each frame's index.
        long[] sizes = new long[(int) mFrames];
        for (int i = 0; i < sizes.length; i++) sizes[i] = aacSize(i);
        Date now = new Date();
        MovieHeaderBox mvhd = new MovieHeaderBox();
        mvhd.setCreationTime(now);
        mvhd.setModificationTime(now);
        mvhd.setTimescale(1000);
        // The movie duration is in ms and the media duration in samples: 43 frames at 44100 Hz
        // give 998 ms and 44032.
        mvhd.setDuration(mFrames * 1024000 / mRate);
        mvhd.setNextTrackId(2);
        TrackHeaderBox tkhd = new TrackHeaderBox();
        tkhd.setCreationTime(now);
        tkhd.setModificationTime(now);
        tkhd.setTrackId(1);
        tkhd.setDuration(mvhd.getDuration());
        tkhd.setEnabled(true);
        tkhd.setInMovie(true);
        tkhd.setVolume(1);
        MediaHeaderBox mdhd = new MediaHeaderBox();
        mdhd.setCreationTime(now);
        mdhd.setModificationTime(now);
        mdhd.setTimescale(mRate);
        mdhd.setDuration(mFrames * 1024);
        HandlerBox hdlr = new HandlerBox();
        hdlr.setHandlerType("soun");
        hdlr.setName("SoundHandle");
        DataEntryUrlBox url = new DataEntryUrlBox();
        url.setFlags(1);
        AudioSpecificConfig asc = new AudioSpecificConfig();
        asc.setOriginalAudioObjectType(2);
        // 44100 sits at index 4.
        asc.setSamplingFrequencyIndex(Arrays.stream(AAC_RATES).boxed().toList().indexOf(mRate));
        asc.setChannelConfiguration(mChannels);
        DecoderConfigDescriptor dcd = new DecoderConfigDescriptor();
        // 0x40 is MPEG-4 audio, stream type 5 is an audio stream, and object type 2 above is AAC
        // LC.
        dcd.setObjectTypeIndication(0x40);
        dcd.setStreamType(5);
        dcd.setBufferSizeDB(1536 * mChannels);
        dcd.setMaxBitRate(mBitRate);
        dcd.setAvgBitRate(mBitRate);
        dcd.setAudioSpecificInfo(asc);
        SLConfigDescriptor sl = new SLConfigDescriptor();
        sl.setPredefined(2);
        ESDescriptor es = new ESDescriptor();
        es.setEsId(1);
        es.setDecoderConfigDescriptor(dcd);
        es.setSlConfigDescriptor(sl);
        ESDescriptorBox esds = new ESDescriptorBox();
        esds.setEsDescriptor(es);
        AudioSampleEntry mp4a = new AudioSampleEntry("mp4a");
        mp4a.setDataReferenceIndex(1);
        mp4a.setChannelCount(mChannels);
        mp4a.setSampleSize(16);
        mp4a.setSampleRate(mRate);
        mp4a.addBox(esds);
        TimeToSampleBox stts = new TimeToSampleBox();
        // One run of all frames, each 1024 samples long; it is empty when nothing was written.
        stts.setEntries(mFrames == 0 ? Collections.emptyList()
                : Collections.singletonList(new TimeToSampleBox.Entry(mFrames, 1024)));
        SampleToChunkBox stsc = new SampleToChunkBox();
        stsc.setEntries(Collections.singletonList(new SampleToChunkBox.Entry(1, mFrames, 1)));
        SampleSizeBox stsz = new SampleSizeBox();
        stsz.setSampleSizes(sizes);
        StaticChunkOffsetBox stco = new StaticChunkOffsetBox();
        // All samples sit in one chunk that starts right after the 8-byte mdat header.
        stco.setChunkOffsets(new long[] {mHeader + 8});
        return box(new MovieBox(), mvhd, box(new TrackBox(), tkhd, box(new MediaBox(), mdhd, hdlr,
                box(new MediaInformationBox(), new SoundMediaHeaderBox(),
                        box(new DataInformationBox(), box(new DataReferenceBox(), url)),
                        box(new SampleTableBox(), box(new SampleDescriptionBox(), mp4a), stts, stsc, stsz, stco)))));
    }

    /**
     * Returns the parent so the boxes nest in one expression, with children kept in the order
     * given.
     */
    private static <T extends BasicContainer> T box(T parent, Box... children) {
        for (Box b : children) parent.addBox(b);
        return parent;
    }
}
