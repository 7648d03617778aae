package com.teltatia.crickettrivia.logic;

import java.util.List;

public abstract class Quiz {
	
	/*
	 * Quiz is an abstract class to represent a quiz.
	 * A quiz is a group of questions that can be navigated sequentially.
	 */
	
	public abstract List<Question> getQuestions();
	public abstract int getScore();
	
	public abstract List<String> getAnswers();
	public abstract int getCompletedQuestionCount();
	public abstract int getCorrectQuestionCount();
	public abstract int getTotalQuestionCount();
	public abstract boolean isCorrect(int questionIndex);
	public abstract void addAnswer(String answer);
	
	/**
	 * Advances through the questions in sequence.
	 */
	public abstract Question next();
	public abstract boolean isFinished();
}
