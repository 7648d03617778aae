/*
 * Turns expression text into a tree of Argument nodes. FunctionArgument nodes cover calls such as
 * field(...) and string concatenation, and StaticArgument leaves hold literals. The private parse
 * works on a character range [start, end) of one shared array and recurses into nested calls,
 * quoted strings and #{...} interpolations. It uses the two matching helpers to find where each
 * construct ends. Named sub-expressions registered through addPreparedArgument are kept in a
 * static map and substituted wherever ~name appears in text parsed later.
 */
package com.teltatia.crickettrivia.logic;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public abstract class Argument implements Comparable<Argument> {
	private static final Pattern INT_PATTERN = Pattern.compile("-?\\d+");
	private static final Pattern DOUBLE_PATTERN = Pattern.compile("-?\\d+\\.\\d+");
	
	/**
	 * The lookup happens at parse time, so a prepared argument must be added before any text that
	 * names it is parsed; otherwise that ~name becomes a plain FIELD lookup. Adding the same name
	 * again replaces the earlier entry.
	 */
	private static final Map<String,Argument> preparedArguments;
	
	static {
		preparedArguments = new HashMap<String, Argument>();
	}
	
	public static void addPreparedArgument(String name, 
										   String argumentText) {
		preparedArguments.put(name,
				              parse(argumentText, false));
	}
	
	// Parses function calls, ~field references, quoted strings with #{...} interpolation and numeric literals.
	private static Argument parse(char[] cs, 
			  					  int start,
			  					  int end,
			  					  boolean isString) {
		// An empty quoted string yields an empty STRING literal rather than a null result.
		if (isString && start == end) {
			return StaticArgument.getArgument("", FieldType.STRING);
		}
				
		FunctionArgument result = null;
		int currentStartOffset = start;
		boolean isRecordField = false;
		
		int i;
		// In expression mode this skips leading spaces, and a '~' marks the rest as a record field
		// name, so " ~runs" starts parsing at "runs".
		for (i = start; !isString && (cs[i] == ' ' || cs[i] == '~') && i < end; ++i) {
			if (cs[i] == '~') {
				isRecordField = true;
				currentStartOffset = i + 1;
				break;
			}
		}
		
		for (i = currentStartOffset; i < end; ++i) {
			// In string mode, literal text is split at each #{...}. For "Made #{~runs} runs" the
			// result is CONCAT("Made ", FIELD("runs"), " runs"): the braces' content is parsed in
			// expression mode and the tail is added after the loop.
			if (isString) {
				if (cs[i] == '#') {
					String argumentText = String.valueOf(cs,
							 		  					 currentStartOffset,
							 		  					 i - currentStartOffset);
					if (result == null) {
						result = new FunctionArgument(FunctionArgument.Function.CONCAT);
					}
					result.addArgument(StaticArgument.getArgument(argumentText, FieldType.STRING));

					currentStartOffset = indexOfMatchingBrace(cs, i + 1, '{', '}') + 1;
					result.addArgument(parse(cs, 
									   		 i + 2, 
									   		 currentStartOffset - 1, 
									   		 false));
					// Once the loop increments i, scanning resumes just after the closing brace.
					i = currentStartOffset - 1;
				}
			} else {
				if (cs[i] == '"') {
					currentStartOffset = indexOfMatchingQuote(cs, i) + 1;
					if (result == null) {
						result = new FunctionArgument(FunctionArgument.Function.CONCAT);
					}
					result.addArgument(parse(cs, 
									   		 i + 1, 
									   		 currentStartOffset - 1, 
									   		 true));
					i = currentStartOffset;
				} else if (cs[i] == '(') {
					// The text before '(' names the function; it is trimmed, upper-cased and must
					// equal a FunctionArgument.Function constant. So "field (" gives FIELD, while
					// an unknown name makes valueOf throw IllegalArgumentException.
					String functionName = String.valueOf(cs,
							 		  					 currentStartOffset,
							 		  					 i - currentStartOffset)
												.trim();
					result = new FunctionArgument(FunctionArgument.Function.valueOf(functionName.toUpperCase()));
					
					currentStartOffset = indexOfMatchingBrace(cs, i, '(', ')') + 1;
					
					int argumentStart = i + 1;
					// Splits the call's arguments at top-level commas. A nested call is parsed
					// from argumentStart up to its own closing parenthesis, name included, and a
					// quoted argument is parsed in string mode. For "f(~a,2.5)" the arguments are
					// FIELD("a") and DOUBLE 2.5; "f()" gets no arguments.
					for (int j = i + 1; j < currentStartOffset; ++j) {
						if (cs[j] == '(') {
							j = indexOfMatchingBrace(cs, j, '(', ')');
							result.addArgument(parse(cs, 
							 		   		   		 argumentStart, 
							 		   		   		 j, 
							 		   		   		 false));
							argumentStart = j + 1;
						} else if (cs[j] == ',') {
							// After a nested call or quoted argument, the text before the next
							// comma is empty, so nothing is added for it.
							if (!String.valueOf(cs, argumentStart, j - argumentStart).trim().isEmpty()) {
								String argumentText = String.valueOf(cs,
														 		     argumentStart,
														 		     j - argumentStart)
														 .trim();
								if (argumentText.charAt(0) == '~') {
									String fieldName = argumentText.substring(1);
									if (preparedArguments.containsKey(fieldName)) {
										result.addArgument(preparedArguments.get(fieldName));
									} else {
										FunctionArgument funcArg = new FunctionArgument(FunctionArgument.Function.FIELD);
										funcArg.addArgument(StaticArgument.getArgument(fieldName, FieldType.STRING));
										result.addArgument(funcArg);
									}
								} else if (INT_PATTERN.matcher(argumentText.trim()).matches()) {
									result.addArgument(StaticArgument.getArgument(argumentText.trim(),
												  				  				  FieldType.INT));
								} else if (DOUBLE_PATTERN.matcher(argumentText.trim()).matches()) {
									result.addArgument(StaticArgument.getArgument(argumentText.trim(),
												  				  				  FieldType.DOUBLE));
								} else {
									result.addArgument(StaticArgument.getArgument(argumentText, FieldType.STRING));
									System.out.println("!!!!! " +
											   		   argumentText + 
											   		   " " + 
											   		   String.valueOf(cs,
											   				          start,
											   				          end));
								}
							} 
							argumentStart = j + 1;
						} else if (cs[j] == '"') {
							int quoteEnd = indexOfMatchingQuote(cs, j);
							result.addArgument(parse(cs, 
													 j + 1, 
													 quoteEnd, 
													 true));
							j = quoteEnd;
							argumentStart = j + 1;
						} else if (j == currentStartOffset - 2) {
							result.addArgument(parse(cs, 
							 		   		   		 argumentStart, 
							 		   		   		 currentStartOffset - 1, 
							 		   		   		 false));
						}
					}
					
					i = currentStartOffset;
				}
			}
		}
		
		// Text left after the last construct, or the whole range if none was found, becomes a
		// final argument. When nothing else was built, that argument is returned on its own rather
		// than wrapped.
		if (currentStartOffset < end) {
			String argumentText = String.valueOf(cs,
					 		  		   			 currentStartOffset,
					 		  		   			 end - currentStartOffset);


			if (isRecordField) {
				Argument argument;
				if (preparedArguments.containsKey(argumentText)) {
					argument = preparedArguments.get(argumentText);
				} else {
					argument = new FunctionArgument(FunctionArgument.Function.FIELD);
					((FunctionArgument)argument).addArgument(StaticArgument.getArgument(argumentText, FieldType.STRING));
				}
				
				if (result == null) {
					return argument;
				}
				result.addArgument(argument);
			} else {
				Argument argument;
				if (isString) {
					argument = StaticArgument.getArgument(argumentText, FieldType.STRING);
				} else if (INT_PATTERN.matcher(argumentText.trim()).matches()) {
					argument = StaticArgument.getArgument(argumentText.trim(),
								  				 	  	  FieldType.INT);
				} else if (DOUBLE_PATTERN.matcher(argumentText.trim()).matches()) {
					argument = StaticArgument.getArgument(argumentText.trim(),
								  				 	  	  FieldType.DOUBLE);
				} else {
					argument = StaticArgument.getArgument(argumentText, FieldType.STRING);
				}
				if (result == null) {
					return argument;
				}
				result.addArgument(argument);
			}
		}
				
		return result;
	}
	
	public static Argument parse(char[] cs,
								 boolean isString) {
		return parse(cs, 0, cs.length, isString);
	}
	
	public static Argument parse(String text,
				 				 boolean isString) {
		try {
			return parse(text.toCharArray(), isString);
		} catch (RuntimeException ex) {
			System.out.println(text);
			throw ex;
		}
	}
	
	/**
	 * offset is the index of the opening bracket. Scanning starts after it at nesting level 1 and
	 * returns the index of the bracket that brings the level to 0. Quoted sections are jumped over
	 * so brackets inside strings are not counted, and unbalanced input throws.
	 */
	private static int indexOfMatchingBrace(char[] chars, int offset, char open, char close) {
		int level = 1;
		for (int i = offset + 1; i < chars.length; ++i) {
			if (chars[i] == '"') {
				i = indexOfMatchingQuote(chars, i);
				continue;
			}
			if (chars[i] == open) {
				level++;
			} else if (chars[i] == close) {
				level--;
			}
			
			if (level == 0) {
				return i;
			}
		}
		
		throw new RuntimeException("Brace at index " + 
				   				   offset + 
				   				   " not matched: " +
				   				   String.valueOf(chars));
	}
	
	/**
	 * offset is the opening quote. A backslash escapes the next character, so a backslash-quote
	 * pair does not close the string but a double backslash followed by a quote does. A '#' skips
	 * its {...} block, so quotes inside an interpolation are ignored.
	 */
	private static int indexOfMatchingQuote(char[] chars, int offset) {
		boolean isEscaped = false;
		for (int i = offset + 1; i < chars.length; ++i) {
			if (chars[i] == '#') {
				i = indexOfMatchingBrace(chars, i + 1, '{', '}');
			} else if (chars[i] == '\\') {
				if (isEscaped) {
					isEscaped = false;
				} else {
					isEscaped = true;
				}
			} else if (!isEscaped && chars[i] == '"') {
				return i;
			} else {
				isEscaped = false;
			}
		}
		
		throw new RuntimeException("Quote at index " + 
 				                   offset + 
 				                   " not matched: " +
 				                   String.valueOf(chars));
	}
	
	protected abstract boolean canCache();
	public abstract int compareTo(Argument arg);
	protected abstract boolean shouldCache();	
	public abstract Object value(StatsRecord record);
}
