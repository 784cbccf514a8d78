/*
 * Static helpers for the media lists. They build album-art and playlist-member content URIs, share
 * a song's file through a FileProvider, format durations and time-stamped file names, and confirm
 * and perform video deletion. The video deletion changes MediaStore, the file system and the
 * caller's list together, then refreshes the adapter.
 */
package jn.app.mp3allinonepro.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jn.app.mp3allinonepro.Adapter.VideosListAdapter;
import jn.app.mp3allinonepro.R;
import jn.app.mp3allinonepro.models.Video;

public class HilioUtils {

    /**
     * What a list of ids handed to the player comes from; callers only use NA.
     */
    public enum IdType {
        NA
    }

    /**
     * Runtime permissions exist from Android 6.0 (API 23) on.
     */
    public static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static Uri getAlbumArtUri(long albumId) {
        // The album id is appended as the last path segment of the album-art content URI.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public static void removeFromPlaylist(Context context, long audioId, long playlistId) {
        // Deletes every member row of the playlist whose AUDIO_ID matches, so the song goes even
        // if it appears more than once.
        context.getContentResolver().delete(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                MediaStore.Audio.Playlists.Members.AUDIO_ID + " = ?", new String[]{String.valueOf(audioId)});
    }

    /**
     * Offers the song's file to other apps through the app's FileProvider.
     */
    public static void shareTrack(Context context, long audioId) {
        // Looks up the song's file path in the DATA column by its MediaStore id.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, MediaStore.Audio.Media._ID + " = ?",
                new String[]{String.valueOf(audioId)}, null);
        // A missing cursor or an unknown id ends the call quietly, and nothing is shared.
        if (cursor == null) {
            return;
        }
        String path = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        if (path == null) {
            return;
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        // getUriForFile needs this authority to match a FileProvider declared by the app whose
        // paths cover the file, otherwise it throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "jn.app.mp3allinonepro.fileprovider", new File(path)));
        share.setType("audio/*");
        // The grant lets the receiving app read the content URI without storage permission of its
        // own.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.menu_share)));
    }

    /**
     * Formats seconds as mm:ss, or hh:mm:ss from one hour up, like the song rows do.
     */
    public static String makeShortTimeString(Context context, long secs) {
        // For example, 3725 s gives hours 1 and "01:02:05"; 59 s gives "00:59"; 3599 s gives
        // "59:59".
        long hours = secs / 3600;
        if (hours == 0) {
            return String.format(Locale.getDefault(), "%02d:%02d", secs / 60, secs % 60);
        }
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, (secs / 60) % 60, secs % 60);
    }

    /**
     * A base name (no extension) made of the prefix and the current date and time, for example
     * "merge_20240131_154500".
     */
    public static String getDefaultFilename(String prefix) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    /**
     * Asks before deleting; on confirm the video leaves MediaStore, storage and the list.
     */
    public static void showDeleteVideoDialog(final AppCompatActivity context, final ArrayList<Video> videos, String displayName, final VideosListAdapter adapter, final int position) {
        new MaterialDialog.Builder(context)
                .title(context.getString(R.string.delete))
                .content(context.getString(R.string.sure_to_dlt) + " " + displayName + " ?")
                .positiveText(context.getString(R.string.delete))
                .positiveColor(context.getResources().getColor(R.color.red))
                .negativeText(context.getString(R.string.file_save_button_cancel))
                .negativeColor(context.getResources().getColor(R.color.green))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // The video is read at click time from the list and position given when
                        // the dialog was built.
                        Video video = videos.get(position);
                        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Video.Media._ID + " = ?", new String[]{String.valueOf(video._id)});
                        // The MediaStore row is deleted by id first, then the file by its path,
                        // then the list entry. notifyDataSetChanged redraws the whole list.
                        new File(video._data).delete();
                        videos.remove(position);
                        adapter.notifyDataSetChanged();
                    }
                })
                .show();
    }
}
