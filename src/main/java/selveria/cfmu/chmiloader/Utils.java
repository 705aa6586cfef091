package selveria.cfmu.chmiloader;

import selveria.cfmu.chmiloader.rcdf.TEntityElement;
import selveria.cfmu.chmiloader.rcdf.TSetElement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.util.Vector;
import java.util.zip.CRC32;

/**
  Class containing reusable utility functions
 */
public class Utils {

  /**
   * Creates a streams connected to a file, creating directories in the way.
   * @param file the file
   * @return output stream
   * @throws IOException if anything fails
   */
  public static OutputStream createOutputFile(File file) throws IOException {
    // An existing file is only reported, then truncated and overwritten by FileOutputStream.
    if (file.exists()) {
      System.err.println(file.getCanonicalPath() + " already exists");
    }
    File dir = file.getParentFile();
    if (!dir.isDirectory()) {
      // A non-directory already at the parent path cannot be replaced, so it is an error, just as
      // a failed mkdirs is.
      if (dir.exists() || !dir.mkdirs())
        throw new IOException("unable to create " + dir.getCanonicalPath());
    }
    return new FileOutputStream(file);
  }

  /**
   * Ensure that all directories in the path exist
   * @param dir directory to create, together with its parents
   */
  public static void ensureDirectoryExists(File dir) {
    // Terminates the JVM with status -1, rather than throwing, if the path is a non-directory or
    // cannot be created.
    if (dir.isDirectory())
      return;
    else if (dir.exists()) {
      System.err.println(dir + " exists but is not a directory");
      System.exit(-1);
    }
    if (!dir.mkdirs()) {
      System.err.println("cannot create directory " + dir);
      System.exit(-1);
    }
    return;
  }
  
  public static String formatNumber(long number) {
    // NumberFormat is not thread-safe, so the shared instance is used under its own lock.
    synchronized(numberFormat) {
      return numberFormat.format(number);
    }
  }
  
  /**
   * Parameter object encapsulating information to create file and part names
   */
  private static class PartNameGenerator {
    /**
     * Constructor
     * @param fileName file name
     * @param fileSize file size (bytes)
     * @param partSize maximum part size (bytes)
     */
    public PartNameGenerator(String fileName, double fileSize, double partSize) {
      prefix = fileName;
      // Example: fileSize 250 and partSize 100 give 3 parts.
      partsCount = (long) Math.ceil(fileSize / partSize);
      // Digits needed to write the largest index, partsCount - 1. 3 parts give 1 digit (".0" to
      // ".2"), 12 parts give 2 digits (".00" to ".11"). Only used when the file is larger than one
      // part, so partsCount is at least 2.
      digitsRequired = (int) Math.ceil(Math.log(partsCount) / LOG_OF_10);
    }
    
    /**
     * Returns the name of the next part
     * @return part name or null if all parts have been named
     */
    public String getNextPartName() {
      synchronized(this) {
        if (nextPartNumber >= partsCount)
          return null;
        else {
          // Left-pads the number with zeros, then keeps the last digitsRequired characters.
          String s = mask + nextPartNumber;
          ++nextPartNumber;
          return prefix + "." + s.substring(s.length() - digitsRequired);
        }
      }
    }
    
    private static final double LOG_OF_10 = Math.log(10.0D);
    private static final String mask = "00000000000000000000";
    private String prefix = null;
    private long nextPartNumber = 0L;
    private long partsCount = 0L;
    private int digitsRequired = 0;
  }
    
