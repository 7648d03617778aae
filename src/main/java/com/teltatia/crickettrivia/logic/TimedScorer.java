/*
 * Scores timed answers for one shared game reached through getInstance. Configure it with the
 * setters, call resetScores, and start the clock with beginScoring; each answer then goes through
 * scoreAnswer or pass. An answer earns points by how many whole seconds have elapsed, matched
 * against the timeScores thresholds. A run of wrong answers reaching the limit uses up a chance,
 * and isFinished reports when chances used equal the limit. pauseScoring and resumeScoring shift
 * the start and end times by the paused span, so paused time is not counted.
 */
package com.teltatia.crickettrivia.logic;

public class TimedScorer extends Scorer {
	private static final TimedScorer INSTANCE = new TimedScorer();

	/**
	 * Second thresholds: a score of n means the elapsed seconds are at most timeScores[n-1]. The
	 * counting loop stops at the first threshold exceeded, so the array is read as descending.
	 */
	private int[] timeScores;
	private int chanceLimit, chancesUsed;
	private int score, currentBonusMinimum, currentBonusDuration, maxDuration;
	private boolean isPassAllowed;
	private boolean hasLostChanceOnLastQuestion;
	private int consecutiveWrongAnswerLimit, consecutiveWrongAnswers;
	private boolean hasUsedBonus;
	private long startTime;
	/**
	 * -1 means not paused; while paused, the time methods measure up to pauseTime instead of now.
	 */
	private long pauseTime = -1;
	private long endTime;
	private int lastScore;

	public static TimedScorer getInstance() {
		return INSTANCE;
	}

	private TimedScorer() {
	}

	public void setTimeScores(int[] timeScores) {
		this.timeScores = timeScores;
		// The first threshold is the longest, so it also serves as the full duration in seconds.
		this.maxDuration = timeScores[0];
	}

	public void setChanceLimit(int chanceLimit) {
		this.chanceLimit = chanceLimit;
	}

	public void setIsPassAllowed(boolean isPassAllowed) {
		this.isPassAllowed = isPassAllowed;
	}

	public void setConsecutiveWrongAnswerLimit(int consecutiveWrongAnswerLimit) {
		this.consecutiveWrongAnswerLimit = consecutiveWrongAnswerLimit;
	}

	public boolean canPass() {
		// Passing unlocks after 5 whole seconds have elapsed.
		return getElapsed() >= 5;
	}

	/**
	 * Leaves lastScore, the pause state and the configuration as they were.
	 */
	public void resetScores() {
		chancesUsed = 0;
		score = 0;
		currentBonusMinimum = 0;
		currentBonusDuration = 0;
		consecutiveWrongAnswers = 0;
		hasUsedBonus = false;
	}

	public void beginScoring() {
		startTime = System.currentTimeMillis();
		endTime = startTime + maxDuration * 1000;
	}

	// The duration counts scored answers, decremented in scoreAnswer.
	public void addBonus(int minimum, int duration) {
		currentBonusMinimum = minimum;
		currentBonusDuration = duration;
		hasUsedBonus = true;
	}

	public boolean hasUsedBonus() {
		return hasUsedBonus;
	}

	public boolean hasActiveBonus() {
		return currentBonusDuration > 0;
	}

	// Counts the time thresholds not yet passed; an active bonus sets a floor.
	public int getPossibleScore() {
		int possibleScore = 0;
		int elapsed = getElapsed();

		// With timeScores {10, 6, 3} and 4 s elapsed, 4 <= 10 and 4 <= 6 hold but 4 <= 3 fails,
		// giving 2.
		while (possibleScore < timeScores.length && elapsed <= timeScores[possibleScore]) {
			possibleScore++;
		}

		if (hasActiveBonus() && possibleScore < currentBonusMinimum) {
			possibleScore = currentBonusMinimum;
		}

		return possibleScore;
	}

