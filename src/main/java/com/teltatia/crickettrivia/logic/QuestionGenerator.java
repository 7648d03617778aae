/*
 * Contract for sources of questions, optionally narrowed by an extra record filter.
 */
package com.teltatia.crickettrivia.logic;

public interface QuestionGenerator {
	Question getQuestion();
	Question getQuestion(Filter<StatsRecord> extraFilter);
}
