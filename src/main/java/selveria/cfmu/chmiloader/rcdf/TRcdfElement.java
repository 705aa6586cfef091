package selveria.cfmu.chmiloader.rcdf;

import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

/**
 * Root element of an RCDF document, corresponding to 'rcdf' tag
 */
public class TRcdfElement extends AElement {

	public static final String TAG = "rcdf";
		

	/**
	 * Create an RCDF preload set
	 * @param release of CHMI data to be preloaded
	 * @return new instance of preload set, with associated XML tag <code>preload</code>
	 */
	public TPreloadElement createPreloadElement(String release) {
		TPreloadElement child;
		
		// The child goes both into children, which fixes write order, and into the typed list, so
		// getPreloadElements needs no filtering.
		synchronized (lock) {
			child = new TPreloadElement(release);
			addChild(child);
			child.setParent(this);
			preloadElements.add(child);
		}
		
		return child;
	}
	
	
	/**
	 * Create an RCDF set
	 * @param action set to be performed on download
	 * @return new instance of set, with associated XML tag <code>set</code>
	 */
	public TSetElement createSetElement(String action) {
		TSetElement child;
		
		synchronized (lock) {
			child = new TSetElement(action);
			addChild(child);
			child.setParent(this);
			setElements.add(child);
		}
		
		return child;
	}

	
	/*
	 *   AElement implementation
	 */

	/**
	 * {@inheritDoc}
	 */
	public String getAttributes() {
		return null;
	}

	/**
	 * Returns preloads in creation order, however they are interleaved with sets.
	 */
	public TPreloadElement[] getPreloadElements() {
		return preloadElements.toArray(new TPreloadElement[preloadElements.size()]);
	}
	
	/**
	 * @return array of sets pertaining to this element
	 */
	public TSetElement[] getSetElements() {
		return setElements.toArray(new TSetElement[setElements.size()]);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getTag() {
		return TAG;
	}
	
	/**
	 * @return the release of material described in this document as a string
	 */
	public String getRelease() {
		// Requires setDocument first; TDocument's constructor does this.
		return document.getRelease();
	}

	/**
	 * @return document that embeds this element
	 */
	IDocument getDocument() {
		return document;
	}

	/**
	 * Set document in which this element lives
	 * @param doc
	 */
	void setDocument(IDocument doc) {
		this.document = doc;
	}

	/**
	 * {@inheritDoc}
	 */
	void setParent(AElement parent) {
		// The root never has a parent.
		throw new UnsupportedOperationException();
	}
	
	static void writeDTD(Writer writer) throws IOException {
		// Sets and preloads may appear in any order and number, including none.
		writer.write("  <!ELEMENT rcdf (set|preload)*>\n");
	}

	private IDocument     document = null;
	private Vector<TPreloadElement> preloadElements = new Vector<TPreloadElement>();
	private Vector<TSetElement> setElements = new Vector<TSetElement>();

}
