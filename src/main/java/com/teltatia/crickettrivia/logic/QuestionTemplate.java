/*
 * Turns one question template into a multiple-choice Question. The constructor parses each text
 * into an Argument, and an empty dataset, record rule or clarification text counts as absent.
 * createQuestion evaluates the dataset into records and narrows them by the rule and the caller's
 * filter. It then picks one record at random and evaluates the question, answer, wrong-answer and
 * clarification arguments against it. Four distinct choices are needed, and
 * CouldNotGenerateQuestionException is thrown when records or choices run out.
 */
package com.teltatia.crickettrivia.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuestionTemplate {
	
	/*
	 * A class to represent a question template i.e. a type of question that can be asked.
	 */
	
	private static final int MAX_ANSWERS = 4;
	private static final int MAX_ANSWER_GENERATION_TRIES = 10;
	private static final int MAX_DATASET_GENERATION_TRIES = 10;

	private final int id;
	
	private final Argument dataset;
	private final Argument question;
	private final Argument answer;
	private final Argument recordRule;
	private final List<Argument> wrongAnswers;
	private final Argument clarification;

	public QuestionTemplate(int id, String datasetText, String recordRuleText, String questionText, String answerText, String clarificationText,
			String[] wrongAnswerTexts) {
		this.id = id;
		
		// Only the empty string counts as absent; a null text here throws NullPointerException.
		if (datasetText.equals("")) {
			dataset = null;
		} else {
			dataset = Argument.parse(datasetText, false);
		}
		if (recordRuleText.equals("")) {
			recordRule = null;
		} else {
			recordRule = Argument.parse(recordRuleText, false);
		}
		
		question = Argument.parse(questionText, true);
		answer = Argument.parse(answerText, true);
		if (clarificationText.equals("")) {
			clarification = null;
		} else {
			clarification = Argument.parse(clarificationText, true);
		}
		wrongAnswers = new ArrayList<Argument>();
		for (String wrongAnswer : wrongAnswerTexts) {
			wrongAnswers.add(Argument.parse(wrongAnswer, true));
		}
	}

	public Question createQuestion(Filter<StatsRecord> extraFilter) throws CouldNotGenerateQuestionException {
		StatsRecord rec = null;
		if (dataset != null) {
			RandomlySelectable<StatsRecord> list = null;
			// Re-evaluates the dataset up to ten times until the filtered list is non-empty, so a
			// dataset whose value varies between calls gets more chances.
			for (int tries = 0; tries < MAX_DATASET_GENERATION_TRIES && (list == null || list.isEmpty()); tries++) {
				list = (RandomlySelectable<StatsRecord>)dataset.value(null);
				if (recordRule != null) {
					list = list.subset(new Filter<StatsRecord>() {
						@Override
						public boolean isValid(StatsRecord rec) {
							// A record is kept only when the rule evaluates to a number above
							// zero.
							return ((Number)recordRule.value(rec)).intValue() > 0;
						}
					});
				}
				if (extraFilter != null) {
					list = list.subset(extraFilter);
				}
			}
			if (list == null || list.isEmpty()) {
				throw new CouldNotGenerateQuestionException("No records meet rules", this);
			}
			// Retries because getRandomValue may return null; after ten nulls the question fails.
			for (int tries = 0; tries < MAX_DATASET_GENERATION_TRIES && rec == null; tries++) {
				rec = list.getRandomValue();
			}
			if (rec == null) {
				throw new CouldNotGenerateQuestionException("No record found for question", this);
			}
		}
		
		// With no dataset, rec stays null and every argument is evaluated without a record.
		String questionText = toTitleCase(question.value(rec).toString());
		String answerText = toTitleCase(answer.value(rec).toString());

		List<String> answers = new ArrayList<String>();
		answers.add(answerText);
		// The correct answer is listed first, so a wrong answer equal to it is rejected as a
		// duplicate.
		addWrongAnswer(answers, rec, wrongAnswers.get(0));

		for (int tries = 0; tries < MAX_ANSWER_GENERATION_TRIES && answers.size() < MAX_ANSWERS; tries++) {
			int index = (int)(Math.random() * wrongAnswers.size());
			addWrongAnswer(answers, rec, wrongAnswers.get(index));
		}
		
		// If we have been unable to get enough random answers, then use each in order from the list until we get
		// to the maximum number of answers
		if (answers.size() < MAX_ANSWERS) {
			// For example, if the random tries give only three distinct choices, this pass walks
			// the rules from the first and stops once one adds a fourth.
			for (Argument wrongAnswerRule : wrongAnswers) {
				addWrongAnswer(answers, rec, wrongAnswerRule);
				if (answers.size() == MAX_ANSWERS) {
					break;
				}
			}
		}
		
		// If we still haven't got enough answers, then throw an exception that we were unable to generate a question
		if (answers.size() < MAX_ANSWERS) {
			throw new CouldNotGenerateQuestionException("Could not generate sufficient answers", this, answers);
		}
		
		Collections.shuffle(answers);
		String clarificationText = null;
		if (clarification != null) {
			clarificationText = toTitleCase(clarification.value(rec).toString());
		}
		
		return new Question(questionText, answerText, answers, clarificationText);
	}
	
	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return "ID: " + id + "\nQuestion: " + question + "\nRecordRule: " + recordRule
				+ "\nDataset: " + dataset + "\nAnswer: " + answer + "\nClarification: " + clarification
				+ "\nWrong answers: " + wrongAnswers;
	}

	private static void addWrongAnswer(List<String> answers, StatsRecord rec, Argument wrongAnswerRule) {
		// Evaluates the rule up to ten times and adds at most one value not already listed. The
		// check runs on the title-cased text, so 'smith' and 'Smith' count as the same.
		for (int tries = 0; tries < MAX_DATASET_GENERATION_TRIES; tries++) {
			String answer = toTitleCase(wrongAnswerRule.value(rec).toString());
			if (!answers.contains(answer)) {
				answers.add(answer);
				break;
			}
		}
	}

	private static String toTitleCase(String s) {
		if (s == null || s.length() == 0) {
			return s;
		} else {
			// Only the first character is upper-cased, e.g. 'bradman was out' becomes 'Bradman was
			// out'.
			return s.substring(0, 1).toUpperCase() + s.substring(1);
		}
	}
}
