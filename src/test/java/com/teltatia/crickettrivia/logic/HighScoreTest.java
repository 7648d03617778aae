/*
 * Checks the high-score controller against a fresh database whose high_score table the test
 * creates itself. The controller keeps the best five scores for each mode and difficulty, and each
 * submit reports whether the score was kept.
 */
package com.teltatia.crickettrivia.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HighScoreTest {
	private final HighScoreController controller = HighScoreController.getInstance();

	@Before
	public void setUp() {
		DatabaseAdapter.cleanup();
		DatabaseAdapter.initialise(RuntimeEnvironment.getApplication());
		DatabaseAdapter.getInstance().runWriteSql("create table high_score (quiz_type text, difficulty text, score integer, wickets integer, high_score_dt integer)");
	}

	private String scores(String mode, String difficulty) {
		StringBuilder text = new StringBuilder();
		for (HighScore score : controller.getHighScores(mode, difficulty)) {
			// Renders each kept score as runs/wickets, best first, separated by spaces.
			text.append(score.getScore()).append('/').append(score.getWickets()).append(' ');
		}
		return text.toString().trim();
	}

	@Test
	public void fiveAreKeptPerModeAndDifficultyAndTheWeakestGoesOnlyWhenBeaten() {
		int[][] scores = { { 100, 10 }, { 150, 3 }, { 90, 2 }, { 120, 5 }, { 90, 6 } };
		for (int[] score : scores) {
			assertTrue(controller.submitHighScore("It's ODI", "Hard", score[0], score[1]));
		}
		assertTrue(controller.submitHighScore("It's ODI", "Easy", 10, 10));
		// With five Hard scores kept, 80 for 0 is below the weakest and a repeat of 90 for 6 only
		// ties it, so both are refused. 90 for 4 ranks above 90 for 6 and replaces it.
		assertFalse(controller.submitHighScore("It's ODI", "Hard", 80, 0));
		assertFalse(controller.submitHighScore("It's ODI", "Hard", 90, 6));
		assertTrue(controller.submitHighScore("It's ODI", "Hard", 90, 4));
		assertEquals("150/3 120/5 100/10 90/2 90/4", scores("It's ODI", "Hard"));
		// 200 for 10 goes to the top and pushes out the weakest, 90 for 4, while the Easy list is
		// untouched.
		assertTrue(controller.submitHighScore("It's ODI", "Hard", 200, 10));
		assertEquals("200/10 150/3 120/5 100/10 90/2", scores("It's ODI", "Hard"));
		assertEquals("10/10", scores("It's ODI", "Easy"));
		List<HighScore> stored = controller.getHighScores("It's ODI", "Easy");
		assertEquals(DateDim.getInstance().getToday(), stored.get(0).getDate());
	}
}
