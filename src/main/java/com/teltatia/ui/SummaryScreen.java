/*
 * Shows the end-of-round summary. It submits the finished round's score to the high-score
 * controller, then shows the formatted score, the number of questions completed and a high-score
 * marker when the score was accepted. Mode and difficulty come from preference keys that are also
 * written elsewhere, and the score comes from the shared game state's current scorer. From here
 * the user can email a question suggestion, start another round or go back to the main menu.
 */
package com.teltatia.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.teltatia.crickettrivia.CricketQuizActivity;
import com.teltatia.crickettrivia.R;
import com.teltatia.crickettrivia.logic.GameState;
import com.teltatia.crickettrivia.logic.HighScoreController;
import com.teltatia.crickettrivia.logic.ScoreFormatter;
import com.teltatia.crickettrivia.logic.TimedScorer;
import com.teltatia.util.web.LinkCreator;

public class SummaryScreen extends AbstractScreen {

	private static final String LAST_MODE = "current_mode";

	private static final String DIFFICULTY = "current_difficulty";
	
	private CricketQuizActivity activity;
	
	private static SummaryScreen INSTANCE;
	
	public static SummaryScreen initialise(CricketQuizActivity activity) {
		if (INSTANCE == null || INSTANCE.activity != activity) {
			INSTANCE = new SummaryScreen(activity);
		}
		
		return INSTANCE;
	}
	
	public static SummaryScreen getInstance() {
		return INSTANCE;
	}
	
	public SummaryScreen(CricketQuizActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public Screen show() {
		SharedPreferences prefs = activity.getPreferences();
		
		TimedScorer scorer = GameState.getInstance().getCurrentScorer();
		// The score is submitted before the layout is set, each time show runs. A missing mode
		// becomes an empty string, and a missing difficulty becomes the first entry of the
		// difficulties array.
		boolean addedScore = HighScoreController.getInstance().submitHighScore(prefs.getString(LAST_MODE, ""),
				prefs.getString(DIFFICULTY, activity.getResources().getStringArray(R.array.difficulties_array)[0]),
				scorer.getScore(), scorer.getChancesUsed());
		
		this.activity.setContentView(R.layout.summary);
		
		// Score
		String displayScore = new StringBuilder(this.activity.getResources().getString(R.string.score)).append(": ").append(scorer.getScore())
		.append(scorer.getChancesUsed() == 10 ? "" : "/" + scorer.getChancesUsed()).toString();
		
		TextView score = (TextView)activity.findViewById(R.id.score);
		score.setText(ScoreFormatter.getInstance().format(displayScore));
		
		// Questions
		TextView questions = (TextView)activity.findViewById(R.id.questions);
		questions.setText(new StringBuilder(this.activity.getResources().getString(
						R.string.questions_answered)).append(": ").append(GameState.getInstance().getCurrentQuiz().getCompletedQuestionCount()).toString());
		
		// INVISIBLE rather than GONE keeps the marker's space in the layout.
		activity.findViewById(R.id.high_score).setVisibility(addedScore ? View.VISIBLE : View.INVISIBLE);
		
		return this;
	}

	@Override
	public Screen execute(int id) {
		// Opens the user's mail handler with a prefilled mailto link and stays on this screen.
		if (id == R.id.submit_question) {
			Intent submitQuestion = new Intent(Intent.ACTION_VIEW,
			           Uri.parse(LinkCreator.getInstance().createEmailLink(activity.getResources().getString(R.string.app_email),
			        		   activity.getResources().getString(R.string.submit_question_subject),
			        		   activity.getResources().getString(R.string.submit_question_msg))));
			activity.startActivity(submitQuestion);
			return this;
		}
		
		// Any other id starts again by showing the play screen.
		return PlayScreen.getInstance().show();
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
