/*
 * Runs a two-phase install on background threads. buildList asks RcdfParserForInstaller for the
 * packs and reports through parse events. installPacks then installs each pack in array order and
 * reports through installer events. A single shared instance is reached through getInstance, and
 * each phase can be started only once. installPacks needs a built list, or getPacksToInstall
 * throws.
 */
package selveria.cfmu.chmiloader.installer;

import selveria.cfmu.chmiloader.ParseEvent;

import java.io.IOException;

class Installer extends InstallerEventSupport {

  public static Installer getInstance() {
    return installer;
  }
  
  private Installer() {
  }
  
  public void buildList() {
    synchronized(lock) {
      // Checked under the lock, so two callers at once cannot both start a builder.
      if(listBuilderThread != null)
        throw new IllegalStateException("buildList has already been called");
      listBuilderThread = new ListBuilderThread();
      listBuilderThread.start();
    }
  }
  
  public Pack[] getPacksToInstall() {
    synchronized(lock) {
      // Null until the builder thread ends without error; after a parse error it stays null.
      if(toInstall == null)
        throw new IllegalStateException("not available");
      return toInstall;
    }
  }
  
  public void installPacks() {
    synchronized(lock) {
      // Called only for its check, which throws IllegalStateException while no list exists.
      getPacksToInstall();
      if(installThread != null)
        throw new IllegalStateException("install has already been called");
      installThread = new InstallThread();
      installThread.start();
    }
  }
  
  private class ListBuilderThread extends Thread {
    @Override
    public void run() {
      if (verbose) {
        System.out.println("Build List");
      }
      try {
        fireDownloadEvent(ParseEvent.createParseStartingEvent(installer));
        try {
          if (verbose) {
            System.out.println("Start RcdfParser Thread");
          }
          // Written without the lock; the field is volatile, so the install thread and
          // getPacksToInstall see the new array.
          toInstall = RcdfParserForInstaller.getInstance().getPacksToInstall();
        } catch (IOException e) {
          if (verbose) {
            System.err.println(e);
          }
          // Rethrown as InstallerException so the single handler below turns it into a parse error
          // event.
          throw new InstallerException(e.toString());
        }
        fireDownloadEvent(ParseEvent.createParseCompletedEvent(installer));
      } catch (InstallerException e) {
        if (verbose) {
          System.out.println(e);
        }
        fireDownloadEvent(ParseEvent.createParseErrorEvent(installer, e.getMessage()));
      }
    }
  }
  
  private class InstallThread extends Thread {
    @Override
    public void run() {
      if (verbose) {
        System.out.println("Start Install Thread");
      }
      fireInstallerEvent(InstallerEvent.createInstallationStartingEvent(installer));
      // A failing pack does not stop the loop: its error event carries the exception's critical
      // flag, the next pack is tried, and the completed event fires in any case.
      for (int i = 0; i < toInstall.length; ++i) {
        Pack pack = toInstall[i];
        try {
          fireInstallerEvent(InstallerEvent.createPackStartingEvent(installer, pack));
          pack.install();
          fireInstallerEvent(InstallerEvent.createPackCompletedEvent(installer, pack));
        } catch (InstallerException e) {
          if (verbose) {
            System.err.println(e);
          }
          fireInstallerEvent(InstallerEvent.createPackErrorEvent(installer, pack, e.getMessage(), e.isCritical()));
        }
      }
      fireInstallerEvent(InstallerEvent.createInstallationCompletedEvent(installer));
    }
  }
  
  private static final Installer installer = new Installer();
  private boolean verbose = false;
  private InstallThread installThread = null;
  private ListBuilderThread listBuilderThread = null;
  private volatile Pack[] toInstall = null;
  private String lock = "lock@" + hashCode();

}
