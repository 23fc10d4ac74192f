package branorel.server.util;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

/**
 * Reads entries from jar files and writes jars made from other jars.
 */
public class JarUtils {

	/**
	 * Writes the named entry of the jar to the file destPath.
	 */
	public static void extractFileFromJar(String entry, String jarPath, String destPath) throws IOException {
		Files.write(Paths.get(destPath), readEntry(entry, jarPath));
	}

	/**
	 * Returns the named entry of the jar, decoded with the platform default charset.
	 */
	public static String extractFileFromJar(String entry, String jarPath) throws IOException {
		return new String(readEntry(entry, jarPath));
	}

	private static byte[] readEntry(String entry, String jarPath) throws IOException {
		try (JarFile jar = openJar(jarPath)) {
			JarEntry jarEntry = jar.getJarEntry(entry);
			if (jarEntry == null)
				throw new IOException("No entry " + entry + " in " + jarPath);
			return readAll(jar.getInputStream(jarEntry));
		}
	}

	private static JarFile openJar(String jarPath) throws IOException {
		try {
			return new JarFile(jarPath);
		} catch (IOException e) {
			throw new IOException("Cannot open jar " + jarPath + ": " + e, e);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = is.read(buffer)) != -1; )
				bytes.write(buffer, 0, n);
			return bytes.toByteArray();
		}
	}

	/**
	 * Writes a new jar at destJar holding every entry of srcJar, the manifest included, except the
	 * one named except. The returned stream is closed when close is true, and left open for more
	 * entries otherwise.
	 */
	public static JarOutputStream copyJarExceptFile(String srcJar, String destJar, String except, boolean close) throws IOException {
		try (JarFile jar = openJar(srcJar)) {
			JarOutputStream out = new JarOutputStream(new FileOutputStream(destJar));
			for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
				JarEntry entry = entries.nextElement();
				if (entry.getName().equals(except))
					continue;
				out.putNextEntry(new JarEntry(entry.getName()));
				out.write(readAll(jar.getInputStream(entry)));
				out.closeEntry();
			}
			if (close)
				out.close();
			return out;
		}
	}

	/**
	 * Adds contents to out as the entry named entry of the jar at jarPath; closes out when close
	 * is true. Null contents is an IOException.
	 */
	public static void addFileToJar(String jarPath, String entry, byte[] contents, JarOutputStream out, boolean close) throws IOException {
		if (contents == null)
			throw new IOException("No contents for entry " + entry + " of " + jarPath);
		out.putNextEntry(new JarEntry(entry));
		out.write(contents);
		out.closeEntry();
		if (close)
			out.close();
	}

	/**
	 * Adds the file at filePath to out as the entry named entry of the jar at jarPath.
	 */
	public static void addFileToJar(String jarPath, String entry, String filePath, JarOutputStream out, boolean close) throws IOException {
		addFileToJar(jarPath, entry, Files.readAllBytes(Paths.get(filePath)), out, close);
	}
}
