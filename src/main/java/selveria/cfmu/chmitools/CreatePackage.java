/*
 * Builds a package from JVM system properties: it checks the three required ones, creates the
 * package from the source and destination directories, applies the optional settings, then calls
 * build last. Any bad value or I/O failure prints a message and exits with -1.
 */
package selveria.cfmu.chmitools;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.StringTokenizer;

public class CreatePackage {
    public static void main(String[] args) {
	String baselineRelease = System.getProperty("baselineRelease");
	String destDir = System.getProperty("destDir");
	String earliest = System.getProperty("earliest");
	String enabler = System.getProperty("enabler");
	String latest = System.getProperty("latest");
	String maxPartSize = System.getProperty("maxPartSize");
	String packagePreload = System.getProperty("packagePreload", "");
	String packageRelease = System.getProperty("packageRelease");
	String srcDir = System.getProperty("srcDir");
	
	if ((baselineRelease == null)
	    || (destDir == null)
	    || (srcDir == null)) {
	    System.err.print("One or more required property is not defined: ");
	    System.err.println("baselineRelease, destDir, srcDir");
		
	    System.exit(-1);
	}
	
	// Both directories are nested under the baseline name; for example, srcDir=/a and
	// baselineRelease=R1 give /a/R1.
	File srcDirFile = new File(srcDir, baselineRelease);
	File destDirFile = new File(destDir, baselineRelease);
	selveria.cfmu.chmiloader.rcdf.Package pkg;
	pkg = selveria.cfmu.chmiloader.rcdf.Package.create(srcDirFile,
						 destDirFile);
	try {
	    pkg.setEarliest(earliest);
	}
	catch (ParseException ex) {
	    System.err.println("earliest: bad value: " + earliest);
	    System.exit(-1);
	}
	
	pkg.setEnabler(enabler);
	
	try {
	    pkg.setLatest(latest);
	}
	catch (ParseException ex) {
	    System.err.println("latest: bad value: " + latest);
	    System.exit(-1);
	}
	
	// Left unset, no part size is passed on; a value such as "10x" fails Long.parseLong and exits.
	if (maxPartSize != null) {
	    try {
		pkg.setMaxPartSize(Long.parseLong(maxPartSize));
	    }
	    catch (NumberFormatException ex) {
		System.err.println("maxPartSize: bad value: "
				   + maxPartSize);
		System.exit(-1);
	    }
	}
	
	StringTokenizer st;
	// With the empty default there are no tokens; "B1,,B2" adds B1 and B2, because StringTokenizer
	// skips empty tokens.
	st = new StringTokenizer(packagePreload, ",");
	    
	while (st.hasMoreTokens()) {
	    pkg.addPreloadBaseline(st.nextToken());
	}

	pkg.setRelease(packageRelease);

	try {
	    pkg.build();
	}
	catch (IOException ex) {
	    System.err.println(ex.getMessage());
	    System.exit(-1);
	}
    }
}

// vim: set shiftwidth=4:
