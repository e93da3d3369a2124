/*
 * A checked exception for malformed JSON input that holds only a message.
 */
package solnotra.parsers.json;

public class MalformedJSONException extends Exception {

  public MalformedJSONException(String message) {
    super(message);
  }
}
