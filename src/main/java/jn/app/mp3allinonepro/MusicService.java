/*
 * Plays a queue of MediaStore audio ids through one MediaPlayer and answers the binder calls that
 * MusicPlayer forwards. playAll, playNext, openFile and removeTrack reshape mQueue and mPos, then
 * openCurrent or load read the song and prepare the player. Completion and error callbacks move
 * the queue on by themselves through nextPosition. Every public path is synchronized on the
 * service because binder calls and player callbacks can arrive on different threads. Each state
 * change goes out through notifyChange, which broadcasts it and, for track and play-state changes,
 * refreshes the ongoing notification.
 */
package jn.app.mp3allinonepro;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Random;

import jn.app.mp3allinonepro.dataloaders.SongLoader;
import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.Prefs;

/**
 * Plays a queue of MediaStore audio ids with one MediaPlayer, made once so that its audio session
 * (the equalizer's) stays the same from track to track. MusicPlayer starts it and binds to it, so
 * playback goes on when the screens close. Every change is broadcast for BaseActivity.
 */
public class MusicService extends Service {

    /**
     * Broadcast actions sent by notifyChange and onTrackError; they carry no extras, so receivers
     * read the new state back through MusicPlayer.
     */
    private static final String META_CHANGED = "jn.app.mp3allinonepro.metachanged";
    private static final String PLAYSTATE_CHANGED = "jn.app.mp3allinonepro.playstatechanged";
    private static final String REFRESH = "jn.app.mp3allinonepro.refresh";
    private static final String PLAYLIST_CHANGED = "jn.app.mp3allinonepro.playlistchanged";
    private static final String TRACK_ERROR = "jn.app.mp3allinonepro.trackerror";
    // The sleep timer's action (SleepTimeDialogFragment).
    private static final String STOP_ACTION = "jn.app.mp3allinonepro.stop";

    /**
     * Notification channel and id shared by onCreate, updateNotification and onDestroy; the same
     * id makes each update replace the previous notification.
     */
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 1;

