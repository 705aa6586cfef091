/*
 * Keeps a set of parse listeners and sends each event to them, picking the callback by the event's
 * type. Adding and removing lock the set. Firing copies the set under the lock and calls the
 * listeners outside it, so a listener may add or remove listeners during dispatch without
 * upsetting the loop.
 */
package selveria.cfmu.chmiloader;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ParseEventSupport {

  public void addDownloadListener(ParseListener listener) {        
    synchronized(downloadEventListeners) {
      downloadEventListeners.add(listener);
    }
  }

  public void removeDownloadListener(ParseListener listener) {
    synchronized(downloadEventListeners) {
      downloadEventListeners.remove(listener);
    }
  }
    
  protected void fireDownloadEvent(ParseEvent evt) {
    Set<ParseListener> listeners = null;
    synchronized(downloadEventListeners) {
      // The copy fixes who gets this event, so a listener added while firing only gets later
      // events.
      listeners = new HashSet<ParseListener>(downloadEventListeners);
    }
    
    Iterator<ParseListener> iterator = listeners.iterator();
    while (iterator.hasNext()) {
      fireEventToListener(evt, iterator.next());
    }
  }
  
  private static void fireEventToListener(ParseEvent event, ParseListener listener) {
    switch(event.getType()) {
      case PARSE_STARTING: {
        listener.parseStarting(event);
        break;
      }
      case PARSE_COMPLETED: {
        listener.parseCompleted(event);
        break;
      }
      case PARSE_ERROR: {
        listener.parseError(event);
        break;
      }
      default: throw new IllegalArgumentException("Unknown event type");
    }
  }

  /**
   * A HashSet, so adding a listener that is already present by equals has no effect, and the order
   * of calls is not fixed.
   */
  private Set<ParseListener> downloadEventListeners = new HashSet<ParseListener>();
}
