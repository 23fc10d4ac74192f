package branorel.util;

/**
 * Debug output. A message of a given level is printed when the system property "branorel.debug"
 * is set to that level or higher; it is unset, so nothing is printed, by default.
 */
public class NFDebug {

	public static final String DEBUG_LEVEL_PROPERTY = "branorel.debug";

	public static void print(long level, String message) {
		if (level <= Long.getLong(DEBUG_LEVEL_PROPERTY, 0L).longValue())
			System.out.println(message);
	}

	/**
	 * Always printed, with the exception's stack trace, to System.err.
	 */
	public static void exception(String prefix, Exception e) {
		System.err.println(prefix + " " + e);
		e.printStackTrace();
	}
}
