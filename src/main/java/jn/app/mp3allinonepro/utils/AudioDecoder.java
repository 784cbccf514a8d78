package jn.app.mp3allinonepro.utils;

import java.io.IOException;

/**
 * Decodes an audio file into raw PCM with no header, always 16-bit little-endian, 44100 Hz,
 * stereo, whatever the source. MergingNowActivity joins decoded files byte by byte and the AAC
 * encoder is told no format, so every decoded file has to share this one.
 */
public abstract class AudioDecoder {

    static final int SAMPLE_RATE = 44100;
    static final int CHANNELS = 2;

    OnAudioDecoderListener mListener;

    public interface OnAudioDecoderListener {
        /**
         * pcm is the chunk just written; current is the decoded fraction of the source, 0 to 1.
         */
        void onDecode(byte[] pcm, double current) throws IOException;
    }

    public static AudioDecoder createDefualtDecoder(String path) {
        return new AndroidAudioDecoder(path);
    }

    public void setOnAudioDecoderListener(OnAudioDecoderListener listener) {
        mListener = listener;
    }

    /**
     * Blocks until the whole file is decoded into outPath, or the decode is cancelled.
     */
    public abstract void decodeToFile(String outPath) throws IOException;
}
