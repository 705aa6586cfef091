package selveria.cfmu.chmiloader.io;

import selveria.cfmu.chmiloader.rcdf.IDownloadable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface to be implemented in order to provide output access
 * to local and remote areas.
 * The methods of this interface are not an alternative to the
 * ones defined by the underlying classes, i.e. OutputStream and File.
 * The purpose of this interface is to associate the various
 * classes in order to present some feature in a more convenient
 * way (e.g. only the name of the element is needed).
 * 
 * There are two different sets of methods - the "checker" (can...)
 * and the "executer" (copy, get...).
 */
public interface IOutputArea {
	public File getFilesRoot();
	public File getDownloadableFile(IDownloadable downloadable);
	
	/**
	 * Checkers only inspect the file system and create nothing. A true result does not guarantee
	 * that a later executer call succeeds.
	 */
	public boolean canCreateOrWriteControl(String name);
	public boolean canCreateOrWriteDownloadable(IDownloadable downloadable);
	public boolean canCreateOrWriteDownloadable(String name);
	public boolean canCreateOrWriteRcdf();
	/**
	 * Returns false when the element is missing or its size or CRC32 differs. crc32 is the
	 * unsigned 32-bit value.
	 */
	public boolean checkIntegrity(IDownloadable downloadable);
	public boolean checkIntegrity(String name, long crc32, long size);
	
	/**
	 * The input stream is read to its end but left open for the caller.
	 */
	public void copyControl(InputStream is, String name) throws IOException;
	public void copyDownloadable(InputStream is, IDownloadable downloadable) throws IOException;
	public void copyRcdf(InputStream is) throws IOException;
	
	public OutputStream getControlOutputStream(String name) throws IOException;
	public OutputStream getDownloadableOutputStream(IDownloadable downloadable) throws IOException;
	public OutputStream getRcdfOutputStream() throws IOException;
}
