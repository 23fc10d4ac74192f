package branorel.server.api;

import chartworks.es.main.EmbeddedServer;

import java.io.File;

/**
 * The image cache: the folder "imagecache" in the embedded server's working directory, with one
 * sub-folder per project.
 */
public class ImageCacheConnector {

	private static File cacheDir() {
		return new File(EmbeddedServer.getWorkingDir(), "imagecache");
	}

	/**
	 * Deletes everything inside the image cache.
	 */
	public void purgeLocalImageCache() {
		File[] files = cacheDir().listFiles();
		if (files != null)
			for (File file : files)
				delete(file);
	}

	/**
	 * Deletes the folder of the given project.
	 */
	public void purgeLocalImageCache(String projectName) {
		delete(new File(cacheDir(), projectName));
	}

	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null)
			for (File child : files)
				delete(child);
		file.delete();
	}
}
