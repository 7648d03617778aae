/*
 * Evaluates one node of an expression tree that builds trivia values from stats records: a
 * Function tag plus an ordered list of child Arguments. value() first checks a static result cache
 * keyed by the expression itself, and otherwise calls evaluate(). evaluate() switches on the
 * function and evaluates the children it needs against the same StatsRecord. It yields numbers,
 * strings, single records or record collections, some read through DatabaseAdapter cursors and
 * DateDim. Truth values are integers, where any nonzero number counts as true. A result is stored
 * only when the function and every argument allow caching and the function asks for it; STORE and
 * RETRIEVE share a separate static variable cache.
 */
package com.teltatia.crickettrivia.logic;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends Argument so that a function node can itself be an argument of another FunctionArgument,
 * which makes nested expressions evaluate from the leaves up through value().
 */
class FunctionArgument extends Argument {
    /**
     * Used only by CONCAT, so a Double such as 3.14159 is written as "3.14" and 2.0 as "2.00".
     */
    private static final DecimalFormat DOUBLE_FORMAT = new DecimalFormat("0.00");

    /**
     * Static, so every FunctionArgument instance shares it. It is keyed by the expression alone,
     * not by the record, so a stored result is returned for any record passed to value().
     */
    private static final ResultCache<FunctionArgument, Object> results
            = new ResultCache<FunctionArgument, Object>(25);
    /**
     * Named variables written by STORE and read by RETRIEVE; being static, a value stored by one
     * expression is visible to every other.
     */
    private static final ResultCache<String, Object> variables
            = new ResultCache<String, Object>(5);

    private final Function function;
    /**
     * Positional: evaluate() reads arguments by index, so the order of addArgument calls decides
     * what each argument means for the function.
     */
    private final List<Argument> args;

    public FunctionArgument(Function function) {
        this.function = function;
        this.args = new ArrayList<>();
    }

    public void addArgument(Argument argument) {
        args.add(argument);
    }

    /**
     * Cache lookup uses this expression as the key, so repeated identical sub-expressions such as
     * the same SELECT share one evaluation.
     */
    public Object value(StatsRecord record) {
        Object value = results.get(this);
        // A null result never counts as a cache hit, so an expression that evaluates to null is
        // recomputed on every call.
        if (value == null) {
            try {
                value = evaluate(record);
            } catch (RuntimeException ex) {
                // Nested arguments are evaluated through their own value(), so a failure deep in
                // the tree prints each enclosing expression in turn as the exception travels up,
                // before it is rethrown unchanged.
                System.out.println(this);
                System.out.println("Record: " + record);

                throw ex;
            }
            // Both checks must pass; see canCache and shouldCache for how a single uncacheable
            // argument anywhere below disables storing.
            if (canCache() && shouldCache()) {
                results.put(this, value);
            }
        }
        return value;
    }

