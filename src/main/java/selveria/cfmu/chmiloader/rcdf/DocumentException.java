/*
 * Checked exception that carries a message and, optionally, the exception that caused it, which
 * getException returns.
 */
package selveria.cfmu.chmiloader.rcdf;

public class DocumentException extends Exception {

	public DocumentException(String message) {
		super(message);
	}
	
	public DocumentException(String message, Exception e) {
		this(message);
		this.e = e;
	}
	
	public Exception getException() {
		return e;
	}
	
	private static final long serialVersionUID = 3712734186038262504L;
    private Exception e = null;
}
