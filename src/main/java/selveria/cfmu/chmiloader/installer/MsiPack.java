/*
 * Installs a pack by running the Windows installer on its downloaded package and waiting for it.
 * Failures come back through ExecPack.run as InstallerException.
 */
package selveria.cfmu.chmiloader.installer;

import selveria.cfmu.chmiloader.io.Area;
import selveria.cfmu.chmiloader.rcdf.IDownloadable;

import java.io.File;

class MsiPack implements Pack {
  
  private IDownloadable msi = null;
  
  public MsiPack(IDownloadable msi) {
    this.msi = msi;
  }
  
  
  @Override
  public void install() throws InstallerException {
    // The package is looked up in the download area of the pack's own release.
    File file = Area.createDownloadArea(msi.getRelease()).getDownloadableFile(msi);
    // The Windows installer is looked up on PATH, installing silently.
    ExecPack.run(file, "msiexec", "/i", file.getAbsolutePath(), "/qn");
  }

}
