/*
 * Holds the game's current mode, quiz, question and scorer in one shared instance, so one part of
 * the app can read what another part set. Every field starts null and changes only through the
 * plain setters. Nothing ties the four together or checks them.
 */
package com.teltatia.crickettrivia.logic;

public class GameState {

	private static GameState INSTANCE = new GameState();
	private GameMode currentMode;
	private Question currentQuestion;
	private Quiz currentQuiz;
	private TimedScorer currentScorer;
	
	private GameState() {
	}
	
	public static GameState getInstance() {
		return INSTANCE;
	}

	public TimedScorer getCurrentScorer() {
		return currentScorer;
	}

	public void setCurrentScorer(TimedScorer currentScorer) {
		this.currentScorer = currentScorer;
	}

	public Quiz getCurrentQuiz() {
		return currentQuiz;
	}

	public void setCurrentQuiz(Quiz currentQuiz) {
		this.currentQuiz = currentQuiz;
	}

	public Question getCurrentQuestion() {
		return currentQuestion;
	}

	public void setCurrentQuestion(Question currentQuestion) {
		this.currentQuestion = currentQuestion;
	}

	public GameMode getCurrentMode() {
		return currentMode;
	}

	public void setCurrentMode(GameMode currentMode) {
		this.currentMode = currentMode;
	}
	
	
}
