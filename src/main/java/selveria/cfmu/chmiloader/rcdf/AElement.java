package selveria.cfmu.chmiloader.rcdf;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Vector;

/**
 * Base class for RCDF XML elements; defines the abstract methods that subclasses
 * must implement
 * @see TPreloadElement
 * @see TRcdfElement
 * @see TSetElement
 * @see TEntityElement
 * @see TPartElement
 */
public abstract class AElement implements IElement {

	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		// StringWriter never throws IOException, so the empty catch below cannot hide a real write
		// failure.
		StringWriter sw = new StringWriter();
		try {
			writeTo(0, sw);
		} catch (IOException e) {
			// not dangerous
		}
		return sw.getBuffer().toString();
	}

	/**
	 * @param writer where this element writes to
	 * @throws IOException if write fails
	 */
	public void writeTo(Writer writer) throws IOException {
		writeTo(0, writer);
	}
	
	/**
	 * @param os  stream that this element writes to
	 * @throws IOException if write fails
	 */
	public void writeTo(OutputStream os) throws IOException {
		Writer writer = new OutputStreamWriter(os);
		writeTo(writer);
		writer.flush();
	}

	
	/**
	 * @return attributes of this elements
	 */
	public abstract String getAttributes();

	/**
	 * @return XML tag corresponding to this element
	 */
	public abstract String getTag();

	/**
	 * A simple primitive for locking
	 */
	protected String lock = "Lock@" + hashCode();

	/**
	 * Adds a child element
	 * @param child to be added
	 */
	void addChild(AElement child) {
		children.addElement(child);
	}
	
	/**
	 * @return array of children of this element
	 */
	AElement[] getChildren() {
		// Returns a snapshot in insertion order; adding children later does not change an array
		// already returned.
		return children.toArray(new AElement[children.size()]);
	}
	
	/**
	 * @return parent element
	 */
	AElement getParent() {
		return parent;
	}

	/**
	 * Add double quotes around a string, with its markup characters escaped
	 * @param s string to be enclosed in quotes
	 * @return quoted string
	 */
	String quote(String s) {
		return "\"" + String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;") + "\"";
	}
	
	/**
	 * Add double quotes around a long
	 * @param l long to be enclosed in quotes
	 * @return quoted long
	 */
	String quote(long l) {
		return "\"" + l + "\"";
	}
	
	/**
	 * Set parent element
	 * @param parent
	 */
	void setParent(AElement parent) {
		this.parent = parent;
	}
	
	
	
	private AElement parent = null;
	private Vector<AElement> children = new Vector<AElement>();	
	
	/**
	 * Writes this element and its subtree, indented two spaces per depth level. A childless
	 * element is self-closed; otherwise its children follow in insertion order between the open
	 * and close tags. For example, an rcdf root holding one empty set gives "<rcdf>", "  <set
	 * .../>", "</rcdf>".
	 */
	private void writeTo(int indent, Writer writer) throws IOException {
		String tag        = getTag();
		String attributes = getAttributes();
		Iterator<AElement> iterator = children.iterator();
		int childIndent = indent + 1;
		
		for (int i = 0; i < indent; ++i) writer.write("  ");
		writer.write("<" + tag);
		// Null or empty attributes, as the rcdf root returns, give a bare tag with no trailing
		// space.
		if (attributes != null && attributes.length() > 0) {
			writer.write(" " + attributes);
		}
		if (! iterator.hasNext()) {
			writer.write("/>\n");    // no children
		} else {
			writer.write(">\n");
			while (iterator.hasNext()) {
				AElement child = iterator.next();
				child.writeTo(childIndent, writer);
			}
			for (int i = 0; i < indent; ++i) writer.write("  ");
			writer.write("</" + tag + ">\n");
		}
	}
	
}
