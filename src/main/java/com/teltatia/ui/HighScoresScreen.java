/*
 * Shows the high-score table for one game mode and difficulty, chosen with two radio groups whose
 * last choice is kept in the activity's preferences. show restores the saved choice, attaches one
 * shared listener to both groups and fills the table. On any change the listener reads both
 * checked buttons, saves their labels when they differ from the stored pair and redraws the table.
 * Like the other screens, it keeps one static instance per activity.
 */
package com.teltatia.ui;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltatia.crickettrivia.CricketQuizActivity;
import com.teltatia.crickettrivia.R;
import com.teltatia.crickettrivia.logic.DateDim;
import com.teltatia.crickettrivia.logic.HighScore;
import com.teltatia.crickettrivia.logic.HighScoreController;
import com.teltatia.crickettrivia.logic.ScoreFormatter;

import java.util.List;

public class HighScoresScreen extends AbstractScreen {
	
	/**
	 * Preference keys whose values are radio button labels or resource array entries, compared
	 * against string resources in show.
	 */
	private static final String HIGH_SCORE_MODE = "high_score_mode";
	private static final String HIGH_SCORE_DIFFICULTY = "high_score_difficulty";
	
	private static HighScoresScreen INSTANCE;
	
	private CricketQuizActivity activity;
	/**
	 * One listener serves both groups; it ignores which group and id changed and rereads both
	 * current selections.
	 */
	private RadioGroup.OnCheckedChangeListener highScoresListener = new RadioGroup.OnCheckedChangeListener()
    {   
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        	showHighScores();
        }
    };
    
	public HighScoresScreen(CricketQuizActivity activity) {
		this.activity = activity;
	}
	
	public static HighScoresScreen initialise(CricketQuizActivity activity) {
		if (INSTANCE == null || INSTANCE.activity != activity)
			INSTANCE = new HighScoresScreen(activity);
		return INSTANCE;
	}
	
	public static HighScoresScreen getInstance() {
		return INSTANCE;
	}
	
	public Screen show() {
		activity.setContentView(R.layout.high_scores);
		String highScoreMode = activity.getPreferences().getString(HIGH_SCORE_MODE,
				activity.getResources().getStringArray(R.array.modes_array)[0]);
		if (highScoreMode.equals(activity.getResources().getText(R.string.play_test))) {
			RadioButton testRadioButton = (RadioButton)activity.findViewById(R.id.mode_test);
			testRadioButton.setChecked(true);
		}
		else if (highScoreMode.equals(activity.getResources().getText(R.string.play_odi))) {
			RadioButton odiRadioButton = (RadioButton)activity.findViewById(R.id.mode_odi);
			odiRadioButton.setChecked(true);
		}
		else if (highScoreMode.equals(activity.getResources().getText(R.string.play_t20))) {
			RadioButton t20RadioButton = (RadioButton)activity.findViewById(R.id.mode_t20);
			t20RadioButton.setChecked(true);
		}
		else {
			RadioButton testRadioButton = (RadioButton)activity.findViewById(R.id.mode_test);
			testRadioButton.setChecked(true);
		}
		// Difficulty is restored the same way, with easy as the fallback for a missing or
		// unrecognised value.
		String highScoreDifficulty = activity.getPreferences().getString(HIGH_SCORE_DIFFICULTY,
				activity.getResources().getStringArray(R.array.difficulties_array)[0]);
		if (highScoreDifficulty.equals(activity.getResources().getText(R.string.difficulty_easy))) {
			RadioButton easyRadioButton = (RadioButton)activity.findViewById(R.id.difficulty_easy);
			easyRadioButton.setChecked(true);
		}
		else if (highScoreDifficulty.equals(activity.getResources().getText(R.string.difficulty_medium))) {
			RadioButton mediumRadioButton = (RadioButton)activity.findViewById(R.id.difficulty_medium);
			mediumRadioButton.setChecked(true);
		}
		else if (highScoreDifficulty.equals(activity.getResources().getText(R.string.difficulty_hard))) {
			RadioButton hardRadioButton = (RadioButton)activity.findViewById(R.id.difficulty_hard);
			hardRadioButton.setChecked(true);
		}
		else {
			RadioButton easyRadioButton = (RadioButton)activity.findViewById(R.id.difficulty_easy);
			easyRadioButton.setChecked(true);
		}
		// Listeners are attached only after the saved buttons are checked, so the setChecked calls
		// above don't trigger a redraw and a preference write.
		RadioGroup modeRadioGroup = (RadioGroup)activity.findViewById(R.id.mode_buttons);
		modeRadioGroup.setOnCheckedChangeListener(highScoresListener);
		RadioGroup difficultyRadioGroup = (RadioGroup)activity.findViewById(R.id.difficulty_buttons);
		difficultyRadioGroup.setOnCheckedChangeListener(highScoresListener);
		// The table is filled from the saved strings, not from the button labels; with nothing
		// saved, it uses the first entries of modes_array and difficulties_array.
		showHighScores(highScoreMode, highScoreDifficulty);
		return this;
	}
	
	public Screen execute(int action) {
		return this;
	}
	
	public boolean canGoBack() {
		return true;
	}
	
	public Screen back() {
		return MainScreen.getInstance().show();
	}
	
	private void showHighScores() {
		RadioGroup modeRadioGroup = (RadioGroup)activity.findViewById(R.id.mode_buttons);
		int modeCheckedRadioButtonId = modeRadioGroup.getCheckedRadioButtonId();
		RadioGroup difficultyRadioGroup = (RadioGroup)activity.findViewById(R.id.difficulty_buttons);
		int difficultyCheckedRadioButtonId = difficultyRadioGroup.getCheckedRadioButtonId();
		String systemHighScoreMode = activity.getPreferences().getString(HIGH_SCORE_MODE,
				activity.getResources().getStringArray(R.array.modes_array).toString());
		String systemHighScoreDifficulty = activity.getPreferences().getString(HIGH_SCORE_DIFFICULTY,
				activity.getResources().getStringArray(R.array.difficulties_array).toString());
		// The visible labels of the checked buttons serve as the mode and difficulty keys, both
		// for the preferences and for the score lookup.
		String highScoreMode = ((RadioButton)activity.findViewById(modeCheckedRadioButtonId)).getText().toString();
		String highScoreDifficulty = ((RadioButton)activity.findViewById(difficultyCheckedRadioButtonId)).getText().toString();
		// Saves and redraws only when the selection differs from the stored pair; commit writes
		// synchronously before the redraw.
		if (!highScoreMode.equals(systemHighScoreMode) || !highScoreDifficulty.equals(systemHighScoreDifficulty)) {
			// Show the correct high scores and reset the preferred high scores settings
			SharedPreferences.Editor prefs = activity.getPreferences().edit();
			prefs.putString(HIGH_SCORE_MODE, highScoreMode);
			prefs.putString(HIGH_SCORE_DIFFICULTY, highScoreDifficulty);
			prefs.commit();
			showHighScores(highScoreMode, highScoreDifficulty);
		}
	}
		
	/**
	 * Row 0 is skipped because j starts at 1, so each score fills the row at its 1-based rank and
	 * later rows are hidden. The table needs at least as many rows after the first as scores
	 * returned, or getChildAt yields null.
	 */
	public void showHighScores(String mode, String difficulty) {
		List<HighScore> highScores = HighScoreController.getInstance().getHighScores(mode, difficulty);
		TableLayout highScoresTable = (TableLayout)activity.findViewById(R.id.high_scores_table);
		int j = 1;
		for (HighScore highScore:highScores) {
			TableRow row = (TableRow)highScoresTable.getChildAt(j);
			row.setVisibility(View.VISIBLE);
			// Ten wickets shows the runs alone, otherwise runs/wickets: 245 runs for 7 wickets
			// gives 245/7, and 180 for 10 gives 180, before ScoreFormatter formats it.
			String scoreString = highScore.getWickets() == 10 ? Integer.toString(highScore.getScore()) : highScore.getScore()+"/"+highScore.getWickets();
			scoreString = ScoreFormatter.getInstance().format(scoreString);
			TextView pos = (TextView)row.getChildAt(0);
			pos.setText(Integer.toString(j));
			TextView score = (TextView)row.getChildAt(1);
			score.setText(scoreString);
			TextView date = (TextView)row.getChildAt(2);
			date.setText(DateDim.getInstance().toString(highScore.getDate()));
			j++;
		}
		// INVISIBLE keeps each unused row's space in the layout, so the table height stays the
		// same whatever the number of scores.
		for (int i = j; i < highScoresTable.getChildCount(); i++) {
			TableRow row = (TableRow)highScoresTable.getChildAt(i);
			row.setVisibility(View.INVISIBLE);
		}
	}
}