    private Object evaluate(StatsRecord record) {
        switch (function) {
            // A null operand counts as 0. The result is a Double if either operand is a Double,
            // else an int via intValue, so 2 + 1.5 gives 3.5 and 2 + 3 gives 5.
            case ADD: {
                Number i1 = (Number) args.get(0).value(record);
                if (i1 == null) {
                    i1 = 0;
                }
                Number i2 = (Number) args.get(1).value(record);
                if (i2 == null) {
                    i2 = 0;
                }
                if (i1 instanceof Double || i2 instanceof Double) {
                    return i1.doubleValue() + i2.doubleValue();
                }
                return i1.intValue() + i2.intValue();
            }
            // Prefixes a word with "a" or "an" by its first letter only. An optional nonzero
            // second argument capitalises the article: "over" gives "an over", and "Umpire" with
            // caps gives "An Umpire". An empty word throws from charAt(0).
            case AN: {
                String word = (String) args.get(0).value(record);
                boolean caps = args.size() > 1
                        && ((Number) args.get(1).value(record)).intValue() != 0;
                StringBuilder sb = new StringBuilder(caps ? "A" : "a");
                switch (word.charAt(0)) {
                    case 'a':
                    case 'A':
                    case 'e':
                    case 'E':
                    case 'i':
                    case 'I':
                    case 'o':
                    case 'O':
                    case 'u':
                    case 'U':
                        sb.append("n");
                }
                sb.append(" " + word);
                return sb.toString();
            }
            case AND: {
                // Stops at the first zero argument without evaluating the rest; with no arguments
                // the result is 1.
                for (Argument arg : args) {
                    if (((Number) arg.value(record)).doubleValue() == 0) {
                        return 0;
                    }
                }
                return 1;
            }
            case BRACKET_RANGE: {
                Number n = (Number) args.get(0).value(record);
                int bracket = (Integer) args.get(1).value(record);
                // Truncates n down to a multiple of bracket. For n = 47 and bracket = 10, min is
                // 40, and the result lies between 40 and 49 for an integer n, or in [40.0, 50.0)
                // for a Double.
                int min = (int) (n.doubleValue() / bracket) * bracket;
                if (n instanceof Double) {
                    return min + Math.random() * bracket;
                } else {
                    return min + (int) (Math.random() * bracket);
                }
            }
            case CONCAT: {
                StringBuilder sb = new StringBuilder();
                for (Argument arg : args) {
                    Object value = arg.value(record);
                    // Doubles go through DOUBLE_FORMAT; anything else uses
                    // StringBuilder.append(Object), so a null value appears as "null".
                    if (value instanceof Double) {
                        sb.append(DOUBLE_FORMAT.format((Double) value));
                    } else {
                        sb.append(value);
                    }
                }
                return sb.toString();
            }
            case CSV_LIST: {
                ArrayList<Object> values = new ArrayList<>();
                // Splits on bare commas without trimming, so "a, b" yields "a" and " b" as
                // separate string entries.
                String[] vals = args.get(0).value(record).toString().split(",");
                for (String val : vals) {
                    values.add(val);
                }
                return new RandomList<>(values);
            }
            case DATE_FIELD:
                int dateDimId = ((Number) args.get(0).value(record)).intValue();
                String field = (String) args.get(1).value(record);
                // Index 0, 1 and 2 of the returned array are read as year, month and day; the
                // field name is matched ignoring case, and any other name gives null.
                int[] dateComps = DateDim.getInstance().toDateComponents(dateDimId);
                if (field.equalsIgnoreCase("year")) {
                    return dateComps[0];
                } else if (field.equalsIgnoreCase("month")) {
                    return dateComps[1];
                } else if (field.equalsIgnoreCase("day")) {
                    return dateComps[2];
                } else {
                    return null;
                }
            // Each die rolls lowest to highest inclusive. Two dice of 1 to 6 give 2 to 12.
            // numDice of zero or less gives 0. A fourth argument multiplies the sum.
            case DICE:
                int lowest = ((Number) args.get(0).value(record)).intValue();
                int highest = ((Number) args.get(1).value(record)).intValue();
                int numDice = 1;
                if (args.size() > 2) {
                    numDice = ((Number) args.get(2).value(record)).intValue();
                }
                int sum = 0;
                for (int i = 0; i < numDice; i++) {
                    // Math.random() is in [0, 1), so for lowest 1 and highest 6 the cast gives 0
                    // to 5, and adding lowest gives 1 to 6.
                    sum += (int) (Math.random() * (highest - lowest + 1)) + lowest;
                }
                if (args.size() > 3) {
                    return sum * ((Number) args.get(3).value(record)).intValue();
                } else {
                    return sum;
                }
            case DISTINCT_ONLY: {
                RandomlySelectable<StatsRecord> list
                        = (RandomlySelectable<StatsRecord>) args.get(0).value(record);
                // Arguments after the list are field names; together they form the key that
                // decides distinctness.
                final List<String> fieldNames = new ArrayList<>();
                for (int i = 1; i < args.size(); i++) {
                    fieldNames.add((String) args.get(i).value(record));
                }
                // Count how often each combination of the given field values occurs
                Map<String, Integer> counts = new HashMap<>();
                for (StatsRecord rec : list) {
                    StringBuilder keySb = new StringBuilder();
                    for (String fieldName : fieldNames) {
                        // Values are joined with a tab after each one, so the fields ("X", 1) give
                        // the key "X\t1\t".
                        keySb.append(rec.getValue(fieldName) + "\t");
                    }
                    String key = keySb.toString();
                    Integer count = counts.get(key);
                    if (count == null) {
                        counts.put(key, 1);
                    } else {
                        counts.put(key, count + 1);
                    }
                }
                // Keeps only records whose key occurred exactly once. If two records share the
                // name "X" under field "name", both are dropped, not just the repeat. The filter
                // rebuilds the key exactly as the counting loop does so that lookups match.
                return list.subset(new Filter<StatsRecord>() {
                    @Override
                    public boolean isValid(StatsRecord rec) {
                        StringBuilder keySb = new StringBuilder();
                        for (String fieldName : fieldNames) {
                            keySb.append(rec.getValue(fieldName) + "\t");
                        }
                        String key = keySb.toString();
                        return counts.get(key) == 1;
                    }
                });
            }
            case DIVIDE: {
                Number d1 = (Number) args.get(0).value(record);
                if (d1 == null) {
                    d1 = 0;
                }
                Number d2 = (Number) args.get(1).value(record);
                if (d2 == null) {
                    d2 = 0;
                }
                // Always returns a double, with null operands counted as 0: 7 / 2 gives 3.5.
                // Division by zero follows double arithmetic and yields Infinity or NaN, not an
                // exception.
                return d1.doubleValue() / d2.doubleValue();
            }
            case FIELD: {
                // With one argument the field is read from the current record. With two, the first
                // argument supplies the source, which is either a single record or a collection
                // whose first iterated record is used.
                if (args.size() == 1) {
                    return record.getValue((String) args.get(0).value(record));
                } else {
                    Object rec = args.get(0).value(record);
                    if (rec instanceof StatsRecord) {
                        return ((StatsRecord) rec).getValue(
                                (String) args.get(1).value(record));
                    } else if (rec instanceof RandomlySelectable) {
                        StatsRecord firstRecord
                                = (StatsRecord) ((RandomlySelectable) rec).iterator().next();
                        return firstRecord.getValue((String) args.get(1).value(record));
                    }
                    // Neither a record nor a collection: prints a diagnostic line, which evaluates
                    // the first argument again, and returns null.
                    System.out.println("!" + this + " " + rec + " "
                            + (rec == null ? null : rec.getClass())
                            + " " + args + " " + args.get(0).value(record));
                    return null;
                }
            }
            case FILTER: {
                RandomlySelectable<StatsRecord> list
                        = (RandomlySelectable<StatsRecord>) args.get(0).value(record);
                final Map<String, Comparable> filterMap = new HashMap<>();
                // Arguments after the list are read as name/value pairs. The bound size - 1 skips
                // a trailing unpaired argument, so (list, "team", "A", "year") filters on team
                // only. A repeated field name keeps its last value.
                for (int i = 1; i < args.size() - 1; i += 2) {
                    String fieldName = (String) args.get(i).value(record);
                    Comparable value = (Comparable) args.get(i + 1).value(record);
                    filterMap.put(fieldName, value);
                }
                return list.subset(new Filter<StatsRecord>() {
                    @Override
                    public boolean isValid(StatsRecord record) {
                        for (Map.Entry<String, Comparable> entry : filterMap.entrySet()) {
                            // Each filter value's compareTo is called with the record's value; any
                            // nonzero result rejects the record, so a record must match every
                            // pair.
                            if (entry.getValue().compareTo(record.getValue(entry.getKey())) != 0) {
                                return false;
                            }
                        }
                        return true;
                    }
                });
            }
            case FORMAT_SCORE:
                String score = args.get(0).value(record).toString();
                return ScoreFormatter.getInstance().format(score);
            case FROM_DATE:
                String dateString = args.get(0).value(record).toString();
                return DateDim.getInstance().toDateDimId(dateString);
            case GET: {
                RandomlySelectable<StatsRecord> list
                        = (RandomlySelectable<StatsRecord>) args.get(0).value(record);
                int i = ((Number) args.get(1).value(record)).intValue();
                // A negative index counts from the end: -1 in a list of 5 becomes 4. The list is
                // walked in iteration order, and an index past the end returns null.
                if (i < 0) {
                    i += list.size();
                }
                for (StatsRecord rec : list) {
                    if (i == 0) {
                        return rec;
                    }
                    i--;
                }
                return null;
            }
            case GET_RANDOM: {
                RandomlySelectable<StatsRecord> list
                        = (RandomlySelectable<StatsRecord>) args.get(0).value(record);
                String fieldName = (String) args.get(1).value(record);
                // An empty list yields the empty string rather than null; otherwise one record is
                // picked by the list's own random selection.
                if (list.size() == 0) {
                    return "";
                }
                StatsRecord rec = list.getRandomValue();
                return rec.getValue(fieldName);
            }
            case IF:
                // Only the chosen branch is evaluated, so the other branch's side effects, such as
                // STORE or database reads, do not happen.
                if (((Number) args.get(0).value(record)).doubleValue() != 0) {
                    return args.get(1).value(record);
                } else {
                    return args.get(2).value(record);
                }
            case IF_NULL:
                Object value = args.get(0).value(record);
                if (value != null) {
                    return value;
                } else {
                    return args.get(1).value(record);
                }
            case IS_EQUAL:
            case IS_GREATER:
            case IS_GREATER_OR_EQUAL:
                Comparable e1 = (Comparable) args.get(0).value(record);
                Comparable e2 = (Comparable) args.get(1).value(record);
                // A null on either side makes every comparison false (0), even IS_EQUAL with two
                // nulls.
                if (e1 == null || e2 == null) {
                    return 0;
                } else if (e1 instanceof String) {
                    // When the first value is a String, the second is compared by its toString, so
                    // comparison is textual: "10" IS_GREATER "9" gives 0, because "1" sorts before
                    // "9".
                    int comp = e1.compareTo(e2.toString());
                    if (comp == 0 && (function == Function.IS_EQUAL
                            || function == Function.IS_GREATER_OR_EQUAL)) {
                        return 1;
                    } else if (comp > 0 && (function == Function.IS_GREATER
                            || function == Function.IS_GREATER_OR_EQUAL)) {
                        return 1;
                    } else {
                        return 0;
                    }
                } else {
                    Number i1 = (Number) e1;
                    Number i2 = (Number) e2;
                    // Numbers compare as doubles, so Integer 3 and Double 3.0 are equal.
                    if (i1.doubleValue() == i2.doubleValue()) {
                        if (function == Function.IS_EQUAL) {
                            return 1;
                        } else if (function == Function.IS_GREATER_OR_EQUAL) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else if (i1.doubleValue() > i2.doubleValue()) {
                        if (function == Function.IS_GREATER) {
                            return 1;
                        } else if (function == Function.IS_GREATER_OR_EQUAL) {
                            return 1;
                        } else {
                            return 0;
                        }
                    } else {
                        return 0;
                    }
                }
            case IS_NULL:
                return args.get(0).value(record) == null ? 1 : 0;
            case LIST: {
                ArrayList<Object> values = new ArrayList<>();
                for (Argument arg : args) {
                    values.add(arg.value(record));
                }
                return new RandomList<>(values);
            }
            case LOOKUP: {
                // The second argument is evaluated twice, once for the Integer check and again for
                // the id; a non-Integer id, including a Double, returns null.
                String dimension = args.get(0).value(record).toString();
                if (!(args.get(1).value(record) instanceof Integer)) {
                    return null;
                }
                Integer id = ((Number) args.get(1).value(record)).intValue();
                Cursor cursor;
                String column = null;
                // A third argument names one column. It is passed to the lookup and its value is
                // returned; without it the whole row is returned as a StatsRecord.
                if (args.size() >= 3) {
                    column = args.get(2).value(record).toString();
                    cursor = DatabaseAdapter.getInstance().lookup(dimension, id.intValue(), column);
                } else {
                    cursor = DatabaseAdapter.getInstance().lookup(dimension, id.intValue());
                }
                // Moves the cursor onto the first row before the StatsRecord is built from it; the
                // record is built before close() is called.
                cursor.next();
                Map<String, Integer> fieldNames = getFieldNames(cursor);
                StatsRecord rec = new StatsRecord(cursor, fieldNames);
                cursor.close();
                if (args.size() >= 3) {
                    return rec.getValue(column);
                } else {
                    return rec;
                }
            }
            case MAX:
            case MIN: {
                // Here min holds the first argument and max the second, whichever function is
                // running. A null one yields the other, and when the two compare equal the first
                // is returned.
                Comparable min = (Comparable) args.get(0).value(record);
                Comparable max = (Comparable) args.get(1).value(record);
                if (min == null) {
                    return max;
                } else if (max == null) {
                    return min;
                } else if (function == Function.MAX) {
                    if (min.compareTo(max) < 0) {
                        return max;
                    } else {
                        return min;
                    }
                } else {
                    if (min.compareTo(max) > 0) {
                        return max;
                    } else {
                        return min;
                    }
                }
            }
            case MULTIPLY: {
                Number i1 = (Number) args.get(0).value(record);
                if (i1 == null) {
                    i1 = 0;
                }
                Number i2 = (Number) args.get(1).value(record);
                if (i2 == null) {
                    i2 = 0;
                }
                // Same null-as-zero and Double-or-int rule as ADD: 4 * 2.5 gives 10.0, and 4 * 3
                // gives 12.
                if (i1 instanceof Double || i2 instanceof Double) {
                    return i1.doubleValue() * i2.doubleValue();
                }
                return i1.intValue() * i2.intValue();
            }
            case NOT:
                if (((Number) args.get(0).value(record)).doubleValue() != 0) {
                    return 0;
                } else {
                    return 1;
                }
            case OR:
                // Stops at the first nonzero argument; with no arguments the result is 0.
                for (Argument arg : args) {
                    if (((Number) arg.value(record)).doubleValue() != 0) {
                        return 1;
                    }
                }
                return 0;
            case ORDINAL: {
                int num = (Integer) args.get(0).value(record);
                int lastDigit = num % 10;
                int lastTwoDigits = num % 100;
                // The teens are excluded by the last-two-digits check: 21 gives "21st", 11 gives
                // "11th", and 112 gives "112th". A negative number has a negative remainder, so -1
                // gives "-1th".
                if (lastDigit == 1 && lastTwoDigits != 11) {
                    return "" + num + "st";
                } else if (lastDigit == 2 && lastTwoDigits != 12) {
                    return "" + num + "nd";
                } else if (lastDigit == 3 && lastTwoDigits != 13) {
                    return "" + num + "rd";
                } else {
                    return "" + num + "th";
                }
            }
            case PERCENT_RANGE: {
                Number n = (Number) args.get(0).value(record);
                // The low bound is arg1 percent of n, while the high bound is n plus arg2 percent
                // of n. For n = 200, arg1 = 90 and arg2 = 10, min is 180 and max is 220.
                int min = (int) ((((Number) args.get(1).value(record)).doubleValue() * n.doubleValue()) / 100);
                int max = (int) (n.doubleValue()
                        + ((((Number) args.get(2).value(record)).doubleValue() * n.doubleValue()) / 100));
                if (args.size() >= 4) {
                    int bracket = (Integer) args.get(3).value(record);
                    // An optional bracket narrows the range to n's bracket. With bracket 50 and n
                    // = 200, bracketMin is 200, so min becomes 200 and max stays 220.
                    int bracketMin = (int) (n.doubleValue() / bracket) * bracket;
                    min = Math.max(min, bracketMin);
                    max = Math.min(max, bracketMin + bracket);
                }
                // The upper bound is exclusive: an integer n gives min to max - 1, and a Double
                // gives [min, max).
                if (n instanceof Double) {
                    return min + Math.random() * (max - min);
                } else {
                    return min + (int) (Math.random() * (max - min));
                }
            }
            case RELATIVE_GET: {
                RandomlySelectable<StatsRecord> list
                        = (RandomlySelectable<StatsRecord>) args.get(0).value(record);
                int i = ((Number) args.get(1).value(record)).intValue();
                int id;
                // The anchor id comes from the third argument if present, else from the current
                // record's "id" field.
                if (args.size() > 2) {
                    id = ((Number) args.get(2).value(record)).intValue();
                } else {
                    id = (Integer) record.getValue("id");
                }
                // Adds the anchor's position to the offset in i. With ids [5, 7, 9], anchor 7 and
                // offset 1, i becomes 2. If the id is absent, i becomes offset plus the list size.
                for (StatsRecord rec : list) {
                    if ((Integer) rec.getValue("id") == id) {
                        break;
                    }
                    i++;
                }
                StatsRecord prevRec = null;
                // Returns the record at position i, or the last record when i runs past the end or
                // is negative. With the example above this returns id 9; with anchor 5 and offset
                // -2 it never reaches 0 and returns 9.
                for (StatsRecord rec : list) {
                    if (i == 0) {
                        return rec;
                    }
                    i--;
                    prevRec = rec;
                }
                return prevRec;
            }
            case RETRIEVE:
                // RETRIEVE is marked uncacheable, so each call reads the shared variables afresh
                // instead of a stored result.
                return variables.get((String) args.get(0).value(record));
            case SELECT: {
                String dimensionName = (String) args.get(0).value(record);
                Cursor cursor = DatabaseAdapter.getInstance().select(dimensionName);
                Map<String, Integer> fieldNames = getFieldNames(cursor);
                // Column names are lower-cased by getFieldNames, so a "Rating" column also
                // switches to weighted selection, with each row's rating value at that column
                // index as its weight.
                boolean isWeighted = fieldNames.containsKey("rating");
                RandomlySelectable<StatsRecord> records;
                int weightIndex = 0;
                if (isWeighted) {
                    records = new WeightedRandomTree<>();
                    weightIndex = fieldNames.get("rating");
                } else {
                    records = new RandomList<>();
                }
                // Reads every row of the dimension into memory, then closes the cursor; the
                // returned collection is the only holder of the rows.
                while (cursor.next()) {
                    StatsRecord rec = new StatsRecord(cursor, fieldNames);
                    if (isWeighted) {
                        ((WeightedRandomTree<StatsRecord>) records).add(rec, (Integer) rec.getValue(weightIndex));
                    } else {
                        ((RandomList<StatsRecord>) records).add(rec);
                    }
                }
                cursor.close();
                return records;
            }
            case SORT: {
                // The first argument must evaluate to a List. Its elements are copied into a new
                // ArrayList before sorting, so the source list's order is not changed.
                List<StatsRecord> list = new ArrayList<StatsRecord>(
                        (List<StatsRecord>) args.get(0).value(record));
                String fieldName = (String) args.get(1).value(record);
                StatsRecord.sort(list, fieldName);
                return new RandomList<>(list);
            }
            case SQL: {
                String sql = (String) args.get(0).value(record);
                // Same loading as SELECT, but the rows come from the given SQL text, and weighting
                // again depends on a "rating" column in the result.
                Cursor cursor = DatabaseAdapter.getInstance().runSql(sql);
                Map<String, Integer> fieldNames = getFieldNames(cursor);
                boolean isWeighted = fieldNames.containsKey("rating");
                RandomlySelectable<StatsRecord> records;
                int weightIndex = 0;
                if (isWeighted) {
                    records = new WeightedRandomTree<>();
                    weightIndex = fieldNames.get("rating");
                } else {
                    records = new RandomList<>();
                }
                while (cursor.next()) {
                    StatsRecord rec = new StatsRecord(cursor, fieldNames);
                    if (isWeighted) {
                        ((WeightedRandomTree<StatsRecord>) records).add(rec, (Integer) rec.getValue(weightIndex));
                    } else {
                        ((RandomList<StatsRecord>) records).add(rec);
                    }
                }
                cursor.close();
                return records;
            }
            case STORE:
                // The value is evaluated before the name, stored under that name, and returned, so
                // STORE can sit inside a larger expression and still pass its value along.
                value = args.get(1).value(record);
                variables.put((String) args.get(0).value(record), value);
                return value;
            case SUBTRACT: {
                Number i1 = (Number) args.get(0).value(record);
                if (i1 == null) {
                    i1 = 0;
                }
                Number i2 = (Number) args.get(1).value(record);
                if (i2 == null) {
                    i2 = 0;
                }
                if (i1 instanceof Double || i2 instanceof Double) {
                    return i1.doubleValue() - i2.doubleValue();
                }
                return i1.intValue() - i2.intValue();
            }
            case TO_DATE:
                int dateId = ((Number) args.get(0).value(record)).intValue();
                return DateDim.getInstance().toString(dateId);
            // Marked cacheable but not worth caching, so value() never stores it and each call
            // asks DateDim again.
            case TODAY:
                return DateDim.getInstance().getToday();
            // Reached only by a Function with no case above; it returns null.
            default:
                return null;
        }
    }

    /**
     * Cacheability spreads upward: one uncacheable argument anywhere in the tree, such as FIELD or
     * DICE, makes every enclosing expression uncacheable. So FILTER(SELECT(...), "team",
     * FIELD("team")) is never stored, though its SELECT is.
     */
    @Override
    protected boolean canCache() {
        if (!function.canCache()) {
            return false;
        }
        for (Argument arg : args) {
            if (!arg.canCache()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only for functions flagged shouldCache whose arguments are all cacheable. Combined with
     * canCache in value(), this means results are stored only for DISTINCT_ONLY, FILTER,
     * FORMAT_SCORE, SELECT, SORT and SQL.
     */
    @Override
    protected boolean shouldCache() {
        if (!function.shouldCache()) {
            return false;
        }
        for (Argument arg : args) {
            if (!arg.canCache()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Maps each column name to its index, dropping any prefix up to the first dot and lower-casing
     * it: "p.Name" becomes "name". If two columns reduce to the same name, the later index
     * replaces the earlier.
     */
    private Map<String, Integer> getFieldNames(Cursor cursor) {
        Map<String, Integer> results = new HashMap<>();
        int i = 0;
        for (String fieldName : cursor.getColumnNames()) {
            int index = fieldName.indexOf(".");
            if (index != -1) {
                fieldName = fieldName.substring(index + 1);
            }
            results.put(fieldName.toLowerCase(), i);
            i++;
        }
        return results;
    }

    /**
     * Orders expressions by the Function's declaration order, then pairwise by arguments, then by
     * length, shorter first. Any argument that is not a FunctionArgument sorts after this one.
     */
    @Override
    public int compareTo(Argument arg) {
        if (!(arg instanceof FunctionArgument)) {
            return -1;
        }
        FunctionArgument f = (FunctionArgument) arg;
        int i = function.compareTo(f.function);
        if (i != 0) {
            return i;
        }
        for (i = 0; i < args.size(); i++) {
            if (i == f.args.size()) {
                return 1;
            }
            int r = args.get(i).compareTo(f.args.get(i));
            if (r != 0) {
                return r;
            }
        }
        if (args.size() < f.args.size()) {
            return -1;
        }
        return 0;
    }

    /**
     * Two expressions count as equal when compareTo finds the same function and pairwise-equal
     * arguments.
     */
    public boolean equals(Argument arg) {
        return compareTo(arg) == 0;
    }

    /**
     * Combines the function's hash with the argument list's hash, which List builds from each
     * element's hashCode in order.
     */
    @Override
    public int hashCode() {
        return function.hashCode() * 41
                + args.hashCode() * 43
                + 47;
    }

    /**
     * Renders the function name followed by its arguments' own string forms in parentheses,
     * separated by ", "; value() and FIELD print this form in their diagnostics.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(function.toString() + "(");
        for (int i = 0; i < args.size(); i++) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(args.get(i));
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * The first flag permits caching and the second asks for it. RELATIVE_GET asks but is not
     * permitted, so it is never stored.
     */
    enum Function {
        ADD(true, false),
        AN(true, false),
        AND(true, false),
        BRACKET_RANGE(false, false),
        CONCAT(true, false),
        CSV_LIST(true, false),
        DATE_FIELD(true, false),
        DICE(false, false),
        DISTINCT_ONLY(true, true),
        DIVIDE(true, false),
        FIELD(false, false),
        FILTER(true, true),
        FORMAT_SCORE(true, true),
        FROM_DATE(true, false),
        GET(true, false),
        GET_RANDOM(false, false),
        IF(true, false),
        IF_NULL(true, false),
        IS_EQUAL(true, false),
        IS_GREATER(true, false),
        IS_GREATER_OR_EQUAL(true, false),
        IS_NULL(true, false),
        LIST(true, false),
        LOOKUP(true, false),
        MAX(true, false),
        MIN(true, false),
        MULTIPLY(true, false),
        NOT(true, false),
        OR(true, false),
        ORDINAL(true, false),
        PERCENT_RANGE(false, false),
        RELATIVE_GET(false, true),
        RETRIEVE(false, false),
        SELECT(true, true),
        SORT(true, true),
        SQL(true, true),
        STORE(true, false),
        SUBTRACT(true, false),
        TO_DATE(true, false),
        TODAY(true, false);

        private boolean canCache;
        private boolean shouldCache;

        private Function(boolean canCache, boolean shouldCache) {
            this.canCache = canCache;
            this.shouldCache = shouldCache;
        }

        boolean canCache() {
            return canCache;
        }

        boolean shouldCache() {
            return shouldCache;
        }
    }
}
