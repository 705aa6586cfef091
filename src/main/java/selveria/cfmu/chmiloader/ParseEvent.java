/*
 * Describes a parse lifecycle event: starting, completed or error. Events are made only through
 * the three factory methods, because the constructor is private. Starting and completed events
 * carry an empty message, and only an error event carries text.
 */
package selveria.cfmu.chmiloader;

import java.util.EventObject;

public class ParseEvent extends EventObject {

  private static final long serialVersionUID = -545199980953400164L;

  public static enum Type {
    PARSE_STARTING,
    PARSE_COMPLETED,
    PARSE_ERROR
  }
  
  public static ParseEvent createParseStartingEvent(Object source) {
    return new ParseEvent(source, Type.PARSE_STARTING, "");
  }
  
  public static ParseEvent createParseCompletedEvent(Object source) {
    return new ParseEvent(source, Type.PARSE_COMPLETED, "");
  }
  
  /**
   * The message is stored as given, so a null here comes back from getMessage.
   */
  public static ParseEvent createParseErrorEvent(Object source, String message) {
    return new ParseEvent(source, Type.PARSE_ERROR, message);
  }

  public String getMessage() {
    return message;
  }
  
  public Type getType() {
    return type;
  }

  private ParseEvent(Object source, Type t, String msg) {
    super(source);
    type = t;
    message = msg;
  }
  
  private final String message;
  private final Type type;
}
