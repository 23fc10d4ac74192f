/*
 * Stand-in for the embedded chart server, a renderer that is not rebuilt here. It only records
 * what it was started with, for the project's own code to run against.
 */
package chartworks.es.main;

import java.net.URL;

public class EmbeddedServer {

	private static volatile URL baseUrl;
	private static volatile String workingDir;

	/**
	 * Records the base URL and working directory; a later call records again.
	 */
	public static void init(URL baseUrl, String workingDir) {
		EmbeddedServer.baseUrl = baseUrl;
		EmbeddedServer.workingDir = workingDir;
	}

	public static URL getBaseUrl() {
		return baseUrl;
	}

	public static String getWorkingDir() {
		return workingDir;
	}
}
