package branorel.server.ejb;

import chartworks.es.server.ServerReplyUtil;
import chartworks.es.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.jar.JarOutputStream;

import branorel.server.util.JarUtils;
import branorel.util.NFDebug;

/**
 * Utility application that takes an "unconfigured" BranoRelServer.ear file and modifies its
 * contents so that the resulting ear is usable.  This application utilizes two tokens in its
 * configuration - one that will be replaced with the BranoRelServer working directory, and a
 * second to be replaced with the application server's base URL. 
 */
public class NCSEarConfigurator  {

	/**
	 * Token that will be replaced with the BranoRelServer working directory when
	 * utilized in the application deployment descriptor (ejb-jar.xml)
	 */
	public static final String WORKING_DIR_TOKEN = "INSERT_WORKING_DIR_NAME_HERE";

	/**
	 * Token that will be replaced with the application server's base URL when
	 * utilized in the application deployment descriptor (ejb-jar.xml)
	 */
	public static final String APP_SERVER_BASE_URL_TOKEN = "INSERT_APP_SERVER_BASE_URL_HERE";

	/**
	 * Joined by makePath into the entry name "META-INF/ejb-jar.xml". That name is both read from
	 * the ejb jar and written back into it.
	 */
	private static final String EJB_JAR_XML_PATH = "META-INF";
	private static final String EJB_JAR_XML_FILENAME = "ejb-jar.xml";

	private static void debug(String msg) {
		NFDebug.print(4L, msg);
	}

	/**
	 * Each step reads the file the previous step wrote into destEarLocation: first the extracted
	 * jar saved as ejbUnconfiguredName, then the configured jar saved as ejbName. The three calls
	 * therefore cannot be reordered.
	 */
	public static void configureEar(String srcEarLocation,
				 				    String destEarLocation,
	   		 					   	String branorelWorkingDir,
	   						   		String ejbUnconfiguredName,
	   							   	String ejbName,
	   								String earUnconfiguredName,
	   								String finalEarName,
	   								String overrideBaseURL,
	  								String [] additionalJars) throws IOException {
		debug("\n-------------- Creating ear " + finalEarName + "...");
		
		// Extract the ejb jar-file from the unconfigured ear
		extractEJBJar(srcEarLocation, destEarLocation,
					  earUnconfiguredName, ejbName, ejbUnconfiguredName);

		// Configure the ejb jar
		configureEJBJar(srcEarLocation, destEarLocation, ejbUnconfiguredName, ejbName,
						branorelWorkingDir, overrideBaseURL);

		// Update the unconfigured ear with the configured ejb jar
		updateEar(srcEarLocation, destEarLocation, earUnconfiguredName, finalEarName,
				  ejbName, additionalJars);
		
		debug("\n-------------- Ear successfully created: " + destEarLocation + File.separator + finalEarName);
	}


	/**
	 * The entry is looked up in the ear under ejbName but saved to disk under ejbUnconfiguredName.
	 * This keeps the configured jar, written later as ejbName, from overwriting its own input.
	 */
	private static void extractEJBJar(String srcEarLocation,
								 	  String destEarLocation,
								 	  String earUnconfiguredName,
								 	  String ejbName,
								 	  String ejbUnconfiguredName) throws IOException {
		String ejbUnconfiguredJar = makePath(destEarLocation, ejbUnconfiguredName);
		String earUnconfiguredJar = makePath(srcEarLocation, earUnconfiguredName);
		debug("----------- Extracting " + ejbName + " from " + earUnconfiguredName);
		JarUtils.extractFileFromJar(ejbName, earUnconfiguredJar, ejbUnconfiguredJar);
	}


