/*
 * Lets the user choose a quiz difficulty, a score format and whether clarifications are always
 * shown, and keeps the choices in the activity's SharedPreferences. show inflates the settings
 * layout and sets each control from the stored values. execute reads the controls back, writes
 * them in one commit and passes the chosen format to the shared ScoreFormatter before returning to
 * the main screen.
 */
package com.teltatia.ui;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.teltatia.crickettrivia.CricketQuizActivity;
import com.teltatia.crickettrivia.R;
import com.teltatia.crickettrivia.logic.ScoreFormatter;

public class SettingsScreen extends AbstractScreen {

	private static final String DIFFICULTY = "current_difficulty";
	
	private static final String IS_AUS_SCORE_FORMAT = "is_aus_score_format";
	private static final String ALWAYS_SHOW_CLARIFICATION = "always show clarification";
	
	private CricketQuizActivity activity;
	
	private static SettingsScreen INSTANCE;
	
	public static SettingsScreen initialise(CricketQuizActivity activity) {
		// The singleton is rebuilt when the activity instance changes, so views and preferences
		// are never reached through an old activity; getInstance returns null until this has run
		// once.
		if (INSTANCE == null || INSTANCE.activity != activity) {
			INSTANCE = new SettingsScreen(activity);
		}
		
		return INSTANCE;
	}
	
	public static SettingsScreen getInstance() {
		return INSTANCE;
	}
	
	public SettingsScreen(CricketQuizActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Screen show() {
		this.activity.setContentView(R.layout.settings);
		
		// Load current difficulty
		SharedPreferences prefs = this.activity.getPreferences();
		
		// With nothing stored, the easy label is used, so a first visit checks Easy. A stored name
		// that matches none of the three labels checks no button here.
		String currentDifficultyName = prefs.getString(DIFFICULTY, this.activity.getResources().getText(R.string.difficulty_easy).toString());
		if (currentDifficultyName.equals(this.activity.getResources().getText(R.string.difficulty_easy))) {
			RadioButton easy = (RadioButton)this.activity.findViewById(R.id.difficulty_easy);
			easy.setChecked(true);
		} else if (currentDifficultyName.equals(this.activity.getResources().getText(R.string.difficulty_medium))){
			RadioButton medium = (RadioButton)this.activity.findViewById(R.id.difficulty_medium);
			medium.setChecked(true);
		} else if (currentDifficultyName.equals(this.activity.getResources().getText(R.string.difficulty_hard))){
			RadioButton hard = (RadioButton)this.activity.findViewById(R.id.difficulty_hard);
			hard.setChecked(true);
		}
		
		// Load score format
		CheckBox scoreFormat = (CheckBox)this.activity.findViewById(R.id.format);
		scoreFormat.setChecked(prefs.getBoolean(IS_AUS_SCORE_FORMAT, false));
		
		// Show clarification by default
		CheckBox clarification = (CheckBox)this.activity.findViewById(R.id.clarification);
		// Unlike the score format, which defaults to off, clarification defaults to on when the
		// key has never been written.
		clarification.setChecked(prefs.getBoolean(ALWAYS_SHOW_CLARIFICATION, true));
		
		return this;
	}

	@Override
	public Screen execute(int id) {
		// Only the done button saves. Any other id returns to the main screen without writing
		// anything.
		if (id == R.id.done) {
			RadioGroup difficulties = (RadioGroup)this.activity.findViewById(R.id.difficulty_buttons);
			int checkedId = difficulties.getCheckedRadioButtonId();
			
			SharedPreferences.Editor prefs = this.activity.getPreferences().edit();
			RadioButton checkedDifficulty = (RadioButton)this.activity.findViewById(checkedId);
			// Stores the button's label text, not its view id, because show compares the stored
			// value against the difficulty strings.
			prefs.putString(DIFFICULTY, checkedDifficulty.getText().toString());
			
			boolean isAusFormat = ((CheckBox)this.activity.findViewById(R.id.format)).isChecked();
			prefs.putBoolean(IS_AUS_SCORE_FORMAT, isAusFormat);
			
			// The formatter is updated here as well as in preferences, so scores shown later use
			// the new format at once.
			ScoreFormatter.getInstance().setFormat(isAusFormat ? ScoreFormatter.AUSTRALIAN_FORMAT :
				ScoreFormatter.INTERNATIONAL_FORMAT);
			
			boolean shouldShowClarification = ((CheckBox)this.activity.findViewById(R.id.clarification)).isChecked();
			prefs.putBoolean(ALWAYS_SHOW_CLARIFICATION, shouldShowClarification);
			
			// commit writes synchronously, so the values are stored before the main screen is
			// shown.
			prefs.commit();
		}
		
		return this.back();
	}

	@Override
	public boolean canGoBack() {
		return true;
	}

	@Override
	public Screen back() {
		return MainScreen.getInstance().show();
	}

}
