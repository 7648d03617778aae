/*
 * Keeps named difficulty levels, each with a list of elapsed-time thresholds at which another
 * wrong answer is withdrawn from a question. A level's removed positions persist across calls, so
 * reset() must run between questions.
 */
package com.teltatia.crickettrivia.logic;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameDifficulty {
	private static final Map<CharSequence,GameDifficulty> difficulties;
	
	static {
		difficulties = new HashMap<CharSequence, GameDifficulty>();
	}
	
	public static GameDifficulty getDifficulty(CharSequence name) {
		return difficulties.get(name);
	}
	
	public static void addDifficulty(CharSequence name, 
									 int[] answerRemovalTimes) {
		GameDifficulty difficulty = new GameDifficulty(answerRemovalTimes);
		difficulties.put(name, difficulty);
	}
	
	private final int[] answerRemovalTimes;
	private Set<Integer> removedAnswers;
	
	private GameDifficulty(int[] answerRemovalTimes) {
		this.answerRemovalTimes = answerRemovalTimes;
		removedAnswers = new HashSet<Integer>();
	}
	
	public void reset() {
		removedAnswers.clear();
	}
	
	public String getAnswerToRemove(Question q, int elapsed) {
		// The nth removal waits until elapsed reaches answerRemovalTimes[n]. Once every threshold
		// has been used, nothing more is removed.
		if (removedAnswers.size() == answerRemovalTimes.length || 
			elapsed < answerRemovalTimes[removedAnswers.size()]) {
			return null;
		}
		
		List<String> answers = q.getAnswers();
		String correctAnswer = q.getAnswer();
		// Picks uniformly among the wrong answers not yet removed. With four answers and one
		// removed, index is 0 or 1, counting only those answers in list order.
		int index = (int)(Math.random() * (answers.size() - removedAnswers.size() - 1));
		int i = 0;
		for (String answer : answers) {
			if (!answer.equals(correctAnswer) && !removedAnswers.contains(i)) {
				if (index == 0) {
					removedAnswers.add(i);
					return answer;
				}
				index--;
			}
			i++;
		}
		
		return null;
	}
}
