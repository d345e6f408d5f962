/*
 * Stand-in for the LifeVibes editor's audio item: probes a recording (raw AMR-NB, or AAC in an
 * MP4/3GP container) for its type (1 AMR-NB, 2 AAC), bitrate, channels, sampling rate and
 * duration, and cuts it between the extract boundaries (ms) by copying whole frames or samples.
 */
package com.lifevibes.videoeditor;

import org.mp4parser.IsoFile;
import org.mp4parser.boxes.iso14496.part1.objectdescriptors.DecoderConfigDescriptor;
import org.mp4parser.boxes.iso14496.part12.FileTypeBox;
import org.mp4parser.boxes.iso14496.part12.MediaHeaderBox;
import org.mp4parser.boxes.iso14496.part12.MovieBox;
import org.mp4parser.boxes.iso14496.part12.MovieHeaderBox;
import org.mp4parser.boxes.iso14496.part12.SampleTableBox;
import org.mp4parser.boxes.iso14496.part12.SampleToChunkBox;
import org.mp4parser.boxes.iso14496.part12.TimeToSampleBox;
import org.mp4parser.boxes.iso14496.part12.TrackHeaderBox;
import org.mp4parser.boxes.iso14496.part14.ESDescriptorBox;
import org.mp4parser.boxes.sampleentry.AudioSampleEntry;
import org.mp4parser.tools.Path;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.IntPredicate;

