/*
 * Entity element of a set. It creates and owns its part children and answers date, info and
 * release queries by asking its parent set. Those getters therefore need the entity to be attached
 * to a TSetElement first.
 */
package selveria.cfmu.chmiloader.rcdf;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;

public class TEntityElement extends AEntityOrPartElement implements IDownloadable {

	public static final String TAG = "entity";
	
	
	public TPartElement createPartElement(String name, long crc32, long size) {
		TPartElement child;
		
		// Holding the element's lock keeps concurrent part creations from interleaving their add
		// and parent-link steps.
		synchronized (lock) {
			child = new TPartElement(name, crc32, size);
			addChild(child);
			child.setParent(this);
		}
		
		return child;
	}
	
	
	
	/*
	 *   IDownloadable implementation
	 */
	
	/**
	 * {@inheritDoc}
	 */
	public Date getEarliest() {
		TSetElement parent = (TSetElement) getParent();
		return parent.getEarliest();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String getEntityName() {
		// An entity names itself, so this is its own name, with separators already turned into
		// slashes.
		return getName();
	}

	/**
	 * {@inheritDoc}
	 */
	public Date getLatest() {
		TSetElement parent = (TSetElement) getParent();
		return parent.getLatest();
	}

	/**
	 * {@inheritDoc}
	 */
	public String getInfo() {
		TSetElement parent = (TSetElement) getParent();
		return parent.getInfo();
	}

	
	/**
	 * Children here come from createPartElement, so the copy into a part array holds; an entity
	 * without parts yields an empty array.
	 */
	public TPartElement[] getPartElements() {
		AElement[] children = getChildren();
		TPartElement[] elements = new TPartElement[children.length];
		System.arraycopy(children, 0, elements, 0, children.length);
		return elements;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRelease() {
		TSetElement parent = (TSetElement) getParent();
		return parent.getRelease();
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


	
	TEntityElement(String name, long crc32, long size) {
		super(name, crc32, size);
	}

	/**
	 * Declares zero or more parts and all three attributes as required, matching what RcdfHandler
	 * enforces.
	 */
	static void writeDTD(Writer writer) throws IOException {
		writer.write("  <!ELEMENT entity (part*)>\n");
		writer.write("  <!ATTLIST entity\n");
		writer.write("            crc32 CDATA #REQUIRED\n");
		writer.write("            name  CDATA #REQUIRED\n");
		writer.write("            size  CDATA #REQUIRED>\n");
	}
	 
	
}
