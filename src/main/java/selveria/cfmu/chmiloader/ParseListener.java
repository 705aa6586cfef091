/*
 * Callbacks for the three parse event types, one per type.
 */
package selveria.cfmu.chmiloader;

import java.util.EventListener;

public interface ParseListener extends EventListener {
  void parseStarting(ParseEvent event);
  void parseCompleted(ParseEvent event);
  void parseError(ParseEvent event);
}