  /**
   * Takes a source file and splits it in possibly multiple destination files.
   * Each file is not longer than the sepcified size.
   * @param parent set that will contain the created entity
   * @param srcFile source file
   * @param srcDir ancestor of srcFile
   * @param destDir destination directory
   * @param maxPartSize maximum destination file size
   * @throws IOException if anything fails
   * @return entity
   */
  public static TEntityElement splitFile(TSetElement parent, File srcFile, File srcDir, File destDir, long maxPartSize) throws IOException {
    if (!srcFile.isFile() || !srcFile.canRead())
      throw new IllegalArgumentException("srcFile: not a regular file or cannot be read");
    if (!srcDir.isDirectory())
      throw new IllegalArgumentException("srcDir: not a directory");
    String srcFileFullPath = srcFile.getCanonicalPath();
    // The trailing separator stops a sibling with a longer name from matching. For example,
    // /data/ab is not treated as inside /data/a.
    String srcDirFullPath = srcDir.getCanonicalPath() + File.separator;
    if (srcFileFullPath.indexOf(srcDirFullPath) != 0)
      throw new IllegalArgumentException("srcDir: not an ancestor of srcFile");
    String relativePath = srcFileFullPath.substring(srcDirFullPath.length());
    long srcFileLength = srcFile.length();
    InputStream is = new FileInputStream(srcFile);
    // A file that fits in one part is copied under its own relative path and gets an entity
    // without part elements.
    if (srcFileLength <= maxPartSize) {
      CRC32 srcFileCrc = new CRC32();
      File destFile = new File(destDir, relativePath);
      OutputStream os = createOutputFile(destFile);
      for (long stillInSrcFile = srcFileLength; stillInSrcFile > 0;) {
        int bytesRead =
          is.read(buffer, 0, (int) Math.min(BUFFER_SIZE, stillInSrcFile));
        os.write(buffer, 0, bytesRead);
        srcFileCrc.update(buffer, 0, bytesRead);
        stillInSrcFile -= bytesRead;
      }
      os.close();
      is.close();
      return parent.createEntityElement(relativePath, srcFileCrc.getValue(), srcFileLength);
    }
    // Larger files are split into parts named relativePath.N. The whole-file CRC is accumulated
    // across all parts, and each part also has its own CRC.
    CRC32 srcFileCrc = new CRC32();
    PartNameGenerator png = new PartNameGenerator(relativePath, srcFileLength, maxPartSize);
    Vector<String> names = new Vector<String>();
    Vector<Long> crc = new Vector<Long>();
    Vector<Long> sizes = new Vector<Long>();
    for (long stillInSrcFile = srcFileLength; stillInSrcFile > 0;) {
      CRC32 destPartCrc = new CRC32();
      String destPartName = png.getNextPartName();
      File destPart = new File(destDir, destPartName);
      OutputStream os = createOutputFile(destPart);
      // Each part is filled up to maxPartSize, so only the last part can be shorter.
      long neededForDestFile = maxPartSize;
      for (; stillInSrcFile > 0 && neededForDestFile > 0;) {
        int bytesRead =
          is.read(buffer, 0, (int) Math.min(BUFFER_SIZE, Math.min(stillInSrcFile, neededForDestFile)));
        os.write(buffer, 0, bytesRead);
        srcFileCrc.update(buffer, 0, bytesRead);
        destPartCrc.update(buffer, 0, bytesRead);
        stillInSrcFile -= bytesRead;
        neededForDestFile -= bytesRead;
      }
      os.close();
      names.add(destPartName);
      crc.add(destPartCrc.getValue());
      sizes.add(destPart.length());
    }
    is.close();
    // Part elements are added in the same order the parts were written, which matches the order of
    // their indices.
    TEntityElement entityElement = parent.createEntityElement(relativePath, srcFileCrc.getValue(), srcFileLength);
    int count = names.size();
    for (int i = 0; i < count; ++i) {
      entityElement.createPartElement(names.get(i), crc.get(i), sizes.get(i));
    }
    return entityElement;
  }
  
  private static int BUFFER_SIZE = 32 * 1024;
  private static byte[] buffer = new byte[BUFFER_SIZE];
  /**
   * Grouping is enabled, so 1234567 is formatted with separators according to the default locale.
   */
  private static NumberFormat numberFormat = NumberFormat.getIntegerInstance(); 
  static {
    numberFormat.setGroupingUsed(true);
  }
}
