/*
 * Tests local areas and the reading and writing of rcdf documents. The first test packages one
 * file into a "server" area, copies its rcdf and parts into a second area as a downloader would,
 * joins the parts and checks the integrity of each step. The other two tests round-trip a
 * TDocument through a stream and feed broken variants of its XML, each of which must throw
 * DocumentException.
 */
package selveria.cfmu.chmiloader.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import selveria.cfmu.chmiloader.rcdf.DocumentException;
import selveria.cfmu.chmiloader.rcdf.Package;
import selveria.cfmu.chmiloader.rcdf.TDocument;
import selveria.cfmu.chmiloader.rcdf.TEntityElement;
import selveria.cfmu.chmiloader.rcdf.TPartElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AreaTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void downloaderFillsAreaFromPackageAndChecksIt() throws Exception {
    File src = new File(tmp.getRoot(), "in/R1");
    src.mkdirs();
    // 70000 bytes, all zero but one byte; with Package's default part size this is expected to
    // split into 3 parts.
    byte[] big = new byte[70000];
    big[12345] = 7;
    Files.write(new File(src, "big.bin").toPath(), big);
    // The server area opens the same folder that Package.create builds into on the next line.
    IMixedArea server = Area.createLocalArea(new File(tmp.getRoot(), "server"));
    Package.create(src, new File(tmp.getRoot(), "server")).build();

    IMixedArea area = Area.createLocalArea(new File(tmp.getRoot(), "area/R1"));
    try (InputStream is = server.getRcdfInputStream()) {
      area.copyRcdf(is);
    }
    assertTrue(area.canReadControl("rcdf.xml"));
    TDocument document;
    try (InputStream is = area.getRcdfInputStream()) {
      // The release name given here is the one the entity reports back.
      document = TDocument.getInstance(is, "R1");
    }
    TEntityElement entity = document.getRcdfElement().getSetElements()[0].getEntityElements()[0];
    assertEquals("R1", entity.getRelease());
    TPartElement[] parts = entity.getPartElements();
    assertEquals(3, parts.length);
    for (TPartElement part : parts) {
      try (InputStream is = server.getDownloadableInputStream(part)) {
        area.copyDownloadable(is, part);
      }
      assertTrue(area.checkIntegrity(part));
    }
    // Only the parts exist so far, so the joined entity does not pass the check.
    assertFalse(area.checkIntegrity(entity));
    // Parts are appended in array order; only that order rebuilds the original file, which the
    // next check requires.
    try (OutputStream os = area.getDownloadableOutputStream(entity)) {
      for (TPartElement part : parts)
        Files.copy(area.getDownloadableFile(part).toPath(), os);
    }
    assertTrue(area.checkIntegrity(entity));

    // Same size, other content
    big[12345] = 8;
    Files.write(area.getDownloadableFile(entity).toPath(), big);
    assertFalse(area.checkIntegrity(entity));
    try {
      // A name reaching outside the area through ".." must be refused with
      // IllegalArgumentException.
      area.canCreateOrWriteDownloadable(new File("..", "x").getPath());
      fail("a name outside the area was accepted");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void documentWrittenToStreamReadsBack() throws Exception {
    TDocument document = TDocument.getInstance("R1");
    // A minimal document: one upgrade set holding one entity named "a".
    document.getRcdfElement().createSetElement("upgrade").createEntityElement("a", 1, 2);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    document.writeTo(bytes);
    assertEquals(document.toString(),
        TDocument.getInstance(new ByteArrayInputStream(bytes.toByteArray()), "R1").toString());
    bytes.reset();
    // The rcdf element written alone must match its own toString.
    document.getRcdfElement().writeTo(bytes);
    assertEquals(document.getRcdfElement().toString(), bytes.toString());
  }

  @Test
  public void readingRcdfRefusesWhatItsRulesForbid() throws Exception {
    TDocument document = TDocument.getInstance("R1");
    // The second argument becomes the crc32 attribute; 4294967295 is the largest unsigned 32-bit
    // value and must survive reading back.
    document.getRcdfElement().createSetElement("exec").createEntityElement("a", 4294967295L, 2);
    String xml = document.toString();
    assertEquals(xml, TDocument.getInstance(new ByteArrayInputStream(xml.getBytes()), "R1").toString());

    // Replacements rely on the exact `name = "value"` spacing of toString. The variants are an
    // unknown element, text before an entity, a non-numeric crc32, a nested set and a second rcdf
    // root.
    String[] broken = {
      xml.replace("<entity", "<thing"),
      xml.replace("<entity", "text<entity"),
      xml.replace("crc32 = \"4294967295\"", "crc32 = \"x\""),
      xml.replace("<set action = \"exec\">", "<set action = \"exec\"><set>").replace("</set>", "</set></set>"),
      xml.replace("</set>", "</set></rcdf><rcdf>"),
    };
    for (String text : broken) {
      try {
        TDocument.getInstance(new ByteArrayInputStream(text.getBytes()), "R1");
        fail("accepted:\n" + text);
      } catch (DocumentException expected) {
      }
    }
  }
}
