/*
 * Describes installer progress: the whole installation starting or completing, and each pack
 * starting, completing or failing. Events come from the factory methods. Installation-level events
 * carry no pack. All events except pack errors have an empty message and are marked critical.
 */
package selveria.cfmu.chmiloader.installer;

import java.util.EventObject;

class InstallerEvent extends EventObject {

  private static final long serialVersionUID = -1293518606763730407L;

  public static enum Type {
    INSTALLATION_STARTING,
    INSTALLATION_COMPLETED,
    PACK_STARTING,
    PACK_COMPLETED,
    PACK_ERROR,
    INSTALLER_MAX_TYPE_VALUE_USED
  }

  public static InstallerEvent createInstallationStartingEvent(Object source) {
    return new InstallerEvent(source, Type.INSTALLATION_STARTING, null, "", true);
  }

  public static InstallerEvent createInstallationCompletedEvent(Object source) {
    return new InstallerEvent(source, Type.INSTALLATION_COMPLETED, null, "", true);
  }

  public static InstallerEvent createPackStartingEvent(Object source, Pack pack) {
    return new InstallerEvent(source, Type.PACK_STARTING, pack, "", true);
  }

  public static InstallerEvent createPackCompletedEvent(Object source, Pack pack) {
    return new InstallerEvent(source, Type.PACK_COMPLETED, pack, "", true);
  }

  /**
   * The critical flag is passed in from the caller. In ExecPack, false marks a command that could
   * not be started, which changed nothing.
   */
  public static InstallerEvent createPackErrorEvent(Object source, Pack pack, String message, boolean critical) {
    return new InstallerEvent(source, Type.PACK_ERROR, pack, message, critical);
  }

  public Pack getPack() {
    return pack;
  }

  public boolean isCritical() {
    return critical;
  }

  public Type getType() {
    return type;
  }

  public String getMessage() {
    return message;
  }

  /**
   * Protected, so a subclass can build events directly; the factories here always pass a message,
   * empty when there is no text.
   */
  protected InstallerEvent(Object source, Type t, Pack pack, String message, boolean critical) {
    super(source);
    this.type = t;
    this.pack = pack;
    this.critical = critical;
    this.message = message;
  }

  private final String message;
  private final Pack pack;
  private final boolean critical;
  private final Type type;

}
