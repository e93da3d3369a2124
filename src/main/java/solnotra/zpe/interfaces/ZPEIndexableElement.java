package solnotra.zpe.interfaces;

/**
 * A value whose items can be read by index.
 */
public interface ZPEIndexableElement {

  /**
   * Takes and returns plain Objects, so the index type is unchecked.
   */
  Object getIndex(Object pos);
}
