/*
 * Drives the menus of a started app through clicks. Each main-menu button must open its screen and
 * back must return to the menu. The link and mail buttons must start view intents, and the mode
 * select must store a mode and start it. The high-score table must follow the chosen mode,
 * difficulty and score format, and settings must be written to the preferences and applied to
 * later games.
 */
package com.teltatia.crickettrivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.teltatia.crickettrivia.logic.DateDim;
import com.teltatia.crickettrivia.logic.HighScoreController;
import com.teltatia.crickettrivia.logic.ScoreFormatter;

import org.junit.Test;

public class MenuTest extends AppTest {
	@Test
	public void mainMenuLeadsToEachScreenAndLink() throws Exception {
		start();
		// Each pair holds a main-menu button and a view found only on the screen it opens, so
		// isShown proves that screen is up.
		int[][] screens = { { R.id.play_select, R.id.modes_desc }, { R.id.high_scores, R.id.high_scores_table },
				{ R.id.settings, R.id.format }, { R.id.about, R.id.credits1 } };
		for (int[] screen : screens) {
			click(screen[0]);
			assertTrue(activity.findViewById(screen[1]).isShown());
			// Back from each screen must bring the main menu back, or the next button in the list
			// is not found.
			activity.onBackPressed();
			idle(0);
		}
		click(R.id.facebook);
		Intent facebook = nextIntent();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/"));
		click(R.id.twitter);
		assertEquals("https://twitter.com/intent/follow?screen_name=teltatia", nextIntent().getDataString());

		// Play-last stays disabled until a game has been started. Starting and quitting an ODI
		// game enables it and labels it with that mode.
		assertFalse(activity.findViewById(R.id.play_last).isEnabled());
		click(R.id.play_select);
		click(R.id.play_odi);
		quitGame();
		assertTrue(activity.findViewById(R.id.play_last).isEnabled());
		assertEquals("Play - ODI", text(R.id.play_last));
		click(R.id.play_last);
		assertEquals("ODI", text(R.id.mode));
	}

	@Test
	public void modeSelectStoresTheModeAndStartsAGameInIt() throws Exception {
		start();
		click(R.id.play_select);
		assertTrue(text(R.id.modes_desc).contains("Power Play"));
		int[] buttons = { R.id.play_test, R.id.play_odi, R.id.play_t20, R.id.play_timeless_test };
		String[] modes = { "Test", "ODI", "T20", "Timeless Test" };
		for (int i = 0; i < buttons.length; i++) {
			if (i > 0) {
				// quitGame leaves the app on the main menu, so the mode select is reopened before
				// each later mode.
				click(R.id.play_select);
			}
			click(buttons[i]);
			assertEquals(modes[i], text(R.id.mode));
			assertEquals(modes[i], activity.getPreferences().getString("current_mode", ""));
			quitGame();
		}
	}

	@Test
	public void highScoresShowTheChosenModeAndDifficultyBestFirst() throws Exception {
		start();
		HighScoreController.getInstance().submitHighScore("ODI", "Medium", 120, 3);
		HighScoreController.getInstance().submitHighScore("ODI", "Medium", 200, 10);
		click(R.id.high_scores);
		// The screen opens on Test and Easy, which hold no scores here, so the first score row is
		// hidden.
		assertTrue(((CompoundButton) activity.findViewById(R.id.mode_test)).isChecked());
		assertTrue(((CompoundButton) activity.findViewById(R.id.difficulty_easy)).isChecked());
		assertFalse(row(1).isShown());

		click(R.id.mode_odi);
		click(R.id.difficulty_medium);
		String today = DateDim.getInstance().toString(DateDim.getInstance().getToday());
		// Rows are ordered best first. The 200 with ten wickets shows as runs alone, while the 120
		// with three wickets shows as 120/3.
		assertEquals("1 200 " + today, cells(1));
		assertEquals("2 120/3 " + today, cells(2));
		assertFalse(row(3).isShown());

		activity.onBackPressed();
		ScoreFormatter.getInstance().setFormat(ScoreFormatter.AUSTRALIAN_FORMAT);
		click(R.id.high_scores);
		// The last mode and difficulty are still selected on a new visit. A format change made
		// away from the screen shows in the rows, with 120/3 becoming 3/120.
		assertTrue(((CompoundButton) activity.findViewById(R.id.mode_odi)).isChecked());
		assertTrue(((CompoundButton) activity.findViewById(R.id.difficulty_medium)).isChecked());
		assertEquals("2 3/120 " + today, cells(2));
	}

	/**
	 * Score rows are read from child 1 of the table, and the rank text in child 1 is 1.
	 */
	private TableRow row(int index) {
		return (TableRow) ((TableLayout) activity.findViewById(R.id.high_scores_table)).getChildAt(index);
	}

	private String cells(int index) {
		TableRow row = row(index);
		assertTrue(row.isShown());
		// Joins the rank, score and date cells with single spaces, after asserting that the row is
		// shown.
		return ((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText() + " "
				+ ((TextView) row.getChildAt(2)).getText();
	}

	@Test
	public void settingsAreShownStoredAndApplied() throws Exception {
		start();
		click(R.id.settings);
		// The defaults are Easy, the international format and clarification shown. Each control
		// below is toggled once before done is clicked.
		assertTrue(((CompoundButton) activity.findViewById(R.id.difficulty_easy)).isChecked());
		assertFalse(((CompoundButton) activity.findViewById(R.id.format)).isChecked());
		assertTrue(((CompoundButton) activity.findViewById(R.id.clarification)).isChecked());
		click(R.id.difficulty_hard);
		click(R.id.format);
		click(R.id.clarification);
		click(R.id.done);

		assertTrue(onMainMenu());
		SharedPreferences prefs = activity.getPreferences();
		assertEquals("Hard", prefs.getString("current_difficulty", ""));
		assertTrue(prefs.getBoolean("is_aus_score_format", false));
		assertFalse(prefs.getBoolean("always show clarification", true));
		assertEquals("3/120", ScoreFormatter.getInstance().format("120/3"));

		click(R.id.play_select);
		click(R.id.play_odi);
		// On Hard, all four answers are still visible 20 seconds into the question, so that
		// difficulty removes none.
		idle(20000);
		assertEquals(4, visibleAnswers());
	}

	@Test
	public void aboutShowsCreditsAndMailsAQuestion() throws Exception {
		start();
		click(R.id.about);
		assertTrue(text(R.id.credits1).startsWith("Cricket Trivia"));
		// A "<" here would mean markup in the credits text was shown raw instead of rendered.
		assertFalse(text(R.id.credits2).contains("<"));
		click(R.id.submit_question);
		Intent mail = nextIntent();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:crickettrivia@teltatia.com?subject=A%20question%20for%20Cricket%20Trivia&body=Question:%0A"));
	}

	@Test
	public void backReturnsToTheMainMenuAndLeavesFromIt() throws Exception {
		start();
		for (int screen : new int[] { R.id.play_select, R.id.high_scores, R.id.about }) {
			click(screen);
			click(R.id.back);
			assertTrue(onMainMenu());
		}
		click(R.id.settings);
		activity.onBackPressed();
		assertTrue(onMainMenu());
		activity.onBackPressed();
		// Back on the main menu finishes the activity instead of opening another screen.
		assertTrue(activity.isFinishing());
	}
}
