/*
 * A checked exception for malformed JBML input that holds only a message.
 */
package solnotra.parsers.jbml;

public class MalformedJBMLException extends Exception {

  public MalformedJBMLException(String message) {
    super(message);
  }
}