public class MediaAudioItem {
    private static final int[] AMR_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
    private static final int[] AMR_RATES = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};
    private static final byte[] AMR_MAGIC = "#!AMR\n".getBytes(StandardCharsets.ISO_8859_1);

    private final String mFilename;
    private final byte[] mData;
    private final boolean mAmr;
    /** offset, size and duration (in mTimescale units) of each frame or sample */
    private final List<int[]> mSamples = new ArrayList<>();
    private long mTimescale = 1000, mDurationUnits, mBegin, mEnd;
    private int mFileType = 2, mAudioType = 1, mBitrate, mChannels = 1, mRate = 8000;

    /**
     * The editor and mediaItemId arguments are ignored in this stub, while the library's item
     * keeps the id it is given.
     */
    public MediaAudioItem(VideoEditor editor, String mediaItemId, String filename) throws IOException {
        mFilename = filename;
        mData = Files.readAllBytes(Paths.get(filename));
        mAmr = mData.length >= 6 && Arrays.equals(Arrays.copyOf(mData, 6), AMR_MAGIC);
        if (mAmr) {
            for (int o = 6, size; o < mData.length; o += size) {
                int mode = (mData[o] >> 3) & 15;
                size = AMR_SIZES[mode];
                if (o + size > mData.length) break;
                if (mode < 8) mBitrate = AMR_RATES[mode];
                mSamples.add(new int[] {o, size, 20});
            }
        } else {
            try (IsoFile iso = new IsoFile(filename)) {
                SampleTableBox stbl = Path.getPath(iso, "moov/trak/mdia/minf/stbl");
                AudioSampleEntry entry = stbl == null ? null : Path.getPath(stbl, "stsd/mp4a");
                if (entry == null) throw new IllegalArgumentException("Unsupported file: " + filename);
                DecoderConfigDescriptor dcd = ((ESDescriptorBox) Path.getPath(entry, "esds"))
                        .getEsDescriptor().getDecoderConfigDescriptor();
                mFileType = ((FileTypeBox) Path.getPath(iso, "ftyp")).getMajorBrand().startsWith("3g") ? 0 : 1;
                mAudioType = dcd.getObjectTypeIndication() == 0x40 ? 2 : 0;
                mBitrate = (int) dcd.getAvgBitRate();
                mChannels = entry.getChannelCount();
                mRate = (int) entry.getSampleRate();
                mTimescale = ((MediaHeaderBox) Path.getPath(iso, "moov/trak/mdia/mdhd")).getTimescale();
                long[] offsets = stbl.getChunkOffsetBox().getChunkOffsets();
                long[] perChunk = stbl.getSampleToChunkBox().blowup(offsets.length);
                long[] deltas = TimeToSampleBox.blowupTimeToSamples(stbl.getTimeToSampleBox().getEntries());
                for (int c = 0, s = 0; c < offsets.length; c++) {
                    for (long k = 0, o = offsets[c]; k < perChunk[c]; k++, s++) {
                        int size = (int) stbl.getSampleSizeBox().getSampleSizeAtIndex(s);
                        mSamples.add(new int[] {(int) o, size, (int) deltas[s]});
                        o += size;
                    }
                }
            }
        }
        for (int[] s : mSamples) mDurationUnits += s[2];
        mEnd = getDuration();
    }

    public long getDuration() {
        return mDurationUnits * 1000 / mTimescale;
    }

    public void setExtractBoundaries(long beginMs, long endMs) {
        if (beginMs < 0 || endMs > getDuration() || beginMs >= endMs) {
            throw new IllegalArgumentException("Invalid boundaries " + beginMs + ".." + endMs);
        }
        mBegin = beginMs;
        mEnd = endMs;
    }

    public int getFileType() {
        return mFileType;
    }

    public int getAudioType() {
        return mAudioType;
    }

    public int getAudioBitrate() {
        return mBitrate;
    }

    public int getAudioChannels() {
        return mChannels;
    }

    public int getAudioSamplingFrequency() {
        return mRate;
    }

    /** Writes the frames whose middle lies between the boundaries; false when progress says stop. */
    boolean export(String filename, IntPredicate progress) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        List<int[]> cut = new ArrayList<>();
        long t = 0;
        for (int i = 0, n = mSamples.size(), p = 0; i < n; i++) {
            int[] s = mSamples.get(i);
            long middle = (2 * t + s[2]) * 500 / mTimescale;
            t += s[2];
            if (middle >= mBegin && middle < mEnd) {
                data.write(mData, s[0], s[1]);
                cut.add(s);
            }
            if (i * 100 / n != p && !progress.test(p = i * 100 / n)) return false;
        }
        try (FileOutputStream out = new FileOutputStream(filename)) {
            if (mAmr) {
                out.write(AMR_MAGIC);
            } else {
                writeMp4Header(Channels.newChannel(out), cut, data.size());
            }
            data.writeTo(out);
        }
        return true;
    }

    private void writeMp4Header(WritableByteChannel out, List<int[]> cut, int dataSize) throws IOException {
        try (IsoFile iso = new IsoFile(mFilename)) {
            SampleTableBox stbl = Path.getPath(iso, "moov/trak/mdia/minf/stbl");
            List<TimeToSampleBox.Entry> times = new ArrayList<>();
            long[] sizes = new long[cut.size()];
            long units = 0;
            for (int i = 0; i < sizes.length; i++) {
                int[] s = cut.get(i);
                TimeToSampleBox.Entry last = times.isEmpty() ? null : times.get(times.size() - 1);
                if (last != null && last.getDelta() == s[2]) last.setCount(last.getCount() + 1);
                else times.add(new TimeToSampleBox.Entry(1, s[2]));
                sizes[i] = s[1];
                units += s[2];
            }
            stbl.getTimeToSampleBox().setEntries(times);
            stbl.getSampleSizeBox().setSampleSize(0);
            stbl.getSampleSizeBox().setSampleSizes(sizes);
            stbl.getSampleToChunkBox().setEntries(Collections.singletonList(
                    new SampleToChunkBox.Entry(1, sizes.length, 1)));
            ((MediaHeaderBox) Path.getPath(iso, "moov/trak/mdia/mdhd")).setDuration(units);
            MovieBox moov = iso.getMovieBox();
            MovieHeaderBox mvhd = moov.getMovieHeaderBox();
            mvhd.setDuration(units * mvhd.getTimescale() / mTimescale);
            ((TrackHeaderBox) Path.getPath(iso, "moov/trak/tkhd")).setDuration(mvhd.getDuration());
            FileTypeBox ftyp = Path.getPath(iso, "ftyp");
            stbl.getChunkOffsetBox().setChunkOffsets(new long[] {0});
            stbl.getChunkOffsetBox().setChunkOffsets(new long[] {ftyp.getSize() + moov.getSize() + 8});
            ftyp.getBox(out);
            moov.getBox(out);
            out.write((ByteBuffer) ByteBuffer.allocate(8).putInt(dataSize + 8)
                    .put("mdat".getBytes(StandardCharsets.ISO_8859_1)).flip());
        }
    }
}
