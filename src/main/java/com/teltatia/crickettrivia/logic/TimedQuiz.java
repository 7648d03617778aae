/*
 * Runs a quiz bounded by wall-clock time rather than by question count. next keeps drawing
 * questions from the generator through the filter until the deadline set at construction passes,
 * then returns null. Each drawn question and each submitted answer is appended to its own list, so
 * index i of getQuestions matches index i of getAnswers when every next is followed by one
 * addAnswer. addAnswer scores against the most recent question only.
 */
package com.teltatia.crickettrivia.logic;

import java.util.ArrayList;
import java.util.List;

public class TimedQuiz extends Quiz {
	private final Filter<StatsRecord> filter;
	private final QuestionGenerator generator;
	private final long endTime;

	private Question currentQuestion;
	private int completedQuestionCount;
	private int correctQuestionCount;
	private int score;

	private final List<Question> questions;
	private final List<String> answers;

	public TimedQuiz(Filter<StatsRecord> filter, QuestionGenerator generator, int seconds) {
		this.filter = filter;
		this.generator = generator;
		// The deadline is fixed here, so the clock starts at construction, not at the first call
		// to next.
		this.endTime = System.currentTimeMillis() + seconds * 1000;
		this.completedQuestionCount = 0;
		this.correctQuestionCount = 0;
		this.score = 0;

		this.questions = new ArrayList<Question>();
		this.answers = new ArrayList<String>();
	}

	public Question next() {
		if (isFinished()) {
			return null;
		}

		// The count rises as soon as a question is handed out, whether or not it is answered.
		completedQuestionCount++;
		currentQuestion = generator.getQuestion(filter);

		questions.add(currentQuestion);

		return currentQuestion;
	}

	public boolean isFinished() {
		return System.currentTimeMillis() >= endTime;
	}

	// A correct answer scores 3, a wrong one costs 1.
	public void addAnswer(String answer) {
		answers.add(answer);

		// The identity check lets a null answer match a null correct answer; otherwise equals
		// compares the text.
		if (answer == currentQuestion.getAnswer() || answer != null && answer.equals(currentQuestion.getAnswer())) {
			this.correctQuestionCount++;
			score += 3;
		} else {
			score--;
		}
	}

	public int getScore() {
		return score;
	}

	public int getCompletedQuestionCount() {
		return completedQuestionCount;
	}

	public int getCorrectQuestionCount() {
		return correctQuestionCount;
	}

	public int getTotalQuestionCount() {
		// No question limit; only the deadline ends the quiz.
		return Integer.MAX_VALUE;
	}

	public List<Question> getQuestions() {
		return this.questions;
	}

	public List<String> getAnswers() {
		return this.answers;
	}

	public boolean isCorrect(int number) {
		// Reads the two lists in parallel, so number must be below both sizes.
		return questions.get(number).getAnswer().equals(answers.get(number));
	}
}
