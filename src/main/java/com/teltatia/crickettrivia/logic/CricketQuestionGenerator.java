/*
 * Picks question templates from the database by weighted random draw, turns them into questions
 * and keeps a small buffer of ready unfiltered questions. initialise() must run first to read the
 * upper bound of the weight ranges; until then prepareQuestions() does nothing. Templates are
 * built once per id and reused. The ids used most recently are held in a static cache, so a
 * template drawn again too soon is skipped and another is drawn. One instance is shared through
 * getInstance().
 */
package com.teltatia.crickettrivia.logic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CricketQuestionGenerator implements QuestionGenerator {
	public static final int LENGTH = 65535;
	private static final int MINIMUM_QUESTIONS_BEFORE_REPEAT = 30;
	private static final int MIN_CACHE_SIZE = 10;
	private static final ResultCache<Integer,QuestionTemplate> recentQuestions;
	private static final CricketQuestionGenerator INSTANCE;
	
	static {
		recentQuestions = new ResultCache<Integer,QuestionTemplate>(MINIMUM_QUESTIONS_BEFORE_REPEAT);
		INSTANCE = new CricketQuestionGenerator();
	}
	
	public static CricketQuestionGenerator getInstance() {
		return INSTANCE;
	}
	
	private int maxValue;
	private HashMap<Integer,QuestionTemplate> questionTemplates;
	/**
	 * Buffer of unfiltered questions; additions and removals lock on the list itself.
	 */
	private final LinkedList<Question> questionCache;
	private boolean isReady;
	
	private CricketQuestionGenerator() {
		maxValue = 0;
		questionTemplates = new HashMap<Integer,QuestionTemplate>();
		questionCache = new LinkedList<Question>();
		isReady = false;
	}
	
	public void prepareQuestions() {
		if (!isReady) {
			return;
		}
		
		List<Question> questionsToAdd = new ArrayList<Question>();
		// Tops the buffer up to MIN_CACHE_SIZE: with 7 buffered, 3 are generated, and a full
		// buffer gives a non-positive target and none. Generation runs outside the lock, so only
		// the append holds it.
		for (int requiredSize = MIN_CACHE_SIZE - questionCache.size();
			 questionsToAdd.size() < requiredSize;
			 questionsToAdd.add(generateQuestion(null)));
		
		synchronized (questionCache) {
			questionCache.addAll(questionsToAdd);
		}
	}
	
	@Override
	public Question getQuestion() {
		return getQuestion(null);
	}
	
	private Question generateQuestion(Filter<StatsRecord> filter) {
		Question q = null;
		QuestionTemplate qt = null;
		while (q == null) {
			// Each question row owns the range [min_value, max_value) within [0, maxValue), so a
			// row is chosen in proportion to its width. A row spanning 0 to 50 out of 200 is drawn
			// a quarter of the time.
			int randomValue = (int)(Math.random() * maxValue);
			Cursor questionCursor = DatabaseAdapter.getInstance().runSql("select * from question where " + 
																			 randomValue + 
																			 " >= min_value and " +
																			 randomValue + 
																			 " < max_value");
			// Moves onto the single matching row before reading columns.
			questionCursor.next();
			int id = questionCursor.getInt(0);
			qt = questionTemplates.get(id);
			if (qt == null) {
				qt = new QuestionTemplate(id,
										  questionCursor.getString(4),
										  questionCursor.getString(5),
										  questionCursor.getString(1),
										  questionCursor.getString(6),
										  questionCursor.getString(7),
										  getWrongAnswers(id));
				questionTemplates.put(id, qt);
			}
			questionCursor.close();
			
			// A template used recently is skipped. A template that cannot build a question, or
			// that throws, leaves q null, and the loop draws again.
			if (recentQuestions.get(id) == null) {
				try {
					q = qt.createQuestion(filter);
				} catch (CouldNotGenerateQuestionException e) {
					q = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}			
		}
		
		// Marks the template as recent so later draws avoid it.
		recentQuestions.put(qt.getId(), qt);
		return q;
	}

	private String[] getWrongAnswers(int id) {
		Cursor answerCountCursor = DatabaseAdapter.getInstance().runSql("select count(*) from wrong_answer where question_id = " + id);
		answerCountCursor.next();
		// The count query sizes the array before the second query fills it in row order.
		String[] wrongAnswers = new String[answerCountCursor.getInt(0)];
		answerCountCursor.close();
		Cursor answerCursor = DatabaseAdapter.getInstance().runSql("select answer from wrong_answer where question_id = " + id);
		for (int i = 0; answerCursor.next(); ++i) {
			wrongAnswers[i] = answerCursor.getString(0);
		}
		answerCursor.close();
		return wrongAnswers;
	}

	@Override
	public Question getQuestion(Filter<StatsRecord> filter) {
		// buffered questions are unfiltered, so a filtered one is made on demand
		if (filter != null) {
			return generateQuestion(filter);
		}
		prepareQuestions();
		
		// Takes the oldest buffered question after the top-up above.
		synchronized (questionCache) {
			Question q = questionCache.peek();
			questionCache.removeFirst();
			return q;
		}
	}
	
	public void initialise() {
		// Reads the largest max_value once; later calls do nothing.
		if (!isReady) {
			Cursor cursor = DatabaseAdapter.getInstance().runSql("select max(max_value) from question");
			cursor.next();
			maxValue = cursor.getInt(0);
			cursor.close();
			isReady = true;
		}
	}
	
	/**
	 * Diagnostic pass over ids 0 to maxId. Tries each template up to five times, stops at the
	 * first exception, and prints every failure.
	 */
	public void testQuestions() {
		Cursor maxIdCursor = DatabaseAdapter.getInstance().runSql("select max(id) from question");
		maxIdCursor.next();
		int maxId = maxIdCursor.getInt(0);
		maxIdCursor.close();
		
		for (int id = 0; id <= maxId; ++id) {
			Cursor questionCursor = DatabaseAdapter.getInstance().runSql("select * from question where id = " + id);
			questionCursor.next();
			QuestionTemplate qt = new QuestionTemplate(id,
													   questionCursor.getString(4),
													   questionCursor.getString(5),
													   questionCursor.getString(1),
													   questionCursor.getString(6),
													   questionCursor.getString(7),
													   getWrongAnswers(id));
			questionCursor.close();
			
			Question q = null;
			for (int i = 0; q == null && i < 5; ++i) {
				try {
					q = qt.createQuestion(null);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println(qt);
					break;
				}
			}
			// Also reached when the first attempt threw, since the loop breaks with q still null.
			if (q == null) {
				System.out.println("Could not generate question");
				System.out.println(qt);
			}
		}
		System.out.println("Successful");
	}
}
