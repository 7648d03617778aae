/*
 * Value kinds an argument can carry; parsed literals use STRING, INT or DOUBLE.
 */
package com.teltatia.crickettrivia.logic;

public enum FieldType {
	STRING,
	INT,
	SEMI_INT,
	DOUBLE,
	BOOL
}
