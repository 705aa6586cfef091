/*
 * Adds installer events on top of parse events. An installer listener is also a parse listener, so
 * registering it puts it in both sets and it gets both kinds of events. Firing follows the
 * parent's pattern: copy the set under its lock, then call each listener outside the lock, picking
 * the callback by event type.
 */
package selveria.cfmu.chmiloader.installer;

import selveria.cfmu.chmiloader.ParseEventSupport;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

class InstallerEventSupport extends ParseEventSupport {

  public void addInstallerListener(InstallerListener listener) {
    // Also registered in the parent's set, so the parse events fired while the list is built reach
    // it.
    super.addDownloadListener(listener);
    synchronized (installerEventListeners) {
      installerEventListeners.add(listener);
    }
  }

  public void removeInstallerListener(InstallerListener listener) {
    super.removeDownloadListener(listener);
    synchronized (installerEventListeners) {
      installerEventListeners.remove(listener);
    }
  }

  protected void fireInstallerEvent(InstallerEvent evt) {
    Set<InstallerListener> listeners = null;
    synchronized (installerEventListeners) {
      listeners = new HashSet<InstallerListener>(installerEventListeners);
    }
    Iterator<InstallerListener> iterator = listeners.iterator();
    while (iterator.hasNext()) {
      fireEventToListener(evt, iterator.next());
    }
  }

  /**
   * Has different parameter types from the parent's private static helper of the same name, so it
   * does not override it.
   */
  protected void fireEventToListener(InstallerEvent event, InstallerListener listener) {
    switch (event.getType()) {
      case INSTALLATION_STARTING: {
        listener.installationStarting(event);
        break;
      }
      case INSTALLATION_COMPLETED: {
        listener.installationCompleted(event);
        break;
      }
      case PACK_STARTING: {
        listener.packageStarting(event);
        break;
      }
      case PACK_COMPLETED: {
        listener.packageCompleted(event);
        break;
      }
      case PACK_ERROR: {
        listener.packageError(event);
        break;
      }
      // Reached for INSTALLER_MAX_TYPE_VALUE_USED, which has no listener method.
      default:
        throw new IllegalArgumentException("Unknown event type");
    }
  }

  private Set<InstallerListener> installerEventListeners = new HashSet<InstallerListener>();

}
