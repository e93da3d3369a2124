/*
 * A checked exception for malformed INI input that holds only a message.
 */
package solnotra.parsers.ini;

public class MalformedINIException extends Exception {

  public MalformedINIException(String message) {
    super(message);
  }
}
