package selveria.cfmu.chmiloader.io;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;

public class Area {
	/**
	 * Returns an IO area to use for backups.
	 * The name of each backup area is the Epoch time (in msec).
	 * The method wouldn't return the same area twice: if an
	 * area was already created during a previous call, it will
	 * be disregarded and the returned area will be a new one calculated
	 * using the current Epoch time.
     */
	public static IOutputArea createBackupArea() {
		// Nothing here creates the directory. The loop only skips a millisecond name that already
		// exists, re-reading the clock until it gives a free one.
		File backupRoot = new File(getInstallationRoot(),"backup");
        File filesRoot = new File(backupRoot, ""+System.currentTimeMillis());
        while(filesRoot.exists())
        	filesRoot = new File(backupRoot, ""+System.currentTimeMillis());
        // This area has no controls root, so its control and RCDF methods throw
        // UnsupportedOperationException.
        return new LocalArea(null,filesRoot);
	}
	
	public static IMixedArea createDownloadArea(String release) {
		File downloadRoot = new File(getInstallationRoot(), "download");
		File releaseRoot = new File(downloadRoot, release);
		return createLocalArea(releaseRoot);
	}

	public static IMixedArea createInstallationArea() {
		// This area also has no controls root; downloadables resolve directly under the
		// installation root.
		return new LocalArea(null,getInstallationRoot());
	}
	
	public static IMixedArea createLocalArea(File root) {
		return new LocalArea(
			new File(root,"controls"),
			new File(root,"files"));
	}
	
	private static Object lock = new Object();
	private static File installationRoot = null;
	
	/**
	 * Derives the installation root from the location of this class:
	 * two levels above the jar when packaged, or the classpath root otherwise.
	 */
	private static File getInstallationRoot() {
		// The lock lets only one thread compute the root at a time. A null result is not kept and
		// is computed again on the next call.
		synchronized(lock) {
			if ( installationRoot == null ) {
				String className = Area.class.getName().replace('.','/') + ".class";
		        URL url = ClassLoader.getSystemResource(className);
		        String protocol = url.getProtocol();
		        String path = null;
		        String suffix = null;
		        // A jar URL looks like jar:file:/x/lib/a.jar!/<class path>. Stripping the suffix
		        // leaves file:/x/lib/a.jar, whose grandparent /x becomes the root.
		        if ( "jar".equals(protocol) ) {
		            suffix = "!/"+className;
		            try {
						path = URLDecoder.decode(url.getFile().replace("+", "%2B"),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						System.err.println(e);
					}
		            path = path.substring(0,path.length()-suffix.length());
		            URL jarUrl;
					try {
						jarUrl = new URL(path);
			            // A jar that is not on the local file system leaves the root null.
			            if ( "file".equals(jarUrl.getProtocol()) )
			            	installationRoot = new File(jarUrl.getFile()).getParentFile().getParentFile();
					} catch (MalformedURLException e) {
						throw new AssertionError(e);
					}
		        } else if ( "file".equals(protocol) ) {
		            // A directory URL ends in /<class path>; stripping that suffix leaves the
		            // classpath root.
		            suffix = "/"+className;
		            try {
						path = URLDecoder.decode(url.getFile().replace("+", "%2B"),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						System.err.println(e);
					}
		            path = path.substring(0,path.length()-suffix.length());
		            installationRoot = new File(path);
		        } else
		            throw new AssertionError("unexpected protocol: '"+protocol+"'");
			}
		}
		return installationRoot;
	}
}