	/**
	 * Milliseconds until the current score drops, which is when the whole elapsed seconds pass its
	 * threshold. With timeScores[1] = 6, elapsed 5.2 s and score 2, it returns 1800. Requires a
	 * possible score of at least 1.
	 */
	public int getNextPossibleScoreChangeTime() {
		int possibleScore = getPossibleScore();

		// When the bonus floor is what holds the score up, the next change is taken as the end of
		// the full timeScores[0] duration.
		if (hasActiveBonus() && possibleScore == currentBonusMinimum) {
			return timeScores[0] * 1000 - (int) (System.currentTimeMillis() - startTime);
		}

		return (timeScores[possibleScore - 1] + 1) * 1000 - (int) (System.currentTimeMillis() - startTime);
	}

	/**
	 * Counts runs of equal adjacent thresholds, so {10, 6, 6, 3} gives 3; with an active bonus,
	 * counting starts at the bonus minimum's index.
	 */
	public int getPossibleScoreCount() {
		int scoreCount = 0;
		int lastScore = -1;
		int startIndex = 0;

		if (hasActiveBonus()) {
			startIndex = currentBonusMinimum - 1;
		}

		for (int i = startIndex; i < timeScores.length; i++) {
			if (timeScores[i] != lastScore) {
				scoreCount++;
				lastScore = timeScores[i];
			}
		}

		return scoreCount;
	}

	/**
	 * A correct answer adds the current possible score and clears the wrong streak. The bonus
	 * duration counts down on every call, so it can go below zero, which hasActiveBonus treats as
	 * no bonus.
	 */
	public void scoreAnswer(boolean isCorrect) {
		if (isCorrect) {
			lastScore = getPossibleScore();
			score += lastScore;
			consecutiveWrongAnswers = 0;
			hasLostChanceOnLastQuestion = false;
		} else {
			lastScore = 0;
			consecutiveWrongAnswers++;

			// Only an exact match with the limit uses a chance and restarts the streak, so with a
			// limit of 2 every second consecutive wrong answer costs a chance.
			hasLostChanceOnLastQuestion = consecutiveWrongAnswers == consecutiveWrongAnswerLimit;

			if (hasLostChanceOnLastQuestion) {
				chancesUsed++;
				consecutiveWrongAnswers = 0;
			}
		}

		currentBonusDuration--;
	}

	public int getElapsed() {
		// Whole seconds, truncated: 5999 ms counts as 5.
		return pauseTime == -1 ? (int) (System.currentTimeMillis() - startTime) / 1000 : (int) (pauseTime - startTime) / 1000;
	}

	public int getSecondsRemaining() {
		// Adding 999 rounds up, so 1 ms left reports 1 second and 0 ms reports 0.
		return pauseTime == -1 ? (int) (endTime - System.currentTimeMillis() + 999) / 1000 : (int) (endTime - pauseTime + 999) / 1000;
	}

	public void pauseScoring() {
		pauseTime = System.currentTimeMillis();
	}

	public void resumeScoring() {
		// Moving both times forward by the paused span keeps elapsed and remaining time as they
		// were at the pause; this must follow pauseScoring.
		startTime += System.currentTimeMillis() - pauseTime;
		endTime += System.currentTimeMillis() - pauseTime;
		pauseTime = -1;
	}

	/**
	 * When passing is not allowed, it counts as a wrong answer; otherwise it scores nothing and
	 * leaves the wrong streak and the bonus duration unchanged.
	 */
	public void pass() {
		if (!isPassAllowed) {
			scoreAnswer(false);
		} else {
			lastScore = 0;
			hasLostChanceOnLastQuestion = false;
		}
	}

	public boolean isFinished() {
		return chancesUsed == chanceLimit;
	}

	public boolean isQuestionExpired() {
		return getElapsed() >= maxDuration;
	}

	public int getScore() {
		return score;
	}

	public int getChancesUsed() {
		return chancesUsed;
	}

	public int getLastScore() {
		return lastScore;
	}

	public boolean hasLostChanceOnLastQuestion() {
		return hasLostChanceOnLastQuestion;
	}
}
