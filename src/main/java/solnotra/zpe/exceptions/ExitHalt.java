/*
 * Checked exception whose message is the code as text: 3 gives "3".
 */
package solnotra.zpe.exceptions;

public class ExitHalt extends Exception {

  public ExitHalt(int code) {
    super(code + "");
  }
}
