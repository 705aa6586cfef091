package selveria.cfmu.chmiloader.rcdf;

import java.io.IOException;
import java.io.Writer;

/**
 * Reference to a preloaded release in an RCDF document,
 * associated with the <code>preload</code> XML tag.
 */
public class TPreloadElement extends AElement {

	public static final String TAG = "preload";
	

	/**
	 * @return the release of material that is preloaded
	 */
	public String getRelease() {
		return release;
	}

	/*
	 *   AElement implementation
	 */

	/**
	 * {@inheritDoc}
	 */
	public String getAttributes() {
		// For release R1 this gives: release = "R1".
		return "release = " + quote(release);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getTag() {
		return TAG;
	}

	
	/**
	 * The parent is set by the creating element, not here.
	 */
	TPreloadElement(String release) {
		this.release = release;
	}

	/**
	 * Declared EMPTY, so a preload element can have no children.
	 */
	static void writeDTD(Writer writer) throws IOException {
		writer.write("  <!ELEMENT preload EMPTY>\n");
		writer.write("  <!ATTLIST preload\n");
		writer.write("            release CDATA #REQUIRED>\n");
	}
	
	private String release = null;
}
