package branorel.server.api;

/**
 * Wraps up the exceptions that BranoRelServerEJB encounters while talking to the embedded server.
 */
public class NSToolKitException extends Exception {

	public NSToolKitException(String message, Throwable cause) {
		super(message, cause);
	}
}
