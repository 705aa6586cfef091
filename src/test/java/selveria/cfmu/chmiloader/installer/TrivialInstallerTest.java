/*
 * Checks the installer end to end by running TrivialInstaller in a child JVM against an
 * installation root built under a temporary folder. Before each test, installRoot copies the
 * compiled classes into root/lib/x.jar. Each test packages releases with Package into
 * root/download/<release>, runs the installer with -Dchmi.baseline naming one release, and then
 * asserts the exit status, the output, and the files under root and under tmp. The child's working
 * folder is tmp's root, so test scripts that append to ran.txt write into tmp's root.
 */
package selveria.cfmu.chmiloader.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import selveria.cfmu.ChildJvm;
import selveria.cfmu.chmiloader.rcdf.Package;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrivialInstallerTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  private File root;
  private File jar;

  @Before
  public void installRoot() throws Exception {
    // a '+' in the root's path stays a '+'
    root = new File(tmp.getRoot(), "root+1");
    // The child is started from this jar, which makes root its installation root.
    jar = ChildJvm.installJar(root);
  }

  /**
   * Creates the parent folders so nested names such as sub/b.txt work; the bytes use the default
   * charset, as read decodes them.
   */
  private static void write(File file, String content) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), content.getBytes());
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()));
  }

  /**
   * Makes a release from name/content pairs, packaged into root/download/release as a downloader
   * leaves it (no file is large enough to be split).
   */
  private Package release(String release, String... namesAndContents) throws Exception {
    // Sources go under tmp/in/<release>, outside root, so only the packaged copy in root/download
    // reaches the installer.
    File src = new File(tmp.getRoot(), "in/" + release);
    src.mkdirs();
    // Arguments come in pairs: an even index is a name and the next is its content, so ("a.txt",
    // "new") writes one file. With no pairs the source folder is empty, as in a preload-only
    // release.
    for (int i = 0; i < namesAndContents.length; i += 2)
      write(new File(src, namesAndContents[i]), namesAndContents[i + 1]);
    // The returned Package is not yet built: callers set dates or preloads first and then call
    // build().
    return Package.create(src, new File(root, "download/" + release));
  }

  /** Starts the installer in tmp, with stubs/ first on PATH unless a PATH is given. */
  private ChildJvm.Result install(String release, String... path) throws Exception {
    // stubs is resolved against the test JVM's working folder and put before the inherited PATH.
    String stubs = new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH");
    // A given path replaces PATH entirely; only its first element is used.
    return ChildJvm.run(tmp.getRoot(), path.length > 0 ? path[0] : stubs, jar, TrivialInstaller.class.getName(),
        "-Dchmiloader", "-Dchmi.baseline=" + release);
  }

  @Test
  public void upgradeReplacesFilesAndKeepsOldOnesInBackup() throws Exception {
    write(new File(root, "a.txt"), "old");
    release("R1", "a.txt", "new", "sub/b.txt", "b").build();

    ChildJvm.Result result = install("R1");
    assertEquals(result.toString(), 0, result.status);
    assertEquals("new", read(new File(root, "a.txt")));
    assertEquals("b", read(new File(root, "sub/b.txt")));
    // A single install is expected to leave exactly one backup folder, holding the replaced a.txt.
    File[] backups = new File(root, "backup").listFiles();
    assertEquals(1, backups.length);
    assertEquals("old", read(new File(backups[0], "a.txt")));
    // sub/b.txt did not exist before the install, so the backup has no copy of it.
    assertFalse(new File(backups[0], "sub/b.txt").exists());
  }

  @Test
  public void upgradeSetOutsideItsDatesIsSkipped() throws Exception {
    write(new File(root, "a.txt"), "old");
    Package late = release("R1", "a.txt", "new");
    // R1's latest date is in the past and R2's earliest is far in the future; both installs exit 0
    // yet leave a.txt as "old" and create no backup folder.
    late.setLatest("01/01/2020, 00:00");
    late.build();
    Package early = release("R2", "a.txt", "new");
    early.setEarliest("01/01/2999, 00:00");
    early.build();

    for (String release : new String[] {"R1", "R2"}) {
      ChildJvm.Result result = install(release);
      assertEquals(result.toString(), 0, result.status);
      assertEquals("old", read(new File(root, "a.txt")));
    }
    assertFalse(new File(root, "backup").exists());
  }

  @Test
  public void unreadableOrMissingRcdfAndUpgradeInPreloadedReleaseEndWithStatus1() throws Exception {
    release("R1", "a.txt", "new").build();
    // After build, the rcdf.xml is overwritten with truncated XML, so reading it must fail with
    // status 1 before anything is installed.
    write(new File(root, "download/R1/controls/rcdf.xml"), "<rcdf><set action='upgrade'>");
    ChildJvm.Result result = install("R1");
    assertEquals(result.toString(), 1, result.status);
    assertFalse(new File(root, "a.txt").exists());

    // R2 preloads R3, whose files form an upgrade set; the install must end with status 1 with
    // neither R3's file installed nor R2's script run.
    Package preloading = release("R2", "exe", "#!/bin/sh\necho ran >> ran.txt\n");
    preloading.addPreloadBaseline("R3");
    preloading.build();
    release("R3", "b.txt", "b").build();
    result = install("R2");
    assertEquals(result.toString(), 1, result.status);
    assertFalse(new File(root, "b.txt").exists());
    assertFalse(new File(tmp.getRoot(), "ran.txt").exists());

    // R5 is never packaged, so its rcdf.xml is missing and the output must name that path.
    Package missing = release("R4", "c.txt", "c");
    missing.addPreloadBaseline("R5");
    missing.build();
    result = install("R4");
    assertEquals(result.toString(), 1, result.status);
    assertTrue(result.output, result.output.contains("download/R5/controls/rcdf.xml"));
    assertFalse(new File(root, "c.txt").exists());
  }

  @Test
  public void execSetsRunTheirProgramsAndAFailingOneIsCritical() throws Exception {
    // Files under exe/ form an exec set; each script appends a line to ran.txt in the child's
    // working folder.
    release("R1", "exe/first.sh", "#!/bin/sh\necho first >> ran.txt\n",
        "exe/second.sh", "#!/bin/sh\necho second >> ran.txt\n").build();
    ChildJvm.Result result = install("R1");
    assertEquals(result.toString(), 0, result.status);
    List<String> ran = Files.readAllLines(new File(tmp.getRoot(), "ran.txt").toPath());
    // The order of the two runs is not asserted, so the lines are sorted first.
    ran.sort(null);
    assertEquals(Arrays.asList("first", "second"), ran);

    release("R2", "exe/fails.sh", "#!/bin/sh\nexit 3\n").build();
    result = install("R2");
    // A script exiting with 3 is expected to end the install with status 2.
    assertEquals(result.toString(), 2, result.status);
    assertTrue(result.output, result.output.contains("fails.sh ended with status 3"));
  }

  @Test
  public void execSetOfPreloadedReleaseRunsFromItsOwnDownloadArea() throws Exception {
    Package preloading = release("R1");
    preloading.addPreloadBaseline("R2");
    preloading.build();
    // The script records $0, the path it was started from; it must be the copy in
    // download/R2/files, not a copy in root.
    release("R2", "exe/where.sh", "#!/bin/sh\necho \"$0\" >> ran.txt\n").build();

    ChildJvm.Result result = install("R1");
    assertEquals(result.toString(), 0, result.status);
    assertEquals(new File(root, "download/R2/files/exe/where.sh").getAbsolutePath(),
        read(new File(tmp.getRoot(), "ran.txt")).trim());
  }

  @Test
  public void msiSetGoesToWindowsInstallerAndOneMissingIsNotCritical() throws Exception {
    release("R1", "msi/one.msi", "package").build();
    File msi = new File(root, "download/R1/files/msi/one.msi");

    ChildJvm.Result result = install("R1");
    assertEquals(result.toString(), 0, result.status);
    assertTrue(result.output, result.output.contains("installed " + msi.getAbsolutePath()));

    // Without stubs on PATH, the program that receives the msi cannot be started; the install is
    // expected to exit with 1.
    result = install("R1", "/usr/bin:/bin");
    assertEquals(result.toString(), 1, result.status);
    assertTrue(result.output, result.output.contains("cannot start " + msi.getAbsolutePath()));
  }
}
