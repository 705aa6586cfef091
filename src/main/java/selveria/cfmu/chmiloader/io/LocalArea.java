/*
 * LocalArea maps an area onto two local directories: control files, including the fixed
 * "rcdf.xml", under controlsRoot, and downloadables under filesRoot. Every name-based method first
 * passes the name through resolve, which joins it to the matching root and rejects names that
 * escape it. The result then goes to IoUtils for permission checks, integrity checks, copying or
 * streams. Either root may be null, and any operation needing a null root throws
 * UnsupportedOperationException from its getter.
 */
package selveria.cfmu.chmiloader.io;

import selveria.cfmu.chmiloader.rcdf.IDownloadable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class LocalArea implements IMixedArea {
	@Override
	public boolean canCreateOrWriteControl(String name) {
		// resolve runs before the permission check, so a name escaping the controls root throws
		// IllegalArgumentException instead of returning false.
		return IoUtils.canCreateOrWriteRegularFile(resolve(getControlsRoot(),name));
	}

	@Override
	public boolean canCreateOrWriteDownloadable(IDownloadable downloadable) {
		return canCreateOrWriteDownloadable(downloadable.getName());
	}

	@Override
	public boolean canCreateOrWriteDownloadable(String name) {
		return IoUtils.canCreateOrWriteRegularFile(resolve(getFilesRoot(),name));
	}

	@Override
	public boolean canCreateOrWriteRcdf() {
		// The RCDF is stored as the control named "rcdf.xml", so its check, copy and stream
		// methods all reuse the control paths.
		return canCreateOrWriteControl("rcdf.xml");
	}

	@Override
	public boolean checkIntegrity(IDownloadable downloadable) {
		return checkIntegrity(downloadable.getName(),downloadable.getCrc32(),downloadable.getSize());
	}

	@Override
	public boolean checkIntegrity(String name, long crc32, long size) {
		return IoUtils.checkIntegrity(resolve(getFilesRoot(),name),crc32,size);
	}

	@Override
	public void copyControl(InputStream is, String name) throws IOException {
		IoUtils.copy(is,resolve(getControlsRoot(),name));
	}

	@Override
	public void copyDownloadable(InputStream is, IDownloadable downloadable) throws IOException {
		copyDownloadable(is, downloadable.getName());
	}
	
	public void copyDownloadable(InputStream is, String name) throws IOException {
		IoUtils.copy(is,resolve(getFilesRoot(),name));
	}

	@Override
	public void copyRcdf(InputStream is) throws IOException {
		copyControl(is,"rcdf.xml");
	}

	@Override
	public boolean canReadControl(String name) {
		// isFile returns false both for a missing file and for a directory of that name.
		return resolve(getControlsRoot(), name).isFile();
	}

	@Override
	public InputStream getControlInputStream(String name) throws FileNotFoundException {
		return IoUtils.getInputStream(resolve(getControlsRoot(),name));
	}

	@Override
	public OutputStream getControlOutputStream(String name) throws FileNotFoundException {
		return IoUtils.getOutputStream(resolve(getControlsRoot(),name));
	}

	@Override
	public File getDownloadableFile(IDownloadable downloadable) {
		return getDownloadableFile(downloadable.getName());
	}
	
	public File getDownloadableFile(String name) {
		return resolve(getFilesRoot(),name);
	}

	@Override
	public InputStream getDownloadableInputStream(IDownloadable downloadable) throws FileNotFoundException {
		return getDownloadableInputStream(downloadable.getName());
	}
	
	@Override
	public OutputStream getDownloadableOutputStream(IDownloadable downloadable) throws FileNotFoundException {
		return getDownloadableOutputStream(downloadable.getName());
	}
	
	public InputStream getDownloadableInputStream(String name) throws FileNotFoundException {
		return IoUtils.getInputStream(resolve(getFilesRoot(),name));
	}
	
	public OutputStream getDownloadableOutputStream(String name) throws FileNotFoundException {
		return IoUtils.getOutputStream(resolve(getFilesRoot(),name));
	}
	
	@Override
	public InputStream getRcdfInputStream() throws FileNotFoundException {
		return getControlInputStream("rcdf.xml");
	}
	
	@Override
	public OutputStream getRcdfOutputStream() throws FileNotFoundException {
		return getControlOutputStream("rcdf.xml");
	}
	
	protected String lock = "Lock@"+hashCode();
	
	protected File getControlsRoot() {
		// Areas built with a null controls root, such as the backup and installation areas from
		// Area, have no controls, so every control and RCDF operation fails here.
		if ( controlsRoot == null )
			throw new UnsupportedOperationException();
		return controlsRoot;
	}
	
	@Override
	public File getFilesRoot() {
		if ( filesRoot == null )
			throw new UnsupportedOperationException();
		return filesRoot;
	}
	
	/**
	 * Either root may be null; nothing is created on disk until a stream or copy needs it.
	 */
	LocalArea(File controlsRoot, File filesRoot) {
		this.controlsRoot = controlsRoot;
		this.filesRoot = filesRoot;
	}
	
	private File controlsRoot;
	private File filesRoot;

	/**
	 * Canonical paths fold ".." and symlinks, so with root /a the name "../b" becomes /b, lacks
	 * the prefix "/a/" and is rejected.
	 */
	private static File resolve(File root, String name) {
		File file = new File(root, name);
		try {
			String base = root.getCanonicalPath();
			// The separator is appended so a sibling such as /ab does not pass as inside /a; a
			// root like "/" already ends with one.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			if ( ! file.getCanonicalPath().startsWith(prefix) )
				throw new IllegalArgumentException("'"+name+"' is outside of "+root);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return file;
	}

	@Override
	public String toString() {
		// Each present root appears on its own line, and a null root adds nothing, so a files-only
		// area prints a single path.
		return ((controlsRoot==null)?"":controlsRoot.getAbsolutePath()+"\n")+
			((filesRoot==null)?"":filesRoot.getAbsolutePath());
	}
}
