/*
 * An install failure with a critical flag, which is true unless the two-argument constructor
 * passes false.
 */
package selveria.cfmu.chmiloader.installer;

class InstallerException extends Exception {

  private static final long serialVersionUID = 4454397667622996910L;

  public InstallerException(String message) {
    super(message);
  }

  public InstallerException(String message, boolean critical) {
    // Chains to the one-argument constructor, then replaces the default flag.
    this(message);
    this.critical = critical;
  }

  public boolean isCritical() {
    return critical;
  }

  private boolean critical = true;

}
