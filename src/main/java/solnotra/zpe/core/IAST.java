package solnotra.zpe.core;

import java.io.Serializable;

/**
 * A node of the code tree that the YASS compiler produces.
 */
public class IAST implements Serializable {

  /**
   * A fixed serialVersionUID keeps serialised trees readable across compatible changes to this
   * class.
   */
  private static final long serialVersionUID = 5436722383615212046L;

  public byte type;
  public String id = "";
  public Object value;
  public IAST left;
  public IAST middle;
  public IAST next;

  public IAST() {
  }

  /**
   * @return the last node of the chain that starts at n
   */
  public static IAST getLast(IAST n) {
    // n must not be null, and a chain that loops back on itself never ends.
    while (n.next != null) {
      n = n.next;
    }
    return n;
  }
}
