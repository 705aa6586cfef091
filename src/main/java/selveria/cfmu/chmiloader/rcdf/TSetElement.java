package selveria.cfmu.chmiloader.rcdf;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.util.Date;

/**
 * This class represents the
 * <code>&lt;set></code> element:
 * <pre>
 *  &lt;!ELEMENT set (entity*)>
 *   &lt;!ATTLIST set
 *             action   (exec | msi | upgrade)       "upgrade"
 *             earliest CDATA			     #IMPLIED
 *             enabler  CDATA			     #IMPLIED
 *             info     CDATA			     #IMPLIED
 *             latest   CDATA			     #IMPLIED>
 * </pre>
 */
public class TSetElement extends AElement {

    // public interface
    //

    public TEntityElement createEntityElement(String name, long crc32, long length) {
	// The lock is shared with other child operations, so creating, appending and parenting the
	// entity happen as one step.
	TEntityElement entityElement = null;

	// REVIEW: ne doit-on pas insérer de manière ordonnés ? Là on insère toujours à la fin
	synchronized (lock) {
	    entityElement = new TEntityElement(name, crc32, length);
	    addChild(entityElement);
	    entityElement.setParent(this);
	}

	return entityElement;
    }

    public String getAction() {
	return action;
    }

    public Date getEarliest() {
	// An unset earliest reads as the epoch (ASAP), so the set can be posted at any time.
	return (earliest == null) ? ASAP : earliest;
    }

    public String getEnabler() {
	return enabler;
    }

    public TEntityElement[] getEntityElements() {
	// Every child must be a TEntityElement; any other child type makes the arraycopy below throw
	// ArrayStoreException.
	AElement[] children = getChildren();
	TEntityElement[] entityElements = new TEntityElement[children.length];
	
	System.arraycopy(children, 0, entityElements, 0, children.length);

	return entityElements;
    }

    public String getInfo() {
	return (info == null) ? "" : info;
    }

    public Date getLatest() {
	// An unset latest reads as Long.MAX_VALUE milliseconds (NEVER), so the set never expires.
	return (latest == null) ? NEVER : latest;
    }


    public String getRelease() {
	// Fails with ClassCastException unless this set is attached under a TRcdfElement.
	TRcdfElement rcdfElement = (TRcdfElement)getParent();
	return rcdfElement.getRelease();
    }

    public String getAttributes() {
	// The DateFormat is one static instance and is not thread-safe, so formatting is serialized
	// here. Unset optional attributes are left out, not written with their ASAP, NEVER or empty
	// defaults.
	synchronized (dateFormat) {
	    return "action = " + quote(action)
		+ ((earliest == null) ?
		   "" : (" earliest = " + quote(dateFormat.format(earliest))))
		+ ((latest == null) ?
		   "" : (" latest = " + quote(dateFormat.format(latest))))
		+ ((info == null) ?
		   "" : (" info = " + quote(info)))
		+ ((enabler == null) ?
		   "" : (" enabler = " + quote(enabler)));
	}
    }

    public String getTag() {return TAG;}



    // package interface
    //

    TSetElement(String action) {
	// Anything other than exec, msi or upgrade, including null, throws IllegalArgumentException.
	this.action = TSetElement.validateAction(action);
    }

    void setEarliest(Date e) {
	earliest = e;
    }
    
    void setEnabler(String e) {
	enabler = e;
    }
    
    void setInfo(String i) {
	info = i;
    }
    
    void setLatest(Date l) {
	latest = l;
    }

    static void writeDTD(Writer writer) throws IOException {
	// This text must stay in step with the class comment and validateAction.
	writer.write("  <!ELEMENT set (entity*)>\n");

	writer.write("  <!ATTLIST set\n");
	writer.write("            action   (exec | msi | upgrade)\t\"upgrade\"\n");
	writer.write("            earliest CDATA\t\t\t#IMPLIED\n");
	writer.write("            enabler  CDATA\t\t\t#IMPLIED\n");
	writer.write("            info     CDATA\t\t\t#IMPLIED\n");
	writer.write("            latest   CDATA\t\t\t#IMPLIED>\n");
    }



    // private interface
    //

    private static final Date ASAP = new Date(0);
    private static final Date NEVER = new Date(Long.MAX_VALUE);
    private static final DateFormat dateFormat = DateFormatHelper.getDateFormat();
    public static final String TAG = "set";
    public static final String EXEC_ACTION = "exec";
    public static final String MSI_ACTION = "msi";
    public static final String UPGRADE_ACTION = "upgrade";

    // attributes (optional)
    private Date earliest = null;	// when this set can be posted
    private Date latest = null;		// when this set expires
    
    // attributes (optional)
    private String action = null;
    private String enabler = null;
    private String info = null;

    // children
    // (actually kept as generic children of abstract element)


    private static String validateAction(String a) {
	if ("exec".equals(a))
	    return "exec";
	if ("msi".equals(a))
	    return "msi";
	if ("upgrade".equals(a))
	    return "upgrade";
	throw new IllegalArgumentException("text");
    }
}

// vim: set shiftwidth=4:
