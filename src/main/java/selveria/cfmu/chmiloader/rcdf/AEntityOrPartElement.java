package selveria.cfmu.chmiloader.rcdf;

import java.io.File;

/**
 * Base class for RCDF XML elements <code>entity</code> and <code>part</code>
 * <p>
 * They have three attributes in common, <code>name</code>, <code>crc32</code>
 * and <code>size</code>
 */
public abstract class AEntityOrPartElement extends AElement {

	/**
	 * @return full path of associated files
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return CRC-32 of associated files
	 */
	public long getCrc32() {
		return crc32;
	}
	
	/**
	 * @return total size of associated files
	 */
	public long getSize() {
		return size;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getAttributes() {
		return "name = " + quote(name) + " crc32 = " + quote(crc32) + " size = " + quote(size);
	}

	/**
	 * Constructor
	 * @param name of associated folder/file, relative to release folder
	 * @param crc32 computed on all associated files (CRC-32 of concatenation is not CRC-32 of each chunk)
	 * @param size total size of associated files
	 */
	AEntityOrPartElement(String name, long crc32, long size) {
		// Names are stored with '/' separators whatever the platform, so "a\b" built on Windows is
		// written as "a/b".
		this.name = name.replace(File.separatorChar, '/');
		// A long holds the whole unsigned CRC-32 range, up to 4294967295, which an int cannot.
		this.crc32 = crc32;
		this.size = size;
	}
	
	private String name = null;
	private long   crc32 = 0;
	private long   size  = 0;

}
