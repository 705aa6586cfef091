/*
 * One installable unit: install either finishes or throws InstallerException.
 */
package selveria.cfmu.chmiloader.installer;

interface Pack {

  void install() throws InstallerException;
}
