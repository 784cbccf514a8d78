/*
 * Base screen for the music UI: on creation it applies the stored language, binds to the playback
 * service through MusicPlayer, and records the screen size and scale factors in static fields.
 * While the screen exists, a nested receiver turns playback broadcasts into onMetaChanged,
 * restartLoader or onPlaylistChanged. Each of those passes the event on to the listeners
 * registered with setMusicStateListenerListener. onDestroy undoes the binding, the receiver and
 * the listener list. Subclasses must call super.onCreate before inflating views so their strings
 * come from the chosen locale.
 */
package jn.app.mp3allinonepro;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.WindowManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import jn.app.mp3allinonepro.Fragment.MiniplayerFragment;
import jn.app.mp3allinonepro.listeners.MusicStateListener;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.Prefs;

public class BaseActivity  extends AppCompatActivity implements ServiceConnection,MusicStateListener {

	/**
	 * Handle returned by bindToService; kept so onDestroy unbinds exactly this binding, then
	 * nulled so a repeat call does nothing.
	 */
	private MusicPlayer.ServiceToken mToken;
	private PlaybackStatus mPlaybackStatus;
	/**
	 * Static, so each new BaseActivity overwrites these in onCreate and other classes read
	 * whatever the latest screen reported.
	 */
	public static float ratio;
	public static float ratio_width;
	public static int screen_width;
	public static int screen_height;
	public static int themeColor=0;
	public static short bassStrength = -1;
	public static short reverbPreset = -1;
	/**
	 * Raw stored language value; it must be set before Change_Language runs, since that method
	 * reads this field.
	 */
	String language;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = Prefs.getPrefs(BaseActivity.this);
		prefsEditor = prefs.edit();
		language = prefs.getString(
				"change_language","");
		Change_Language();
		// MusicPlayer.mService is assigned only in onServiceConnected, so the service may not be
		// usable yet when onCreate returns.
		mToken = MusicPlayer.bindToService(this, this);
		// Created here but registered only in onStart, with the filter built there.
		mPlaybackStatus = new PlaybackStatus(this);
		// Hardware volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		WindowManager mwm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		final Display mDisplay = mwm.getDefaultDisplay();
		// These give the display size in pixels for the current orientation, so values differ
		// between portrait and landscape creations.
		screen_width = mDisplay.getWidth();
		screen_height = mDisplay.getHeight();
		// Scale factors against a 1080x1920 reference. For 720x1280 both factors are 0.667, so
		// ratio is 0.667. For 1080x2340 the height factor is 1.219 and ratio_width is 1.0, so ratio
		// takes the smaller value, 1.0.
		float ratio_height = screen_height / 1920.0f;
		ratio_width = screen_width / 1080.0f;

