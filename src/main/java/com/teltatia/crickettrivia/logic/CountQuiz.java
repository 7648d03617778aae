/*
 * Runs a quiz of a fixed number of questions drawn from a generator through one filter. Callers
 * alternate next() and addAnswer(). Each answer is judged against the current question, passed to
 * the Scorer and recorded, so questions and answers line up by index for later review. A
 * TimedScorer can end the quiz before the count is reached.
 */
package com.teltatia.crickettrivia.logic;

import java.util.ArrayList;
import java.util.List;

public class CountQuiz extends Quiz {
	private Question currentQuestion;
	private final Filter<StatsRecord> filter;
	private final QuestionGenerator generator;
	private final Scorer scorer;
	private final int count;
	private int completedQuestionCount;
	private int correctQuestionCount;
	private final List<Question> questions;
	private final List<String> answers;

	public CountQuiz(Filter<StatsRecord> filter,
			         QuestionGenerator generator,
			         Scorer scorer,
			         int count) {
		this.filter = filter;
		this.generator = generator;
		this.scorer = scorer;
		this.count = count;
		completedQuestionCount = 0;
		correctQuestionCount = 0;
		questions = new ArrayList<Question>();
		answers = new ArrayList<String>();
	}
	
	public Question next() {
		if (isFinished()) {
			return null;
		}
		
		// Counted when served rather than when answered, so the question in progress is already
		// included.
		completedQuestionCount++;
		currentQuestion = generator.getQuestion(filter);
		questions.add(currentQuestion);
		return currentQuestion;
	}

	public boolean isFinished() {
		return completedQuestionCount == count || 
			   (scorer instanceof TimedScorer && ((TimedScorer)scorer).isFinished());
	}

	public void addAnswer(String answer) {
		answers.add(answer);
		// A null answer is a pass: it is recorded in the answers list and sent to scorer.pass()
		// instead of being judged.
		if (answer == null) {
			scorer.pass();
			return;
		}
		
		boolean isCorrect = currentQuestion.getAnswer().equals(answer);
		scorer.scoreAnswer(isCorrect);
		
		if (isCorrect) {
			correctQuestionCount++;
		}
	}
	
	public int getScore() {
		return scorer.getScore();
	}

	@Override
	public int getCompletedQuestionCount() {
		return completedQuestionCount;
	}

	@Override
	public int getCorrectQuestionCount() {
		return correctQuestionCount;
	}

	@Override
	public int getTotalQuestionCount() {
		return count;
	}

	@Override
	public List<Question> getQuestions() {
		return questions;
	}

	@Override
	public List<String> getAnswers() {
		return answers;
	}
	
	public boolean isCorrect(int index) {
		// A passed question holds null in answers, so it counts as incorrect here.
		return questions.get(index).getAnswer().equals(answers.get(index));
	}
}
