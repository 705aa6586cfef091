/*
 * Installer callbacks; because it extends ParseListener, an implementation also handles the parse
 * events fired while the pack list is built.
 */
package selveria.cfmu.chmiloader.installer;

import selveria.cfmu.chmiloader.ParseListener;

interface InstallerListener extends ParseListener {
  void installationStarting(InstallerEvent event);
  void installationCompleted(InstallerEvent event);
  void packageStarting(InstallerEvent event);
  void packageCompleted(InstallerEvent event);
  void packageError(InstallerEvent event);
}
