/*
 * Settings screen whose rows open the language picker, the sleep-timer dialog, the contributors
 * screen, the change log, or an email app for feedback. Initialize binds the views, sets fonts and
 * the toolbar, and shows the saved language read from shared preferences. Onclick then wires each
 * row, so it must run after Initialize has found the layouts. The language label is set only when
 * the activity is created.
 */
package jn.app.mp3allinonepro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jn.app.mp3allinonepro.Fragment.SleepTimeDialogFragment;
import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.Prefs;

public class Setting_Activity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView change_language,change_log,send_feedback,current_language,contributerTextView,sleep_timer_textview;
    private LinearLayout change_language_layout,change_log_layout,feedback_layout,contributer_layout,sleep_timer_layout;

    /**
     * Opened in onCreate before Initialize, which reads the saved language from it.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        preferences = Prefs.getPrefs(this);
        editor = preferences.edit();

        Initialize();
        Onclick();
    }

    public void Initialize() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        change_language = (TextView) findViewById(R.id.change_language);
        change_log = (TextView) findViewById(R.id.change_log);
        send_feedback = (TextView) findViewById(R.id.send_feedback);
        current_language = (TextView) findViewById(R.id.current_language);
        contributerTextView = (TextView) findViewById(R.id.contributerTextView);
        sleep_timer_textview = (TextView) findViewById(R.id.sleep_timer_textview);

        sleep_timer_layout=(LinearLayout) findViewById(R.id.sleep_timer_layout);
        contributer_layout = (LinearLayout) findViewById(R.id.contributer_layout);
        change_language_layout = (LinearLayout) findViewById(R.id.change_language_layout);
        change_log_layout = (LinearLayout) findViewById(R.id.change_log_layout);
        feedback_layout = (LinearLayout) findViewById(R.id.send_feedback_layout);

        Constant.setFont(sleep_timer_textview,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(contributerTextView,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(change_language,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(change_log,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        Constant.setFont(send_feedback,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
        // The current-language value uses a thinner font than the row titles above it.
        Constant.setFont(current_language,"Helvetica Neue LT Com 35 Thin.ttf");

        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.setting));
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // An absent key gives "", which matches none of the codes, so the label falls back to
        // English. String.matches tests the whole stored value against each constant as a regular
        // expression, and the first match wins.
        String language=preferences.getString("change_language","");
        if(language.matches(Constant.LANGUAGE_ENGLISH))current_language.setText(R.string.english);
        else if(language.matches(Constant.LANGUAGE_ARABIC)) current_language.setText(R.string.arabic);
        else if(language.matches(Constant.LANGUAGE_GERMAN)) current_language.setText(R.string.german);
        else if(language.matches(Constant.LANGUAGE_SPANISH)) current_language.setText(R.string.spanish);
        else if(language.matches(Constant.LANGUAGE_FRENCH)) current_language.setText(R.string.french);
        else if(language.matches(Constant.LANGUAGE_INDONESSIAN)) current_language.setText(R.string.indonesian);
        else if(language.matches(Constant.LANGUAGE_ITALIAN)) current_language.setText(R.string.italian);
        else if(language.matches(Constant.LANGUAGE_JAPANESE)) current_language.setText(R.string.japanese);
        else if(language.matches(Constant.LANGUAGE_KOREAN)) current_language.setText(R.string.korean);
        else if(language.matches(Constant.LANGUAGE_RUSSIAN)) current_language.setText(R.string.russian);
        else if(language.matches(Constant.LANGUAGE_TURKISH)) current_language.setText(R.string.turkish);
        else current_language.setText(R.string.english);

    }


    public void Onclick(){
        change_language_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language is chosen on ChangeLangaugeActivity; this screen only shows the
                // value saved in preferences.
                startActivity(new Intent(Setting_Activity.this, ChangeLangaugeActivity.class));
            }
        });

        sleep_timer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    // newInstance is called on a freshly built fragment, and show commits its own
                    // transaction under the tag "dialog_sleeptimer_fragment". Any exception is
                    // logged rather than thrown, so the settings screen stays open.
                    SleepTimeDialogFragment dialog = new SleepTimeDialogFragment().newInstance();
                    dialog.show(Setting_Activity.this.getSupportFragmentManager().beginTransaction(), "dialog_sleeptimer_fragment");
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception", e);
                }
            }

        });

        contributer_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens SupportActivity, the screen behind the contributor row.
                startActivity(new Intent(Setting_Activity.this,SupportActivity.class));
            }
        });

        change_log_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(Setting_Activity.this, Change_Log_Activity.class);
                startActivity(intent);

            }
        });

        feedback_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI lets only email apps handle it. The chooser
                // lists them, with the subject already filled in.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "feedback@app.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "MP3-All in one Pro Feedback");
                startActivity(Intent.createChooser(intent, "Choose an Email client :"));
            }
        });
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = false;
        switch (item.getItemId()) {
            // The up arrow acts like back and returns to the previous screen; other items go to
            // the superclass.
            case android.R.id.home:
                onBackPressed();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }
}
