/*
 * Stores and reads up to five high scores per quiz type and difficulty in the high_score table
 * through DatabaseAdapter. submitHighScore inserts freely while fewer than five rows exist.
 * Otherwise it finds the weakest row and replaces it only if the new result beats it.
 * getHighScores returns rows best first. Text values are quote-escaped and joined into the SQL
 * text.
 */
package com.teltatia.crickettrivia.logic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HighScoreController {
	
	/*
	 * Provides functionality for storing and retrieving high scores.
	 * Note that the types of the quiz type and difficulty must match what is in your database exactly,
	 * in order for the sql to work.
	 */

	private static final int MAX_HIGH_SCORES = 5;
	private static HighScoreController INSTANCE = new HighScoreController();
	
	public static HighScoreController getInstance() {
		return INSTANCE;
	}
	
	public boolean submitHighScore(String quizType, String difficulty, int score, int wickets) {
		Cursor countCursor = DatabaseAdapter.getInstance().runSql("select count(*) from high_score where quiz_type = '" + escapeSql(quizType) + "' and difficulty = '" + escapeSql(difficulty) + "'");
		countCursor.moveToFirst();
		// Five or more rows means the table is full for this quiz type and difficulty.
		boolean success = countCursor.getInt(0) < MAX_HIGH_SCORES;
		countCursor.close();
		if (!success) {
			// The weakest row comes first: lowest score, then most wickets, then newest date. A
			// new result beats it with a higher score, or with fewer wickets on an equal score.
			// For example, 120 for 2 beats a weakest row of 120 for 3, so that row is deleted and
			// the new one inserted.
			Cursor scoreCursor = DatabaseAdapter.getInstance().runSql("select rowid, score, wickets from high_score where quiz_type = '" + escapeSql(quizType) + "' and difficulty = '" + escapeSql(difficulty) + "' order by score, wickets desc, high_score_dt desc limit 1");
			int rowid = -1;
			int oldScore = -1;
			int oldWickets = -1;
			if (scoreCursor.next()) {
				rowid = scoreCursor.getInt(0);
				oldScore = scoreCursor.getInt(1);
				oldWickets = scoreCursor.getInt(2);
			}
			scoreCursor.close();
			success = score > oldScore || (score == oldScore && wickets < oldWickets);
			if (success) {
				DatabaseAdapter.getInstance().runWriteSql("delete from high_score where rowid = " + rowid);
			}
		}
		if (success) {
			// Values go in by column position: quiz type, difficulty, score, wickets, then today's
			// date key from DateDim.
			DatabaseAdapter.getInstance().runWriteSql("insert into high_score values ('" + escapeSql(quizType) + "', '" + escapeSql(difficulty) + "', " + score + ", " + wickets + ", " + DateDim.getInstance().toDateDimId(Calendar.getInstance()) + ")");
		}
		return success;
	}
	
	public List<HighScore> getHighScores(String quizType, String difficulty) {
		// Best first: highest score, then fewer wickets, then newest date.
		Cursor scoreCursor = DatabaseAdapter.getInstance().runSql("select score, wickets, high_score_dt from high_score where quiz_type = '" + escapeSql(quizType) + "' and difficulty = '" + escapeSql(difficulty) + "' order by score desc, wickets, high_score_dt desc");
		List<HighScore> highScores = new ArrayList<HighScore>();
		while (scoreCursor.next()) {
			highScores.add(new HighScore(scoreCursor.getInt(0), scoreCursor.getInt(1), scoreCursor.getInt(2)));
		}
		scoreCursor.close();
		return highScores;
	}
	
	// Doubles single quotes so the value can be embedded safely in an sql string literal
	private static String escapeSql(String text) {
		return text == null ? null : text.replace("'", "''");
	}
}
