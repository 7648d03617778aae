/*
 * Shows the main menu and dispatches its buttons. The play, select, high-score, settings and about
 * buttons show the matching screen's singleton, while the two social buttons open a link in
 * another app and keep this menu current. The play-last button is enabled only when a last mode is
 * saved. Each target screen must be initialised first, because execute calls getInstance. Back is
 * disabled on this screen.
 */
package com.teltatia.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.teltatia.crickettrivia.CricketQuizActivity;
import com.teltatia.crickettrivia.R;
import com.teltatia.util.web.LinkCreator;

public class MainScreen extends AbstractScreen {
	
	private static MainScreen INSTANCE;
	private CricketQuizActivity activity;
	
	/**
	 * An empty value under this key means no mode has been saved yet.
	 */
	private static final String LAST_MODE = "current_mode";
	
	public static MainScreen initialise(CricketQuizActivity activity) {
		if (INSTANCE == null || INSTANCE.activity != activity)
			INSTANCE = new MainScreen(activity);
		return INSTANCE;
	}
	
	public static MainScreen getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Private, so instances come only through initialise and stay tied to one activity.
	 */
	private MainScreen(CricketQuizActivity activity) {
		this.activity = activity;
	}
	
	public Screen show() {
		activity.setContentView(R.layout.main);
		String lastMode = activity.getPreferences().getString(LAST_MODE, "");
		// A saved value such as T20 enables the button and labels it "Play - T20"; with nothing
		// saved, the button keeps its state from the layout.
		if (!lastMode.equals("")) {
			activity.findViewById(R.id.play_last).setEnabled(true);
			((TextView)activity.findViewById(R.id.play_last)).setText("Play - "+lastMode);
		}
		return this;
	}
	
	public Screen execute(int action) {
		// Starts as this screen, so unknown ids and the two link actions leave the main menu
		// current.
		Screen newScreen = this;
		if (action == R.id.play_last)
			newScreen = PlayScreen.getInstance().show();
		else if (action == R.id.play_select)
			newScreen = PlaySelectScreen.getInstance().show();
		else if (action == R.id.high_scores)
			newScreen = HighScoresScreen.getInstance().show();
		else if (action == R.id.settings)
			newScreen = SettingsScreen.getInstance().show();
		else if (action == R.id.about)
			newScreen = AboutScreen.getInstance().show();
		else if (action == R.id.facebook) {
			Intent browserIntent =
			    new Intent(Intent.ACTION_VIEW,
			               Uri.parse("https://www.facebook.com/pages/Example-Studio/000000000000000"));
			activity.startActivity(browserIntent);
		}
		else if (action == R.id.twitter) {
			Intent browserIntent =
			    new Intent(Intent.ACTION_VIEW,
			               Uri.parse(LinkCreator.getInstance().createTwitterFollowLink(
			            		   activity.getResources().getString(R.string.twitter_user))));
			activity.startActivity(browserIntent);
		}

		return newScreen;
	}
	
	public boolean canGoBack() {
		return false;
	}
	
	public Screen back() {
		return null;
	}
}
