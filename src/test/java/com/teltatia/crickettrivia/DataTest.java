/*
 * Starts the app through AppTest.start() and then checks the data layer behind it. The tests cover
 * a database upgrade that must carry the old high scores over, the bundled question templates, how
 * a TimedQuiz scores and ends, and how its filter and cursors are used. Each test gets a fresh
 * activity and database because the base class clears both before every test.
 */
package com.teltatia.crickettrivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.teltatia.crickettrivia.logic.CricketQuestionGenerator;
import com.teltatia.crickettrivia.logic.Cursor;
import com.teltatia.crickettrivia.logic.DatabaseAdapter;
import com.teltatia.crickettrivia.logic.HighScore;
import com.teltatia.crickettrivia.logic.HighScoreController;
import com.teltatia.crickettrivia.logic.Question;
import com.teltatia.crickettrivia.logic.StatsRecord;
import com.teltatia.crickettrivia.logic.TimedQuiz;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class DataTest extends AppTest {
	@Test
	public void anUpgradeReplacesTheDatabaseAndKeepsTheHighScores() throws Exception {
		File path = RuntimeEnvironment.getApplication().getDatabasePath("cricket_quiz");
		path.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
		old.execSQL("create table high_score (quiz_type text, difficulty text, score integer, wickets integer, high_score_dt integer)");
		// The doubled quotes are SQL escapes, so the stored mode name is O'Brien's ODI. Reading it
		// back checks that quoting survives the copy into the new database.
		old.execSQL("insert into high_score values ('O''Brien''s ODI', 'Hard', 99, 4, 80001), ('Test', 'Easy', 250, 10, 80000)");
		old.close();
		// A stored data_version that differs from R.string.version makes start() replace the
		// database. commit() writes the value before the activity reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("CricketQuizPrefs", 0).edit()
				.putString("data_version", "20000101").commit();

		start();

		List<HighScore> kept = HighScoreController.getInstance().getHighScores("O'Brien's ODI", "Hard");
		assertEquals(1, kept.size());
		assertEquals(99, kept.get(0).getScore());
		assertEquals(4, kept.get(0).getWickets());
		assertEquals(80001, kept.get(0).getDate());
		assertEquals(250, HighScoreController.getInstance().getHighScores("Test", "Easy").get(0).getScore());
		Cursor templates = DatabaseAdapter.getInstance().runSql("select count(*) from question");
		templates.next();
		assertTrue(templates.getInt(0) > 30);
		templates.close();
		assertEquals(activity.getString(R.string.version), activity.getPreferences().getString("data_version", ""));
	}

	@Test
	public void everyBundledTemplateGenerates() throws Exception {
		start();
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// testQuestions reports through System.out, so its output is captured here. The finally
		// restores the console even when generation throws.
		System.setOut(new PrintStream(printed, true));
		try {
			CricketQuestionGenerator.getInstance().testQuestions();
		} finally {
			System.setOut(console);
		}
		assertEquals("Successful", printed.toString().trim());
	}

	@Test
	public void aTimedQuizScoresAnswersUntilItsTimeIsUp() throws Exception {
		start();
		TimedQuiz quiz = new TimedQuiz(null, CricketQuestionGenerator.getInstance(), 10);
		Question first = quiz.next();
		quiz.addAnswer(first.getAnswer());
		assertEquals(3, quiz.getScore());
		quiz.next();
		quiz.addAnswer("not the answer");
		quiz.next();
		quiz.addAnswer(null);
		// A correct answer given at once is worth 3. The score then falls to 1 after one wrong
		// answer and one null answer, both of which count as not correct.
		assertEquals(1, quiz.getScore());
		assertEquals(1, quiz.getCorrectQuestionCount());
		assertTrue(quiz.isCorrect(0));
		assertFalse(quiz.isFinished());

		idle(10000);
		assertTrue(quiz.isFinished());
		// Once time is up, next() returns null. All three answered questions count as completed,
		// the null one included.
		assertNull(quiz.next());
		assertEquals(3, quiz.getCompletedQuestionCount());
	}

	@Test
	public void aQuizFilterIsOfferedTheRecordsOfItsQuestions() throws Exception {
		start();
		List<StatsRecord> offered = new ArrayList<StatsRecord>();
		// takes every record and notes it; templates without a dataset offer none
		TimedQuiz quiz = new TimedQuiz(record -> offered.add(record), CricketQuestionGenerator.getInstance(), 60);
		// Up to 20 questions are drawn, because templates without a dataset offer the filter no
		// record.
		for (int i = 0; i < 20 && offered.isEmpty(); i++) {
			quiz.next();
		}
		assertFalse(offered.isEmpty());
	}

	@Test
	public void templatesSkippedAsRecentCloseTheirCursors() throws Exception {
		start();
		// Clears close-guard errors raised during loading, so only cursors opened by the quiz
		// below are judged.
		ShadowCloseGuard.reset();
		TimedQuiz quiz = new TimedQuiz(record -> true, CricketQuestionGenerator.getInstance(), 60);
		for (int i = 0; i < 10; i++) {
			quiz.next();
		}
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			assertFalse(Log.getStackTraceString(open), Log.getStackTraceString(open).contains("TimedQuiz"));
		}
	}
}
