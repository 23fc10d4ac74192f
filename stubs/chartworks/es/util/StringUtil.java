/*
 * Stand-in for the embedded chart server's string utilities.
 */
package chartworks.es.util;

import java.nio.charset.Charset;

public class StringUtil {

	/**
	 * Replaces every occurrence of search in source by replacement.
	 */
	public static String replace(String search, String replacement, String source) {
		return source.replace(search, replacement);
	}

	public static String getEncoding() {
		return Charset.defaultCharset().name();
	}
}
