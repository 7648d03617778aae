/*
 * Starts the app once and checks what the user first sees. A splash dialog must have been showing
 * at setup and be gone after loading. The main menu must show four buttons with play-last
 * disabled, and the generator must be ready to give a four-answer question that includes its right
 * answer.
 */
package com.teltatia.crickettrivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.teltatia.crickettrivia.logic.CricketQuestionGenerator;
import com.teltatia.crickettrivia.logic.Question;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void startShowsSplashThenMainMenuWithQuestionsReady() throws Exception {
		start();

		assertTrue(splashShown);
		assertFalse(splash.isShowing());
		assertFalse(dialogShowing());
		for (int id : new int[] { R.id.play_select, R.id.high_scores, R.id.settings, R.id.about }) {
			assertTrue(visible(id));
		}
		assertFalse(activity.findViewById(R.id.play_last).isEnabled());

		Question question = CricketQuestionGenerator.getInstance().getQuestion();
		System.out.println("Main menu: " + text(R.id.play_last) + ", " + text(R.id.play_select) + ", " + text(R.id.high_scores)
				+ ", " + text(R.id.settings) + ", " + text(R.id.about) + "; a question: " + question.getQuestion());
		assertNotNull(question.getQuestion());
		assertEquals(4, question.getAnswers().size());
		assertTrue(question.getAnswers().contains(question.getAnswer()));
	}
}
