package selveria.cfmu;

import selveria.cfmu.chmitools.CreatePackage;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

/**
 * Starts the project's programs in a child JVM, as the README starts them.
 */
public class ChildJvm {

  /** The folder that the main classes were compiled into. */
  public static File classes() throws Exception {
    return new File(CreatePackage.class.getProtectionDomain().getCodeSource().getLocation().toURI());
  }

  /** Writes the main classes into root/lib/x.jar, which makes root the installation root. */
  public static File installJar(File root) throws Exception {
    Path classes = classes().toPath();
    File jar = new File(root, "lib/x.jar");
    jar.getParentFile().mkdirs();
    try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
         Stream<Path> paths = Files.walk(classes)) {
      for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
        out.putNextEntry(new JarEntry(classes.relativize(path).toString().replace(File.separatorChar, '/')));
        Files.copy(path, out);
      }
    }
    return jar;
  }

  /**
   * Runs mainClass with the given -D options in the folder dir, with PATH set to path unless it is
   * null, and waits for it to end.
   */
  public static Result run(File dir, String path, File classPath, String mainClass, String... options) throws Exception {
    List<String> command = new ArrayList<String>();
    command.add(new File(System.getProperty("java.home"), "bin/java").getPath());
    command.add("-cp");
    command.add(classPath.getPath());
    command.addAll(Arrays.asList(options));
    command.add(mainClass);
    ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true);
    if (path != null)
      builder.environment().put("PATH", path);
    Process process = builder.start();
    String output = new String(process.getInputStream().readAllBytes());
    return new Result(process.waitFor(), output);
  }

  /** Exit status and output (standard output and error together) of a child. */
  public static class Result {
    public final int status;
    public final String output;

    Result(int status, String output) {
      this.status = status;
      this.output = output;
    }

    @Override
    public String toString() {
      return "status " + status + ":\n" + output;
    }
  }
}
