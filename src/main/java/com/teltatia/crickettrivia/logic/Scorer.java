package com.teltatia.crickettrivia.logic;

/**
 * Abstract scoring contract: start scoring, record right or wrong answers and passes, and report
 * the score.
 */
public abstract class Scorer {
	
	/*
	 * Abstract scorer class
	 */

	public abstract void scoreAnswer(boolean correctAnswer);
	public abstract void beginScoring();
	public abstract int getScore();
	public abstract void pass();
}
