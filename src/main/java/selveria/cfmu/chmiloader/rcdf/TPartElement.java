package selveria.cfmu.chmiloader.rcdf;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;

/**
 * Holder of part(s) (part of a directory or a file) in an RCDF set,
 * associated with the <code>part</code> XML tag.
 */
public class TPartElement extends AEntityOrPartElement implements IDownloadable {

	public static final String TAG = "part";
	

	/*
	 *   IDownloadable implementation
	 */
	
	/**
	 * {@inheritDoc}
	 */
	public Date getEarliest() {
		return getEntity().getEarliest();
	}

	/**
	 * Set by TEntityElement.createPartElement. Without a parent, every delegating getter throws
	 * NullPointerException.
	 */
	public TEntityElement getEntity() {
		return (TEntityElement) getParent();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getEntityName() {
		// Returns the owning entity's name, not this part's own name.
		return getEntity().getEntityName();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getInfo() {
		return getEntity().getInfo();
	}

	/**
	 * {@inheritDoc}
	 */
	public Date getLatest() {
		return getEntity().getLatest();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRelease() {
		return getEntity().getRelease();
	}

	
	/*
	 *   AElement implementation
	 */

	/**
	 * {@inheritDoc}
	 */
	public String getTag() {
		return TAG;
	}

	
	TPartElement(String name, long crc32, long size) {
		super(name, crc32, size);
	}

	/**
	 * Parts are leaves, matching "part EMPTY" in the DTD.
	 */
	void addChild(AElement child) {
		throw new UnsupportedOperationException();
	}
	
	static void writeDTD(Writer writer) throws IOException {
		writer.write("  <!ELEMENT part EMPTY>\n");
		writer.write("  <!ATTLIST part\n");
		writer.write("            crc32 CDATA #REQUIRED\n");
		writer.write("            name  CDATA #REQUIRED\n");
		writer.write("            size  CDATA #REQUIRED>\n");
	}
	  	
}
