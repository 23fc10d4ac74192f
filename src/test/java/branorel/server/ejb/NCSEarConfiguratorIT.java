/*
 * Checks the configurator on the unconfigured ear that packaging left in target. The first test
 * runs main with the source folder, destination, working directory, base URL and one extra jar
 * name, then compares entry names with the build's ear and its inner ejb jar. It also reads the
 * filled-in descriptor. The second test calls configureEar on an empty source folder.
 */
package branorel.server.ejb;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs after packaging, on the unconfigured ear that the build wrote into target.
 */
public class NCSEarConfiguratorIT {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sorted so the comparisons ignore entry order.
	 */
	static List<String> names(ZipFile zip) {
		List<String> names = new ArrayList<String>();
		for (ZipEntry e : Collections.list(zip.entries()))
			names.add(e.getName());
		Collections.sort(names);
		return names;
	}

	@Test
	public void configuresDescriptorKeepsEntriesAndAddsJars() throws Exception {
		byte[] extra = {1, 2, 3};
		// The extra jar is three bytes, not a real jar; the test only checks that it is copied
		// unchanged to the ear's root.
		new File("target/lib").mkdirs();
		Files.write(new File("target/lib/extra-it.jar").toPath(), extra);
		File dest = tmp.newFolder();

		// The backslashed working directory is expected back with forward slashes in the
		// descriptor.
		NCSEarConfigurator.main(new String[] {"target", dest.getPath(), "C:\\ncs\\work", "http://host:8080/ncs/", "extra-it.jar"});

		try (ZipFile src = new ZipFile("target/BranoRelServer-UNCONFIGURED.ear");
			 ZipFile ear = new ZipFile(new File(dest, "BranoRelServer.ear"))) {
			List<String> expected = names(src);
			expected.add("extra-it.jar");
			Collections.sort(expected);
			assertEquals(expected, names(ear));
			assertArrayEquals(extra, ear.getInputStream(ear.getEntry("extra-it.jar")).readAllBytes());

			File inner = new File(dest, "inner.jar");
			// The inner jar is copied to a file because ZipFile opens files, not streams.
			Files.copy(ear.getInputStream(ear.getEntry("ncs-ejb.jar")), inner.toPath());
			String descriptor;
			try (ZipFile built = new ZipFile("target/ncs-ejb.jar"); ZipFile ejb = new ZipFile(inner)) {
				assertEquals(names(built), names(ejb));
				descriptor = new String(ejb.getInputStream(ejb.getEntry("META-INF/ejb-jar.xml")).readAllBytes());
			}
			assertTrue(descriptor.contains("<env-entry-value>C:/ncs/work</env-entry-value>"));
			assertTrue(descriptor.contains("<env-entry-value>http://host:8080/ncs/</env-entry-value>"));
			// No placeholder may be left unreplaced.
			assertFalse(descriptor.contains("INSERT_"));
		}
	}

	@Test
	public void missingUnconfiguredEarIsAnIOException() throws Exception {
		File src = tmp.newFolder();
		try {
			// The source folder is empty, so the unconfigured ear is missing, and the IOException
			// message must name it.
			NCSEarConfigurator.configureEar(src.getPath(), tmp.newFolder().getPath(), "w", "ncs-ejb-UNCONFIGURED.jar",
					"ncs-ejb.jar", "BranoRelServer-UNCONFIGURED.ear", "BranoRelServer.ear", "http://h/", null);
			fail();
		} catch (IOException e) {
			assertTrue(e.getMessage().contains("BranoRelServer-UNCONFIGURED.ear"));
		}
	}
}
