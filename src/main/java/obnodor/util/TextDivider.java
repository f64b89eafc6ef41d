/*
 * Splits a text into lines no longer than a column width, also breaking after a chosen break
 * character and dropping every listed snippet, matched case-insensitively. getLines walks the text
 * once, using a shared position, a column counter and a line buffer. Its result is cached in the
 * lines list, so a later non-empty call returns that same list. A break character that ends a line
 * stays at the end of that line.
 */
package obnodor.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class TextDivider {

	StringBuilder line = new StringBuilder();
	
	List<String> lines = new ArrayList<>();

	private final String text;
	
	private final char quebraDeLinha;
	
	private final int columns;
	
	private final List<String> trechosAIgnorar;
	
	private int currentPos = 0;
	
	private int currentCol = 1;

	public TextDivider(String text, char quebraDeLinha, int columns, List<String> trechosAIgnorar) {
		this.text = Objects.requireNonNull(text);
		this.quebraDeLinha = quebraDeLinha;
		this.columns = columns;
		this.trechosAIgnorar = sanitizeNonEmptyStrings(trechosAIgnorar);
	}
	
	/**
	 * Trims each snippet in place in the caller's list, so the list must be mutable. A null list,
	 * or a null or blank snippet, throws IllegalArgumentException.
	 */
	private List<String> sanitizeNonEmptyStrings(List<String> strings) {
		if (strings == null) {
			throw new IllegalArgumentException("Null list.");
		}
		
		for (int i = 0; i < strings.size(); i++) {
			String str = strings.get(i);
			if (str == null || str.trim().isEmpty()) {
				throw new IllegalArgumentException("String at index " + i + " is null or empty: " + str);
			}
			strings.set(i, str.trim());
		}
		
		return strings;
	}

	public List<String> getLines() {
		if (!lines.isEmpty()) {
			return lines;
		}
		
		while (currentPos < text.length()) {
			String trechoAIgnorar = estaSobreTrechoAIgnorar();
			if (trechoAIgnorar != null) {
				// Together with the increment below, this moves to the character right after the
				// snippet.
				currentPos += trechoAIgnorar.length() - 1;
			} else {
				addCharacterToCurrentLine();
				handleEndOfLine();
			}
			
			currentPos++;
		}
		
		if (line.length() > 0) {
			lines.add(line.toString());
		}

		return lines;
	}
	
	/**
	 * Snippets are tried in list order, so when two match at the same position the earlier one
	 * wins.
	 */
	private String estaSobreTrechoAIgnorar() {
		for (String trechoAIgnorar : trechosAIgnorar) {
			String substring = text.substring(currentPos, 
					Math.min(text.length(), currentPos + trechoAIgnorar.length()));
			
			if (substring.equalsIgnoreCase(trechoAIgnorar)) {
				return trechoAIgnorar;
			}
		}
		
		return null;
	}

	private void addCharacterToCurrentLine() {
		line.append(text.charAt(currentPos));
	}
	
	/**
	 * With 40 columns, the 40th character appended closes the line. If the next character is the
	 * break, it is skipped, so a 40-character row followed by a newline gives one line instead of
	 * an extra empty one.
	 */
	private void handleEndOfLine() {
		if (isAtEndOfColumn() || isCurrentPositionLineBreak()) {
			jumpLineBreakAfterEndOfColumn();
			addLineToList();
			resetLineBuffer();
			resetCurrentCol();
		} else {
			currentCol++;
		}
	}

	private void resetCurrentCol() {
		this.currentCol = 1;
	}

	private boolean isAtEndOfColumn() {
		if (currentCol >= columns) {
			return true;
		}
		return false;
	}
	
	private void jumpLineBreakAfterEndOfColumn() {
		// The bound check stops charAt from reading past the end when the column fills on the last
		// character.
		if (isAtEndOfColumn() && currentPos < text.length() - 1) {
			if (isNextPositionLineBreak()) {
				currentPos++;
			}
		}
	}
	
	private void addLineToList() {
		lines.add(line.toString());
	}

	private void resetLineBuffer() {
		line.setLength(0);
	}
	
	private boolean isPositionLineBreak(int pos) {
		if (this.text.charAt(pos) == this.quebraDeLinha) {
			return true;
		}
		
		return false;
	}
	
	private boolean isCurrentPositionLineBreak() {
		return isPositionLineBreak(this.currentPos);
	}
	
	private boolean isNextPositionLineBreak() {
		return isPositionLineBreak(this.currentPos + 1);
	}

}
