/*
 * Shows a settings screen whose checkbox reads and writes the boolean preference
 * "batteryPercentage" in the default shared preferences, the same key the wallpaper reads on every
 * frame; the back button only closes the screen.
 */
package com.talderex.portaltwobattery;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class PortalTwoSettings extends Activity {
	private SharedPreferences preferences;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// Read before the layout is set so the checkbox starts in the stored state; false when the
		// key has never been written.
		boolean batteryPercentage = preferences.getBoolean("batteryPercentage",
				false);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		CheckBox batteryPercentageBox = findViewById(R.id.batteryPercentage);
		batteryPercentageBox.setChecked(batteryPercentage);
		batteryPercentageBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						SharedPreferences.Editor editor = preferences.edit();
						// Written on every toggle, so the wallpaper picks up the change on its
						// next redraw.
						editor.putBoolean("batteryPercentage", isChecked);
						editor.commit();
					}
				});

		Button backButton = findViewById(R.id.backButton);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
