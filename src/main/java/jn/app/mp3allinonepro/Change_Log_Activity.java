/*
 * Shows a fixed changelog: two hard-coded lists of entries are each inflated row by row into their
 * own container, and the headings get fixed typefaces. Initialize must run before Onclick, because
 * Onclick attaches handlers to views that Initialize finds. The close icon finishes the screen,
 * and the suggest and report labels open an email composer with a preset recipient and subject.
 */
package jn.app.mp3allinonepro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jn.app.mp3allinonepro.utils.Constant;

public class Change_Log_Activity extends AppCompatActivity {

	private LayoutInflater layoutInflater;
	private LinearLayout LatestVersionLogLayout, PreviousVersionLogLayout;
	/**
	 * Fixed strings whose order is the display order.
	 */
	private ArrayList<String> LatestVersionLogList;
	private ArrayList<String> PreviousVersionLogList;
	private ImageView menuImageview;
	private TextView mp3,version,suggest,report,version_name_1,version_name_2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_log);
		Initialize();
		Onclick();

	}

	public void Initialize() {
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LatestVersionLogLayout = (LinearLayout) findViewById(R.id.LatestVersionLogLayout);
		PreviousVersionLogLayout = (LinearLayout) findViewById(R.id.PreviousVersionLogLayout);
		LatestVersionLogList = new ArrayList<>();
		PreviousVersionLogList = new ArrayList<>();

		LatestVersionLogList.add("Added Audio Splitter");
		LatestVersionLogList.add("Added Sleep Timer Feature");
		LatestVersionLogList.add("Resolve Playlist issue & Make More User friendly");
		LatestVersionLogList.add("Added Contributor ");
		LatestVersionLogList.add("Make Effective Equalizer & Bass");
		LatestVersionLogList.add("Improved All features");

		PreviousVersionLogList.add("Fix Minor Issues");
		PreviousVersionLogList.add("Improve Performance");


		mp3 = (TextView) findViewById(R.id.mp3);
		version = (TextView) findViewById(R.id.current_version);
		suggest = (TextView) findViewById(R.id.suggest);
		report = (TextView) findViewById(R.id.report);

		menuImageview = (ImageView) findViewById(R.id.menuImageview);
		version_name_1= (TextView) findViewById(R.id.version_name_1);
		version_name_2= (TextView) findViewById(R.id.version_name_2);

		Constant.setFont(mp3,"Helvetica Neue LT Com 35 Thin.ttf");
		Constant.setFont(version,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		Constant.setFont(suggest,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		Constant.setFont(report,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		Constant.setFont(version_name_1,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");
		Constant.setFont(version_name_2,"Helvetica Neue LT Com 77 Bold Condensed V1.ttf");

		// addView appends, so rows follow any children the containers already hold from the
		// layout.
		SetChangeLogDetails(LatestVersionLogList, LatestVersionLogLayout);
		SetChangeLogDetails(PreviousVersionLogList,PreviousVersionLogLayout);

	}

	/**
	 * Inflates one row per entry, so an empty list adds nothing. Passing the container with
	 * attachToRoot false gives the row layout params for that container, and the explicit addView
	 * then attaches it once.
	 */
	private void SetChangeLogDetails(ArrayList<String> entries, LinearLayout layout) {

		for (int i = 0; i < entries.size(); i++) {
			View row = layoutInflater.inflate(R.layout.change_log_list_item, layout, false);

			TextView c_textview = (TextView) row.findViewById(R.id.Change_log_TextView);

			Constant.setFont(c_textview,"Helvetica Neue LT Com 35 Thin.ttf");
			c_textview.setText(entries.get(i).toString());
			layout.addView(row);

		}

	}

	public void Onclick(){
		menuImageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		suggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the handlers to mail apps, and the
				// chooser asks the user to pick one each time.
				Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", "support@app.example", null));
				Email.putExtra(Intent.EXTRA_SUBJECT, "MP3-All in one Pro Suggestions");
				startActivity(Intent.createChooser(Email, "Choose an Email client :"));
			}
		});
		report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as suggest except for the subject line.
				Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", "support@app.example", null));
				Email.putExtra(Intent.EXTRA_SUBJECT, "MP3-All in one Pro Report");
				startActivity(Intent.createChooser(Email, "Choose an Email client :"));
			}
		});

	}
}
