/*
 * Shows the about page, fills its two credit views from HTML string resources, and handles one
 * action that opens an email draft for submitting a question. One instance is kept in a static
 * field per activity, and back returns to the main menu, which needs MainScreen.initialise to have
 * run first.
 */
package com.teltatia.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.widget.TextView;

import com.teltatia.crickettrivia.CricketQuizActivity;
import com.teltatia.crickettrivia.R;
import com.teltatia.util.web.LinkCreator;

public class AboutScreen extends AbstractScreen {
	
	/**
	 * Null until initialise runs, and getInstance returns it unchecked, so callers get null before
	 * then.
	 */
	private static AboutScreen INSTANCE;
	private CricketQuizActivity activity;
	
	/**
	 * A call with another activity, as when the activity is recreated, replaces the instance.
	 */
	public static AboutScreen initialise(CricketQuizActivity activity) {
		if (INSTANCE == null || INSTANCE.activity != activity)
			INSTANCE = new AboutScreen(activity);
		return INSTANCE;
	}
		
	public static AboutScreen getInstance() {
		return INSTANCE;
	}
	
	public AboutScreen(CricketQuizActivity activity) {
		this.activity = activity;
	}
	
	public Screen show() {
		activity.setContentView(R.layout.about);
		TextView credits = (TextView)activity.findViewById(R.id.credits1);
		// The credit strings hold HTML markup, so Html.fromHtml turns their tags into styled text;
		// the same variable is then reused for the second view.
		credits.setText(Html.fromHtml(activity.getResources().getString(R.string.credits1)));
		credits = (TextView)activity.findViewById(R.id.credits2);
		credits.setText(Html.fromHtml(activity.getResources().getString(R.string.credits2)));
		return this;
	}
	
	public Screen execute(int action) {
		if (action == R.id.submit_question) {
			// Builds an email link from the app address, subject and body strings and opens it
			// with ACTION_VIEW; this screen stays current, and any other action id is ignored.
			Intent browserIntent =
				    new Intent(Intent.ACTION_VIEW,
				               Uri.parse(LinkCreator.getInstance().createEmailLink(
				            		   activity.getResources().getString(R.string.app_email),
				            		   activity.getResources().getString(R.string.submit_question_subject),
				            		   activity.getResources().getString(R.string.submit_question_msg))));
			activity.startActivity(browserIntent);
		}
		return this;
	}
	
	public boolean canGoBack() {
		return true;
	}
	
	public Screen back() {
		return MainScreen.getInstance().show();
	}
}
