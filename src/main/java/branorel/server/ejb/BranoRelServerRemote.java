package branorel.server.ejb;

import chartworks.es.util.ServerReply;

import java.util.Hashtable;

import branorel.server.api.NSToolKitException;

/**
 * Interface to a server-side JAVA EJB that will make remote calls to the BranoRelServer's
 * getServerReply() method.
 */
public interface BranoRelServerRemote {

	/**
	 * Wrapper around ServerReplyUtil.getServerReply().  Passes the following params:
	 *
	 *	requestString
	 *	initParams
	 *	locale
	 *  extraParams
	 *
	 *  The extra params are optional.
	 *
	 * @throws NSToolKitException wraps up encountered exceptions
	 */
	public ServerReply getServerReply(String requestString, Hashtable initParams, String locale) throws NSToolKitException;
	/**
	 * BranoRelServerEJB serves the three-argument form by calling this one with null extraParams,
	 * so null is an expected value here.
	 */
	public ServerReply getServerReply(String requestString, Hashtable initParams, String locale, Hashtable extraParams) throws NSToolKitException;

	/**
	 * Wrapper around StringUtil.getEncoding().
	 *
 	 * @throws NSToolKitException wraps up encountered exceptions
	 */
	public String getEncoding() throws NSToolKitException;

	/**
     * Add data to the cache, set to expire after "lifespan".
	 * 
	 * @param serial - the serial key to store data under
	 * @param data - the data to store
	 * @param lifespan - how long the server should retain the data
	 */
    public void putDataCacheEntry(String serial, Object [][] data, Integer lifespan);
    /**
     * Lifespans are Integer objects, but BranoRelServerEJB unboxes them with intValue(). A null
     * lifespan therefore throws NullPointerException in every putDataCacheEntry form.
     */
    public void putDataCacheEntry(String serial, String xml, Integer lifespan);
    /**
     * Also keyed by a session ID. BranoRelServerEJB hands all four values to DataCacheConnector
     * unchanged, apart from unboxing lifeSpan.
     */
    public void putDataCacheEntry(String serial,
				  	String xmlString,
			 		String sessionID,
				  	Integer lifeSpan);
	
	/**
	 * Returns the raw data stored in the cache under the given key
	 * 
	 * @param serial - the serial key the data is stored under
	 * @param ignoreCacheExpiration - true if data is to be retrieved regardless of whether or not it is expired.
	 * @return Object[][] raw data stored under the key
	 */
    public Object[][] getDataCacheEntry(String serial, Boolean ignoreCacheExpiration);


	/**
	 * Removes raw data from the server cache
	 * 
	 * @param serial
	 */
	public void removeDataCacheEntry(String serial);


	/**
	 * Reset the cache back to an empty state
	 */
    public void purgeDataCache();

	/**
	 * Clears out the entire image cache.
	 */
    public void purgeImageCache();

	/**
	 * Clears out a specified project name from the image cache.
	 * 
	 * @param projectName name of the project to purge
	 */
    public void purgeImageCache(String projectName);
}
