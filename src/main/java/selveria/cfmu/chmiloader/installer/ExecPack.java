package selveria.cfmu.chmiloader.installer;

import selveria.cfmu.chmiloader.io.Area;
import selveria.cfmu.chmiloader.rcdf.IDownloadable;

import java.io.File;
import java.io.IOException;

class ExecPack implements Pack {
  
  private IDownloadable executable = null;
  
  public ExecPack(IDownloadable executable) {
    this.executable = executable;
  }
      
  
  
  @Override
  public void install() throws InstallerException {
    // A preloaded release's files stay in that release's own download area.
    File file = Area.createDownloadArea(executable.getRelease()).getDownloadableFile(executable);
    // Copied files lose their execute permission; where the file system has none this is a no-op.
    file.setExecutable(true);
    run(file, file.getAbsolutePath());
  }

  /**
   * Starts the command, which shares the installer's standard streams, and waits for it to end.
   * A command that cannot be started changed nothing, so that error is not critical; one that
   * ends with a non-zero status is.
   */
  static void run(File file, String... command) throws InstallerException {
    Process process;
    try {
      process = new ProcessBuilder(command).inheritIO().start();
    } catch (IOException e) {
      throw new InstallerException("cannot start " + file + ": " + e.getMessage(), false);
    }
    int status;
    try {
      status = process.waitFor();
    } catch (InterruptedException e) {
      throw new InstallerException("interrupted while waiting for " + file, true);
    }
    if (status != 0)
      throw new InstallerException(file + " ended with status " + status, true);
  }
}
