// Stands in for the device's media scanner: MediaScannerConnection.scanFile indexes the audio and video
// files under each path (a file or a folder, recursively) into the media provider, with title, artist,
// album, genre, year, track, duration, type, size and dates read by Debian's ffprobe, then calls
// onScanCompleted(path, content URI of the file, or null for a folder) on the main looper.
package host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

@Implements(MediaScannerConnection.class)
public class HostMediaScanner extends ShadowMediaScannerConnection {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        ShadowMediaScannerConnection.scanFile(context, paths, mimeTypes, callback);
        Handler main = new Handler(Looper.getMainLooper());
        for (final String path : paths) {
            final Uri uri = scan(context.getContentResolver(), new File(path));
            if (callback != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanCompleted(path, uri);
                    }
                });
            }
        }
    }

    private static Uri scan(ContentResolver resolver, File file) {
        // As the device does: a file or folder whose name starts with "." is left out.
        if (file.getName().startsWith(".")) {
            return null;
        }
        File[] children = file.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                scan(resolver, child);
            }
            return null;
        }
        String name = file.getName();
        String mime = MediaFiles.TYPES.get(name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
        return mime == null || !file.isFile() ? null : index(resolver, file, mime);
    }

    private static Uri index(ContentResolver resolver, File file, String mime) {
        boolean audio = mime.startsWith("audio/");
        Uri table = audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentValues v = new ContentValues();
        v.put("_data", file.getPath());
        v.put("_size", file.length());
        v.put("date_modified", file.lastModified() / 1000);
        v.put("mime_type", mime);
        JSONObject probe = MediaFiles.probe(file.getPath());
        if (probe != null) {
            v.put("duration", MediaFiles.durationMs(probe));
            Map<String, String> tags = MediaFiles.tags(probe);
            for (String key : audio ? new String[]{"title", "artist", "album", "genre"} : new String[]{"title", "artist", "album"}) {
                if (tags.containsKey(key)) {
                    v.put(key, tags.get(key));
                }
            }
            String date = tags.get("date");
            if (audio && date != null && date.matches("\\d{4}.*")) {
                v.put("year", Integer.parseInt(date.substring(0, 4)));
            }
            String track = tags.get("track");
            if (audio && track != null && track.matches("\\d+.*")) {
                v.put("track", Integer.parseInt(track.replaceAll("\\D.*", "")));
            }
        }
        if (audio) {
            // The device's rule: the folder decides the kind, and music is whatever is not one of the others.
            String low = file.getPath().toLowerCase(Locale.ROOT);
            boolean ringtone = low.contains("/ringtones/"), notification = low.contains("/notifications/");
            boolean alarm = low.contains("/alarms/"), podcast = low.contains("/podcasts/");
            v.put("is_ringtone", ringtone);
            v.put("is_notification", notification);
            v.put("is_alarm", alarm);
            v.put("is_podcast", podcast);
            v.put("is_music", low.contains("/music/") || !(ringtone || notification || alarm || podcast));
        }
        Cursor c = resolver.query(table, null, "_data = ?", new String[]{file.getPath()}, null);
        try {
            if (c == null || !c.moveToFirst()) {
                return resolver.insert(table, v);
            }
            // As the device does: the values read from the file are updated; the row's IS_* flags (which the
            // app may have set itself) stay.
            for (String key : new ArrayList<>(v.keySet())) {
                if (key.startsWith("is_")) {
                    v.remove(key);
                }
            }
            Uri uri = ContentUris.withAppendedId(table, c.getLong(c.getColumnIndex("_id")));
            resolver.update(uri, v, null, null);
            return uri;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
}
