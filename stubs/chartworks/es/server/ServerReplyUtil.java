/*
 * Stand-in for the embedded chart server's request handling: it renders nothing and answers each
 * request with a ServerReply that holds what the request was made with.
 */
package chartworks.es.server;

import chartworks.es.main.EmbeddedServer;
import chartworks.es.util.ServerReply;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Hashtable;

public class ServerReplyUtil {

	/**
	 * A resource under the resource root, the folder or jar that these classes were loaded from.
	 */
	public static class Resource {
		private final File file;

		Resource(File file) {
			this.file = file;
		}

		public File getFile() {
			return file;
		}
	}

	public static ServerReply getServerReply(String request, Hashtable initParams, String locale, Hashtable extraParams) {
		if (request == null || request.isEmpty())
			throw new IllegalArgumentException("Empty request");
		return new ServerReply(request, locale, initParams, extraParams, EmbeddedServer.getBaseUrl());
	}

	/**
	 * The resource at path under the resource root; "/" is the root itself.
	 */
	public static Resource getResource(String path) {
		try {
			File root = new File(ServerReplyUtil.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return new Resource(new File(root.getPath() + path));
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}
}
