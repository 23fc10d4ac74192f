package branorel.server.api;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's data cache, one for the whole JVM: every connector reads and writes the same
 * entries. Each entry expires once its lifespan, in seconds, has passed since it was put.
 */
public class DataCacheConnector {

	private static final Map<String, Entry> CACHE = new ConcurrentHashMap<String, Entry>();

	private static class Entry {
		final Object[][] data;
		final String sessionID;
		final long expires;

		Entry(Object[][] data, String sessionID, int lifespan) {
			this.data = data;
			this.sessionID = sessionID;
			this.expires = System.currentTimeMillis() + lifespan * 1000L;
		}
	}

	public void putLocalDataCacheEntry(String key, Object[][] data, int lifespan) {
		CACHE.put(key, new Entry(data, null, lifespan));
	}

	/**
	 * The string is stored as a one-cell table.
	 */
	public void putLocalDataCacheEntry(String key, String data, int lifespan) {
		putLocalDataCacheEntry(key, data, null, lifespan);
	}

	public void putLocalDataCacheEntry(String key, String xmlString, String sessionID, int lifespan) {
		CACHE.put(key, new Entry(new Object[][] {{xmlString}}, sessionID, lifespan));
	}

	/**
	 * Returns the table stored under key, or null when there is none or it has expired and
	 * ignoreCacheExpiration is false.
	 */
	public Object[][] getLocalDataCacheEntry(String key, boolean ignoreCacheExpiration) {
		Entry entry = CACHE.get(key);
		if (entry == null || (!ignoreCacheExpiration && System.currentTimeMillis() >= entry.expires))
			return null;
		return entry.data;
	}

	public void removeLocalDataCacheEntry(String key) {
		CACHE.remove(key);
	}

	public void purgeDataCache() {
		CACHE.clear();
	}
}
