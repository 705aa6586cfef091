/*
 * Builds a release folder from a source folder. build() places the source's top-level entries into
 * RCDF set elements, adds preload elements and writes the document to the output area. Entries
 * named exe and msi each get their own set, with action exec or msi; every other entry goes into
 * one upgrade set. The setters and addPreloadBaseline only affect builds that run after them.
 */
package selveria.cfmu.chmiloader.rcdf;

import selveria.cfmu.chmiloader.Utils;
import selveria.cfmu.chmiloader.io.Area;
import selveria.cfmu.chmiloader.io.IOutputArea;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class Package {
	
	static public Package create(File srcDirFile, File destDirFile) {
		return new Package(srcDirFile, destDirFile);
	}
	
	/**
	 * Adding baseline to list of preload versions
	 * @param baseline
	 * @return true if baseline is added
	 */
	public boolean addPreloadBaseline(String baseline) {
		// Returns false when the same baseline string was already added, since the set keeps one
		// copy of each.
		return preloadBaselines.add(baseline);
	}
	
	/**
	 * Build release from source folder into destination folder
	 * @throws IOException if cannot write any of files to output folder
	 */
	public void build() throws IOException {
		// Both checks run before the output area is created, so a failing check leaves nothing
		// behind.
		if (! srcDirFile.isDirectory()) {
			throw new IOException("source directory " + srcDirFile + " does not exist");
		}
		if (destDirFile.exists()) {
			throw new IOException("destination directory " + destDirFile + " already exists");
		}
		
		// The document's own release stays null; the package release is handed to each set as its
		// info instead.
		TDocument document = TDocument.getInstance(null);
		TRcdfElement rcdfElement = document.getRcdfElement();
		IOutputArea outputArea = Area.createLocalArea(destDirFile);
		File outputDir = outputArea.getFilesRoot();
		File[] files = srcDirFile.listFiles(otherFilter);
		
		// An upgrade set exists only if some entry other than exe and msi is present, so an empty
		// source folder yields none.
		if (files.length > 0) {
			TSetElement setElement = createSetElement(rcdfElement, "upgrade");
			setElement.setInfo(release);
			for (int i = 0; i < files.length; ++i) {
				collectFiles(setElement, files[i], srcDirFile, outputDir);
			}
		}
		files = srcDirFile.listFiles(exeFilter);
		// Names are unique within a folder, so this exact-name filter returns at most one entry,
		// and a length of one means exe is present.
		if (files.length == 1) {
			TSetElement setElement = createSetElement(rcdfElement, "exec");
			collectFiles(setElement, files[0], srcDirFile, outputDir);
		}
		files = srcDirFile.listFiles(msiFilter);
		if (files.length == 1) {
			TSetElement setElement = createSetElement(rcdfElement, "msi");
			collectFiles(setElement, files[0], srcDirFile, outputDir);
		}
		
		// Preload elements are appended after all sets, in hash-set order rather than the order of
		// addPreloadBaseline calls.
		Iterator<String> iterator = new HashSet<String>(preloadBaselines).iterator();
		while (iterator.hasNext()) {
			String preloadBaseline = iterator.next();
			rcdfElement.createPreloadElement(preloadBaseline);
		}
		
		// The document writes in the encoding it declares; the RCDF output stream is closed here.
		OutputStream rcdfStream = outputArea.getRcdfOutputStream();
		try {
			document.writeTo(rcdfStream);
		} finally {
			rcdfStream.close();
		}

	}
	
	public void setEarliest(String earliest) throws ParseException {
		// Null resets the date to unset; other text is parsed as a UTC date, and malformed text
		// throws ParseException before the field is changed.
		if (earliest == null) {
			this.earliest = defaultEarliest;
		} else {
			this.earliest = dateFormat.parse(earliest);
		}
	}
	
	public void setEnabler(String enabler) {
		this.enabler = enabler;
	}
	
	/**
	 * Same rules as setEarliest.
	 */
	public void setLatest(String latest) throws ParseException {
		if (latest == null) {
			this.latest = defaultLatest;
		} else {
			this.latest = dateFormat.parse(latest);
		}
	}
	
	public void setMaxPartSize(long maxPartSize) throws IllegalArgumentException {
		// Zero or negative sizes are rejected, and the previous value, initially 32768, is kept.
		if (maxPartSize > 0L) {
			this.maxPartSize = maxPartSize;
		} else {
			throw new IllegalArgumentException("maxPartSize <= 0");
		}
	}
	
	public void setRelease(String release) {
		if (release == null) {
			this.release = defaultRelease;
		} else {
			this.release = release;
		}
	}	
	
	/**
	 * Filter for the entry named exe
	 */
	private final static FilenameFilter exeFilter = new FilenameFilter() {
		public boolean accept(File file, String name) {
			return "exe".equals(name);
		}
	};
	
	/**
	 * Filter for the entry named msi
	 */	
	private final static FilenameFilter msiFilter = new FilenameFilter() {
		public boolean accept(File file, String name) {
			return "msi".equals(name);
		}
	};
	
	/**
	 * Filter for entries other than exe and msi
	 */	
	private final static FilenameFilter otherFilter = new FilenameFilter() {
		public boolean accept(File file, String name) {
			// Applied only to direct children of the source folder, so a file named exe inside a
			// subfolder still lands in the upgrade set.
			return (! "exe".equals(name)) && (! "msi".equals(name));
		}
	};
	
	/**
	 * UTC date parser
	 */
	private static final DateFormat dateFormat        = DateFormatHelper.getDateFormat();

	/**
	 * Default value (not set)
	 */
	private static final Date       defaultEarliest   = null;
	
	/**
	 * Default value (not set)
	 */
	private static final Date       defaultLatest  = null;

	/**
	 * Default release name
	 */
	private static final String     defaultRelease  = "unknown";

	/**
	 * Default maximum part size
	 */
	private static final long       defaultMaxPartSize = 32768L;

	private Date            earliest       = defaultEarliest;
	private Date            latest         = defaultLatest;
	private File            destDirFile    = null;
	private File            srcDirFile     = null; 
	private Set<String>     preloadBaselines = null;
	private String          enabler  = null;
	private String          release        = null;
	private long            maxPartSize = defaultMaxPartSize;
	
	private Package(File srcDirFile, File destDirFile) {
		this.srcDirFile  = srcDirFile;
		this.destDirFile = destDirFile;
		this.preloadBaselines = new HashSet<String>();
		this.enabler   = null;
		this.release         = defaultRelease;
		this.maxPartSize     = defaultMaxPartSize;
	}
	
	/**
	 * Depth-first walk: a folder adds nothing itself, and each regular file beneath it goes to
	 * Utils.splitFile with the unchanged source and output roots and the current maxPartSize.
	 */
	private void collectFiles(TSetElement setElement, File file, File srcDirFile, File destDirFile) throws IOException {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; ++i) {
				collectFiles(setElement, files[i], srcDirFile, destDirFile);
			}
		} else {
			Utils.splitFile(setElement, file, srcDirFile, destDirFile, maxPartSize);
		}
	}
	
	/**
	 * The current dates, enabler and release are copied into the set when it is created.
	 */
	private TSetElement createSetElement(TRcdfElement rcdfElement, String action) {
		TSetElement setElement = rcdfElement.createSetElement(action);
		setElement.setEarliest(earliest);
		setElement.setEnabler(enabler);
		setElement.setInfo(release);
		setElement.setLatest(latest);
		return setElement;
	}
	
}