		ratio = Math.min(ratio_height, ratio_width);
	}
	/**
	 * Tests the stored value against each constant in order with String.matches, which treats the
	 * constant as a regular expression that must cover the whole value. The first match wins, and
	 * a value matching none falls through to English.
	 */
	public void Change_Language() {
		if (language.matches(Constant.LANGUAGE_ENGLISH)) {
			ChangeLanguage("en");
		} else if (language.matches(Constant.LANGUAGE_ARABIC)) {
			ChangeLanguage("ar");
		} else if (language.matches(Constant.LANGUAGE_GERMAN)) {
			ChangeLanguage("de");
		} else if (language.matches(Constant.LANGUAGE_SPANISH)) {
			ChangeLanguage("es");
		} else if (language.matches(Constant.LANGUAGE_FRENCH)) {
			ChangeLanguage("fr");
		} else if (language.matches(Constant.LANGUAGE_INDONESSIAN)) {
			// "in" is the code Java's Locale uses for Indonesian.
			ChangeLanguage("in");
		} else if (language.matches(Constant.LANGUAGE_ITALIAN)) {
			ChangeLanguage("it");
		} else if (language.matches(Constant.LANGUAGE_JAPANESE)) {
			ChangeLanguage("ja");
		} else if (language.matches(Constant.LANGUAGE_KOREAN)) {
			ChangeLanguage("ko");
		} else if (language.matches(Constant.LANGUAGE_RUSSIAN)) {
			ChangeLanguage("ru");
		} else if (language.matches(Constant.LANGUAGE_TURKISH)) {
			ChangeLanguage("tr");
		} else {
			ChangeLanguage("en");
		}

	}
	/**
	 * Sets both the JVM default locale and this activity's resource configuration, so later string
	 * lookups and Locale-aware formatting use the chosen language. The fresh Configuration carries
	 * only the locale. Views already inflated keep their text, since nothing here recreates them.
	 */
	private void ChangeLanguage(String lang) {
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getResources().updateConfiguration(config, getResources()
				.getDisplayMetrics());
	}

	@Override
	protected void onStart() {
		super.onStart();

		final IntentFilter filter = new IntentFilter();
		filter.addAction("jn.app.mp3allinonepro.playstatechanged");
		filter.addAction("jn.app.mp3allinonepro.metachanged");
		filter.addAction("jn.app.mp3allinonepro.refresh");
		filter.addAction("jn.app.mp3allinonepro.playlistchanged");
		// trackerror passes the filter, but onReceive has no branch for it, so it triggers no
		// callback.
		filter.addAction("jn.app.mp3allinonepro.trackerror");
		// The receiver stays registered while stopped, so a second start replaces the earlier
		// registration rather than adding one.
		try {
			unregisterReceiver(mPlaybackStatus);
		} catch (final Throwable e) {
		}
		registerReceiver(mPlaybackStatus, filter);
	}


	@Override
	protected void onStop() {
		// The receiver is not removed here, so broadcasts keep reaching listeners while the screen
		// is hidden; only onDestroy unregisters it.
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pushes the current metadata to listeners each time the screen returns to the front.
		onMetaChanged();
	}

	@Override
	public void onServiceConnected(final ComponentName name, final IBinder iservice) {
		// Stored in MusicPlayer's static field, so every screen using MusicPlayer shares this
		// handle; listeners are then told to refresh now that the service can be queried.
		MusicPlayer.mService = HilioMusicService.Stub.asInterface(iservice);
		onMetaChanged();
	}

	@Override
	public void onServiceDisconnected(final ComponentName name) {
		// Cleared so callers see no service rather than a dead binder.
		MusicPlayer.mService = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mToken != null) {
			MusicPlayer.unbindFromService(mToken);
			mToken = null;
		}
		try {
			// Wrapped because unregistering a receiver that is not registered throws
			// IllegalArgumentException.
			unregisterReceiver(mPlaybackStatus);
		} catch (final Throwable e) {
		}

		// Drops the listener references so they are not held after the activity's life ends.
		mMusicStateListener.clear();
	}

  @Override
  public void onMetaChanged() {
	  // Calls listeners in registration order; a listener added twice is called twice.
	  for(final MusicStateListener listener : mMusicStateListener) 
		  {
			  if(listener != null)
				  {
			  listener.onMetaChanged();
				  }
		  }
		  
  }
  @Override
  public void restartLoader() {
	  for(final MusicStateListener listener : mMusicStateListener) 
	  {
	      if (listener != null) 
	      {
	      listener.restartLoader();
	      }
	      }
	  
  }
  @Override
  public void onPlaylistChanged() {
	  
	  for(final MusicStateListener listener : mMusicStateListener) 
	  {
		  if(listener != null)
		  {
		  listener.onPlaylistChanged();
		  }
	  }
	  
  }
	/**
	 * Static, with a weak reference, so the registered receiver does not keep a destroyed activity
	 * reachable; once the activity is collected, broadcasts are ignored.
	 */
	private static final class PlaybackStatus extends BroadcastReceiver {

		private final WeakReference<BaseActivity> mReference;

		/**
		 * Constructor of <code>PlaybackStatus</code>
		 * 
		 * @param activity The {@link BaseActivity} to use
		 */
		public PlaybackStatus(final BaseActivity activity) {
			mReference = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public final void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			final BaseActivity baseActivity = mReference.get();
			if (baseActivity != null) {
				// Play-state and metadata broadcasts both lead to onMetaChanged, so listeners
				// cannot tell them apart.
				if (action.equals("jn.app.mp3allinonepro.metachanged")) {
					baseActivity.onMetaChanged();
				} else if (action.equals("jn.app.mp3allinonepro.refresh")) {
					baseActivity.restartLoader();
				} else if (action.equals("jn.app.mp3allinonepro.playstatechanged")) {
					baseActivity.onMetaChanged();
				}else if (action.equals("jn.app.mp3allinonepro.playlistchanged")){
					baseActivity.onPlaylistChanged();
				}

			}
		}
		
	  }
	/**
	 * Filled by setMusicStateListenerListener and read by the three pass-through methods, all of
	 * which run from main-thread callbacks here.
	 */
	private final ArrayList<MusicStateListener> mMusicStateListener = new ArrayList<>();


	public void setMusicStateListenerListener(final MusicStateListener status)
	  {
	     // Adding the activity itself would make onMetaChanged reach itself through the list and
	     // recurse without end, so subclasses must override the callbacks instead.
	     if(status == this)
	     {
	       throw new UnsupportedOperationException("Override the method, don't add a listener");
	     }
	      

	    // Null is ignored; there is no duplicate check.
	    if(status != null)
	      {
	      mMusicStateListener.add(status);
	    }
	  }
	/**
	 * Inner rather than static, so it reaches the enclosing activity's fragment manager.
	 */
	public class initQuickControls extends AsyncTask {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Object doInBackground(Object[] params) {
			loadMiniplayerFragment();
			return "Executed";
		}

		private String loadMiniplayerFragment() {
				MiniplayerFragment pFragment = new MiniplayerFragment();
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				// Replace removes any fragment already in the holder, so running this again still
				// leaves one miniplayer. commitAllowingStateLoss avoids the exception a plain
				// commit throws after state is saved, but the change may be lost if the activity
				// is later restored.
				ft.replace(R.id.miniplayer_holder, pFragment).commitAllowingStateLoss();
			return "Executed";
		}

		@Override
		protected void onPostExecute(Object result) {
		}
	}

	}
