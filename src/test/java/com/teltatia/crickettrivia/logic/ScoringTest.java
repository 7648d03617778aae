/*
 * Exercises the timed scoring rules on the shared TimedScorer singleton, with two modes defined in
 * setUp, and advances the main looper's clock to move through a question. Resetting a mode's
 * scorer makes the singleton follow that mode's rules, which the tests use to switch between
 * "Test" and "Twenty". The tests cover runs falling with time, the power-play floor, chances lost
 * to wrong answers and passes, how a CountQuiz ends, and answer removal by difficulty.
 */
package com.teltatia.crickettrivia.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScoringTest {
	private final TimedScorer scorer = TimedScorer.getInstance();

	@Before
	public void setUp() {
		GameMode.addMode("Test", new int[] { 25, 19, 14, 9, 4, 4 }, 10, Integer.MAX_VALUE, false, 2);
		GameMode.addMode("Twenty", new int[] { 25, 9, 9, 9, 4, 4 }, 3, 20, true, 1);
		// Each test starts in "Test" with the scores reset and the question clock begun at zero.
		GameMode.getMode("Test").getScorer().resetScores();
		scorer.beginScoring();
	}

	private static void wait(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void runsFallWithTimeUntilTheQuestionExpires() {
		assertEquals(5, scorer.getPossibleScoreCount());
		int[] runs = { 6, 4, 3, 2 };
		for (int i = 0; i < runs.length; i++) {
			// Runs drop 6, 4, 3, 2 at each 5000 ms step. A pass is refused at 0 ms and allowed at
			// each later step.
			assertEquals(runs[i], scorer.getPossibleScore());
			assertEquals(5000, scorer.getNextPossibleScoreChangeTime());
			assertEquals(i > 0, scorer.canPass());
			wait(4900);
			assertEquals(runs[i], scorer.getPossibleScore());
			assertEquals(100, scorer.getNextPossibleScoreChangeTime());
			wait(100);
		}
		assertEquals(1, scorer.getPossibleScore());
		// The last value, 1, holds until the question expires at 25000 ms.
		assertEquals(6000, scorer.getNextPossibleScoreChangeTime());
		wait(4900);
		assertFalse(scorer.isQuestionExpired());
		wait(100);
		assertTrue(scorer.isQuestionExpired());
		assertEquals(3, GameMode.getMode("Twenty").getScorer().getPossibleScoreCount());
	}

	@Test
	public void powerPlaySetsAFloorForItsQuestions() {
		scorer.addBonus(4, 2);
		assertEquals(2, scorer.getPossibleScoreCount());
		wait(12000);
		assertEquals(4, scorer.getPossibleScore());
		// A two-question bonus with a floor of 4 keeps 4 runs at 12000 ms, where the plain value
		// is 3. 12000 + 13000 puts its next change at the 25000 ms expiry.
		assertEquals(13000, scorer.getNextPossibleScoreChangeTime());
		scorer.scoreAnswer(true);
		assertEquals(4, scorer.getLastScore());
		scorer.scoreAnswer(false);
		assertFalse(scorer.hasActiveBonus());
		assertTrue(scorer.hasUsedBonus());
		// Both bonus questions are used up, and with the clock still at 12000 ms the plain 3
		// returns.
		assertEquals(3, scorer.getPossibleScore());
	}

	@Test
	public void wrongAnswersInARowCostAChanceAndPassesFollowTheMode() {
		scorer.scoreAnswer(false);
		assertFalse(scorer.hasLostChanceOnLastQuestion());
		scorer.scoreAnswer(true);
		scorer.scoreAnswer(false);
		// A wrong answer after a right one costs no chance, but a pass straight after a wrong
		// answer does. The one right answer, given at 0 ms, makes the score 6.
		assertEquals(0, scorer.getChancesUsed());
		scorer.pass();
		assertTrue(scorer.hasLostChanceOnLastQuestion());
		assertEquals(1, scorer.getChancesUsed());
		assertEquals(6, scorer.getScore());

		GameMode.getMode("Twenty").getScorer().resetScores();
		// Under "Twenty" a pass costs no chance. The game is not finished after two wrong answers
		// but is after the third.
		scorer.pass();
		assertEquals(0, scorer.getChancesUsed());
		scorer.scoreAnswer(false);
		scorer.scoreAnswer(false);
		assertFalse(scorer.isFinished());
		scorer.scoreAnswer(false);
		assertTrue(scorer.isFinished());
	}

	@Test
	public void aCountQuizEndsAtItsCountOrWhenTheChancesAreGone() {
		QuestionGenerator generator = new QuestionGenerator() {
			public Question getQuestion() {
				return getQuestion(null);
			}

			public Question getQuestion(Filter<StatsRecord> filter) {
				// Every question has "a" as its answer among four choices, so "a" is right and
				// anything else is wrong.
				return new Question("q", "a", Arrays.asList("a", "b", "c", "d"), null);
			}
		};
		CountQuiz quiz = new CountQuiz(null, generator, scorer, 2);
		quiz.next();
		quiz.addAnswer("a");
		quiz.next();
		quiz.addAnswer(null);
		// A count of 2 ends after two questions, and the null answer counts as wrong.
		assertTrue(quiz.isFinished());
		assertNull(quiz.next());
		assertEquals(1, quiz.getCorrectQuestionCount());
		assertTrue(quiz.isCorrect(0));
		assertFalse(quiz.isCorrect(1));

		GameMode.getMode("Twenty").getScorer().resetScores();
		quiz = new CountQuiz(null, generator, scorer, 20);
		// Even with a count of 20, three wrong answers end the quiz under "Twenty".
		for (int i = 0; i < 3; i++) {
			assertFalse(quiz.isFinished());
			quiz.next();
			quiz.addAnswer("b");
		}
		assertTrue(quiz.isFinished());
	}

	@Test
	public void difficultiesRemoveWrongAnswersAtTheirTimes() {
		GameDifficulty.addDifficulty("Easy", new int[] { 10, 15 });
		GameDifficulty.addDifficulty("Hard", new int[0]);
		GameDifficulty easy = GameDifficulty.getDifficulty("Easy");
		Question question = new Question("q", "a", Arrays.asList("b", "a", "c", "d"), null);
		// Easy removes one answer at exactly 10 and another at exactly 15, returns null at other
		// times, and neither removed answer is the right one, "a".
		assertNull(easy.getAnswerToRemove(question, 9));
		String first = easy.getAnswerToRemove(question, 10);
		assertNull(easy.getAnswerToRemove(question, 14));
		String second = easy.getAnswerToRemove(question, 15);
		assertNull(easy.getAnswerToRemove(question, 25));
		assertNotEquals(first, second);
		assertFalse(Arrays.asList(first, second).contains("a"));
		// reset() lets the removals happen again. Hard has no times and removes nothing.
		easy.reset();
		assertTrue(easy.getAnswerToRemove(question, 10) != null);
		assertNull(GameDifficulty.getDifficulty("Hard").getAnswerToRemove(question, 25));
	}
}
