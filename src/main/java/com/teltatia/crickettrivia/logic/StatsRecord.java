/*
 * Holds one row of typed values read from a Cursor, stored by column number, and sorts lists of
 * such rows by a named field. Column types come from a static map filled through addFieldType,
 * which must hold every field name before a record using it is built. Each record keeps the
 * caller's name-to-column map and resolves names through it in getValue. Sorting reuses one static
 * comparator whose field name is set just before each sort.
 */
package com.teltatia.crickettrivia.logic;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatsRecord {
	/**
	 * Shared by all records: maps each field name to how its column is read from the cursor.
	 */
	private static final Map<String, FieldType> fieldTypes = new HashMap<String, FieldType>();
	/**
	 * One slot per entry in fieldNames, indexed by column number; a slot stays null when the
	 * cursor's column is null.
	 */
	private final Comparable[] values;
	private final Map<String, Integer> fieldNames;

	private static final StatsRecordComparator comparator = new StatsRecordComparator();

	// Orders records by one field; null values sort last.
	private static class StatsRecordComparator implements Comparator<StatsRecord> {
		private String sortFieldName;

		void setSortFieldName(String sortFieldName) {
			this.sortFieldName = sortFieldName;
		}

		@SuppressWarnings("unchecked")
		public int compare(StatsRecord rec1, StatsRecord rec2) {
			Comparable c1 = rec1.getValue(sortFieldName);
			Comparable c2 = rec2.getValue(sortFieldName);

			return c1 == c2 ? 0 : c1 == null ? 1 : c2 == null ? -1 : c1.compareTo(c2);
		}
	}

	/**
	 * Sorts in place; if the field name is missing from a record's map, getValue throws a
	 * RuntimeException during the comparison.
	 */
	public static void sort(List<StatsRecord> records, String fieldName) {
		comparator.setSortFieldName(fieldName);
		Collections.sort(records, comparator);
	}

	public static void addFieldType(String fieldName, FieldType type) {
		fieldTypes.put(fieldName, type);
	}

	/**
	 * The array length is the map size, so column numbers must run from 0 to size minus one.
	 */
	public StatsRecord(Cursor cursor, Map<String, Integer> fieldNames) {
		this.values = new Comparable[fieldNames.size()];
		this.fieldNames = fieldNames;

		for (Map.Entry<String, Integer> entry : fieldNames.entrySet()) {
			int index = entry.getValue();

			// Prints the entry and the type map when a field has no registered type; unless the
			// column is null, the switch below then throws on the null type.
			if (fieldTypes.get(entry.getKey()) == null) {
				System.out.println(entry + " " + fieldTypes);
			}

			if (!cursor.isNull(index)) {
				switch (fieldTypes.get(entry.getKey())) {
				case STRING:
					this.values[index] = cursor.getString(index);
					break;
				case INT:
					this.values[index] = cursor.getInt(index);
					break;
				case SEMI_INT:
					// The column's text is parsed by SemiInt.valueOf.
					this.values[index] = SemiInt.valueOf(cursor.getString(index));
					break;
				case BOOL:
					// BOOL columns are kept as the raw Integer, so they compare numerically like
					// INT.
					this.values[index] = cursor.getInt(index);
					break;
				case DOUBLE:
					this.values[index] = cursor.getDouble(index);
					break;
				default:
					this.values[index] = cursor.getString(index);
				}
			}
		}
	}

	public Comparable getValue(String fieldName) {
		if (fieldNames.get(fieldName) == null) {
			throw new RuntimeException(fieldName + " is an invalid field");
		}

		return this.getValue(fieldNames.get(fieldName));
	}

	public Comparable getValue(int columnNumber) {
		// A column number at or past the array length yields null instead of throwing.
		return columnNumber < values.length ? values[columnNumber] : null;
	}

	public String toString() {
		return Arrays.toString(values);
	}
}
