/*
 * Starts an embedded server from two deployment-descriptor settings and exposes it as an EJB whose
 * methods forward to server utilities and cache connectors. The constructor runs init(), which
 * looks up the working directory and base URL through JNDI and passes them to EmbeddedServer.init.
 * getServerReply and getEncoding log any failure and rethrow it as NSToolKitException. The data
 * and image cache methods each build a new connector per call and unbox Integer lifespans. All
 * logging goes through NFDebug with a class-name prefix.
 */
package branorel.server.ejb;

import chartworks.es.main.EmbeddedServer;
import chartworks.es.server.ServerReplyUtil;
import chartworks.es.util.ServerReply;
import chartworks.es.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import javax.naming.InitialContext;

import branorel.server.api.DataCacheConnector;
import branorel.server.api.ImageCacheConnector;
import branorel.server.api.NSToolKitException;
import branorel.util.NFDebug;

/**
 * Implementation of BranoRelServerRemote - the JAVA EJB
 */
public class BranoRelServerEJB implements BranoRelServerRemote {

	private static final String WORKING_DIR_JNDI_NAME    = "java:comp/env/WorkingDir";
	private static final String BASE_URL_JNDI_NAME       = "java:comp/env/AppServerBaseUrl";
	
	/**
	 * Every new instance runs init(), so EmbeddedServer.init is called once per bean instance
	 * created, not once per deployment.
	 */
	public BranoRelServerEJB() {
		init();
	}

	/**
	 * Initialize config data from the deployment descriptor and start the embedded server.
	 */
	private void init() {
		debug("<<BranoRelServerEJB.init()");
		String workingDir = null;
		String baseUrl = null;
		URL baseUrlURL = null;
		InitialContext ic = null;

		try {
			debug("Retrieving BranoRelServerEJB configuration...");
			// Without a naming context neither value can be read, so init returns early and
			// EmbeddedServer.init is never called.
			ic = new InitialContext();
		}
		catch (Exception e) {
			exception ("NamingException retrieving WorkingDir value from config: ", e);
			return;
		}

		try {
			workingDir = (String) ic.lookup(WORKING_DIR_JNDI_NAME);
			debug("   retrieved WorkingDir = " + workingDir);
		}
		catch (Exception e) {
			// A failed lookup only logs the error; workingDir stays null and init goes on to the
			// base URL.
			exception ("NamingException retrieving WorkingDir value from config: ", e);
		}
		try {
			baseUrl = (String) ic.lookup(BASE_URL_JNDI_NAME);
			debug("   retrieved AppServerBaseUrl = " + baseUrl);
		}
		catch (Exception e) {
			exception ("NamingException retrieving AppServerBaseUrl value from config: ", e);
		}

		// If the lookup failed or the value does not parse as a URL, the exception is logged and
		// baseUrlURL stays null.
		try {
			baseUrlURL = new URL(baseUrl);
		}
		catch (MalformedURLException e) {
			exception ("Couldn't initialize base URL: " + baseUrl, e);
		}

		// Runs even when earlier steps failed, so either argument may be null here.
		EmbeddedServer.init(baseUrlURL, workingDir);
		debug(">>BranoRelServerEJB.init()");
	}

	/**
	 * Wrapper around ServerReplyUtil.getServerReply() without extra params.
	 */
	public ServerReply getServerReply(String requestString, Hashtable initParams, String locale) throws NSToolKitException {
		// Null is passed for extraParams.
		return getServerReply(requestString, initParams, locale, null);
	}

	/**
	 * Wrapper around ServerReplyUtil.getServerReply().  Passes the following params:
	 *
	 *	requestString
	 *	initParams
	 *	locale
	 *  extraParams
	 */
	public ServerReply getServerReply(String requestString, Hashtable initParams, String locale, Hashtable extraParams) throws NSToolKitException {
		debug("BranoRelServerEJB.getServerReply()");

		try {
			// Any exception, checked or runtime, is logged and then rethrown below as
			// NSToolKitException. The original message is appended and the exception is kept as
			// the cause.
			return ServerReplyUtil.getServerReply(requestString, initParams, locale, extraParams);
		} catch (Exception e) {
			exception ("Server communication error:", e);
			throw new NSToolKitException("Server communication error:" + e.getMessage(), e);
		}
	}

	/**
	 * Wrapper around StringUtil.getEncoding().
	 */
	public String getEncoding() throws NSToolKitException {
		debug("BranoRelServerEJB.getEncoding()");

		try {
			return StringUtil.getEncoding();
		} catch (Exception e) {
			exception ("Server communication error:", e);
			throw new NSToolKitException("Server communication error:" + e.getMessage(), e);
		}
	}


	public void putDataCacheEntry(String key, Object [][] data, Integer lifespan) {
		debug("BranoRelServerEJB.putDataCacheEntry()");

		// A null lifespan throws NullPointerException at intValue(), before the connector call.
		new DataCacheConnector().putLocalDataCacheEntry(key, data, lifespan.intValue());
	}

	
	public void putDataCacheEntry(String key, String data, Integer lifespan) {
		debug("BranoRelServerEJB.putDataCacheEntry()");

		new DataCacheConnector().putLocalDataCacheEntry(key, data, lifespan.intValue());
	}

	public void putDataCacheEntry(String key, String xmlString, String sessionID,
					Integer lifeSpan) {
		debug("BranoRelServerEJB.putDataCacheEntry()");
	
		new DataCacheConnector().putLocalDataCacheEntry(key, xmlString, sessionID, lifeSpan.intValue());
	}

	
	public void removeDataCacheEntry(String cacheKey) {
		debug("BranoRelServerEJB.removeCache()");

		new DataCacheConnector().removeLocalDataCacheEntry(cacheKey);
	}

	public Object[][] getDataCacheEntry(String key, Boolean ignoreCacheExpiration) {
		debug("BranoRelServerEJB.getDataCacheEntry()");

		// The Boolean is passed through unchanged, without unboxing here.
		return new DataCacheConnector().getLocalDataCacheEntry(key,
				ignoreCacheExpiration);
	}


	public void purgeDataCache() {
		debug("BranoRelServerEJB.purgeDataCache()");

		new DataCacheConnector().purgeDataCache();
	}
	

	/**
	 * Clears out the entire image cache.
	 */
	public void purgeImageCache() {
		debug("BranoRelServerEJB.purgeImageCache()");

		new ImageCacheConnector().purgeLocalImageCache();
	}

	/**
	 * Clears out a specified project name from the image cache.
	 */
	public void purgeImageCache(String projectName) {
		debug("BranoRelServerEJB.purgeImageCache(projectName)");

		new ImageCacheConnector().purgeLocalImageCache(projectName);
	}

	
	/// debug routines
	private static void debug (String message) {
		NFDebug.print(4L, "BranoRelServerEJB: " + message);
	}
	

	private static void exception (String prefix, Exception e) {
		// The same class-name prefix as debug() goes ahead of the caller's prefix, so exception
		// log lines can be traced to this bean.
		NFDebug.exception("BranoRelServerEJB: " + prefix, e);
	}

}
