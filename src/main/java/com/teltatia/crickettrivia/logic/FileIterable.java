package com.teltatia.crickettrivia.logic;

import java.io.BufferedReader;
import java.util.Iterator;

/**
 * Iterates once over the lines of a reader, without their line endings.
 */
public class FileIterable implements Iterable<String> {
	private final BufferedReader reader;

	public FileIterable(BufferedReader reader) {
		this.reader = reader;
	}

	@Override
	public Iterator<String> iterator() {
		return reader.lines().iterator();
	}
}
