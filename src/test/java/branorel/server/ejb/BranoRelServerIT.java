/*
 * Deploys the configured ear once per class in an in-process OpenEJB container and checks the
 * bean's replies, encoding, data cache and image cache through its remote interface. deploy runs
 * NCSEarConfigurator on the build's target folder, with a temporary working directory and BASE_URL
 * as settings, then deploys the written ear and looks up the bean. All tests share that bean and
 * workingDir, and the data cache is one per JVM, so the two cache tests use different keys.
 */
package branorel.server.ejb;

import static org.junit.Assert.*;

import java.io.File;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.openejb.assembler.classic.Assembler;
import org.apache.openejb.config.ConfigurationFactory;
import org.apache.openejb.loader.SystemInstance;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import branorel.server.api.NSToolKitException;
import chartworks.es.util.ServerReply;

/**
 * Configures the ear that the build wrote, deploys it in an in-process OpenEJB container once, and
 * calls the bean through its remote interface.
 */
public class BranoRelServerIT {

	/**
	 * Passed to the configurator as the base URL; serverReplyCarriesRequestAndConfiguredBaseUrl
	 * expects the reply's base URL to equal it, which checks that the setting reaches the bean.
	 */
	private static final String BASE_URL = "http://localhost:8080/ncs/";

	/**
	 * A class rule, not a per-test rule, because the ear and working directory are made once in
	 * deploy and must outlive every test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File workingDir;
	private static BranoRelServerRemote bean;

	@BeforeClass
	public static void deploy() throws Exception {
		workingDir = tmp.newFolder("work");
		File dest = tmp.newFolder("ear");
		NCSEarConfigurator.main(new String[] {"target", dest.getPath(), workingDir.getPath(), BASE_URL});

		Properties p = new Properties();
		p.put(Context.INITIAL_CONTEXT_FACTORY, "org.apache.openejb.core.LocalInitialContextFactory");
		// Turns off OpenEJB's classpath scan, so the only deployed module is the ear created
		// below.
		p.put("openejb.deployments.classpath", "false");
		InitialContext context = new InitialContext(p);
		SystemInstance.get().getComponent(Assembler.class).createApplication(
				new ConfigurationFactory().configureApplication(new File(dest, "BranoRelServer.ear")));
		bean = (BranoRelServerRemote) context.lookup("BranoRelServerRemote");
	}

	@Test
	public void serverReplyCarriesRequestAndConfiguredBaseUrl() throws Exception {
		Hashtable init = new Hashtable();
		init.put("chart", "line");
		Hashtable extra = new Hashtable();
		extra.put("width", "300");

		// The three-argument form must give a reply whose extra params are null, as checked below.
		ServerReply reply = bean.getServerReply("request=1", init, "en_US");
		assertEquals("request=1", reply.getRequest());
		assertEquals("en_US", reply.getLocale());
		assertEquals(init, reply.getInitParams());
		assertNull(reply.getExtraParams());
		assertEquals(new URL(BASE_URL), reply.getBaseUrl());

		assertEquals(extra, bean.getServerReply("request=2", init, "de", extra).getExtraParams());
	}

	@Test
	public void failedServerReplyIsNSToolKitException() {
		try {
			// The test expects the empty request to fail and to reach the caller as
			// NSToolKitException with the "Server communication error:" prefix.
			bean.getServerReply("", new Hashtable(), "en_US", null);
			fail();
		} catch (NSToolKitException e) {
			assertTrue(e.getMessage().startsWith("Server communication error:"));
		}
	}

	@Test
	public void encodingIsTheServers() throws Exception {
		// The container runs in this JVM, so the bean's encoding must equal this JVM's default
		// charset.
		assertEquals(Charset.defaultCharset().name(), bean.getEncoding());
	}

	@Test
	public void dataCacheStoresEachFormAndReplaces() {
		Object[][] table = {{"a", 1}, {"b", 2}};
		bean.putDataCacheEntry("table", table, 60);
		bean.putDataCacheEntry("string", "<x/>", 60);
		bean.putDataCacheEntry("session", "<y/>", "S1", 60);
		assertArrayEquals(table, bean.getDataCacheEntry("table", false));
		assertArrayEquals(new Object[][] {{"<x/>"}}, bean.getDataCacheEntry("string", false));
		assertArrayEquals(new Object[][] {{"<y/>"}}, bean.getDataCacheEntry("session", false));

		// Putting a string under an existing table key replaces the entry with a one-cell table.
		bean.putDataCacheEntry("table", "new", 60);
		assertArrayEquals(new Object[][] {{"new"}}, bean.getDataCacheEntry("table", false));
		assertNull(bean.getDataCacheEntry("missing", true));
	}

	@Test
	public void dataCacheExpiresRemovesAndPurges() {
		// A lifespan of 0 sets the expiry to the put time, and the get treats a time at or after
		// the expiry as expired, so the entry is null at once but still returned when expiration
		// is ignored.
		bean.putDataCacheEntry("expired", "old", 0);
		assertNull(bean.getDataCacheEntry("expired", false));
		assertArrayEquals(new Object[][] {{"old"}}, bean.getDataCacheEntry("expired", true));

		bean.putDataCacheEntry("kept", "k", 60);
		bean.removeDataCacheEntry("expired");
		assertNull(bean.getDataCacheEntry("expired", true));
		assertNotNull(bean.getDataCacheEntry("kept", false));

		bean.purgeDataCache();
		assertNull(bean.getDataCacheEntry("kept", true));
	}

	@Test
	public void imageCachePurgesOneProjectOrAll() throws Exception {
		File cache = new File(workingDir, "imagecache");
		File one = new File(cache, "one/charts");
		File two = new File(cache, "two");
		// The nested "charts" folder makes the per-project purge delete a non-empty subfolder.
		assertTrue(one.mkdirs() && two.mkdirs());
		assertTrue(new File(one, "a.png").createNewFile() && new File(two, "b.png").createNewFile());

		bean.purgeImageCache("one");
		assertFalse(new File(cache, "one").exists());
		assertTrue(new File(two, "b.png").exists());

		bean.purgeImageCache();
		// Purging everything deletes what is inside imagecache but keeps the folder, so list()
		// gives an empty array, not null.
		assertEquals(0, cache.list().length);
	}
}
