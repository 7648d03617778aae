/*
 * Lets the player pick a game mode: execute saves the chosen mode's label under the key PlayScreen
 * reads and then shows PlayScreen, while any other action goes back to the main screen.
 */
package com.teltatia.ui;

import android.content.SharedPreferences;
import android.text.Html;
import android.widget.TextView;

import com.teltatia.crickettrivia.CricketQuizActivity;
import com.teltatia.crickettrivia.R;

public class PlaySelectScreen extends AbstractScreen {
	private static final String LAST_MODE  = "current_mode";
	
	/**
	 * Single screen, replaced by initialise when the activity changes; getInstance returns null
	 * before that.
	 */
	private static PlaySelectScreen INSTANCE;
	
	public static PlaySelectScreen initialise(CricketQuizActivity activity) {
		if (INSTANCE == null || INSTANCE.activity != activity) INSTANCE = new PlaySelectScreen(activity);
		return INSTANCE;
	}
	
	public static PlaySelectScreen getInstance() {
		return INSTANCE;
	}
	
	private CricketQuizActivity activity;
	
	public PlaySelectScreen(CricketQuizActivity activity) {
		this.activity = activity;
	}
	
	public Screen show() {
		activity.setContentView(R.layout.play_select);
		TextView modeDescription = (TextView) activity.findViewById(R.id.modes_desc);
		modeDescription.setText(Html.fromHtml(activity.getResources().getString(R.string.modes_desc)));
		return this;
	}
	
	public Screen execute(int action) {
		Screen screen;
		// Each mode button maps to its string resource, and the final else catches the timeless
		// test button.
		if (action == R.id.play_test || action == R.id.play_odi || action == R.id.play_t20 || action == R.id.play_timeless_test) {
			SharedPreferences.Editor preferencesEditor = activity.getPreferences().edit();
			int gameModeId = 0;
			if (action == R.id.play_test) gameModeId = R.string.play_test;
			else if (action == R.id.play_odi) gameModeId = R.string.play_odi;
			else if (action == R.id.play_t20) gameModeId = R.string.play_t20;
			else gameModeId = R.string.play_timeless_test;
			// The saved label is what PlayScreen passes to GameMode.getMode and shows as the mode
			// name.
			preferencesEditor.putString(LAST_MODE, activity.getResources().getString(gameModeId));
			// commit writes synchronously, so the mode is stored before PlayScreen.show reads it.
			preferencesEditor.commit();
			// PlayScreen must already have been initialised, since getInstance does not create it.
			screen = PlayScreen.getInstance().show();
		}
		else {
			screen = back();
		}
		return screen;
	}
	
	public boolean canGoBack() {
		return true;
	}
	
	public Screen back() {
		return MainScreen.getInstance().show();
	}
}
