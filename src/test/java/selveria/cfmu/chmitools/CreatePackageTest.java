/*
 * Runs CreatePackage in a child JVM with -D properties and checks the folder it writes and the
 * rcdf.xml it produces, read back with TDocument. The tests cover splitting large files into
 * parts, sets chosen by folder, preloads, names with markup and accents, refused inputs, and a
 * destination folder that does not exist yet.
 */
package selveria.cfmu.chmitools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import selveria.cfmu.ChildJvm;
import selveria.cfmu.chmiloader.rcdf.TDocument;
import selveria.cfmu.chmiloader.rcdf.TEntityElement;
import selveria.cfmu.chmiloader.rcdf.TPartElement;
import selveria.cfmu.chmiloader.rcdf.TPreloadElement;
import selveria.cfmu.chmiloader.rcdf.TRcdfElement;
import selveria.cfmu.chmiloader.rcdf.TSetElement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.TreeSet;
import java.util.zip.CRC32;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CreatePackageTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private ChildJvm.Result createPackage(File dir, String... options) throws Exception {
    // A null path keeps the inherited PATH; the class path is the compiled classes folder, not a
    // jar.
    return ChildJvm.run(dir, null, ChildJvm.classes(), CreatePackage.class.getName(), options);
  }

  /**
   * Random is seeded with the size, so each size always gets the same content.
   */
  private static byte[] write(File file, int size) throws Exception {
    byte[] content = new byte[size];
    new Random(size).nextBytes(content);
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content);
    return content;
  }

  @Test
  public void packagesReleaseWithPartsSetsAndPreloads() throws Exception {
    File in = new File(tmp.getRoot(), "in/R1");
    byte[] small = write(new File(in, "small.txt"), 10);
    byte[] big = write(new File(in, "sub/big.bin"), 250);
    write(new File(in, "sub/many.bin"), 1150);
    write(new File(in, "exe/run.sh"), 20);
    write(new File(in, "msi/one.msi"), 30);

    // With maxPartSize=100, small.txt (10 bytes) stays whole, big.bin (250) becomes 3 parts of
    // 100, 100 and 50, and many.bin (1150) becomes 12. The empty entry in "R2,,R3" must yield only
    // R2 and R3, and V7 becomes the upgrade set's info.
    ChildJvm.Result result = createPackage(tmp.getRoot(), "-DsrcDir=in", "-DdestDir=out", "-DbaselineRelease=R1",
        "-DmaxPartSize=100", "-DpackagePreload=R2,,R3", "-DpackageRelease=V7");
    assertEquals(result.toString(), 0, result.status);

    File files = new File(tmp.getRoot(), "out/R1/files");
    assertArrayEquals(small, Files.readAllBytes(new File(files, "small.txt").toPath()));
    assertFalse(new File(files, "sub/big.bin").exists());
    ByteArrayOutputStream joined = new ByteArrayOutputStream();
    // With 3 parts the suffixes have one digit: .0, .1, .2.
    for (String part : new String[] {"0", "1", "2"})
      joined.write(Files.readAllBytes(new File(files, "sub/big.bin." + part).toPath()));
    assertArrayEquals(big, joined.toByteArray());
    // 12 parts are numbered with two digits
    assertTrue(new File(files, "sub/many.bin.00").isFile());
    assertTrue(new File(files, "sub/many.bin.11").isFile());
    assertFalse(new File(files, "sub/many.bin.12").exists());

    TRcdfElement rcdf;
    try (InputStream is = new FileInputStream(new File(tmp.getRoot(), "out/R1/controls/rcdf.xml"))) {
      rcdf = TDocument.getInstance(is, "R1").getRcdfElement();
    }
    TSetElement[] sets = rcdf.getSetElements();
    assertEquals(3, sets.length);
    assertEquals("upgrade", sets[0].getAction());
    assertEquals("V7", sets[0].getInfo());
    TreeSet<String> upgraded = new TreeSet<String>();
    for (TEntityElement entity : sets[0].getEntityElements()) {
      upgraded.add(entity.getName());
      if (entity.getName().equals("sub/big.bin")) {
        // The entity holds the CRC32 and size of the whole file, while its last part holds the
        // remaining 50 bytes.
        CRC32 crc = new CRC32();
        crc.update(big);
        assertEquals(crc.getValue(), entity.getCrc32());
        assertEquals(250, entity.getSize());
        TPartElement[] parts = entity.getPartElements();
        assertEquals(3, parts.length);
        assertEquals("sub/big.bin.2", parts[2].getName());
        assertEquals(50, parts[2].getSize());
      }
    }
    // Only plain files are upgraded; exe/run.sh and msi/one.msi go to the exec and msi sets
    // instead.
    assertEquals("[small.txt, sub/big.bin, sub/many.bin]", upgraded.toString());
    assertEquals("exec", sets[1].getAction());
    assertEquals("exe/run.sh", sets[1].getEntityElements()[0].getName());
    assertEquals("msi", sets[2].getAction());
    assertEquals("msi/one.msi", sets[2].getEntityElements()[0].getName());
    // A TreeSet, because the order of preloads is not asserted.
    TreeSet<String> preloads = new TreeSet<String>();
    for (TPreloadElement preload : rcdf.getPreloadElements())
      preloads.add(preload.getRelease());
    assertEquals("[R2, R3]", preloads.toString());
  }

  @Test
  public void namesWithMarkupAndAccentsReadBackWhateverTheDefaultCharset() throws Exception {
    File in = new File(tmp.getRoot(), "in/R1");
    in.mkdirs();
    // The name holds &, <, a quote and accented letters. With the child's default charset set to
    // ISO-8859-1 below, the name must still read back unchanged.
    new File(in, "R&D <\"\u00e9t\u00e9\">.txt").createNewFile();
    ChildJvm.Result result = createPackage(tmp.getRoot(), "-Dfile.encoding=ISO-8859-1", "-DsrcDir=in",
        "-DdestDir=out", "-DbaselineRelease=R1");
    assertEquals(result.toString(), 0, result.status);
    try (InputStream is = new FileInputStream(new File(tmp.getRoot(), "out/R1/controls/rcdf.xml"))) {
      TEntityElement entity = TDocument.getInstance(is, "R1").getRcdfElement().getSetElements()[0].getEntityElements()[0];
      // The only file in the folder, so list()[0] is that name as stored on disk.
      assertEquals(in.list()[0], entity.getName());
    }
  }

  @Test
  public void refusesMissingSourceExistingDestinationAndMissingProperties() throws Exception {
    // in/R1 does not exist, so the child exits with 255 before creating out.
    ChildJvm.Result result = createPackage(tmp.getRoot(), "-DsrcDir=in", "-DdestDir=out", "-DbaselineRelease=R1");
    assertEquals(255, result.status);
    assertTrue(result.output, result.output.contains("source directory in/R1 does not exist"));
    assertFalse(new File(tmp.getRoot(), "out").exists());

    new File(tmp.getRoot(), "in/R1").mkdirs();
    // The destination out/R1 already exists, so it is refused.
    new File(tmp.getRoot(), "out/R1").mkdirs();
    result = createPackage(tmp.getRoot(), "-DsrcDir=in", "-DdestDir=out", "-DbaselineRelease=R1");
    assertEquals(255, result.status);
    assertTrue(result.output, result.output.contains("already exists"));

    // destDir is missing, so the child reports a required property.
    result = createPackage(tmp.getRoot(), "-DsrcDir=in", "-DbaselineRelease=R1");
    assertEquals(255, result.status);
    assertTrue(result.output, result.output.contains("required property"));
  }

  @Test
  public void packagesPreloadOnlyReleaseIntoNewRelativeFolder() throws Exception {
    // destDir is relative and not even its first folder exists yet.
    new File(tmp.getRoot(), "in/R6").mkdirs();
    // A release with an empty source and only a preload gives an rcdf with no sets and one preload
    // of R5.
    ChildJvm.Result result = createPackage(tmp.getRoot(), "-DsrcDir=in", "-DdestDir=newout", "-DbaselineRelease=R6",
        "-DpackagePreload=R5");
    assertEquals(result.toString(), 0, result.status);
    try (InputStream is = new FileInputStream(new File(tmp.getRoot(), "newout/R6/controls/rcdf.xml"))) {
      TRcdfElement rcdf = TDocument.getInstance(is, "R6").getRcdfElement();
      assertEquals(0, rcdf.getSetElements().length);
      assertEquals("R5", rcdf.getPreloadElements()[0].getRelease());
    }
  }
}
