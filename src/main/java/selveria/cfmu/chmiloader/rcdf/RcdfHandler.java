/*
 * SAX callbacks that rebuild an RCDF tree inside a given document while a parser reads the XML.
 * startElement checks the element on top of a stack of open elements, creates the child through
 * that parent's factory method and pushes it; endElement pops after checking that the closing tag
 * matches the top. Allowed nesting is rcdf at the root, preload and set under rcdf, entity under
 * set, part under entity. Anything else, and any missing or malformed attribute, raises
 * SAXParseException with the parser's locator.
 */
package selveria.cfmu.chmiloader.rcdf;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class RcdfHandler extends DefaultHandler {
	
	public RcdfHandler(IDocument doc) {
		document = doc;
	}

	public void characters(char[] buf, int offset, int len)
	throws SAXException {
		// Any text content fails here; whitespace between elements is only spared when a
		// validating parser reports it as ignorable under the DTD.
		throw new SAXParseException("unexpected string :" + String.valueOf(buf, offset, len), locator);
	}
	
	public void endElement(String namespaceURI, String sName, String qName)
	throws SAXException {
        // A closing tag with nothing open, or whose name does not match the type on top of the
        // stack, is rejected.
        if (stack.empty()) {
        	throw new SAXParseException("unexpected /" + qName + " element", locator);
        } else {
    		Object object = stack.peek();
    		if (!
    			(  ("rcdf".equals(qName)    && (object instanceof TRcdfElement))
    			|| ("set".equals(qName)     && (object instanceof TSetElement))
    			|| ("preload".equals(qName) && (object instanceof TPreloadElement))
        		|| ("entity".equals(qName)  && (object instanceof TEntityElement))
        		|| ("part".equals(qName)    && (object instanceof TPartElement))
    			) ) {
    			throw new SAXParseException("unexpected /" + qName + " element", locator);
    		} else {
    			stack.pop();
    		}
        }
    }

	/**
	 * A parser that supplies a locator does so before other events; it gives line and column to
	 * the exceptions below and stays null otherwise.
	 */
	public void setDocumentLocator(Locator l) {
		locator = l;
	}
	
	public void startElement(String namespaceURI, String lName, String qName
			            	, Attributes attrs)
	throws SAXException {
		if ("rcdf".equals(qName)) {
			// The root pushed is the document's existing element, so parsed children attach to it,
			// and a second rcdf inside an open element fails.
			if (! stack.empty()) throw new SAXParseException("unexpected rcdf element", locator);
			TRcdfElement rcdfElement = document.getRcdfElement();
			stack.push(rcdfElement);
		} else if ("preload".equals(qName)) {
			if (stack.empty()) throw new SAXParseException("unexpected preload element", locator);
			Object object = stack.peek();
			if (! (object instanceof TRcdfElement)) {
				throw new SAXParseException("unexpected preload element", locator);
			}
			TRcdfElement rcdfElement = (TRcdfElement) object;
			TPreloadElement preloadElement =
				rcdfElement.createPreloadElement(getRequiredStringAttribute(attrs, "release"));
			stack.push(preloadElement);
		} else if ("set".equals(qName)) {
			if (stack.empty()) throw new SAXParseException("unexpected set element", locator);
			Object object = stack.peek();
			// For example, a set nested inside another set fails because the top of the stack is
			// then a TSetElement.
			if (! (object instanceof TRcdfElement)) {
				throw new SAXParseException("unexpected set element", locator);
			}
			TRcdfElement rcdfElement = (TRcdfElement) object;
			TSetElement setElement =
				rcdfElement.createSetElement(getRequiredStringAttribute(attrs, "action"));
			// info and enabler may be absent and stay null; earliest and latest are parsed as UTC
			// dates.
			setElement.setInfo(attrs.getValue("info"));
			setElement.setEarliest(getOptionalDateAttribute(attrs, "earliest"));
			setElement.setEnabler(attrs.getValue("enabler"));
			setElement.setLatest(getOptionalDateAttribute(attrs, "latest"));
			stack.push(setElement);
		} else if ("entity".equals(qName)) {
			if (stack.empty()) throw new SAXParseException("unexpected entity element", locator);
			Object object = stack.peek();
			if (! (object instanceof TSetElement)) {
				throw new SAXParseException("unexpected entity element", locator);
			}
			TSetElement setElement = (TSetElement) object;
			TEntityElement entityElement = setElement
				.createEntityElement(getRequiredStringAttribute(attrs, "name")
				                   , getRequiredLongAttribute(attrs, "crc32")
				                   , getRequiredLongAttribute(attrs, "size"));
			stack.push(entityElement);
		} else if ("part".equals(qName)) {
			if (stack.empty()) throw new SAXParseException("unexpected part element", locator);
			Object object = stack.peek();
			if (! (object instanceof TEntityElement)) {
				throw new SAXParseException("unexpected part element", locator);
			}
			TEntityElement entityElement = (TEntityElement) object;
			TPartElement partElement = entityElement
				.createPartElement(getRequiredStringAttribute(attrs, "name")
                                 , getRequiredLongAttribute(attrs, "crc32")
                                 , getRequiredLongAttribute(attrs, "size"));
			stack.push(partElement);
		} else {
			throw new SAXParseException("unknown element", locator);
		}
	}
	
	private static final DateFormat dateFormat = DateFormatHelper.getDateFormat();
	
	private IDocument document = null;
	private Locator locator = null;
	/**
	 * Open elements from the root down; the checks above cap its depth at four: rcdf, set, entity,
	 * part.
	 */
	private Stack<AElement> stack = new Stack<AElement>();
	
	private long getRequiredLongAttribute(Attributes attrs, String name)
	throws SAXParseException {
		String text = attrs.getValue(name);
		if (text == null) {
			throw new SAXParseException("required attribute '" + name + "' missing", locator);
		} else {
			try {
				// Only signed decimal text parses, so a crc32 written as 0x1F fails and the
				// offending text is quoted in the message.
				return Long.parseLong(text);
			} catch (NumberFormatException e) {
				throw new SAXParseException("cannot parse " + name + " (" + text + ") as long", locator, e);
			}
		}
	}
	
	private String getRequiredStringAttribute(Attributes attrs, String name)
	throws SAXParseException {
		String text = attrs.getValue(name);
		if (text == null) {
			throw new SAXParseException("required attribute '" + name + "' missing", locator);
		} else {
			return text;
		}
	}
	
	private Date getOptionalDateAttribute(Attributes attrs, String name) throws SAXParseException {
		String text = attrs.getValue(name);
		if (text == null) {
			return null;
		} else {
			Date date;
			// The DateFormat comes from DateFormatHelper as one shared instance, and DateFormat is
			// not synchronized, so parsing holds its monitor.
			synchronized (dateFormat) {
				try {
					date = dateFormat.parse(text);
				} catch (ParseException e) {
					throw new SAXParseException("cannot parse " + name + " (" + text + ") as date", locator, e);
				}
			}
			return date;
		}
	}
	
}
