// Helper of the host stand-ins for the device's media parts: reads media files with Debian's ffprobe
// and ffmpeg, and turns the data sources given to MediaPlayer and MediaExtractor back into file paths.
package host;

import android.database.Cursor;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MediaFiles {

    /** The device's MIME type for each media file extension the scanner indexes. */
    static final Map<String, String> TYPES = map("mp3=audio/mpeg m4a=audio/mp4 aac=audio/aac wav=audio/x-wav"
            + " ogg=audio/ogg opus=audio/ogg flac=audio/flac amr=audio/amr wma=audio/x-ms-wma mp4=video/mp4"
            + " m4v=video/mp4 3gp=video/3gpp mkv=video/x-matroska webm=video/webm avi=video/avi mov=video/quicktime");
    /** The MIME type a device's extractor gives a track of each ffprobe codec name (others: "audio/" + name). */
    static final Map<String, String> CODECS = map("mp3=audio/mpeg aac=audio/mp4a-latm flac=audio/flac"
            + " vorbis=audio/vorbis opus=audio/opus amr_nb=audio/3gpp amr_wb=audio/amr-wb pcm_s16le=audio/raw");

    private MediaFiles() {
    }

    private static Map<String, String> map(String pairs) {
        Map<String, String> map = new HashMap<>();
        for (String pair : pairs.split(" ")) {
            map.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return map;
    }

    static byte[] run(String... command) throws IOException {
        Process process = new ProcessBuilder(command).redirectError(new File("/dev/null")).start();
        byte[] out = process.getInputStream().readAllBytes();
        try {
            return process.waitFor() == 0 ? out : null;
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** ffprobe's JSON for a file (format and streams), or null when it is no media file ffprobe reads. */
    static JSONObject probe(String path) {
        try {
            byte[] out = path == null || !new File(path).isFile() ? null : run("ffprobe", "-v", "quiet",
                    "-print_format", "json", "-show_format", "-show_streams", path);
            JSONObject json = out == null ? null : new JSONObject(new String(out, StandardCharsets.UTF_8));
            return json != null && json.has("format") ? json : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The first audio stream of a probed file, or null. */
    static JSONObject audioStream(JSONObject probe) {
        JSONArray streams = probe.optJSONArray("streams");
        for (int i = 0; streams != null && i < streams.length(); i++) {
            if ("audio".equals(streams.optJSONObject(i).optString("codec_type"))) {
                return streams.optJSONObject(i);
            }
        }
        return null;
    }

    static long durationMs(JSONObject probe) {
        return Math.round(probe.optJSONObject("format").optDouble("duration", 0) * 1000);
    }

    /** The file's tags, keys in lower case: the streams' first, then the container's over them. */
    static Map<String, String> tags(JSONObject probe) {
        Map<String, String> tags = new HashMap<>();
        JSONArray streams = probe.optJSONArray("streams");
        List<JSONObject> owners = new ArrayList<>();
        for (int i = 0; streams != null && i < streams.length(); i++) {
            owners.add(streams.optJSONObject(i));
        }
        owners.add(probe.optJSONObject("format"));
        for (JSONObject owner : owners) {
            JSONObject t = owner.optJSONObject("tags");
            for (Iterator<String> keys = t == null ? null : t.keys(); keys != null && keys.hasNext(); ) {
                String key = keys.next();
                tags.put(key.toLowerCase(Locale.ROOT), t.optString(key));
            }
        }
        return tags;
    }

    /** The file's audio as 16-bit little-endian PCM at its own rate and channel count, made by ffmpeg. */
    static byte[] pcm(String path) throws IOException {
        return run("ffmpeg", "-v", "quiet", "-i", path, "-vn", "-f", "s16le", "-acodec", "pcm_s16le", "-");
    }

    /** The file behind a data source: a path, a file: or content: URI, or a descriptor (see fdPath). */
    static String pathOf(DataSource source) {
        String s = ReflectionHelpers.getField(source, "dataSource");
        Uri uri = Uri.parse(s);
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equals(uri.getScheme())) {
            Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[]{"_data"}, null, null, null);
            try {
                return c != null && c.moveToFirst() && c.getColumnIndex("_data") >= 0 ? c.getString(c.getColumnIndex("_data")) : s;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return s;
    }

    /** The path of the file a descriptor is open on, read from /proc as a device's media server would know it. */
    static String fdPath(FileDescriptor fd) {
        try {
            Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            sun.misc.Unsafe unsafe = (sun.misc.Unsafe) field.get(null);
            int number = unsafe.getInt(fd, unsafe.objectFieldOffset(FileDescriptor.class.getDeclaredField("fd")));
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + number)).toString();
        } catch (Exception e) {
            return fd.toString();
        }
    }
}
