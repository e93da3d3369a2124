/*
 * A checked exception for malformed TOML input that holds only a message.
 */
package solnotra.parsers.toml;

public class MalformedTOMLException extends Exception {

  public MalformedTOMLException(String message) {
    super(message);
  }
}