    /**
     * Handed to every client in onBind; its methods only forward to the synchronized methods
     * below.
     */
    private final IBinder mBinder = new ServiceStub();
    private final Random mRandom = new Random();
    private MediaPlayer mPlayer;
    private final ArrayList<Long> mQueue = new ArrayList<>();
    // Index of the current track in mQueue; -1 when the queue is empty or the file is not indexed.
    private int mPos = -1;
    /**
     * The loaded track, or null after clearQueue or before anything is opened; the name, id and
     * album getters and the notification read it.
     */
    private Song mSong;
    /**
     * True only after prepare succeeded and until the next reset; every call that needs a prepared
     * player checks it first.
     */
    private boolean mPrepared;
    // Tracks that failed in a row; once every queued track has failed, skipping stops.
    private int mErrors;
    // 0 = none, 1 = current track, 2 = all (NowPlayingActivity).
    private int mRepeatMode;
    /**
     * 0 = off, 1 = on; cycleShuffle only toggles between the two.
     */
    private int mShuffleMode;
    // The equalizer that EqualizerActivity saves (on or off, and its bands) acts on this player's session.
    private Equalizer mEqualizer;
    /**
     * Kept in a field because SharedPreferences holds its listeners weakly, and so that onDestroy
     * can unregister the same object.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener mEqualizerSaved = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            if ("prefUseEqualizer".equals(key) || "prefEqualizerSettings".equals(key)) {
                applyEqualizer(prefs);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Made once for the service's life; load only resets it, so the session set below and the
        // equalizer on it carry over to every track.
        mPlayer = new MediaPlayer();
        int session = ((AudioManager) getSystemService(AUDIO_SERVICE)).generateAudioSessionId();
        // generateAudioSessionId returns a non-positive error value when no session can be made;
        // the player then keeps its own session.
        if (session > 0) {
            mPlayer.setAudioSessionId(session);
        }
        try {
            // Priority 0 on the player's session; if the device refuses an equalizer, mEqualizer
            // stays null and the listener is never registered.
            mEqualizer = new Equalizer(0, mPlayer.getAudioSessionId());
            applyEqualizer(Prefs.getPrefs(this));
            Prefs.getPrefs(this).registerOnSharedPreferenceChangeListener(mEqualizerSaved);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onTrackEnded();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onTrackError();
                // Returning true marks the error as handled, so MediaPlayer does not also call
                // onCompletion and the track is not advanced twice.
                return true;
            }
        });
        // Channels exist only from Android O; IMPORTANCE_LOW shows the notification without a
        // sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && STOP_ACTION.equals(intent.getAction())) {
            synchronized (this) {
                if (mPrepared && mPlayer.isPlaying()) {
                    mPlayer.pause();
                    notifyChange(PLAYSTATE_CHANGED);
                }
            }
            // The timer has fired: drop its PendingIntent so the dialog no longer shows it pending.
            PendingIntent timer = PendingIntent.getService(this, 0,
                    new Intent(this, MusicService.class).setAction(STOP_ACTION), PendingIntent.FLAG_NO_CREATE);
            // FLAG_NO_CREATE returns null when no matching timer intent (request code 0, same
            // action) is pending, so this only cancels a timer that exists.
            if (timer != null) {
                ((AlarmManager) getSystemService(ALARM_SERVICE)).cancel(timer);
                timer.cancel();
            }
        }
        // Not sticky: if the system kills the service it is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a listener that was never registered is harmless, so this runs even when
        // the equalizer failed to start.
        Prefs.getPrefs(this).unregisterOnSharedPreferenceChangeListener(mEqualizerSaved);
        if (mEqualizer != null) {
            mEqualizer.release();
        }
        // Released after the equalizer, which is attached to this player's session.
        mPlayer.release();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
    }

    /**
     * Loads the saved band settings first, then the on/off switch; the settings string is parsed
     * by Equalizer.Settings, which throws on bad input, and that is caught here.
     */
    private void applyEqualizer(SharedPreferences prefs) {
        try {
            String settings = prefs.getString("prefEqualizerSettings", null);
            if (settings != null) {
                mEqualizer.setProperties(new Equalizer.Settings(settings));
            }
            mEqualizer.setEnabled(prefs.getBoolean("prefUseEqualizer", false));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    synchronized void playAll(long[] list, int position) {
        mQueue.clear();
        for (long id : list) {
            mQueue.add(id);
        }
        notifyChange(PLAYLIST_CHANGED);
        // An empty list only clears the queue; nothing is opened.
        if (mQueue.isEmpty()) {
            return;
        }
        // Clamped into the queue: with 5 ids, a position of 9 becomes 4 and -3 becomes 0.
        mPos = Math.max(0, Math.min(position, mQueue.size() - 1));
        openCurrent(true);
    }

    /**
     * Queues the tracks right after the current one; with nothing loaded they play at once.
     */
    synchronized void playNext(long[] list) {
        for (int i = 0; i < list.length; i++) {
            // Each insert goes one slot further, which keeps the list's order: queue [a,b,c] at
            // mPos 0 with [x,y] becomes [a,x,y,b,c]. With mPos -1 the tracks go to the front.
            mQueue.add(mPos + 1 + i, list[i]);
        }
        notifyChange(PLAYLIST_CHANGED);
        if (mSong == null && !mQueue.isEmpty()) {
            mPos = 0;
            openCurrent(true);
        }
    }

    /**
     * Loads the file without starting it; callers follow with playOrPause.
     */
    synchronized void openFile(String path) {
        // A file that MediaStore does not index comes back with a negative id, so the queue stays
        // empty and mPos stays -1 while the file still plays.
        mSong = SongLoader.getSongFromPath(path, this);
        mQueue.clear();
        mPos = -1;
        if (mSong.id >= 0) {
            mQueue.add(mSong.id);
            mPos = 0;
        }
        notifyChange(PLAYLIST_CHANGED);
        // No autoplay: playOrPause afterwards starts it once load has prepared it.
        load(false);
    }

    synchronized void clearQueue() {
        mQueue.clear();
        mPos = -1;
        mSong = null;
        mPrepared = false;
        // Clearing mPrepared before the reset makes every getter fall back to its default; the
        // META_CHANGED below, with mSong null, removes the notification.
        mPlayer.reset();
        notifyChange(PLAYLIST_CHANGED);
        notifyChange(META_CHANGED);
    }

    synchronized void playOrPause() {
        // Pausing or starting a player that is not prepared is an illegal MediaPlayer state.
        if (!mPrepared) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            notifyChange(PLAYSTATE_CHANGED);
        } else {
            start();
        }
    }

    synchronized void next() {
        int pos = nextPosition(true);
        if (pos >= 0) {
            mPos = pos;
            openCurrent(true);
        }
    }

    synchronized void previous() {
        if (mQueue.isEmpty()) {
            return;
        }
        // At the first track, previous wraps to the last only in repeat-all; otherwise it restarts
        // the first track.
        if (mPos > 0) {
            mPos--;
        } else if (mRepeatMode == 2) {
            mPos = mQueue.size() - 1;
        } else {
            mPos = 0;
        }
        openCurrent(true);
    }

    synchronized boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    synchronized String getTrackName() {
        return mSong == null ? null : mSong.title;
    }

    synchronized String getArtistName() {
        return mSong == null ? null : mSong.artistName;
    }

    synchronized long getAudioId() {
        return mSong == null ? -1 : mSong.id;
    }

    synchronized long getAlbumId() {
        return mSong == null ? -1 : mSong.albumId;
    }

    synchronized long duration() {
        // Guarded because a reset or unprepared player has no valid length or position.
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    synchronized long position() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    synchronized void seek(long pos) {
        if (mPrepared) {
            // Milliseconds narrowed to int, which MediaPlayer.seekTo takes.
            mPlayer.seekTo((int) pos);
        }
    }

    synchronized int getRepeatMode() {
        return mRepeatMode;
    }

    /**
     * none -> all -> current -> none: NowPlayingActivity only swaps the icon for "current" and
     * only brightens it for "all", so this order always leaves the right icon.
     */
    synchronized void cycleRepeat() {
        // Written as a nested conditional: 0 becomes 2, 2 becomes 1, and anything else becomes 0.
        mRepeatMode = mRepeatMode == 0 ? 2 : mRepeatMode == 2 ? 1 : 0;
    }

    synchronized int getShuffleMode() {
        return mShuffleMode;
    }

    synchronized void cycleShuffle() {
        mShuffleMode = mShuffleMode == 0 ? 1 : 0;
    }

    /**
     * Removes every queue entry of the id; if the current track goes, the one now in its place is
     * loaded, playing if the removed one was.
     */
    synchronized void removeTrack(long id) {
        boolean current = false;
        // Walks backwards so removing an entry never shifts the ones still to check. Queue
        // [a,b,a,c] at mPos 3 with a removed: i=2 drops mPos to 2, i=0 drops it to 1, leaving
        // [b,c] still on c.
        for (int i = mQueue.size() - 1; i >= 0; i--) {
            if (mQueue.get(i) == id) {
                mQueue.remove(i);
                if (i < mPos) {
                    mPos--;
                } else if (i == mPos) {
                    current = true;
                }
            }
        }
        notifyChange(PLAYLIST_CHANGED);
        if (current) {
            if (mQueue.isEmpty()) {
                clearQueue();
            } else {
                // Read before openCurrent, which resets the player and would make it report not
                // playing.
                boolean playing = isPlaying();
                // The removed current track was last, so the queue wraps to its start.
                if (mPos >= mQueue.size()) {
                    mPos = 0;
                }
                openCurrent(playing);
            }
        }
    }

    synchronized void refresh() {
        notifyChange(REFRESH);
    }

    /**
     * Returns the new playlist's id, or -1 if MediaStore refused it.
     */
    synchronized long createPlaylist(String name) {
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return -1;
        }
        notifyChange(PLAYLIST_CHANGED);
        // The new playlist's id is the last path segment of the inserted row's uri.
        return ContentUris.parseId(uri);
    }

    synchronized int getAudioSessionId() {
        return mPlayer.getAudioSessionId();
    }

    /**
     * The queue position after the current one: random in shuffle mode, otherwise the next one;
     * past the end it wraps when the user asks or everything repeats, else it is -1.
     */
    private int nextPosition(boolean fromUser) {
        if (mQueue.isEmpty()) {
            return -1;
        }
        // A one-track queue skips this loop, which could never find a position other than mPos.
        if (mShuffleMode != 0 && mQueue.size() > 1) {
            int pos;
            do {
                pos = mRandom.nextInt(mQueue.size());
            } while (pos == mPos);
            return pos;
        }
        if (mPos + 1 < mQueue.size()) {
            return mPos + 1;
        }
        // Only the end of the queue gets here: a user skip wraps to 0, a track ending on its own
        // stops unless repeat is 2.
        return fromUser || mRepeatMode == 2 ? 0 : -1;
    }

    private void openCurrent(boolean play) {
        // Precondition: mPos is a valid index into a non-empty queue.
        mSong = SongLoader.getSongForID(this, mQueue.get(mPos));
        load(play);
    }

    private void load(boolean play) {
        mPrepared = false;
        // Reset returns the player to idle so setDataSource can be called again; mPrepared is
        // cleared first so no getter touches it in between.
        mPlayer.reset();
        try {
            mPlayer.setDataSource(mSong.location);
            // Synchronous prepare: the file is ready, or has thrown, before the next line.
            mPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            onTrackError();
            return;
        }
        mPrepared = true;
        // A track that loads ends the run of failures counted by onTrackError.
        mErrors = 0;
        notifyChange(META_CHANGED);
        if (play) {
            start();
        }
    }

    private void start() {
        mPlayer.start();
        notifyChange(PLAYSTATE_CHANGED);
    }

    private synchronized void onTrackEnded() {
        if (mRepeatMode == 1) {
            // Repeat-one reloads the same song instead of moving mPos.
            load(true);
            return;
        }
        // fromUser false, so the end of the queue stops playback unless repeat-all is on.
        int pos = nextPosition(false);
        if (pos >= 0) {
            mPos = pos;
            openCurrent(true);
        } else {
            // Playback has stopped at the end of the queue; listeners re-read isPlaying.
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    /**
     * Reports the failed track and skips to the next one, until every queued track has failed.
     */
    private synchronized void onTrackError() {
        mPrepared = false;
        sendBroadcast(new Intent(TRACK_ERROR));
        // Counts failures in a row against the queue size: with 3 queued, failures 1 and 2 skip
        // on, the third stops playback. Skips wrap like a user skip.
        int pos = ++mErrors < mQueue.size() ? nextPosition(true) : -1;
        if (pos >= 0) {
            mPos = pos;
            openCurrent(true);
        } else {
            mErrors = 0;
            mPlayer.reset();
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void notifyChange(String what) {
        sendBroadcast(new Intent(what));
        // Only track and play-state changes alter what the notification shows.
        if (META_CHANGED.equals(what) || PLAYSTATE_CHANGED.equals(what)) {
            updateNotification();
        }
    }

    /**
     * Shows the current track; a tap opens NowPlayingActivity, whose back then leads to the player.
     */
    private void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mSong == null) {
            manager.cancel(NOTIFICATION_ID);
            return;
        }
        Intent intent = new Intent(this, NowPlayingActivity.class)
                .putExtra("from_service", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent whose extras are refreshed on each
        // update.
        PendingIntent content = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_player)
                .setContentTitle(mSong.title)
                .setContentText(mSong.artistName)
                .setContentIntent(content)
                .setOngoing(isPlaying())
                .build());
    }

    /**
     * Binder calls arrive on binder threads; the forwarded methods are synchronized, which
     * serialises them with the player's callbacks.
     */
    private final class ServiceStub extends HilioMusicService.Stub {
        @Override
        public void playAll(long[] list, int position) {
            MusicService.this.playAll(list, position);
        }

        @Override
        public void playNext(long[] list) {
            MusicService.this.playNext(list);
        }

        @Override
        public void openFile(String path) {
            MusicService.this.openFile(path);
        }

        @Override
        public void clearQueue() {
            MusicService.this.clearQueue();
        }

        @Override
        public void playOrPause() {
            MusicService.this.playOrPause();
        }

        @Override
        public void next() {
            MusicService.this.next();
        }

        @Override
        public void previous() {
            MusicService.this.previous();
        }

        @Override
        public boolean isPlaying() {
            return MusicService.this.isPlaying();
        }

        @Override
        public String getTrackName() {
            return MusicService.this.getTrackName();
        }

        @Override
        public String getArtistName() {
            return MusicService.this.getArtistName();
        }

        @Override
        public long getAudioId() {
            return MusicService.this.getAudioId();
        }

        @Override
        public long getAlbumId() {
            return MusicService.this.getAlbumId();
        }

        @Override
        public long duration() {
            return MusicService.this.duration();
        }

        @Override
        public long position() {
            return MusicService.this.position();
        }

        @Override
        public void seek(long pos) {
            MusicService.this.seek(pos);
        }

        @Override
        public int getRepeatMode() {
            return MusicService.this.getRepeatMode();
        }

        @Override
        public void cycleRepeat() {
            MusicService.this.cycleRepeat();
        }

        @Override
        public int getShuffleMode() {
            return MusicService.this.getShuffleMode();
        }

        @Override
        public void cycleShuffle() {
            MusicService.this.cycleShuffle();
        }

        @Override
        public void removeTrack(long id) {
            MusicService.this.removeTrack(id);
        }

        @Override
        public void refresh() {
            MusicService.this.refresh();
        }

        @Override
        public long createPlaylist(String name) {
            return MusicService.this.createPlaylist(name);
        }

        @Override
        public int getAudioSessionId() {
            return MusicService.this.getAudioSessionId();
        }
    }
}
