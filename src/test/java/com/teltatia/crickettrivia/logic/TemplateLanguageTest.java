/*
 * Builds small player and venue tables through DatabaseAdapter under Robolectric, registers a type
 * for each column and a prepared argument "players", then parses and evaluates expressions against
 * records. The second Argument.parse flag selects template mode, where text outside #{...} is kept
 * literally. The tests cover field access, arithmetic with nulls, random ranges, list functions,
 * and QuestionTemplate's question generation with its two failure messages.
 */
package com.teltatia.crickettrivia.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TemplateLanguageTest {
	private StatsRecord lara;
	private StatsRecord hobbs;

	@Before
	public void setUp() {
		// The create-table statements below run again before every test, so the adapter is reset
		// first.
		DatabaseAdapter.cleanup();
		DatabaseAdapter.initialise(RuntimeEnvironment.getApplication());
		DatabaseAdapter db = DatabaseAdapter.getInstance();
		db.runWriteSql("create table player (id integer, name text, team text, runs integer, best text)");
		// Hobbs has null runs, and best is text such as '400*'; the SEMI_INT type given below lets
		// later comparisons read Lara's best as 400.
		db.runWriteSql("insert into player values (1, 'Bradman', 'Australia', 6996, '334'), (2, 'Lara', 'West Indies', 11953, '400*'),"
				+ " (3, 'Hobbs', 'England', null, '211'), (4, 'Ponting', 'Australia', 13378, '257')");
		db.runWriteSql("create table venue (id integer, name text, rating integer)");
		// Only MCG is expected from GET_RANDOM on this table, so a rating of 0 acts as a weight
		// that is never chosen.
		db.runWriteSql("insert into venue values (1, 'Lord''s', 0), (2, 'MCG', 3)");
		String[][] types = { { "id", "INT" }, { "name", "STRING" }, { "team", "STRING" }, { "runs", "INT" },
				{ "best", "SEMI_INT" }, { "rating", "INT" } };
		for (String[] type : types) {
			StatsRecord.addFieldType(type[0], FieldType.valueOf(type[1]));
		}
		Argument.addPreparedArgument("players", "SELECT(\"player\")");
		// Sorted by id, index 1 is Lara (id 2), so GET counts from zero.
		lara = (StatsRecord) value("GET(SORT(~players, \"id\"), 1)", null);
		// With four records, index -2 counts back from the end and reaches the third, Hobbs.
		hobbs = (StatsRecord) value("GET(~players, -2)", null);
	}

	private static Object value(String expression, StatsRecord record) {
		return Argument.parse(expression, false).value(record);
	}

	private static String text(String template, StatsRecord record) {
		return Argument.parse(template, true).value(record).toString();
	}

	@Test
	public void parsesFieldsPreparedArgumentsNumbersAndNestedCalls() {
		assertTrue(value("~players", null) instanceof RandomList);
		assertEquals("Hobbs", hobbs.getValue("name"));
		// Lara's 11953 runs plus 10 gives 11963.
		assertEquals("Lara of West Indies made 400*, 11963 with ten more", text("#{~name} of #{~team} made #{~best}, #{ADD(~runs, 10)} with ten more", lara));
		assertEquals("plain (text)", text("plain (text)", null));
		assertEquals("", text("", null));
		assertEquals(12, value("12", null));
		assertEquals(1.5, value("1.5", null));
		assertEquals(6, value("MAX(ADD(1, 2), SUBTRACT(10, 4))", null));
		// Ponting is expected, which fits an ascending runs sort with Hobbs's null last: Bradman,
		// Lara, Ponting, Hobbs.
		assertEquals("Ponting", value("FIELD(GET(SORT(~players, \"runs\"), -2), \"name\")", null));
		assertEquals("Hobbs", value("FIELD(FILTER(~players, \"team\", \"England\"), \"name\")", null));
	}

	@Test
	public void arithmeticCountsNullAsZeroAndKeepsDoubles() {
		// Hobbs's null runs count as 0, giving 0 + 5 = 5 and 0 − 5 = −5.
		assertEquals(5, value("ADD(~runs, 5)", hobbs));
		assertEquals(-5, value("SUBTRACT(~runs, 5)", hobbs));
		assertEquals(3.0, value("MULTIPLY(2, 1.5)", null));
		// 11953 / 4 stays a double, 2988.25, rather than being truncated.
		assertEquals(2988.25, value("DIVIDE(~runs, 4)", lara));
		// Inside a template, 10 / 3 is rendered to two decimals.
		assertEquals("3.33 runs", text("#{DIVIDE(10, 3)} runs", null));
		assertEquals(0, value("IS_GREATER(~runs, 1)", hobbs));
		assertEquals(1, value("IS_GREATER(~runs, 1)", lara));
		assertEquals(1, value("IS_GREATER(~best, 300)", lara));
	}

	@Test
	public void randomValuesStayInTheirRanges() {
		for (int i = 0; i < 200; i++) {
			// The bounds match 10% of 200 (20) up to 200 plus 20% (240); the same reading gives
			// 280 and 520 for Lara's best of 400.
			int percent = (Integer) value("PERCENT_RANGE(200, 10, 20)", null);
			assertTrue(percent >= 20 && percent < 240);
			int bracketed = (Integer) value("PERCENT_RANGE(200, 10, 20, 50)", null);
			assertTrue(bracketed >= 200 && bracketed < 240);
			// A double base keeps a Double result, ranging from 50% of 200 up to 200.
			double fraction = (Double) value("PERCENT_RANGE(DIVIDE(400, 2), 50, 0)", null);
			assertTrue(fraction >= 100 && fraction < 200);
			int best = (Integer) value("PERCENT_RANGE(~best, 70, 30)", lara);
			assertTrue(best >= 280 && best < 520);
			// The range 4 to 16 fits two draws from −3 to 3 added to 10.
			int dice = (Integer) value("ADD(10, DICE(-3, 3, 2))", null);
			assertTrue(dice >= 4 && dice <= 16);
		}
	}

	@Test
	public void listFunctionsSelectFilterAndPick() {
		Set<Object> distinct = new HashSet<Object>();
		// Australia occurs twice, so only the records with a unique team, Lara and Hobbs, survive.
		for (Object record : (RandomlySelectable<?>) value("DISTINCT_ONLY(~players, \"team\")", null)) {
			distinct.add(((StatsRecord) record).getValue("name"));
		}
		assertEquals(Set.of("Lara", "Hobbs"), distinct);
		// An empty list yields an empty string here, not null.
		assertEquals("", value("GET_RANDOM(FILTER(~players, \"team\", \"India\"), \"name\")", null));
		// Only Ponting has more than 12000 runs; Lara falls just short with 11953.
		assertEquals(1, ((RandomlySelectable<?>) value("SQL(\"select name from player where runs > 12000\")", null)).size());
		Object venues = value("SELECT(\"venue\")", null);
		assertTrue(venues instanceof WeightedRandomTree);
		assertEquals("MCG", value("GET_RANDOM(SELECT(\"venue\"), \"name\")", null));
	}

	@Test
	public void templatesFilterRecordsAndNeedFourDistinctAnswers() throws Exception {
		// Only Ponting passes the rule, and the question text gains a capital first letter. The
		// single wrong-answer template draws random names, which must yield four distinct answers
		// from four players.
		QuestionTemplate template = new QuestionTemplate(0, "~players", "IS_GREATER(~runs, 12000)", "who made #{~runs}?",
				"#{~name}", "", new String[] { "#{GET_RANDOM(~players, \"name\")}" });
		Question question = template.createQuestion(null);
		assertEquals("Who made 13378?", question.getQuestion());
		assertEquals("Ponting", question.getAnswer());
		assertEquals(4, new HashSet<String>(question.getAnswers()).size());
		// An empty clarification template comes back as null.
		assertNull(question.getClarification());

		try {
			new QuestionTemplate(1, "~players", "IS_GREATER(~runs, 99999)", "q", "a", "", new String[] { "b" }).createQuestion(null);
			fail();
		} catch (CouldNotGenerateQuestionException e) {
			assertEquals("No records meet rules", e.getMessage());
		}
		try {
			// The answer "a" with "b", "B" and "c" makes four strings, yet generation fails, so
			// "b" and "B" count as the same answer.
			new QuestionTemplate(2, "", "", "q", "a", "", new String[] { "b", "B", "c" }).createQuestion(null);
			fail();
		} catch (CouldNotGenerateQuestionException e) {
			assertEquals("Could not generate sufficient answers", e.getMessage());
		}
	}
}
