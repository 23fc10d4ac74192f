/*
 * Stand-in for the embedded chart server's reply: it holds what the request was made with
 * instead of a rendered answer.
 */
package chartworks.es.util;

import java.io.Serializable;
import java.net.URL;
import java.util.Hashtable;

public class ServerReply implements Serializable {

	private final String request;
	private final String locale;
	private final Hashtable initParams;
	private final Hashtable extraParams;
	private final URL baseUrl;

	public ServerReply(String request, String locale, Hashtable initParams, Hashtable extraParams, URL baseUrl) {
		this.request = request;
		this.locale = locale;
		this.initParams = initParams;
		this.extraParams = extraParams;
		this.baseUrl = baseUrl;
	}

	public String getRequest() {
		return request;
	}

	public String getLocale() {
		return locale;
	}

	public Hashtable getInitParams() {
		return initParams;
	}

	public Hashtable getExtraParams() {
		return extraParams;
	}

	public URL getBaseUrl() {
		return baseUrl;
	}
}