	/**
	 * Extract ejb-jar.xml from the UNCONFIGURED EJB jar and replace the working directory and
	 * base URL tokens with the given values.  Save this modified ejb-jar as ejbName
	 */
	private static void configureEJBJar(String srcEarLocation,
										String destEarLocation,
									    String ejbUnconfiguredName,
										String ejbName,
										String branorelWorkingDir,
										String overrideBaseURL)
											throws IOException {
		String ejbUnconfiguredJar = makePath(destEarLocation, ejbUnconfiguredName);
		String finalEjbJar = makePath(destEarLocation, ejbName);
		String xmlDescriptorFile = makePath(EJB_JAR_XML_PATH, EJB_JAR_XML_FILENAME);

		// extract xml descriptor from UNCONFIGURED ejb-jar
		debug("----------- Extracting " + xmlDescriptorFile + " from " + ejbUnconfiguredJar);
		String ejbDescriptorContents = JarUtils.extractFileFromJar(xmlDescriptorFile, ejbUnconfiguredJar);

		// Configure the ejb-jar.xml with the desired working directory and base URL
		debug("----------- Configuring " + EJB_JAR_XML_FILENAME);
		// StringUtil.replace takes (search, replacement, source). Backslashes become forward
		// slashes before substitution, so "C:\ncs\work" is written as "C:/ncs/work".
		String correctWorkingDir = StringUtil.replace("\\", "/", branorelWorkingDir);
		ejbDescriptorContents = StringUtil.replace(WORKING_DIR_TOKEN, correctWorkingDir, ejbDescriptorContents);
		// The base URL gets the same backslash-to-slash rewrite as the working directory.
		ejbDescriptorContents = StringUtil.replace(APP_SERVER_BASE_URL_TOKEN, StringUtil.replace("\\", "/", overrideBaseURL), ejbDescriptorContents);

		// create a new ejb-jar from the UNCONFIGURED ejb-jar
		debug("----------- Creating " + ejbName);
		// The descriptor is left out of the copy so that the edited one added below is its only
		// entry, because a jar stream rejects a second entry with the same name. The returned
		// stream stays open for that add.
		JarOutputStream jarOut = JarUtils.copyJarExceptFile(ejbUnconfiguredJar, finalEjbJar, xmlDescriptorFile, false);
		
		// add the configured ejb-jar.xml
		debug("----------- Updating " + ejbName +
			  " with updated " + EJB_JAR_XML_FILENAME);
		// getBytes() encodes with the platform default charset. The trailing true is passed only
		// on the last write to a stream, both here and in updateEar.
		JarUtils.addFileToJar(finalEjbJar, xmlDescriptorFile, ejbDescriptorContents.getBytes(), jarOut, true);
	}

