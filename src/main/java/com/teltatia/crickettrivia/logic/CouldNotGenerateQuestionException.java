/*
 * Checked exception carrying the QuestionTemplate that could not produce a question, plus an
 * optional related object. The generator catches it and draws another template.
 */
package com.teltatia.crickettrivia.logic;

public class CouldNotGenerateQuestionException extends Exception {
	private static final long serialVersionUID = 14235324L;
	/**
	 * Null when the two-argument constructor is used.
	 */
	private final Object object;
	private final QuestionTemplate questionTemplate;
	
	public CouldNotGenerateQuestionException(String message,
			                                 QuestionTemplate questionTemplate) {
		this(message, questionTemplate, null);
	}
	
	public CouldNotGenerateQuestionException(String message,
							                 QuestionTemplate questionTemplate,
            				                 Object object) {
		super(message);
		this.object = object;
		this.questionTemplate = questionTemplate;
	}
	
	public Object getObject() {
		return object;
	}
	
	public QuestionTemplate getQuestionTemplate() {
		return questionTemplate;
	}
}
