/*
 * Lets the user shape the sound of the player's current audio session with an equalizer, a bass
 * boost and a preset reverb. Initialize builds the toolbar switch and, when MusicPlayer reports a
 * non-zero session, creates the effects, the preset spinner (PresetAdapter) and one EqualizerFrame
 * per band, restoring values saved in Prefs. Two AnalogController dials turn their progress into a
 * bass strength and a reverb preset. The switch drives setEqualizerEnabled, which enables or
 * disables every effect and slider together. Back navigation writes the state to the same
 * preference keys Initialize reads and releases the equalizer.
 */
package jn.app.mp3allinonepro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.Prefs;
import jn.app.mp3allinonepro.view.AnalogController;

public class EqualizerActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat equalizerToggle;
    /**
     * One frame per equalizer band, indexed by band number; it stays null when there is no audio
     * session, which is why setEqualizerEnabled checks it for null.
     */
    private EqualizerFrame[] sliders;
    private Equalizer equalizer;
    private TextView presetSpinnerPrefix;
    private Spinner presetSpinner;
    private BassBoost mBassBoost;
    private PresetReverb mReverb;
    private AnalogController controllerBass, controller3D;
    /**
     * Session ids the bass boost and reverb were created on; getBassBoost compares bassSessionId
     * with the current session to decide whether its instance can be reused.
     */
    int bassSessionId = 0, ReverbSessionId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_equalizer);
        Initialize();

    }

    public void Initialize() {
        presetSpinnerPrefix = (TextView) findViewById(R.id.equalizerPresetPrefix);
        presetSpinner = (Spinner) findViewById(R.id.equalizerPresetSpinner);
        Constant.setFont(presetSpinnerPrefix, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        controllerBass=(AnalogController)findViewById(R.id.controllerBass);
        controller3D=(AnalogController)findViewById(R.id.controller3D);
        controllerBass.setLabel("Bass");
        controllerBass.ringPaint.setColor(Color.parseColor("#40ffffff"));
        controllerBass.linePaint.setColor(getResources().getColor(R.color.playback_indicator));
        controllerBass.invalidate();
        controller3D.setLabel("3D");
        controller3D.ringPaint.setColor(Color.parseColor("#40ffffff"));
        controller3D.linePaint.setColor(getResources().getColor(R.color.playback_indicator));
        controller3D.invalidate();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.header_equalizer);
            equalizerToggle = new SwitchCompat(this);
            equalizerToggle.setOnCheckedChangeListener(this);
            Toolbar.LayoutParams toggleParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT, Gravity.END);
            // 16 dp converted to pixels for the switch margins, e.g. a density of 2.0 gives 32 px
            // on each side.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            toggleParams.setMargins(padding, 0, padding, 0);
            toolbar.addView(equalizerToggle, toggleParams);

            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            fadeInAnimation.setInterpolator(EqualizerActivity.this, android.R.anim.decelerate_interpolator);
            equalizerToggle.startAnimation(fadeInAnimation);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        LinearLayout panel = (LinearLayout) findViewById(R.id.equalizer_panel);
        // A session id of 0 means there is no playback session, so no effects, sliders or dial
        // handlers are created and the panel stays empty.
        if (MusicPlayer.getAudioSessionId() != 0) {
            SharedPreferences prefs = Prefs.getPrefs(this);
            equalizer = new Equalizer(0, MusicPlayer.getAudioSessionId());
            short bands = equalizer.getNumberOfBands();
            sliders = new EqualizerFrame[bands];
            PresetAdapter adapter = new PresetAdapter(EqualizerActivity.this, equalizer, sliders);
            presetSpinner.setAdapter(adapter);
            // Saved preset ids are adapter item ids, which are one below the position: the default
            // -1 selects position 0 ("Custom"), and a saved preset 2 selects position 3.
            presetSpinner.setSelection(prefs.getInt("equalizerPresetId", -1) + 1);
            presetSpinner.setOnItemSelectedListener(adapter);

            // Each inflate appends one slider layout to the panel, so child index band is the view
            // just added only while the panel holds nothing but these slider layouts.
            for (short band = 0; band < bands; band++) {
                getLayoutInflater().inflate(R.layout.instance_eq_slider, panel, true);
                sliders[band] = new EqualizerFrame(panel.getChildAt(band), equalizer, band, presetSpinner);
            }


            // -1 marks a value that was never saved; setBassBoot and setPresentReverb then fall
            // back to strength 52 and preset 0.
            reverbPreset = (short) prefs.getInt("Three_D_effect", -1);
            bassStrength = (short) prefs.getInt("Bass_effect", -1);

            // Effect setup failures are only logged, so the screen still opens with whichever
            // effects were created; if no BassBoost could be made, the exception setBassBoot
            // throws lands here.
            try {
                setBassBoot();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                setPresentReverb();
            }catch (Exception e){
                e.printStackTrace();

            }
            // Runs after both effects are created so the saved on/off state also reaches the bass
            // boost and the reverb.
            setEqualizerEnabled(prefs.getBoolean("prefUseEqualizer", false));

            int bassProgress=0,reverbProgress=0;
            if (bassStrength != -1 && mBassBoost != null) {
                try {
                    // Maps a strength of 0..1000 onto dial steps 0..19, e.g. strength 500 gives
                    // 9500 / 1000 = 9.
                    bassProgress=(bassStrength * 19) / 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (reverbPreset != -1 && mReverb != null) {

                try {
                    // Maps reverb presets 0..6 onto dial steps 0..19, e.g. preset 3 gives 57 / 6 =
                    // 9.
                    reverbProgress=(mReverb.getPreset() * 19) / 6;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // A computed position of 0 is shown as step 1 on both dials.
            if(bassProgress==0)
              controllerBass.setProgress(1);
            else
             controllerBass.setProgress(bassProgress);
            if(reverbProgress==0)
                controller3D.setProgress(1);
            else
                controller3D.setProgress(reverbProgress);
            // The handlers are attached after the initial positions are set, so setting those
            // positions does not reach the effects through them.
            controllerBass.setOnProgressChangedListener(new AnalogController.onProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    try {
                        // Inverse of the mapping above: 52.63158 is 1000 / 19, so step 19 gives
                        // 1000 and step 9 gives 473; a saved 500 therefore comes back as 473.
                        bassStrength=(short)(52.63158F*progress);
                        if (mBassBoost.getStrengthSupported()) {
                            mBassBoost.setStrength(bassStrength);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            controller3D.setOnProgressChangedListener(new AnalogController.onProgressChangedListener() {
                @Override
                public void onProgressChanged(int progress) {
                    try {
                        // Step 19 gives preset 6 and step 9 gives 54 / 19 = 2, because integer
                        // division truncates.
                        reverbPreset=(short)((progress*6)/19);
                        mReverb.setPreset(reverbPreset);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
            }
        // Runs whether or not a session was found.
        Constant.setFont(findViewById(R.id.equalizerNotes), "HelveticaNeue Light.ttf");
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Nothing is saved when no equalizer was created. The keys match those Initialize reads;
        // the preset id is the spinner's item id, so "Custom" is stored as -1.
        if (equalizer != null) {
            try {
                // save settings
                Prefs.getPrefs(this).edit()
                        .putString("prefEqualizerSettings", equalizer.getProperties().toString())
                        .putBoolean("prefUseEqualizer", equalizerToggle.isChecked())
                        .putInt("equalizerPresetId" , (int) presetSpinner.getSelectedItemId())
                        .putInt("Bass_effect" , bassStrength)
                        .putInt("Three_D_effect",reverbPreset)
                        .apply();

                equalizer.release();
            } catch (Exception e) {
                Log.e("Equalizer", "exception" + e);
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player's service holds its own equalizer on the session, so this screen's one is
        // released however the screen ends.
        if (equalizer != null) equalizer.release();
    }

    /**
     * Creates a PresetReverb on the current session and applies the saved preset. The listed
     * failures are only logged, and mReverb then keeps its previous value, which is null on first
     * use.
     */
    private void setPresentReverb() throws Exception {
        int audioSession = MusicPlayer.getAudioSessionId();
        try {
            this.mReverb = new PresetReverb(0, audioSession);
            this.ReverbSessionId=audioSession;

            // No saved preset, so preset 0 is applied.
            if (reverbPreset == -1) {
                mReverb.setPreset((short)0);
            }
            else
                mReverb.setPreset(reverbPreset);
        }
        catch(IllegalArgumentException illegalArgumentException) {
            Log.e("setPresentReverb()", "Bad parameter value" + illegalArgumentException);
        }
        catch(UnsupportedOperationException unsupportedOperationException) {
            Log.e("setPresentReverb()", "get parameter() rejected" + unsupportedOperationException);
        }
        catch(IllegalStateException illegalStateException) {
            Log.e("setPresentReverb()", "get parameter() called in wrong state" + illegalStateException);
        }

    }


    /**
     * Makes sure a BassBoost exists on the session, then applies the strength in two ways: through
     * a Settings object, and through setStrength when the device reports strength support.
     */
    public void setBassBoot() throws Exception  {
        getBassBoost(MusicPlayer.getAudioSessionId());
        try
        {
            // BassBoost.Settings(String) parses the text form of getProperties, so only the
            // strength changes and the other fields keep their current values.
            String stringSettings = mBassBoost.getProperties().toString();
            // we need an instance of BassBoost.Settings to get access to the strengh and setStrength() method (setting the how much there is a bass effect!)
            BassBoost.Settings newBassBooSetting = new BassBoost.Settings(stringSettings);
            if (bassStrength == -1  ) {
                // Default strength of 52 on the 0..1000 scale when nothing was saved.
                newBassBooSetting.strength = 52;
            }
            else
                newBassBooSetting.strength = bassStrength;

            mBassBoost.setProperties(newBassBooSetting);
            if (mBassBoost.getStrengthSupported())
            {
                mBassBoost.setStrength(newBassBooSetting.strength);
            }
        }
        catch(IllegalArgumentException illegalArgumentException) {
            Log.e("setBassBoot()", "Bad parameter value" + illegalArgumentException);
        }
        catch(UnsupportedOperationException unsupportedOperationException) {
            Log.e("setBassBoot()", "get parameter() rejected" + unsupportedOperationException);
        }
        catch(IllegalStateException illegalStateException) {
            Log.e("setBassBoot()", "get parameter() called in wrong state" + illegalStateException);
        }
    }


    /**
     * Keeps the existing BassBoost when it is on the same session, and releases the old one before
     * creating a new one on a different session. If creation fails, mBassBoost stays null and
     * bassSessionId is unchanged.
     */
    private void getBassBoost(int audioSession) {
        if ((this.mBassBoost == null) || (audioSession != this.bassSessionId)) {
            if ((audioSession != this.bassSessionId) && (this.mBassBoost != null)) {
                this.mBassBoost.release();
                this.mBassBoost = null;
            }
            try {
                this.mBassBoost = new BassBoost(0, audioSession);
                this.bassSessionId = audioSession;
            }
            catch(IllegalArgumentException illegalArgumentException) {
                Log.e("EQULIZER", "getBassBoost() BassBoost not found exception: " + illegalArgumentException);
            }
            catch(UnsupportedOperationException unsupportedOperationException) {
                Log.e("EQULIZER", "getBassBoost() Effect library not loaded exception: " + unsupportedOperationException);
            }
        }
    }
    /**
     * Pushes one enabled state to the switch, equalizer, spinner, reverb, bass boost and sliders,
     * then broadcasts an audio-effect session intent carrying the session id and package name.
     */
    private void setEqualizerEnabled(boolean enabled) {
        // Guards against endless recursion: setChecked fires onCheckedChanged, which calls back
        // here with the same value, so the nested call skips this branch.
        if (equalizerToggle.isChecked() != enabled) {
            equalizerToggle.setChecked(enabled);
        }

        if (equalizer != null) equalizer.setEnabled(enabled);
        if (presetSpinnerPrefix != null) presetSpinnerPrefix.setEnabled(enabled);
        if (presetSpinner != null) presetSpinner.setEnabled(enabled);
        if (mReverb != null )  mReverb.setEnabled(enabled);
        if (enabled)
        {
            if(this.mBassBoost != null)  this.mBassBoost.setEnabled(true);
        }
        else
        {
            // When disabling, the bass boost is switched off only if a strength is known; with
            // bassStrength at -1 it keeps its current state.
            if(this.mBassBoost != null)
            {
                if(this.bassStrength != -1)    this.mBassBoost.setEnabled(false);
            }
        }
        if (sliders != null) for (EqualizerFrame slider : sliders) {
            slider.update(enabled);
        }

        if (enabled == false) {
            Intent intent = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, this.getPackageName());
            this.sendBroadcast(intent);
        }
        else {
            Intent intent = new Intent(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
            intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, MusicPlayer.getAudioSessionId());
            intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, this.getPackageName());
            this.sendBroadcast(intent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This also fires when setEqualizerEnabled itself calls setChecked; the guard there ends
        // that loop.
        setEqualizerEnabled(isChecked);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lists "Custom" first, then each equalizer preset. Position p has id p - 1, so Custom is -1
     * and device preset k sits at position k + 1. Choosing a real preset applies it and moves
     * every slider to the resulting band levels.
     */
    private class PresetAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener {
        private String[] presets;
        private Context context;
        private Equalizer equalizer;
        private EqualizerFrame[] sliders;

        PresetAdapter(Context context, Equalizer mEqualizer, EqualizerFrame[] sliders) {
            super();

            this.context = context;
            this.equalizer = mEqualizer;
            this.sliders = sliders;

            // One extra slot for Custom, e.g. 5 device presets give an array of 6 entries.
            presets = new String[equalizer.getNumberOfPresets() + 1];
            presets[0] = "Custom";
            for (short preset = 0; preset < presets.length - 1; preset++) {
                presets[preset + 1] = equalizer.getPresetName(preset);
            }
        }

        @Override
        public int getCount() {
            return presets.length;
        }

        @Override
        public Object getItem(int position) {
            return presets[position];
        }

        @Override
        public long getItemId(int id) {
            return id - 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call; convertView is not reused.
            TextView textView = new TextView(EqualizerActivity.this);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(16, 16, 16, 16);
            textView.setTextSize(16);
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_arrow,0);
            textView.setText(presets[position]);
            textView.setTextColor(Color.parseColor("#ffffff"));
            Constant.setFont(textView, "Helvetica Neue LT Com 35 Thin.ttf");
            return textView;

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(EqualizerActivity.this);
            textView.setPadding(16, 16, 16, 16);
            textView.setTextSize(16);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setText(presets[position]);
            textView.setTextColor(Color.parseColor("#ffffff"));
            Constant.setFont(textView, "Helvetica Neue LT Com 35 Thin.ttf");
            textView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
            return textView;

        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Custom (-1) leaves the current band levels untouched.
            if (id != -1) {
                equalizer.usePreset((short) id);
                for (short i = 0; i < sliders.length; i++) {
                    // setProgress also fires each frame's onProgressChanged, which writes the same
                    // level back to the equalizer.
                    sliders[i].update(equalizer.getBandLevel(i));
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Binds one band's slider layout to the equalizer. The slider's progress is the band level in
     * millibels shifted up by |minLevel|, so the lowest level sits at progress 0.
     */
    public class EqualizerFrame implements SeekBar.OnSeekBarChangeListener {
        final EqualizerActivity activity = EqualizerActivity.this;
        private final Equalizer equalizer;
        private final short bandNumber;
        private final TextView bandLabel, minus_db, plus_db;
        private final SeekBar bandSlider;
        private final Spinner presetSpinner;
        private final short minLevel, maxLevel;
        private Context context;
        public EqualizerFrame(View frame, Equalizer equalizer, short bandNumber, Spinner presetSpinner) {
            this.equalizer = equalizer;
            this.bandNumber = bandNumber;
            this.presetSpinner = presetSpinner;
            context = EqualizerActivity.this;
            bandSlider = (SeekBar) frame.findViewById(R.id.eq_slider);
            bandLabel = (TextView) frame.findViewById(R.id.eq_band_name);
            minus_db = (TextView) frame.findViewById(R.id.minus_db);
            plus_db = (TextView) frame.findViewById(R.id.plus_db);
            Constant.setFont(bandLabel, "Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
            Constant.setFont(minus_db, "HelveticaNeue Light.ttf");
            Constant.setFont(plus_db, "HelveticaNeue Light.ttf");
            // getCenterFreq returns milliHertz, so 60000 is shown as "60 Hz".
            int centerFrequency = equalizer.getCenterFreq(bandNumber) / 1000;
            bandLabel.setText(Integer.toString(centerFrequency) +" " + "Hz");
            short[] bandLevelRange = equalizer.getBandLevelRange();
            minLevel = bandLevelRange[0];
            maxLevel = bandLevelRange[1];
            // Millibels to decibels, e.g. -1500 is shown as "-15 db".
            int min = minLevel / 100, max = maxLevel / 100;
            minus_db.setText(min + " db");
            plus_db.setText(max + " db");
            // Slider runs from 0 (minLevel) to |minLevel| + maxLevel (maxLevel)
            bandSlider.setMax(Math.abs(minLevel) + maxLevel);
            short level = equalizer.getBandLevel(bandNumber);
            // With a range of -1500..1500, the maximum is 3000 and a level of 0 starts at progress
            // 1500.
            bandSlider.setProgress(Math.abs(bandLevelRange[0]) + level);
            bandSlider.setOnSeekBarChangeListener(this);
        }

        public void update(boolean enableToggle) {
            if (enableToggle) {
                bandSlider.setAlpha(1f);
                // mutate() gives this slider its own thumb drawable, so hiding it with alpha 0
                // does not change other sliders that share the same drawable resource.
                bandSlider.getThumb().mutate().setAlpha(255);
            } else {
                bandSlider.setAlpha(0.75f);
                bandSlider.getThumb().mutate().setAlpha(0);
            }
            bandSlider.setEnabled(enableToggle);
            bandLabel.setEnabled(enableToggle);
        }

        public void update(int level) {
            // Uses the same shift as the constructor, e.g. level -300 with minLevel -1500 gives
            // progress 1200.
            bandSlider.setProgress(Math.abs(minLevel) + level);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // Runs for user drags and programmatic setProgress alike; progress 1500 with minLevel
            // -1500 sets level 0.
            equalizer.setBandLevel(bandNumber, (short) (i - Math.abs(minLevel)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Any user drag switches the spinner to Custom, and its id -1 makes onItemSelected
            // leave the hand-set levels in place.
            presetSpinner.setSelection(0);
        }
    }

}
