/*
 * Runs one synchronous MediaCodec loop that alternates between feeding PCM chunks from the input
 * file and draining encoded frames into the muxer, until the codec marks end of stream. The two
 * static flags are the loop's state and also its cancel switch. They are shared by every instance
 * and reset on entry, so two encodes running at once would steer each other.
 */
package jn.app.mp3allinonepro.utils;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Encodes the raw PCM that AudioDecoder writes (16-bit little-endian, 44100 Hz, stereo) to AAC
 * with the device's MediaCodec and stores it through MediaMuxer in an MPEG-4 file.
 */
public class AACAudioEncoder extends AudioEncoder {

    private static final String MIME = "audio/mp4a-latm";
    /**
     * Wait for each dequeue, in microseconds; on a timeout the loop simply goes round again.
     */
    private static final long TIMEOUT_US = 10000;

    // Cancel flags: setting both to true stops a running encode. Reset when an encode starts.
    public static volatile boolean sawInputEOS;
    public static volatile boolean sawOutputEOS;

    private final ProgressListener mListener;

    public interface ProgressListener {
        /**
         * Called from the encoding thread with the time of each encoded frame, in microseconds.
         */
        void onProgress(long presentationTimeUs);
    }

    public AACAudioEncoder(String path, ProgressListener listener) {
        super(path);
        mListener = listener;
    }

    /**
     * Blocks until the whole input is encoded into output, or the encode is cancelled. A failure
     * is printed, as the caller expects no exception.
     */
    @Override
    public void encodeToFile(String output) {
        sawInputEOS = false;
        sawOutputEOS = false;
        InputStream in = null;
        MediaCodec codec = null;
        MediaMuxer muxer = null;
        try {
            in = new FileInputStream(path);
            MediaFormat format = MediaFormat.createAudioFormat(MIME, AudioDecoder.SAMPLE_RATE, AudioDecoder.CHANNELS);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
            codec = MediaCodec.createEncoderByType(MIME);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Stays -1 until the codec reports its output format; no sample is written before a
            // track exists.
            int track = -1;
            long bytesRead = 0;
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (!sawOutputEOS) {
                if (!sawInputEOS) {
                    int index = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (index >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(index);
                        buffer.clear();
                        // Whole stereo frames only, so the time of each buffer stays exact.
                        byte[] chunk = new byte[buffer.remaining() & ~3];
                        int size = 0;
                        // Keeps reading until the chunk is full, so short reads are joined; it
                        // stops early at end of file.
                        for (int n; size < chunk.length && (n = in.read(chunk, size, chunk.length - size)) > 0; ) {
                            size += n;
                        }
                        // Start time of this buffer, from the bytes already queued. At 44100 Hz
                        // stereo, 176400 bytes is 44100 frames, which gives 1000000 us.
                        long timeUs = bytesRead / (2 * AudioDecoder.CHANNELS) * 1000000L / AudioDecoder.SAMPLE_RATE;
                        // Nothing read means end of file, so an empty buffer flagged END_OF_STREAM
                        // tells the codec to flush what it still holds.
                        if (size == 0) {
                            sawInputEOS = true;
                            codec.queueInputBuffer(index, 0, 0, timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            buffer.put(chunk, 0, size);
                            codec.queueInputBuffer(index, 0, size, timeUs, 0);
                            bytesRead += size;
                        }
                    }
                }
                int index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                // The muxer needs the codec's output format, which carries the AAC setup, before
                // any sample. The track is added and the muxer started here.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    track = muxer.addTrack(codec.getOutputFormat());
                    muxer.start();
                } else if (index >= 0) {
                    // Codec config buffers are skipped because the track format already holds
                    // them; empty buffers and frames that come before the track exists are
                    // dropped.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                        muxer.writeSampleData(track, codec.getOutputBuffer(index), info);
                        if (mListener != null) {
                            mListener.onProgress(info.presentationTimeUs);
                        }
                    }
                    // Every dequeued buffer goes back to the codec, written or not, or the codec
                    // would run out of output buffers.
                    codec.releaseOutputBuffer(index, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        sawOutputEOS = true;
                    }
                }
            }
            // stop is only valid after start, which ran only if a track was added.
            if (track >= 0) {
                muxer.stop();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
