package selveria.cfmu.chmiloader.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.CRC32;

public class IoUtils {
	/**
	 * Particular cases (file existing or not) are covered through recursion.
	 */
	public static boolean canCreateOrWrite(File file) {
		// Walks up to the nearest existing ancestor. For a missing a/b/c.txt where only a exists,
		// the result is a.canWrite(). Running out of parents gives false.
		if ( file == null )
			return false;
		else if ( file.exists() )
			return file.canWrite();
		else
			return canCreateOrWrite(file.getAbsoluteFile().getParentFile());
	}
	
	/**
	 * It's assumed that nobody else can write the file at the same time you do.
	 */
	public static boolean canCreateOrWriteRegularFile(File file) {
		// An existing directory gives false even when it is writable, so a directory is never
		// opened as an output file.
		if ( file.exists() )
			return file.isFile() && file.canWrite();
		else
			return canCreateOrWrite(file.getParentFile());
	}
	
	/**
	 * Simply checks if the file size and the CRC32 code match the expected one provided 
	 * as parameters. Checking the size first helps avoiding to perform a CRC computation.
	 */
	public static boolean checkIntegrity(File file, long crc32, long size) {
		if ( file == null )
			throw new IllegalArgumentException("Cannot check integrity on NULL file");
		if ( ! file.exists() )
			return false;
		// The length test rejects a mismatching file before any bytes are read.
		if ( ! ( file.isFile() && file.length() == size ) )
			return false;
		try {
			CRC32 checksum = new CRC32();
			byte[] buffer = new byte[32768];
			InputStream is = new FileInputStream(file);
			try {
				int bytesRead = is.read(buffer);
				while(bytesRead>-1) {
					checksum.update(buffer,0,bytesRead);
					bytesRead = is.read(buffer);
				}
			} finally {
				is.close();
			}
			// getValue returns 0..2^32-1, so crc32 must be passed unsigned; a sign-extended
			// negative int never matches.
			return checksum.getValue() == crc32;
		} catch (IOException e) {
			System.err.println(e);
			return false;
		}
	}
	
	/**
	 * This method covers also paths non existing.
	 */
	public static void copy(File input, File output) throws IOException {
		InputStream is = IoUtils.getInputStream(input);
		OutputStream os = IoUtils.getOutputStream(output);
		IoUtils.copy(is, os);
		// Close errors are only printed. Only open, read and write failures reach the caller.
		try {
			os.flush();
			os.close();
		} catch (IOException e) {
			System.err.println(e);
		}
		try {
			is.close();
		} catch (IOException e) {
			System.err.println(e);
		}
	}

	public static void copy(InputStream is, File file) throws IOException {
		OutputStream os = IoUtils.getOutputStream(file);
		try {
			IoUtils.copy(is, os);
		} finally {
			// Only the output stream is closed here; the input stream stays with the caller.
			os.close();
		}
	}

	/**
	 * Neither InputStream nor OutputStream will be closed.
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[32768];
		int bytesRead = is.read(buffer);
		while(bytesRead>-1) {
			os.write(buffer,0,bytesRead);
			bytesRead = is.read(buffer);
		}
	}
	
	/**
	 * Returns an input stream which can be used later on for reading data. 
	 */
	public static InputStream getInputStream(byte[] content) {
		return new ByteArrayInputStream(content);
	}
	
	public static InputStream getInputStream(File file) throws FileNotFoundException {
		return new FileInputStream(file);
	}
	
	/**
	 * Verifies if the file path is valid and automatically creates the directories in
	 * the path, if not already existing. In case the file is not writable, an
	 * IOException is thrown.
	 */
	public static OutputStream getOutputStream(File file) throws FileNotFoundException {
		if ( ! canCreateOrWriteRegularFile(file) )
			throw new FileNotFoundException("cannot create or write "+file);
		if ( ! file.exists() ) {
			// The parent is non-null here, because the check above returns false when it is null.
			File parent = file.getParentFile(); // Assumed not NULL
			if ( ! parent.exists() )
				parent.mkdirs();
		}
		return new FileOutputStream(file);
	}
	
	/**
	 * Returns false without changing anything when the source is not a regular file or the target
	 * already exists, so nothing is ever overwritten.
	 */
	public static boolean move(File from, File to) {
        if ( ! from.exists() )
            return false;
        if ( ! from.isFile() )
            return false;
        if ( to.exists() )
            return false;
        File toParent = to.getAbsoluteFile().getParentFile();
        if ( ! toParent.exists() )
            if ( ! toParent.mkdirs() )
                return false;
        if ( from.renameTo(to) )
            return true;
        else
        {
            // Rename failed (e.g. across filesystems): fall back to copy and delete
            try {
                copy(from,to);
            } catch (IOException e) {
                return false;
            }
            if ( ! from.delete() )
                System.err.println("Couldn't delete "+from.getAbsolutePath());
            // Success means the target exists, so true is returned even when the source could not
            // be deleted.
            return to.exists();
        }				
	}
}
