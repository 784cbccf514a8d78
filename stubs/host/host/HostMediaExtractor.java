// Stands in for the device's media extractor: a real file's audio track (MIME type of its codec, sample
// rate, channel count, duration) whose samples are its audio as 16-bit PCM made by Debian's ffmpeg, so the
// pass-through codecs of the host turn them into the decoded PCM a device's decoder would give.
package host;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.util.Map;

@Implements(MediaExtractor.class)
public class HostMediaExtractor extends ShadowMediaExtractor {

    private long bytesPerSecond = 1;
    private long pcmLength;

    /** Puts the file's audio track under this source (again, as the file may have changed). */
    private void load(DataSource source) {
        String path = MediaFiles.pathOf(source);
        JSONObject probe = MediaFiles.probe(path);
        JSONObject stream = probe == null ? null : MediaFiles.audioStream(probe);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(ShadowMediaExtractor.class, "tracksMap")).remove(source);
        if (stream == null) {
            return;
        }
        String codec = stream.optString("codec_name");
        String mime = MediaFiles.CODECS.containsKey(codec) ? MediaFiles.CODECS.get(codec) : "audio/" + codec;
        int rate = stream.optInt("sample_rate"), channels = stream.optInt("channels");
        MediaFormat format = MediaFormat.createAudioFormat(mime, rate, channels);
        format.setLong(MediaFormat.KEY_DURATION, MediaFiles.durationMs(probe) * 1000);
        bytesPerSecond = 2L * rate * channels;
        try {
            byte[] pcm = MediaFiles.pcm(path);
            pcmLength = pcm.length;
            addTrack(source, format, pcm);
        } catch (Exception e) {
            // no track, as for a file the device cannot read
        }
    }

    @Override
    @Implementation
    protected void setDataSource(String path) {
        load(DataSource.toDataSource(path));
        super.setDataSource(path);
    }

    @Override
    @Implementation
    protected void setDataSource(String path, Map<String, String> headers) {
        setDataSource(path);
    }

    @Override
    @Implementation
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers) {
        load(DataSource.toDataSource(context, uri, headers));
        super.setDataSource(context, uri, headers);
    }

    @Override
    @Implementation
    protected void setDataSource(FileDescriptor fd) {
        load(DataSource.toDataSource(fd));
        super.setDataSource(fd);
    }

    @Override
    @Implementation
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        load(DataSource.toDataSource(fd, offset, length));
        super.setDataSource(fd, offset, length);
    }

    /** The time of the next sample, from how far the PCM has been read; -1 at the end, as on a device. */
    @Implementation
    protected long getSampleTime() {
        int track = getSampleTrackIndex();
        int position = track < 0 ? 0 : ((int[]) ReflectionHelpers.getField(this, "trackSampleReadPositions"))[track];
        return track < 0 || position >= pcmLength ? -1 : position * 1000000L / bytesPerSecond;
    }
}
