/*
 * Plain JUnit checks of the formatting singletons. They cover how ScoreFormatter swaps runs and
 * wickets, how DateDim turns dates into day ids and month numbers, how SemiInt keeps a suffix
 * while comparing by number, and how LinkCreator encodes mail and tweet links.
 */
package com.teltatia.crickettrivia.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.teltatia.util.web.LinkCreator;

import org.junit.Test;

import java.util.Calendar;

public class FormatTest {
	@Test
	public void scoresSwapToTheAustralianFormat() {
		ScoreFormatter formatter = ScoreFormatter.getInstance();
		formatter.setFormat(ScoreFormatter.AUSTRALIAN_FORMAT);
		assertEquals("Score: 3/120", formatter.format("Score: 120/3"));
		// Only text holding a runs/wickets pair is swapped, so a score with no slash passes
		// through unchanged.
		assertEquals("Score: 120", formatter.format("Score: 120"));
		formatter.setFormat(ScoreFormatter.INTERNATIONAL_FORMAT);
		assertEquals("Score: 120/3", formatter.format("Score: 120/3"));
	}

	@Test
	public void dayIdsRoundTripTheDatesOfHighScores() {
		DateDim dates = DateDim.getInstance();
		assertEquals("December 17, 2026", dates.toString(dates.toDateDimId("20261217")));
		assertEquals("February 29, 2024", dates.toString(dates.toDateDimId(2024, 2, 29)));
		assertEquals("March 1, 2001", dates.toString(dates.toDateDimId(2001, 3, 1)));
		// Ids count days, so dates a non-leap year apart differ by exactly 365.
		assertEquals(dates.toDateDimId(2026, 1, 1) + 365, dates.toDateDimId(2027, 1, 1));
		Calendar now = Calendar.getInstance();
		int[] today = dates.toDateComponents(dates.getToday());
		assertEquals(now.get(Calendar.YEAR), today[0]);
		// toDateComponents numbers months from 1, where Calendar numbers them from 0.
		assertEquals(now.get(Calendar.MONTH) + 1, today[1]);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), today[2]);
		assertEquals(9, dates.getMonth("September"));
		assertEquals(9, dates.getMonthAbbrev("Sep"));
		// getMonth takes full month names only and gives 0 for an abbreviation.
		assertEquals(0, dates.getMonth("Sep"));
	}

	@Test
	public void semiIntsCompareByTheirNumberAndKeepTheirText() {
		SemiInt notOut = SemiInt.valueOf("400*");
		assertEquals(400, notOut.intValue());
		assertEquals("400*", notOut.toString());
		// The SQLite form pads the number to five digits before the suffix, so text order follows
		// number order.
		assertEquals("00400*", notOut.toSQLiteString());
		assertTrue(notOut.compareTo(SemiInt.valueOf("374")) > 0);
		assertEquals(0, notOut.compareTo(SemiInt.valueOf("400")));
		assertTrue(!notOut.equals(SemiInt.valueOf("400")));
		// valueOf hands back the same instance for the same text, and null for null.
		assertSame(notOut, SemiInt.valueOf("400*"));
		assertNull(SemiInt.valueOf(null));
	}

	@Test
	public void linksEncodeSpacesAndLineBreaks() {
		LinkCreator links = LinkCreator.getInstance();
		assertEquals("mailto:a@b.com?subject=Hi%20there&body=Line%20one%0Atwo", links.createEmailLink("a@b.com", "Hi there", "Line one\ntwo"));
		// A null recipient and a null subject are left out of the link.
		assertEquals("mailto:?body=x", links.createEmailLink(null, null, "x"));
		assertEquals("mailto:a@b.com", links.createEmailLink("a@b.com"));
		assertEquals("https://twitter.com/intent/tweet?text=Play%20it", links.createTwitterTweetLink("Play it"));
		assertEquals("https://twitter.com/intent/follow?screen_name=someone", links.createTwitterFollowLink("someone"));
	}
}
