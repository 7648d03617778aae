/*
 * Immutable copy of one high_score row: the score, the wickets and the int date key that
 * HighScoreController stores in high_score_dt.
 */
package com.teltatia.crickettrivia.logic;

public class HighScore {
	
	/*
	 * A simple data model for storing high scores
	 */

	private final int score;
	private final int wickets;
	private final int date;
	
	public HighScore(int score, int wickets, int date) {
		this.score = score;
		this.wickets = wickets;
		this.date = date;
	}

	public int getScore() {
		return score;
	}

	public int getWickets() {
		return wickets;
	}

	public int getDate() {
		return date;
	}
}
