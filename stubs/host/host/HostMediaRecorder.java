// Stands in for the device's microphone and recorder: Robolectric's MediaRecorder keeps the settings and
// writes nothing, so here stop() writes the recording to the output file with Debian's ffmpeg: silence (a
// quiet room) for as long as it recorded (wall-clock time, as the app measures it), AAC in an MPEG-4
// container with the channels, sample rate and bit rate that were set.
package host;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;

@Implements(MediaRecorder.class)
public class HostMediaRecorder extends ShadowMediaRecorder {

    private long startedAt;

    /** As a device's recorder does: prepare() creates the output file, and stop() writes only into that file. */
    @Override
    @Implementation
    protected void prepare() {
        super.prepare();
        try {
            new File(getOutputPath()).createNewFile();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    @Implementation
    protected void start() {
        super.start();
        startedAt = System.currentTimeMillis();
    }

    @Override
    @Implementation
    protected void stop() {
        super.stop();
        if (!new File(getOutputPath()).exists()) {
            return; // deleted while recording: the data went to a file no longer in any folder
        }
        String layout = getAudioChannels() > 1 ? "stereo" : "mono";
        int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 44100;
        int bitRate = getAudioEncodingBitRate() > 0 ? getAudioEncodingBitRate() : 128000;
        try {
            MediaFiles.run("ffmpeg", "-y", "-v", "quiet", "-f", "lavfi", "-i", "anullsrc=r=" + rate + ":cl=" + layout,
                    "-t", (System.currentTimeMillis() - startedAt) / 1000.0 + "", "-c:a", "aac", "-b:a", bitRate + "",
                    "-f", "mp4", getOutputPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
