/*
 * Runs one quiz game on screen: show reads the saved mode and sets up the shared GameState scorer,
 * quiz and first question, then showQuestion fills the view and posts four handler callbacks that
 * update the clock, hide answers as the difficulty allows, watch for expiry or a pass, and fade
 * the runs still on offer. A tap, a pass or an expired timer ends in answer, which stops those
 * callbacks, records the answer and shows the result with continue or Power Play. execute then
 * loads the next question or the summary, and back opens a quit dialog.
 */
package com.teltatia.ui;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltatia.crickettrivia.CricketQuizActivity;
import com.teltatia.crickettrivia.R;
import com.teltatia.crickettrivia.logic.CountQuiz;
import com.teltatia.crickettrivia.logic.CricketQuestionGenerator;
import com.teltatia.crickettrivia.logic.GameDifficulty;
import com.teltatia.crickettrivia.logic.GameMode;
import com.teltatia.crickettrivia.logic.GameState;
import com.teltatia.crickettrivia.logic.ScoreFormatter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PlayScreen extends AbstractScreen {
	/**
	 * Preference keys; LAST_MODE is the same "current_mode" key that PlaySelectScreen writes, and
	 * DIFFICULTY falls back to the easy label when it is unset.
	 */
	private static final String DIFFICULTY = "current_difficulty";
	private static final String LAST_MODE = "current_mode";
	private static final String ALWAYS_SHOW_CLARIFICATION = "always show clarification";
	
	/**
	 * Zero-length animations with fillAfter leave a view at alpha 0 or 1 after they end, so runs
	 * views are hidden or restored at once and any running fade is overridden; being shared static
	 * instances, they are reset before each start.
	 */
	private static final Animation hideAnimation = new AlphaAnimation(0, 0);
	private static final Animation showAnimation = new AlphaAnimation(1, 1);
	
	static {
		hideAnimation.setDuration(0);
		hideAnimation.setFillAfter(true);
		showAnimation.setDuration(0);
		showAnimation.setFillAfter(true);
	}
	
	/**
	 * Holds the single screen; getInstance returns null until initialise has run.
	 */
	private static PlayScreen INSTANCE;
	
	/**
	 * A call with another activity, as when the activity is recreated, replaces the instance;
	 * otherwise the existing screen is returned.
	 */
	public static PlayScreen initialise(CricketQuizActivity activity) {
		if (INSTANCE == null || INSTANCE.activity != activity) INSTANCE = new PlayScreen(activity);
		return INSTANCE;
	}
	
	public static PlayScreen getInstance() {
		return INSTANCE;
	}
	
	private CricketQuizActivity activity;
	/**
	 * Each tick asks the difficulty which answer, if any, to drop for the current question at the
	 * elapsed time, and hides the first button showing that text; it reposts every 100 ms until
	 * answer or quit removes it.
	 */
	private Runnable removeAnswer = new Runnable() {
		public void run() {
			// An unset difficulty preference reads as the easy label.
			GameDifficulty difficulty = GameDifficulty.getDifficulty(activity.getPreferences().getString(DIFFICULTY, activity.getResources().getText(R.string.difficulty_easy).toString()));
			String answer = difficulty.getAnswerToRemove(GameState.getInstance().getCurrentQuestion(), GameState.getInstance().getCurrentScorer().getElapsed());
			if (answer != null) {
				for (Button button : answerButtons) {
					if (answer.equals(button.getText())) {
						button.setVisibility(View.INVISIBLE);
						break;
					}
				}
			}
			activity.getHandler().postDelayed(this, 100);
		}
	};
	
	/**
	 * Once the scorer reports the question expired it calls pass and does not repost, since pass
	 * leads to answer, which removes the other callbacks; until then it shows the pass button when
	 * both scorer and mode allow it.
	 */
	private Runnable questionUpdate = new Runnable() {
		public void run() {
			if (GameState.getInstance().getCurrentScorer().isQuestionExpired()) pass();
			else {
				if (GameState.getInstance().getCurrentScorer().canPass() && GameState.getInstance().getCurrentMode().isPassAllowed()) activity.findViewById(R.id.pass).setVisibility(View.VISIBLE);
				activity.getHandler().postDelayed(this, 100);
			}
		}
	};
	
	/**
	 * Rewrites the clock label with the scorer's remaining seconds every 100 ms.
	 */
	private Runnable clockUpdate = new Runnable() {
		public void run() {
			TextView clock = (TextView) activity.findViewById(R.id.clock);
			clock.setText(new StringBuilder(activity.getResources().getString(R.string.time)).append(": ").append(GameState.getInstance().getCurrentScorer().getSecondsRemaining()).toString());
			activity.getHandler().postDelayed(this, 100);
		}
	};
	
	/**
	 * Finds the view for the current possible score in the table for the current score count,
	 * fades it out over the time left until the score next drops so the tally visibly drains, and
	 * instantly hides all higher values; for example with count 3 and possible score 4, runs_3_4
	 * fades and runs_3_6 is hidden.
	 */
	private Runnable possibleRunsFade = new Runnable() {
		public void run() {
			int possibleScore = GameState.getInstance().getCurrentScorer().getPossibleScore();
			// The possible score must be a key of the inner map for the current count, e.g. 1, 4
			// or 6 when the count is 3, because the looked-up Integer is unboxed to int.
			int viewId = possibleRunsMap.get(GameState.getInstance().getCurrentScorer().getPossibleScoreCount()).get(possibleScore);
			
			int nextPossibleScoreChangeTime = GameState.getInstance().getCurrentScorer().getNextPossibleScoreChangeTime();
			
			// fadedPossibleRuns makes each view start its fade only once per question;
			// showQuestion clears it.
			if (!fadedPossibleRuns.contains(viewId) && nextPossibleScoreChangeTime > 0) {
				Animation fadeOut = new AlphaAnimation(1, 0);
				fadeOut.setFillAfter(true);
				fadeOut.setDuration(nextPossibleScoreChangeTime);
				activity.findViewById(viewId).startAnimation(fadeOut);
				
				fadedPossibleRuns.add(viewId);
			}
			for (int runs : possibleRunsMap.get(GameState.getInstance().getCurrentScorer().getPossibleScoreCount()).keySet()) {
				if (runs > possibleScore) {
					hideAnimation.reset();
					activity.findViewById(possibleRunsMap.get(GameState.getInstance().getCurrentScorer().getPossibleScoreCount()).get(runs)).startAnimation(hideAnimation);
				}
			}
			// Reposts after the time until the next score change rather than on a fixed 100 ms
			// tick.
			activity.getHandler().postDelayed(this, nextPossibleScoreChangeTime);
		}
	};
	
	/**
	 * Only closes the dialog; the callbacks were never stopped, so the clock kept running while
	 * the dialog was open.
	 */
	private View.OnClickListener resumeListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (quitDialog != null) {
				quitDialog.dismiss();
				quitDialog = null;
			}
		}
	};
	
	/**
	 * Stops all four callbacks before leaving so they stop touching this layout, clears any fade
	 * still on the runs views, then returns to the main screen; the null check ignores taps after
	 * the dialog has gone.
	 */
	private View.OnClickListener quitListener = new View.OnClickListener() {
		public void onClick(View view) {
			if (quitDialog != null) {
				activity.getHandler().removeCallbacks(clockUpdate);
				activity.getHandler().removeCallbacks(removeAnswer);
				activity.getHandler().removeCallbacks(questionUpdate);
				activity.getHandler().removeCallbacks(possibleRunsFade);
				
				for (int runs : possibleRunsMap.get(GameState.getInstance().getCurrentScorer().getPossibleScoreCount()).keySet()) {
					if (possibleRunsMap.get(GameState.getInstance().getCurrentScorer().getPossibleScoreCount()).get(runs) != null) {
						Animation runsHideAnimation = activity.findViewById(possibleRunsMap.get(GameState.getInstance().getCurrentScorer().getPossibleScoreCount()).get(runs)).getAnimation();
						if (runsHideAnimation != null) activity.findViewById(possibleRunsMap.get(GameState.getInstance().getCurrentScorer().getPossibleScoreCount()).get(runs)).clearAnimation();
					}
				}
				
				quitDialog.dismiss();
				quitDialog = null;
				activity.setScreen(MainScreen.getInstance().show());
			}	
		}
	};
	
	private Dialog quitDialog;
	/**
	 * Filled from the layout in show; showQuestion reads answers 0 to 3, so each question needs at
	 * least four answers.
	 */
	private Button[] answerButtons = new Button[4];
	private Set<Integer> fadedPossibleRuns = new HashSet<Integer>();
	/**
	 * Outer key is the scorer's possible score count (2, 3 or 5); each inner map goes from a runs
	 * value to the id of the view showing it.
	 */
	private Map<Integer, Map<Integer, Integer>> possibleRunsMap;
	
	private PlayScreen(CricketQuizActivity activity) {
		this.activity = activity;
		possibleRunsMap = new HashMap<Integer, Map<Integer, Integer>>();
		possibleRunsMap.put(2, new HashMap<Integer, Integer>());
		possibleRunsMap.put(3, new HashMap<Integer, Integer>());
		possibleRunsMap.put(5, new HashMap<Integer, Integer>());
		
		possibleRunsMap.get(2).put(4, R.id.runs_2_4);
		possibleRunsMap.get(2).put(6, R.id.runs_2_6);
		
		possibleRunsMap.get(3).put(1, R.id.runs_3_1);
		possibleRunsMap.get(3).put(4, R.id.runs_3_4);
		possibleRunsMap.get(3).put(6, R.id.runs_3_6);
		
		possibleRunsMap.get(5).put(1, R.id.runs_5_1);
		possibleRunsMap.get(5).put(2, R.id.runs_5_2);
		possibleRunsMap.get(5).put(3, R.id.runs_5_3);
		possibleRunsMap.get(5).put(4, R.id.runs_5_4);
		possibleRunsMap.get(5).put(6, R.id.runs_5_6);
	}
	
	/**
	 * The layout must be set before any findViewById; the mode comes from the saved label ("" if
	 * unset), its scorer is reset, and a CountQuiz capped at the mode's maximum question count
	 * supplies the first question before showQuestion reads it.
	 */
	public Screen show() {
		activity.setContentView(R.layout.question);
		answerButtons[0] = (Button) activity.findViewById(R.id.answer_0);
		answerButtons[1] = (Button) activity.findViewById(R.id.answer_1);
		answerButtons[2] = (Button) activity.findViewById(R.id.answer_2);
		answerButtons[3] = (Button) activity.findViewById(R.id.answer_3);
		
		SharedPreferences preferences = activity.getPreferences();
		String modeName = preferences.getString(LAST_MODE, "");
		
		GameState.getInstance().setCurrentMode(GameMode.getMode(modeName));
		GameState.getInstance().setCurrentScorer(GameState.getInstance().getCurrentMode().getScorer());
		GameState.getInstance().getCurrentScorer().resetScores();
		GameState.getInstance().setCurrentQuiz(new CountQuiz(null,
				                                             CricketQuestionGenerator.getInstance(),
				                                             GameState.getInstance().getCurrentScorer(), 
				                                             GameState.getInstance().getCurrentMode().getMaxQuestions()));
		GameState.getInstance().setCurrentQuestion(GameState.getInstance().getCurrentQuiz().next());
		
		TextView scoreField = (TextView) activity.findViewById(R.id.score);
		// Shows score and chances used as "score/chances", unformatted here, unlike the label that
		// answer writes.
		scoreField.setText(new StringBuilder(activity.getResources().getString(R.string.score)).append(": ").append(GameState.getInstance().getCurrentScorer().getScore()).append("/").append(GameState.getInstance().getCurrentScorer().getChancesUsed()).toString());
		
		TextView modeField = (TextView) activity.findViewById(R.id.mode);
		modeField.setText(modeName);
		
		showQuestion();
		return this;
	}
	
	/**
	 * Answer buttons are matched by their current text; powerplay adds the mode's bonus before
	 * continuing, a finished quiz moves to the summary screen, and unknown actions leave this
	 * screen shown.
	 */
	public Screen execute(int action) {
		if (action == R.id.answer_0 || action == R.id.answer_1 || action == R.id.answer_2 || action == R.id.answer_3) {
			Button answerButton = (Button) activity.findViewById(action);
			answer(answerButton.getText().toString());
		}
		else if (action == R.id.pass) {
			pass();
		}
		else if (action == R.id.continue_game || action == R.id.powerplay) {
			if (action == R.id.powerplay) GameState.getInstance().getCurrentScorer().addBonus(GameState.getInstance().getCurrentMode().getBonusMinimum(), GameState.getInstance().getCurrentMode().getBonusDuration());
			if (GameState.getInstance().getCurrentQuiz().isFinished()) return SummaryScreen.getInstance().show();
			else {
				GameState.getInstance().setCurrentQuestion(GameState.getInstance().getCurrentQuiz().next());
				showQuestion();
			}
		}
		return this;
	}
	
	public boolean canGoBack() {
		return true;
	}
	
	/**
	 * Builds a new quit dialog on each call; the game is not paused while it is open.
	 */
	public Screen back() {
		quitDialog = new Dialog(activity);
		quitDialog.setContentView(R.layout.quit_quiz);
		TextView youSure = (TextView) quitDialog.findViewById(R.id.you_sure);
		youSure.setText(Html.fromHtml(activity.getResources().getString(R.string.you_sure)));
		Button quit = (Button) quitDialog.findViewById(R.id.quit_quiz);
		quit.setOnClickListener(quitListener);
		Button resume = (Button) quitDialog.findViewById(R.id.resume_quiz);
		resume.setOnClickListener(resumeListener);
		quitDialog.setCancelable(true);
		quitDialog.show();
		return this;
	}

	/**
	 * Hides all three runs layouts and shows the one for the scorer's count, then restores alpha 1
	 * on each of its children, since the previous question's hide animations stay filled after
	 * ending.
	 */
	private void showQuestion() {
		TextView question = (TextView) activity.findViewById(R.id.question_text);
		question.setText(GameState.getInstance().getCurrentQuestion().getQuestion());
		
		activity.findViewById(R.id.runs_5).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.runs_3).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.runs_2).setVisibility(View.INVISIBLE);
		
		int showRunLayoutId = 0;
		switch (GameState.getInstance().getCurrentScorer().getPossibleScoreCount()) {
			case 5: { showRunLayoutId = R.id.runs_5; } break;
			case 3: { showRunLayoutId = R.id.runs_3; } break;
			case 2: { showRunLayoutId = R.id.runs_2; }
		}
		
		activity.findViewById(showRunLayoutId).setVisibility(View.VISIBLE);
		// Clearing here lets each runs view fade again for the new question.
		fadedPossibleRuns.clear();
		for (int index = 0; index < ((RelativeLayout)activity.findViewById(showRunLayoutId)).getChildCount(); index++) {
			showAnimation.reset();
			((RelativeLayout)activity.findViewById(showRunLayoutId)).getChildAt(index).startAnimation(showAnimation);
		}
		
		activity.findViewById(R.id.answer_scroll).setVisibility(View.INVISIBLE);
		
		int index = 0;
		for (Button button :  answerButtons) {
			button.setText(GameState.getInstance().getCurrentQuestion().getAnswers().get(index));
			button.setVisibility(View.VISIBLE);
			index++;
		}
		activity.findViewById(R.id.pass).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.answer_scroll).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.answer_buttons_scroll).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.control_view).setVisibility(View.INVISIBLE);
		
		// Progress reads completed over total, e.g. "3/20", or just "3" when the total is
		// Integer.MAX_VALUE, which this code treats as having no limit.
		StringBuilder questionProgress = new StringBuilder().append(GameState.getInstance().getCurrentQuiz().getCompletedQuestionCount()).append((GameState.getInstance().getCurrentQuiz().getTotalQuestionCount() == Integer.MAX_VALUE) ? "" : ("/" + GameState.getInstance().getCurrentQuiz().getTotalQuestionCount()));
		TextView questionProgressText = (TextView) activity.findViewById(R.id.question_progress);
		questionProgressText.setText(new StringBuilder(activity.getResources().getString(R.string.question_progress)).append(": ").append(questionProgress).toString());
		
		GameDifficulty difficulty = GameDifficulty.getDifficulty(activity.getPreferences().getString(DIFFICULTY, activity.getResources().getText(R.string.difficulty_easy).toString()));
		// The difficulty is reset before scoring begins, before removeAnswer first asks it for an
		// answer to drop.
		difficulty.reset();
		
		// beginScoring must come before the callbacks are posted, because each of them reads the
		// scorer's timing.
		GameState.getInstance().getCurrentScorer().beginScoring();
		activity.getHandler().post(clockUpdate);
		activity.getHandler().post(removeAnswer);
		activity.getHandler().post(questionUpdate);
		activity.getHandler().post(possibleRunsFade);
	}
	
	/**
	 * Sets the clock to "0", hides every runs value, and records the pass as a null answer.
	 */
	private void pass() {
		TextView clock = (TextView) activity.findViewById(R.id.clock);
		clock.setText("0");
		
		for (int runs : possibleRunsMap.get(GameState.getInstance().getCurrentScorer().getPossibleScoreCount()).keySet()) {
			hideAnimation.reset();
			activity.findViewById(possibleRunsMap.get(GameState.getInstance().getCurrentScorer().getPossibleScoreCount()).get(runs)).startAnimation(hideAnimation);
		}
		
		answer(null);
	}
	
	/**
	 * Removing the callbacks first stops any of them reposting or calling pass again while the
	 * result is on screen.
	 */
	private void answer(String answer) {
		activity.getHandler().removeCallbacks(clockUpdate);
		activity.getHandler().removeCallbacks(removeAnswer);
		activity.getHandler().removeCallbacks(questionUpdate);
		activity.getHandler().removeCallbacks(possibleRunsFade);
		
		for (int runs : possibleRunsMap.get(GameState.getInstance().getCurrentScorer().getPossibleScoreCount()).keySet()) {
			View view = activity.findViewById(possibleRunsMap.get(GameState.getInstance().getCurrentScorer().getPossibleScoreCount()).get(runs));
			Animation runsHideAnimation = view.getAnimation();
			if (runsHideAnimation != null) view.clearAnimation();
			hideAnimation.reset();
			view.startAnimation(hideAnimation);
		}
		
		// A null answer records a pass; the index used below (completed count minus one) refers to
		// this just-recorded answer.
		GameState.getInstance().getCurrentQuiz().addAnswer(answer);
		
		activity.findViewById(R.id.answer_buttons_scroll).setVisibility(View.INVISIBLE);
		activity.findViewById(R.id.answer_scroll).setVisibility(View.VISIBLE);
		activity.findViewById(R.id.control_view).setVisibility(View.VISIBLE);
		
		// Offer Power Play once the bonus start has been reached and it hasn't been used yet
		if (GameState.getInstance().getCurrentMode().canUseBonus() && !GameState.getInstance().getCurrentScorer().hasUsedBonus() && ((GameState.getInstance().getCurrentQuiz().getCompletedQuestionCount() + 1) >= GameState.getInstance().getCurrentMode().getBonusStart()) && GameState.getInstance().getCurrentScorer().getChancesUsed() != 10) {
			activity.findViewById(R.id.powerplay).setVisibility(View.VISIBLE);
			((RelativeLayout.LayoutParams) activity.findViewById(R.id.answer_scroll).getLayoutParams()).bottomMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 175, activity.getResources().getDisplayMetrics()));
			// When completed plus the bonus duration equals the bonus end, e.g. 10 + 5 = 15,
			// continue is hidden so only Power Play is offered.
			if ((GameState.getInstance().getCurrentQuiz().getCompletedQuestionCount() + GameState.getInstance().getCurrentMode().getBonusDuration()) == GameState.getInstance().getCurrentMode().getBonusEnd()) activity.findViewById(R.id.continue_game).setVisibility(View.INVISIBLE);
		}
		else {
			((RelativeLayout.LayoutParams) activity.findViewById(R.id.answer_scroll).getLayoutParams()).bottomMargin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 70, activity.getResources().getDisplayMetrics()));
			activity.findViewById(R.id.powerplay).setVisibility(View.INVISIBLE);
			activity.findViewById(R.id.continue_game).setVisibility(View.VISIBLE);
		}
		
		StringBuilder answerText = new StringBuilder();
		// Clarification shows by default and is forced on below for a wrong answer or a pass.
		boolean showClarification = activity.getPreferences().getBoolean(ALWAYS_SHOW_CLARIFICATION, true);
		if (GameState.getInstance().getCurrentQuiz().isCorrect(GameState.getInstance().getCurrentQuiz().getCompletedQuestionCount() - 1)) {
			answerText.append(activity.getResources().getString(R.string.your_answer_correct_msg));
			answerText.append("\n");
			answerText.append(answer);
		}
		else {
			if (answer == null) {
				answerText.append(activity.getResources().getString(R.string.passed_msg));
				answerText.append("\n\n");
			}
			else {
				answerText.append(activity.getResources().getString(R.string.your_answer_msg));
				answerText.append("\n");
				answerText.append(answer);
				answerText.append("\n\n");
			}
			answerText.append(activity.getResources().getString(R.string.correct_answer_msg));
			answerText.append("\n");
			answerText.append(GameState.getInstance().getCurrentQuestion().getAnswer());
			showClarification = true;
		}
		
		// A null or empty clarification adds nothing.
		if (showClarification && GameState.getInstance().getCurrentQuestion().getClarification() != null && !GameState.getInstance().getCurrentQuestion().getClarification().equals("")) {
			answerText.append("\n\n");
			answerText.append(GameState.getInstance().getCurrentQuestion().getClarification());
		}
		
		TextView answerField = (TextView) activity.findViewById(R.id.answer_text);
		answerField.setText(answerText.toString());
		
		// Shows either the lost-chance message or the runs scored, with the plural suffix left
		// empty when exactly 1 run was scored.
		if (GameState.getInstance().getCurrentScorer().hasLostChanceOnLastQuestion()) {
			((TextView) activity.findViewById(R.id.question_outcome)).setText(activity.getResources().getString(R.string.lost_chance));
		}
		else {
			int lastScore = GameState.getInstance().getCurrentScorer().getLastScore();
			((TextView) activity.findViewById(R.id.question_outcome)).setText(String.format(activity.getResources().getString(R.string.last_score), Integer.valueOf(lastScore), (lastScore == 1) ? "" : "s"));	
		}
		
		TextView scoreField = (TextView) activity.findViewById(R.id.score);
		// Score and chances are joined as "score/chances" and passed through ScoreFormatter before
		// being shown.
		scoreField.setText(new StringBuilder(activity.getResources().getString(R.string.score)).append(": ").append(ScoreFormatter.getInstance().format(new StringBuilder().append(GameState.getInstance().getCurrentScorer().getScore()).append("/").append(GameState.getInstance().getCurrentScorer().getChancesUsed()).toString())).toString());		
	}
}
