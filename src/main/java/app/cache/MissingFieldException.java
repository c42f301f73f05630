/*
 * Unchecked exception with constructors for a fixed default message, a custom message, a cause, or
 * a message with a cause.
 */
package app.cache;

public final class MissingFieldException extends RuntimeException {
   public MissingFieldException() {
      super("Message was missing required fields.  (Lite runtime could not determine which fields were missing).");
   }

   /**
    * The int is ignored, which leaves both the message and the cause null.
    */
   public MissingFieldException(int ignored) {
   }

   public MissingFieldException(String message) {
      super(message);
   }

   public MissingFieldException(String message, Throwable cause) {
      super(message, cause);
   }

   public MissingFieldException(Throwable cause) {
      super(cause);
   }
}
