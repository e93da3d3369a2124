package solnotra.zpe.core;

/**
 * Two values kept together: a name and the value that goes with it.
 */
public class Pair<N, V> {

  private final N name;
  private final V value;

  /**
   * Neither value is checked, so either may be null.
   */
  public Pair(N name, V value) {
    this.name = name;
    this.value = value;
  }

  public N getName() {
    return name;
  }

  public V getValue() {
    return value;
  }
}
