package selveria.cfmu.chmiloader.rcdf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Representation of an RCDF document
 * <p>
 * RCDF documents always have a root DOM node, with tag <code>rcdf</code>
 * @see TRcdfElement
 */
public class TDocument implements IDocument {
	
	/**
	 * Create an empty document suitable to receive parts of the CHMI files of interest
	 * @param release RCDF release
	 * @return instance suitable to receive parts of the CHMI files of interest
	 */
	public static TDocument getInstance(String release) {
		// The new document has an empty rcdf root; release may be null, as Package passes it.
		return new TDocument(release);
	}
	
	/**
	 * Create a document representing an RCDF from input stream
	 * @param rcdf stream containing the description of a release of CHMI data
	 * @param release RCDF release
	 * @return instance representing CHMI database as described in rcdf file
	 * @throws DocumentException if the stream cannot be read or parsed
	 */
	public static TDocument getInstance(InputStream rcdf, String release)
	throws DocumentException {
		try {
			TDocument document = getInstance(release);
			
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Validation uses the DTD that writeTo embeds, so a file written by this class is
			// checked against the same rules when read back.
			factory.setValidating(true);
			factory.setNamespaceAware(false);
			// the DTD is embedded in the document, external entities are never needed
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			SAXParser parser = factory.newSAXParser();
			RcdfHandler handler = new RcdfHandler(document);
			// The handler fills the document's root in place; on any exception the partly built
			// document is dropped.
			parser.parse(rcdf, handler);
		
			return document;

		} catch (IOException e) {
			throw new DocumentException("Unable to parse RCDF: " + e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new DocumentException("Unable to create parser: " + e.getMessage(), e);
		} catch (SAXParseException e) {
			throw new DocumentException( "Error in RCDF (line " + e.getLineNumber()
                   + ", column " + e.getColumnNumber() + "): " + e.getMessage(), e);
		} catch (SAXException e) {
			throw new DocumentException("Error in RCDF: " + e.getMessage(), e);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public TRcdfElement getRcdfElement() {
		return rcdfElement;
	}

	/**
	 * {@inheritDoc}
	 */
	public String getRelease() {
		return release;
	}

	/**
	 * A convenience method to obtain the description of this class
	 * {@link Object#toString()}
	 */
	public String toString() {
		StringWriter sw = new StringWriter();
		try {
			writeTo(sw);
		} catch (IOException e) {
			// StringWriter does not throw IOException, so this is not expected to happen.
			throw new IllegalStateException("toString() failed because of " + e);
		}
		return sw.getBuffer().toString();
	}
	
	/**
	 * Serialize a document to an output stream, excluding associated files.
	 * @param os the stream to which this class will be written 
	 * @throws IOException if an I/O error occurs
	 */
	public void writeTo(OutputStream os) throws IOException {
		Writer writer = new OutputStreamWriter(os, encoding);
		writeTo(writer);
		writer.flush();
	}
	
	/**
	 * Serialize document to a writer
	 * @param writer the writer to which this class will be written
	 * @throws IOException if an I/O error occurs
	 */
	public void writeTo(Writer writer) throws IOException {
		writer.write("<?xml version = '" + version + "' encoding = '" + encoding + "'?>\n");
		writer.write("\n");
		// Each element class writes its own declarations into the internal DTD subset.
		writer.write("<!DOCTYPE rcdf [\n"); // fully document DTD
		writer.write("\n");
		TRcdfElement.writeDTD(writer);
		TPreloadElement.writeDTD(writer);
		TSetElement.writeDTD(writer);
		TEntityElement.writeDTD(writer);
		TPartElement.writeDTD(writer);
		writer.write("]>\n");
		writer.write("\n");
		rcdfElement.writeTo(writer);
	}

	
	/**
	 * The root gets a back-reference so that TRcdfElement.getRelease can reach this document's
	 * release.
	 */
	private TDocument(String release) {
		rcdfElement = new TRcdfElement();
		rcdfElement.setDocument(this);
		this.release = release;
	}
	
    private TRcdfElement    rcdfElement = null;
	private String          release  = null;
	private String          version  = "1.0";
	private String          encoding = "utf-8";
}
