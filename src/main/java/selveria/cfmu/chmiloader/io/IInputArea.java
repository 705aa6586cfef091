package selveria.cfmu.chmiloader.io;

import selveria.cfmu.chmiloader.rcdf.IDownloadable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface to be implemented in order to provide input access
 * to local and remote areas.
 */
public interface IInputArea {
	public boolean canReadControl(String name);
	
	/**
	 * Should throw an IOException (e.g. FileNotFoundException) if the control doesn't exist.
	 */
	public InputStream getControlInputStream(String name) throws IOException;
	/**
	 * The caller owns each returned stream and must close it.
	 */
	public InputStream getDownloadableInputStream(IDownloadable downloadable) throws IOException; 
	public InputStream getRcdfInputStream() throws IOException;
}
