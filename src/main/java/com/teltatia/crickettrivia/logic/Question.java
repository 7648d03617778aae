/*
 * Immutable holder for one generated question: its text, the correct answer, the choices shown to
 * the player and a clarification that may be null. The answers list is stored as given, not
 * copied.
 */
package com.teltatia.crickettrivia.logic;

import java.util.List;

public class Question {
	
	/*
	 * A data model class to hold everything to do with a question
	 */

	private final String question;
	private final String answer;
	private final List<String> answers;
	private final String clarification;

	public Question(String question, String answer, List<String> answers, String clarification) {
		this.question = question;
		this.answer = answer;
		this.answers = answers;
		this.clarification = clarification;
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}

	public List<String> getAnswers() {
		return answers;
	}

	public String getClarification() {
		return clarification;
	}
}
