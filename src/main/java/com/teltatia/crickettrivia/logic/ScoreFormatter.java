package com.teltatia.crickettrivia.logic;

import java.util.regex.Pattern;

public class ScoreFormatter {
	
	/*
	 * A class for formatting text scores into different formats. Currently this is only
	 * used to switch between the Australian format 10/250 and the International format 250/10
	 * 
	 */

	public static final ScoreFormat INTERNATIONAL_FORMAT = ScoreFormat.INTERNATIONAL_FORMAT;
	public static final ScoreFormat AUSTRALIAN_FORMAT = ScoreFormat.AUSTRALIAN_FORMAT;
	
	private static final Pattern AUS_PATTERN = Pattern.compile("(\\d+)/(\\d+)");
	
	private static final ScoreFormatter INSTANCE = new ScoreFormatter();

	/**
	 * Defaults to international. The setting is shared by everyone using the singleton.
	 */
	private ScoreFormat format = ScoreFormat.INTERNATIONAL_FORMAT;
	
	public static ScoreFormatter getInstance() {
		return INSTANCE;
	}
	
	private ScoreFormatter() {}
	
	public void setFormat(ScoreFormat format) {
		this.format = format;
	}
	
	public String format(String score) {
		// Swaps only the first digits/digits pair, so "250/10" becomes "10/250". Strings without
		// such a pair come back unchanged.
		return format == AUSTRALIAN_FORMAT ? AUS_PATTERN.matcher(score).replaceFirst("$2/$1") : score;
	}
	
	static enum ScoreFormat {
		INTERNATIONAL_FORMAT, AUSTRALIAN_FORMAT
	}
}
