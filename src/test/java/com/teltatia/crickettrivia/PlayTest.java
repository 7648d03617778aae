/*
 * Plays games through the UI of a started app and reads the current question from GameState, so a
 * helper can click a right or a wrong answer. The tests cover the question screen and run markers,
 * the answer panel and its outcome text, passes and time-outs, and answers removed by difficulty.
 * They also cover the power play, the quit dialog, the end-of-game summary with its links, and a
 * recreated activity.
 */
package com.teltatia.crickettrivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltatia.crickettrivia.logic.GameState;
import com.teltatia.crickettrivia.logic.HighScoreController;
import com.teltatia.crickettrivia.logic.Question;
import com.teltatia.crickettrivia.logic.ScoreFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public class PlayTest extends AppTest {
	private void play(int mode) {
		click(R.id.play_select);
		click(mode);
	}

	private Question question() {
		return GameState.getInstance().getCurrentQuestion();
	}

	/**
	 * Clicks the first visible answer whose text equals the right answer when right is true, or
	 * differs from it when right is false. If no visible button fits, nothing is clicked.
	 */
	private void answer(boolean right) {
		for (int id : ANSWERS) {
			if (visible(id) && text(id).equals(question().getAnswer()) == right) {
				click(id);
				return;
			}
		}
	}

	private void answerAndContinue(boolean right, int questions) {
		for (int i = 0; i < questions; i++) {
			answer(right);
			click(R.id.continue_game);
		}
	}

	@Test
	public void aGameStartsFromPlayLastWithQuestionAnswersClockAndMarkers() throws Exception {
		start();
		play(R.id.play_t20);
		quitGame();
		click(R.id.play_last);
		// 100 ms of game time lets the question screen fill in, and the clock still shows the full
		// 25 seconds.
		idle(100);

		assertEquals("T20", text(R.id.mode));
		assertEquals(question().getQuestion(), text(R.id.question_text));
		HashSet<String> answers = new HashSet<String>();
		for (int id : ANSWERS) {
			answers.add(text(id));
		}
		// Four distinct texts, one of them the answer, show that the four buttons hold four
		// different choices.
		assertEquals(4, answers.size());
		assertTrue(answers.contains(question().getAnswer()));
		assertEquals("Time: 25", text(R.id.clock));
		assertEquals("Question: 1/20", text(R.id.question_progress));
		// At the start of a question, only the runs_3 marker is visible among the three checked.
		assertTrue(visible(R.id.runs_3));
		assertFalse(visible(R.id.runs_5) || visible(R.id.runs_2));
	}

	@Test
	public void answersShowThePanelTheRunsAndTheScore() throws Exception {
		start();
		play(R.id.play_test);
		String right = question().getAnswer();
		answer(true);
		assertTrue(visible(R.id.answer_scroll));
		assertFalse(visible(R.id.answer_buttons_scroll));
		assertTrue(text(R.id.answer_text).startsWith("Correct! Your answer:\n" + right));
		// A right answer given at once in Test mode scores 6 runs.
		assertEquals("You scored 6 runs.", text(R.id.question_outcome));
		assertEquals("Score: 6/0", text(R.id.score));

		click(R.id.continue_game);
		// 20.5 seconds into the next question, a right answer is worth only 1 run.
		idle(20500);
		answer(true);
		assertEquals("You scored 1 run.", text(R.id.question_outcome));

		click(R.id.continue_game);
		String correct = question().getAnswer();
		String clarification = question().getClarification();
		answer(false);
		assertTrue(text(R.id.answer_text).startsWith("Wrong! Your answer:\n"));
		assertTrue(text(R.id.answer_text).contains("The correct answer:\n" + correct));
		if (clarification != null) {
			assertTrue(text(R.id.answer_text).endsWith(clarification));
		}
		assertEquals("You scored 0 runs.", text(R.id.question_outcome));

		ScoreFormatter.getInstance().setFormat(ScoreFormatter.AUSTRALIAN_FORMAT);
		click(R.id.continue_game);
		answer(false);
		// A second wrong answer in a row costs a wicket, where the first cost nothing. With 6 + 1
		// runs and one wicket, the Australian format shows 1/7.
		assertEquals("Out! You lost a wicket.", text(R.id.question_outcome));
		assertEquals("Score: 1/7", text(R.id.score));
	}

	@Test
	public void clarificationShowsOnRightAnswersOnlyWhenSet() throws Exception {
		start();
		activity.getPreferences().edit().putBoolean("always show clarification", false).commit();
		play(R.id.play_timeless_test);
		// With clarifications limited to wrong answers, right answers are given until a question
		// with a clarification comes up. Its panel must then hold no blank line.
		while (question().getClarification() == null) {
			answer(true);
			click(R.id.continue_game);
		}
		answer(true);
		assertFalse(text(R.id.answer_text).contains("\n\n"));
	}

	@Test
	public void passComesAfterFiveSecondsWhereAllowedAndTimeOutIsAPass() throws Exception {
		start();
		play(R.id.play_odi);
		// ODI offers the pass button between 4.9 and 5.1 seconds, and passing leaves the score at
		// 0/0.
		idle(4900);
		assertFalse(visible(R.id.pass));
		idle(200);
		assertTrue(visible(R.id.pass));
		click(R.id.pass);
		assertEquals("You passed.", text(R.id.answer_text).split("\n")[0]);
		assertEquals("Score: 0/0", text(R.id.score));

		click(R.id.continue_game);
		// Letting the 25-second clock run out shows as a pass and scores 0 runs.
		idle(25100);
		assertTrue(visible(R.id.answer_scroll));
		assertEquals("You passed.", text(R.id.answer_text).split("\n")[0]);
		assertEquals("You scored 0 runs.", text(R.id.question_outcome));
		quitGame();

		play(R.id.play_test);
		// Test mode offers no pass even after 6 seconds.
		idle(6000);
		assertFalse(visible(R.id.pass));
	}

	@Test
	public void answersDisappearOverTimeByDifficulty() throws Exception {
		start();
		play(R.id.play_odi);
		// On Easy, the first wrong answer goes between 9.9 and 10.1 seconds and the second goes by
		// 15.1 seconds.
		idle(9900);
		assertEquals(4, visibleAnswers());
		idle(200);
		assertEquals(3, visibleAnswers());
		idle(5000);
		assertEquals(2, visibleAnswers());
		answer(true);
		quitGame();

		// Medium is set through the preferences. Its first removal comes later, between 14.9 and
		// 23.9 seconds.
		activity.getPreferences().edit().putString("current_difficulty", "Medium").commit();
		play(R.id.play_odi);
		idle(14900);
		assertEquals(4, visibleAnswers());
		idle(9000);
		assertEquals(3, visibleAnswers());
	}

	@Test
	public void powerPlayIsOfferedFromQuestion16AndSetsAFloorOfFourRuns() throws Exception {
		start();
		play(R.id.play_odi);
		// The offer stays hidden through the first 15 questions and appears on the panel after the
		// 15th answer, before continue is clicked.
		for (int i = 1; i <= 15; i++) {
			assertFalse(visible(R.id.powerplay));
			answer(true);
			if (i < 15) {
				click(R.id.continue_game);
			}
		}
		assertTrue(visible(R.id.powerplay));
		click(R.id.powerplay);
		for (int i = 0; i < 5; i++) {
			assertTrue(visible(R.id.runs_2));
			// At 12 seconds, each power-play question still scores 4 runs, its floor, and the
			// offer is gone once taken.
			idle(12000);
			answer(true);
			assertEquals("You scored 4 runs.", text(R.id.question_outcome));
			assertFalse(visible(R.id.powerplay));
			click(R.id.continue_game);
		}
		// After five power-play questions the markers return to runs_5, and a right answer at 12
		// seconds scores 3 runs.
		assertTrue(visible(R.id.runs_5));
		idle(12000);
		answer(true);
		assertEquals("You scored 3 runs.", text(R.id.question_outcome));
	}

	@Test
	public void backDuringAGameAsksToQuitOrResume() throws Exception {
		start();
		play(R.id.play_test);
		String shown = text(R.id.question_text);
		activity.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.you_sure)).getText().toString().startsWith("Quit this game?"));
		// Resume closes the dialog and leaves the same question on screen.
		dialog.findViewById(R.id.resume_quiz).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertEquals(shown, text(R.id.question_text));

		quitGame();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(onMainMenu());
	}

	@Test
	public void theGameEndsOnTheSummaryWithItsHighScoreAndLinks() throws Exception {
		start();
		play(R.id.play_t20);
		answerAndContinue(true, 20);
		// Twenty right answers given at once score 20 × 6 = 120 runs with no wicket.
		assertEquals("Score: 120/0", text(R.id.score));
		assertEquals("Questions answered: 20", text(R.id.questions));
		assertTrue(visible(R.id.high_score));

		// Replay starts a new game in the same mode, and ten wrong answers end it. Both games
		// enter the T20 Easy high scores.
		click(R.id.replay);
		assertEquals("Score: 0/0", text(R.id.score));
		answerAndContinue(false, 10);
		assertEquals("Score: 0", text(R.id.score));
		assertEquals("Questions answered: 10", text(R.id.questions));
		assertTrue(visible(R.id.high_score));
		assertEquals(2, HighScoreController.getInstance().getHighScores("T20", "Easy").size());

		click(R.id.submit_question);
		assertTrue(nextIntent().getDataString().startsWith("mailto:crickettrivia@teltatia.com?subject="));
		// Buttons are found by their label anywhere under R.id.layout.
		clickButton("Email");
		assertTrue(nextIntent().getDataString().startsWith("mailto:?subject=Cricket%20Trivia&body=I%20have"));
		clickButton("Twitter");
		assertTrue(nextIntent().getDataString().startsWith("https://twitter.com/intent/tweet?text=I%20have"));
		clickButton("Rate");
		Intent rate = nextIntent();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.teltatia.crickettrivia", rate.getDataString());
	}

	@Test
	public void aRecreatedActivityEndsTheOldQuestionLoopAndShowsEveryScreenItself() throws Exception {
		start();
		// Destroying the activity must end its question loop. The empty task runs on the single
		// loading thread only after that loop returns, so get() times out after 10 seconds if the
		// loop keeps running.
		controller.pause().stop().destroy();
		// the loading thread takes this only once the old activity's loop has ended
		loading.submit(() -> { }).get(10, TimeUnit.SECONDS);
		// The second start builds a new activity, and every screen must now be shown by that
		// activity.
		start();
		assertTrue(onMainMenu());
		click(R.id.settings);
		click(R.id.done);
		play(R.id.play_t20);
		answerAndContinue(false, 10);
		assertEquals("Questions answered: 10", text(R.id.questions));
	}

	private void clickButton(String label) {
		Button button = findButton((ViewGroup) activity.findViewById(R.id.layout), label);
		assertNotNull(label, button);
		button.performClick();
	}

	/**
	 * Searches the view tree depth first for a Button with exactly this label and returns null
	 * when none matches.
	 */
	private static Button findButton(ViewGroup group, String label) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button && label.equals(((Button) child).getText().toString())) {
				return (Button) child;
			}
			Button inside = child instanceof ViewGroup ? findButton((ViewGroup) child, label) : null;
			if (inside != null) {
				return inside;
			}
		}
		return null;
	}
}
