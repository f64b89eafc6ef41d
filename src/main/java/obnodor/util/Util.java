package obnodor.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Static helpers shared by the whole program: logging, formatting of money and dates, and
 * clean-up of free text for the till integrations.
 */
public class Util {

	/**
	 * Grouping with "." and decimals with ",", as formatDoubleToRealValue prints them.
	 */
	private static final Locale PT_BR = new Locale("pt", "BR");

	public static void logger(String className, String message) {
		log(className, null, message);
	}

	public static void logger(String className, Throwable t) {
		log(className, null, stackTrace(t));
	}

	public static void logger(Class<?> clazz, Throwable t) {
		log(clazz.getName(), null, stackTrace(t));
	}

	public static void logger(Class<?> clazz, Thread thread, Throwable t) {
		log(clazz.getName(), thread, stackTrace(t));
	}

	private static void log(String className, Thread thread, String message) {
		try {
			// SimpleDateFormat is not thread-safe, so each call makes its own instance instead of
			// sharing one.
			String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			String where = thread == null ? className : className + " [" + thread.getName() + "]";
			System.err.println(when + " " + where + ": " + message);
		} catch (RuntimeException e) {
			// logging must never throw
		}
	}

	private static String stackTrace(Throwable t) {
		if (t == null) {
			// A null throwable still logs a line rather than failing inside the logger.
			return "null";
		}
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/** "" for a null date. */
	public static String formatDateToString(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	public static String truncate(String s, int maxLen, String suffix) {
		// Null comes back as null. The suffix is added only when text is cut, e.g. ("abcdef", 4,
		// "...") gives "abcd...". maxLen must not be negative.
		if (s == null || s.length() <= maxLen) {
			return s;
		}
		return s.substring(0, maxLen) + suffix;
	}

	/** Brazilian money without the "R$", e.g. 1.234,56. */
	public static String formatDoubleToRealValue(double value) {
		// DecimalFormat rounds half-even, so 0.125 prints "0,12", unlike roundDecimal.
		return new DecimalFormat("#,##0.00", new DecimalFormatSymbols(PT_BR)).format(value);
	}

	/** Rounds half up to two decimals. */
	public static double roundDecimal(double value) {
		// valueOf goes through the decimal text of the double, so 2.675 rounds to 2.68, not 2.67.
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}

	public static String generateGuidCode() {
		return UUID.randomUUID().toString().toUpperCase();
	}

	/**
	 * Cleans free text for the till files: no accents, no field separator "|", no line breaks.
	 * "" for null.
	 */
	public static String tratar(String s) {
		if (s == null) {
			return "";
		}
		// Order: accents, then "|", then runs of CR, LF or tab become one space, then trim; "
		// a|b\r\nc " gives "a b c".
		return removeTextAccents(s).replace("|", " ").replaceAll("[\\r\\n\\t]+", " ").trim();
	}

	public static String removeTextAccents(String s) {
		if (s == null) {
			return null;
		}
		// NFD splits "é" into "e" plus a combining mark, which is then removed; letters with no
		// decomposition stay as they are.
		return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
	}

	/** Width that keeps the image's proportion at the given height. */
	public static int getWidthImageProportion(int targetHeight, int width, int height) {
		// Integer division truncates: 400x300 scaled to height 150 gives 400*150/300 = 200. A zero
		// height returns the width unchanged instead of dividing by zero.
		return height == 0 ? width : width * targetHeight / height;
	}
}
