/*
 * Lets the user pick one of eleven interface languages from radio buttons. onCreate checks the
 * button for the stored choice and then attaches listeners. A newly checked button saves its
 * language under "change_language", applies the locale and restarts this screen in place. The
 * restart also raises a shared update flag, which onBackPressed reads to choose between rebuilding
 * from DashBoard and just closing. BaseActivity reads the same preference key on each creation, so
 * other screens pick up the choice when they are next created.
 */
package jn.app.mp3allinonepro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.Locale;

import jn.app.mp3allinonepro.utils.Constant;
import jn.app.mp3allinonepro.utils.PreferencesUtility;
import jn.app.mp3allinonepro.utils.Prefs;

public class ChangeLangaugeActivity extends AppCompatActivity {

    /**
     * One button per language; each is checked from the stored value and wired to save its own
     * constant.
     */
    private RadioButton rd_english,rd_arabic,rd_german,rd_spanish,rd_french,rd_indonessian,rd_italian,rd_japanese,rd_korean,rd_russian,rd_turkish;
    /**
     * Same store that BaseActivity reads through Prefs.getPrefs, so a value written here is what
     * its Change_Language sees.
     */
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_change_language);
        preferences = Prefs.getPrefs(ChangeLangaugeActivity.this);
        editor = preferences.edit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar setup is skipped when the layout has none; otherwise its up arrow is handled in
        // onOptionsItemSelected.
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.change_language));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        rd_english=(RadioButton)findViewById(R.id.english);
        rd_arabic=(RadioButton)findViewById(R.id.arabic);
        rd_german=(RadioButton)findViewById(R.id.german);
        rd_spanish=(RadioButton)findViewById(R.id.spanish);
        rd_french=(RadioButton)findViewById(R.id.french);
        rd_indonessian=(RadioButton)findViewById(R.id.indonessian);
        rd_italian=(RadioButton)findViewById(R.id.italian);
        rd_japanese=(RadioButton)findViewById(R.id.japanese);
        rd_korean=(RadioButton)findViewById(R.id.korean);
        rd_russian=(RadioButton)findViewById(R.id.russian);
        rd_turkish=(RadioButton)findViewById(R.id.turkish);



        // Every button gets the same typeface asset.
        Constant.setFont(rd_english, "Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(rd_arabic, "Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(rd_german, "Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(rd_spanish, "Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(rd_french, "Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(rd_indonessian, "Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(rd_italian, "Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(rd_japanese, "Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(rd_korean, "Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(rd_russian, "Helvetica Neue LT Com 35 Thin.ttf");
        Constant.setFont(rd_turkish, "Helvetica Neue LT Com 35 Thin.ttf");


        // Matched in the same order, and with the same String.matches test, as
        // BaseActivity.Change_Language, so both agree on which language is active.
        String My_Language = preferences.getString("change_language","");


        if (My_Language.matches(Constant.LANGUAGE_ENGLISH)){
            rd_english.setChecked(true);
        } else if(My_Language.matches(Constant.LANGUAGE_ARABIC)) {
            rd_arabic.setChecked(true);
        }else if (My_Language.matches(Constant.LANGUAGE_GERMAN)){
            rd_german.setChecked(true);
        }else if (My_Language.matches(Constant.LANGUAGE_SPANISH)){
            rd_spanish.setChecked(true);
        }else if (My_Language.matches(Constant.LANGUAGE_FRENCH)){
            rd_french.setChecked(true);
        }else if (My_Language.matches(Constant.LANGUAGE_INDONESSIAN)){
            rd_indonessian.setChecked(true);
        }else if (My_Language.matches(Constant.LANGUAGE_ITALIAN)){
            rd_italian.setChecked(true);
        }else if (My_Language.matches(Constant.LANGUAGE_JAPANESE)){
            rd_japanese.setChecked(true);
        }else if (My_Language.matches(Constant.LANGUAGE_KOREAN)){
            rd_korean.setChecked(true);
        }else if (My_Language.matches(Constant.LANGUAGE_RUSSIAN)){
            rd_russian.setChecked(true);
        }else if (My_Language.matches(Constant.LANGUAGE_TURKISH)){
            rd_turkish.setChecked(true);
        }else {
            rd_english.setChecked(true);
        }



        // Listeners are attached only after the initial check above. If they were attached
        // earlier, that check would call ChangeLanguage and restart the activity, whose onCreate
        // would check again and restart without end.
        rd_turkish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked with the state the button already has does not notify again, so this
                // does not re-enter the listener.
                rd_turkish.setChecked(isChecked);
                if (isChecked) {
                    // commit writes synchronously, so the new value is stored before the activity
                    // restarts and reads it.
                    editor.putString("change_language", Constant.LANGUAGE_TURKISH).commit();
                    // Example: checking Turkish stores the Turkish constant and
                    // ChangeLanguage("tr") switches resources. The restarted screen then finds
                    // that value in onCreate and checks Turkish without firing this listener.
                    ChangeLanguage("tr");
                }
            }
        });
        rd_russian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_russian.setChecked(isChecked);
                // An uncheck event stores nothing; only the newly checked button writes the
                // preference.
                if (isChecked) {
                    editor.putString("change_language", Constant.LANGUAGE_RUSSIAN).commit();
                    ChangeLanguage("ru");
                }
            }
        });
        rd_korean.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_korean.setChecked(isChecked);
                if (isChecked) {
                    editor.putString("change_language", Constant.LANGUAGE_KOREAN).commit();
                    ChangeLanguage("ko");
                }
            }
        });
        rd_japanese.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_japanese.setChecked(isChecked);
                if (isChecked) {
                    editor.putString("change_language", Constant.LANGUAGE_JAPANESE).commit();
                    ChangeLanguage("ja");
                }
            }
        });
        rd_italian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_italian.setChecked(isChecked);
                if (isChecked) {
                    editor.putString("change_language", Constant.LANGUAGE_ITALIAN).commit();
                    ChangeLanguage("it");
                }
            }
        });
        rd_indonessian.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_indonessian.setChecked(isChecked);
                if (isChecked) {
                    editor.putString("change_language", Constant.LANGUAGE_INDONESSIAN).commit();
                    // "in" is the code Java's Locale uses for Indonesian, matching the code
                    // BaseActivity applies.
                    ChangeLanguage("in");
                }
            }
        });

        rd_french.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_french.setChecked(isChecked);
                if (isChecked) {
                    editor.putString("change_language", Constant.LANGUAGE_FRENCH).commit();
                    ChangeLanguage("fr");
                }
            }
        });

        rd_spanish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_spanish.setChecked(isChecked);
                if (isChecked) {
                    editor.putString("change_language", Constant.LANGUAGE_SPANISH).commit();
                    ChangeLanguage("es");
                }
            }
        });

        rd_german.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_german.setChecked(isChecked);
                if (isChecked) {
                    editor.putString("change_language", Constant.LANGUAGE_GERMAN).commit();
                    ChangeLanguage("de");
                }
            }
        });


        rd_arabic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_arabic.setChecked(isChecked);
                if (isChecked) {
                    editor.putString("change_language", Constant.LANGUAGE_ARABIC).commit();
                    ChangeLanguage("ar");
                }
            }
        });


        rd_english.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rd_english.setChecked(isChecked);
                if (isChecked) {
                    editor.putString("change_language", Constant.LANGUAGE_ENGLISH).commit();
                    ChangeLanguage("en");
                }
            }
        });

    }
    /**
     * Applies the locale the same way BaseActivity.ChangeLanguage does, then restarts this screen
     * so its views are inflated again with the new strings. finish and startActivity reuse the
     * launching intent, and FLAG_ACTIVITY_NO_ANIMATION with overridePendingTransition(0, 0)
     * removes the transition so the swap looks instant.
     */
    private void ChangeLanguage(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources()
                .getDisplayMetrics());

        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
        // Marks that the language changed. The flag lives outside this instance, which is finished
        // above, and the restarted screen's onBackPressed consumes it.
        PreferencesUtility.getInstance(this);
        PreferencesUtility
                .SetUpdateScreen(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean val = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                val = true;
                break;
            default:
                val = super.onOptionsItemSelected(item);
                break;
        }
        return val;
    }

    @Override
    public void onBackPressed() {
        // If a language was chosen during this visit, earlier screens still show old strings, so
        // DashBoard is started fresh and finishAffinity closes this screen and those below it in
        // the task; otherwise the screen just closes.
        if (PreferencesUtility.getInstance(this).NeedToUpdate()) {
            startActivity(new Intent(ChangeLangaugeActivity.this,
                    DashBoard.class));
            overridePendingTransition(0, 0);
            ChangeLangaugeActivity.this.finishAffinity();
        } else {
            finish();
        }
        // Cleared on either path, so a later visit with no change closes normally.
        PreferencesUtility.getInstance(this);
        PreferencesUtility
                .SetUpdateScreen(false);
    }
}
