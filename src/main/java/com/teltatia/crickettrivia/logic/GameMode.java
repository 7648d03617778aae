/*
 * Keeps a static registry of named quiz configurations and hands out a scorer set up for the
 * chosen one. addMode builds an immutable instance and stores it under its name, replacing any
 * mode already there. getMode returns null for an unknown name. Bonus settings have getters. The
 * time scores, chance limit, pass flag and wrong-answer limit are reached only by being copied
 * into the scorer in getScorer.
 */
package com.teltatia.crickettrivia.logic;

import java.util.HashMap;
import java.util.Map;

public class GameMode {
	
	/*
	 * A class to define the different game modes. You should add all your own game modes with the addMode
	 * static method, and retrieve modes with 'getMode'.
	 */

	private static final Map<CharSequence,GameMode> modes = new HashMap<CharSequence,GameMode>();
	
	/**
	 * Stored as passed, without a copy, so later changes to the caller's array show up in every
	 * scorer set up from this mode.
	 */
	private final int[] timeScores;
	private final int maxChances;
	private final int maxQuestions;
	private final boolean isPassAllowed;
	private final int wrongAnswersPerChance;
	private final boolean canUseBonus;
	private final int bonusMinimum;
	private final int bonusDuration;
	private final int bonusStart;
	private final int bonusEnd;
	
	/**
	 * Keys are matched with the CharSequence's own equals and hashCode, so a lookup must use the
	 * same kind of sequence as registration, e.g. a String for a String key.
	 */
	public static GameMode getMode(CharSequence name) {
		return modes.get(name);
	}
	
	public static void addMode(CharSequence name, int[] timeScores, int maxChances, 
			int maxQuestions, boolean isPassAllowed, int wrongAnswersPerChance) {
		
		// This shorter form registers a mode with the bonus off and every bonus number zero.
		GameMode mode = new GameMode(timeScores, maxChances, maxQuestions, 
				isPassAllowed, wrongAnswersPerChance, false, 0, 0, 0, 0);
		modes.put(name, mode);
	}

	public static void addMode(CharSequence name, int[] timeScores, int maxChances, 
			int maxQuestions, boolean isPassAllowed, int wrongAnswersPerChance, 
			boolean canUseBonus, int bonusMinimum, int bonusDuration,
			int bonusStart, int bonusEnd) {
		
		GameMode mode = new GameMode(timeScores, maxChances, maxQuestions, 
				isPassAllowed, wrongAnswersPerChance, canUseBonus, bonusMinimum,
				bonusDuration, bonusStart, bonusEnd);
		modes.put(name, mode);
	}
	
	private GameMode(int[] timeScores, int maxChances, 
			int maxQuestions, boolean isPassAllowed, int wrongAnswersPerChance, 
			boolean canUseBonus, int bonusMinimum,
			int bonusDuration, int bonusStart, int bonusEnd) {
		this.timeScores = timeScores;
		this.maxChances = maxChances;
		this.maxQuestions = maxQuestions;
		this.isPassAllowed = isPassAllowed;
		this.wrongAnswersPerChance = wrongAnswersPerChance;
		this.canUseBonus = canUseBonus;
		this.bonusMinimum = bonusMinimum;
		this.bonusDuration = bonusDuration;
		this.bonusStart = bonusStart;
		this.bonusEnd = bonusEnd;
	}

	public int getMaxQuestions() {
		return maxQuestions;
	}
	
	public boolean isPassAllowed() {
		return isPassAllowed;
	}
	
	public boolean canUseBonus() {
		return canUseBonus;
	}

	public int getBonusMinimum() {
		return bonusMinimum;
	}

	public int getBonusDuration() {
		return bonusDuration;
	}

	public int getBonusStart() {
		return bonusStart;
	}

	public int getBonusEnd() {
		return bonusEnd;
	}

	public TimedScorer getScorer() {
		// Writes this mode's settings into the object from getInstance on each call, so the scorer
		// holds whichever mode last ran getScorer on it.
		TimedScorer scorer = TimedScorer.getInstance();
		scorer.setTimeScores(timeScores);
		scorer.setChanceLimit(maxChances);
		scorer.setIsPassAllowed(isPassAllowed);
		scorer.setConsecutiveWrongAnswerLimit(wrongAnswersPerChance);
		return scorer;
	}
}
