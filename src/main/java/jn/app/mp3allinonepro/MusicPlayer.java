package jn.app.mp3allinonepro;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import jn.app.mp3allinonepro.utils.HilioUtils;

/**
 * Static front over the bound MusicService. Screens call it before the service connects and some
 * never bind, so while mService is null every call does nothing and every getter answers a
 * harmless default (no name, id -1, 0 ms, session 0). Remote errors are handled here.
 */
public class MusicPlayer {

    // Set and cleared by BaseActivity.onServiceConnected / onServiceDisconnected.
    public static HilioMusicService mService = null;

    public static final class ServiceToken {
        private final Context mContext;
        private final ServiceConnection mConnection;

        ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    /**
     * Starts MusicService as well as binding to it, so playback outlives the screen that bound.
     * Returns null if the bind failed.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        Intent intent = new Intent(context, MusicService.class);
        context.startService(intent);
        if (context.bindService(intent, callback, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(context, callback);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        if (token != null) {
            token.mContext.unbindService(token.mConnection);
        }
    }

    /**
     * Plays the list from position. sourceId, sourceType and the flag (always -1, NA and false at
     * the call sites) are not used.
     */
    public static void playAll(Context context, long[] list, int position, long sourceId, HilioUtils.IdType sourceType, boolean flag) {
        if (mService == null) {
            return;
        }
        try {
            mService.playAll(list, position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues the tracks right after the current one.
     */
    public static void playNext(Context context, long[] list, long sourceId, HilioUtils.IdType sourceType) {
        if (mService == null) {
            return;
        }
        try {
            mService.playNext(list);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the file without starting it.
     */
    public static void openFile(String path) {
        if (mService == null) {
            return;
        }
        try {
            mService.openFile(path);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void clearQueue() {
        if (mService == null) {
            return;
        }
        try {
            mService.clearQueue();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void playOrPause() {
        if (mService == null) {
            return;
        }
        try {
            mService.playOrPause();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void next() {
        if (mService == null) {
            return;
        }
        try {
            mService.next();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Goes to the previous track of the queue; the flag (always false at the call sites) is not
     * used.
     */
    public static void previous(Context context, boolean flag) {
        if (mService == null) {
            return;
        }
        try {
            mService.previous();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static boolean isPlaying() {
        if (mService == null) {
            return false;
        }
        try {
            return mService.isPlaying();
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * Null when nothing is loaded.
     */
    public static String getTrackName() {
        if (mService == null) {
            return null;
        }
        try {
            return mService.getTrackName();
        } catch (RemoteException e) {
            return null;
        }
    }

    public static String getArtistName() {
        if (mService == null) {
            return null;
        }
        try {
            return mService.getArtistName();
        } catch (RemoteException e) {
            return null;
        }
    }

    public static long getCurrentAudioId() {
        if (mService == null) {
            return -1;
        }
        try {
            return mService.getAudioId();
        } catch (RemoteException e) {
            return -1;
        }
    }

    public static long getCurrentAlbumId() {
        if (mService == null) {
            return -1;
        }
        try {
            return mService.getAlbumId();
        } catch (RemoteException e) {
            return -1;
        }
    }

    /**
     * In ms.
     */
    public static long duration() {
        if (mService == null) {
            return 0;
        }
        try {
            return mService.duration();
        } catch (RemoteException e) {
            return 0;
        }
    }

    /**
     * In ms.
     */
    public static long position() {
        if (mService == null) {
            return 0;
        }
        try {
            return mService.position();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static void seek(long position) {
        if (mService == null) {
            return;
        }
        try {
            mService.seek(position);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 0 = none, 1 = current track, 2 = all.
     */
    public static int getRepeatMode() {
        if (mService == null) {
            return 0;
        }
        try {
            return mService.getRepeatMode();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static void cycleRepeat() {
        if (mService == null) {
            return;
        }
        try {
            mService.cycleRepeat();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-zero means on.
     */
    public static int getShuffleMode() {
        if (mService == null) {
            return 0;
        }
        try {
            return mService.getShuffleMode();
        } catch (RemoteException e) {
            return 0;
        }
    }

    public static void cycleShuffle() {
        if (mService == null) {
            return;
        }
        try {
            mService.cycleShuffle();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the track out of the queue (the "current playlist").
     */
    public static void removeTrack(long id) {
        if (mService == null) {
            return;
        }
        try {
            mService.removeTrack(id);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the screens to reload their lists (after a delete).
     */
    public static void refresh() {
        if (mService == null) {
            return;
        }
        try {
            mService.refresh();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the new playlist's id, or -1 on failure.
     */
    public static long createPlaylist(Context context, String name) {
        if (mService == null) {
            return -1;
        }
        try {
            return mService.createPlaylist(name);
        } catch (RemoteException e) {
            return -1;
        }
    }

    /**
     * 0 means no player session.
     */
    public static int getAudioSessionId() {
        if (mService == null) {
            return 0;
        }
        try {
            return mService.getAudioSessionId();
        } catch (RemoteException e) {
            return 0;
        }
    }
}
