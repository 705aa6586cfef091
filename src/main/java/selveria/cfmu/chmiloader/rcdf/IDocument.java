package selveria.cfmu.chmiloader.rcdf;

/**
 * Definition of an RCDF Document interface
 */
public interface IDocument {
	
	/**
	 * @return most general node in the hierarchy (rcdf element)
	 */
	public TRcdfElement getRcdfElement();

	/**
	 * @return RCDF release
	 */
	public String getRelease();

}
