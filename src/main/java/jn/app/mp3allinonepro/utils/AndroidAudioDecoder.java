/*
 * Decodes the first audio track of a file into headerless 16-bit little-endian stereo PCM at 44100
 * Hz and writes it to a file. decodeToFile feeds compressed samples from MediaExtractor into a
 * MediaCodec decoder and pulls PCM back out in one polling loop. Each PCM chunk passes through
 * toStereo44100, which keeps resampling state (mNextFrame, mPrevLeft, mPrevRight) between calls so
 * interpolation runs on across chunk boundaries. That state must be reset before the first chunk
 * and flushed after the last one. The listener hears each converted chunk with the decoded
 * fraction of the source duration.
 */
package jn.app.mp3allinonepro.utils;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * AudioDecoder on the device's codecs: MediaExtractor reads the first audio track, MediaCodec
 * decodes it to 16-bit PCM, and each chunk is turned into stereo at 44100 Hz (linear
 * interpolation) before it is written.
 */
public class AndroidAudioDecoder extends AudioDecoder {

    private static final long TIMEOUT_US = 10000;

    // Cancel flags: setting both to true stops a running decode. Reset when a decode starts.
    public static volatile boolean sawInputEOS;
    public static volatile boolean sawOutputEOS;

    private final String mPath;
    private int mRate;
    private int mChannels;
    // Position of the next output frame in source frames, counted from the last frame of the
    // previous chunk (index 0), which is kept in mPrevLeft/mPrevRight.
    private double mNextFrame;
    private short mPrevLeft;
    private short mPrevRight;

    AndroidAudioDecoder(String path) {
        mPath = path;
    }

    @Override
    public void decodeToFile(String outPath) throws IOException {
        sawInputEOS = false;
        sawOutputEOS = false;
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(mPath);
        MediaFormat format = null;
        // The format == null test stops the search at the first audio track, so only that track is
        // selected.
        for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                format = extractor.getTrackFormat(i);
                extractor.selectTrack(i);
            }
        }
        // The try/finally below has not started yet, so the extractor is released here by hand.
        if (format == null) {
            extractor.release();
            throw new IOException("No audio track in " + mPath);
        }
        mRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        mChannels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        // Index 0 of each chunk holds the previous chunk's last frame; starting at 1 puts the
        // first output exactly on the first real frame and skips the zero pre-frame.
        mNextFrame = 1;
        mPrevLeft = 0;
        mPrevRight = 0;
        // Without a known duration the reported progress stays 0.
        long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
        long sourceFrames = 0;

        MediaCodec codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        codec.configure(format, null, null, 0);
        codec.start();
        OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath));
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (!sawOutputEOS) {
                if (!sawInputEOS) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        buffer.clear();
                        int size = extractor.readSampleData(buffer, 0);
                        // A negative size means the extractor has no more samples; an empty buffer
                        // flagged END_OF_STREAM tells the codec to flush, and no more input is fed
                        // after that.
                        if (size < 0) {
                            sawInputEOS = true;
                            codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Negative codes other than a format change (such as a timeout) are ignored, and
                // the loop polls again.
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The decoder's own output rate and channel count replace the container's values,
                // because they describe the PCM that actually arrives.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat outFormat = codec.getOutputFormat();
                    if (outFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                        mRate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    }
                    if (outFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                        mChannels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    }
                } else if (index >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(index);
                    // The PCM is copied out and the buffer released at once, so the codec can
                    // reuse it while this chunk is converted and written.
                    byte[] pcm = new byte[info.size];
                    buffer.position(info.offset);
                    buffer.get(pcm);
                    codec.releaseOutputBuffer(index, false);
                    // The END_OF_STREAM flag can come on a buffer that still carries data, so that
                    // data is processed below.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        sawOutputEOS = true;
                    }
                    if (pcm.length > 0) {
                        byte[] converted = toStereo44100(pcm);
                        out.write(converted);
                        // Progress counts source frames. For example, 44100 frames at 44100 Hz of
                        // a 2,000,000 us track gives 1 s / 2 s = 0.5, capped at 1.
                        sourceFrames += pcm.length / (2 * mChannels);
                        if (mListener != null) {
                            double current = durationUs > 0 ? sourceFrames * 1000000.0 / mRate / durationUs : 0;
                            mListener.onDecode(converted, Math.min(current, 1));
                        }
                    }
                }
            }
            // The last frame, held back to interpolate towards a next chunk, ends the stream.
            for (double step = (double) mRate / SAMPLE_RATE; sourceFrames > 0 && mNextFrame < 1; mNextFrame += step) {
                out.write(new byte[]{(byte) mPrevLeft, (byte) (mPrevLeft >> 8), (byte) mPrevRight, (byte) (mPrevRight >> 8)});
            }
        } finally {
            // This cleanup runs even when a write or the listener throws.
            out.close();
            codec.stop();
            codec.release();
            extractor.release();
        }
    }

    /**
     * Turns a chunk of 16-bit PCM at mRate with mChannels into 16-bit stereo at 44100 Hz: mono is
     * doubled, channels past the second are dropped, the rate is changed by linear interpolation.
     */
    private byte[] toStereo44100(byte[] pcm) {
        ByteBuffer in = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        // Each frame holds one 2-byte sample per channel, so 4096 bytes of stereo give 1024
        // frames.
        int frames = pcm.length / (2 * mChannels);
        short[] left = new short[frames + 1];
        short[] right = new short[frames + 1];
        left[0] = mPrevLeft;
        right[0] = mPrevRight;
        for (int i = 0; i < frames; i++) {
            // getShort uses an absolute byte index: frame i starts at i * mChannels * 2, and its
            // first sample is the left channel.
            left[i + 1] = in.getShort(i * mChannels * 2);
            right[i + 1] = mChannels > 1 ? in.getShort((i * mChannels + 1) * 2) : left[i + 1];
        }
        double step = (double) mRate / SAMPLE_RATE;
        // The buffer has room for about frames / step output frames plus slack for the fractional
        // start.
        ByteBuffer out = ByteBuffer.allocate(((int) (frames / step) + 2) * 2 * CHANNELS).order(ByteOrder.LITTLE_ENDIAN);
        // Because i stays below frames, i + 1 never passes the last index of left and right.
        while (mNextFrame < frames) {
            int i = (int) mNextFrame;
            double fraction = mNextFrame - i;
            // Linear interpolation: with left[i] 100, left[i + 1] 200 and fraction 0.25, the
            // output is 125. The cast truncates toward zero.
            out.putShort((short) (left[i] + (left[i + 1] - left[i]) * fraction));
            out.putShort((short) (right[i] + (right[i + 1] - right[i]) * fraction));
            mNextFrame += step;
        }
        // Rebases the position so that this chunk's last frame becomes index 0 of the next call.
        mNextFrame -= frames;
        mPrevLeft = left[frames];
        mPrevRight = right[frames];
        // Trims the array to the bytes actually written.
        return Arrays.copyOf(out.array(), out.position());
    }
}