	/**
	 * Returns the whole file as bytes, or null when the file does not exist or any exception
	 * occurs. The exception is printed, not thrown.
	 */
	public final static byte[] getRawBytes(File file)
	{
		try {
			if (file.exists() == false)
				return null;

			FileInputStream fi = new FileInputStream(file);
			byte[] b = new byte[(int)file.length()];
			fi.read(b);
			fi.close();
			return b;
		} catch(Exception ex) { ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes finalEarName in destEarLocation: the unconfigured ear with the configured ejb jar,
	 * ejbName, in place of the old one, and each additional jar added.
	 */
	private static void updateEar(String srcEarLocation,
							      String destEarLocation,
							      String earUnconfiguredName,
							      String finalEarName,
							      String ejbName,
								  String [] additionalJars) throws IOException {
		// Add the configured ejb jar to the ear
		String srcEarJar = makePath(srcEarLocation, earUnconfiguredName);
		String finalEarJar = makePath(destEarLocation, finalEarName);
		String finalEjbJar = makePath(destEarLocation, ejbName);
		debug("----------- Creating " + finalEarName);
		// Every ear entry except the old ejb jar is copied. The configured jar is added last under
		// the same name.
		JarOutputStream earOut = JarUtils.copyJarExceptFile(srcEarJar, finalEarJar, ejbName, false);

		if (additionalJars != null) {
			// Additional jars come from a "lib" directory beside the resource root's directory. If
			// "/" resolves to /opt/ncs/classes, they are read from /opt/ncs/lib.
			File resourceRoot = ServerReplyUtil.getResource("/").getFile();
			String nsLibDir = resourceRoot.getParent() + File.separator + "lib";
			for (int i=0; i < additionalJars.length; i++) {
				String addtJarName = additionalJars[i];
				File addtJar = new File(nsLibDir, addtJarName);
				debug("----------- Updating " + finalEarName + " with additional jar " + addtJarName);
				// Each jar is stored at the top level of the ear under its bare name. A jar that cannot
				// be added closes the ear and removes it, so no partial ear is left behind.
				try {
					JarUtils.addFileToJar(finalEarJar, addtJarName, getRawBytes(addtJar), earOut, false);
				} catch (IOException e) {
					earOut.close();
					new File(finalEarJar).delete();
					throw e;
				}
			}
		}

		debug("----------- Updating " + finalEarName +
			  " with updated " + ejbName);
		// Added after any additional jars; this is the only add to earOut passing true.
		JarUtils.addFileToJar(finalEarJar, ejbName, finalEjbJar, earOut, true);
		
	}

	
	/**
	 * Always joins with "/", never File.separator, because jar entry names require "/" and Java
	 * file APIs accept it on Windows too. Nothing is trimmed, so makePath("out/", "a.jar") gives
	 * "out//a.jar".
	 */
	public static String makePath(String path, String name) {
		return path + "/" + name;
	}


	/**
	 * Needs at least four arguments, and everything after the fourth is an additional jar name.
	 * With exactly four, additionalJars is null and updateEar adds none.
	 */
	public static void main(String [] args) {
		if(args.length < 4) {
			System.out.println("Usage: branorel.server.ejb.NCSEarConfigurator <src-dir> <dest-dir> <ncs-working-dir> <base-url>");
			System.out.println("   <src-dir>                   Fully-qualified directory where BranoRelServer-UNCONFIGURED.ear resides");
			System.out.println("   <dest-dir>                  Directory to write final ear");
			System.out.println("   <ncs-working-dir>           BranoRelServer working directory");
			System.out.println("   <base-url>                  The Application Server's base URL");
			System.out.println("   <additional-jar-name-1>     Name of the first additional jar (optional)");
			System.out.println("   <additional-jar-name-2>     Name of the second additional jar (optional)");
			System.out.println("   <additional-jar-name-...>   Names of additional jars (optional)");
			System.exit(1);
		}

		final String srcEarLocation = args[0];
		final String destEarLocation = args[1];
		final String branorelWorkingDir = args[2];
		final String overrideBaseURL = args[3];
		final String [] additionalJars;
		if (args.length > 4) {
			additionalJars = new String[args.length - 4];
			for (int i=4; i<args.length; i++) {
				additionalJars[i - 4] = args[i];
			}
		}
		else {
			additionalJars = null;
		}
		
		// The ear read is <src-dir>/BranoRelServer-UNCONFIGURED.ear and must hold an entry named
		// ncs-ejb.jar. The UNCONFIGURED jar name is only the intermediate file in <dest-dir>.
		final String ejbUnconfiguredName = "ncs-ejb-UNCONFIGURED.jar";
		final String ejbName = "ncs-ejb.jar";
		final String earUnconfiguredName = "BranoRelServer-UNCONFIGURED.ear";
		final String finalEarName = "BranoRelServer.ear";

		// Only IOException is caught here; any other exception ends the program.
		try {
			configureEar(srcEarLocation, destEarLocation, branorelWorkingDir, ejbUnconfiguredName,
						 ejbName, earUnconfiguredName, finalEarName, overrideBaseURL, additionalJars);
		}
		catch(IOException e) {
			System.err.println("IOException trying to configure EAR: " + e.getMessage());
			System.exit(1);
		}

		System.out.println("\n-------------- FinalEar is " + destEarLocation + File.separator + finalEarName);
	}
}
