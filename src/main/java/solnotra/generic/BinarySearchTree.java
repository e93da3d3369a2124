package solnotra.generic;

/**
 * A binary search tree of comparable keys, each holding one value.
 */
public class BinarySearchTree<K extends Comparable<K>, V> {

  /**
   * The class is not static, so nodes use the tree's K and V.
   */
  private class Node {
    final K key;
    V value;
    Node left;
    Node right;

    Node(K key, V value) {
      this.key = key;
      this.value = value;
    }
  }

  private Node root;

  public BinarySearchTree() {
  }

  /** Stores the value under the key, replacing any value it had. */
  public void put(K key, V value) {
    if (root == null) {
      root = new Node(key, value);
      return;
    }
    Node node = root;
    while (true) {
      int order = key.compareTo(node.key);
      if (order == 0) {
        node.value = value;
        return;
      }
      // Nothing rebalances the tree. Keys put in sorted order form a chain that put and get walk
      // from end to end.
      Node next = order < 0 ? node.left : node.right;
      if (next == null) {
        if (order < 0) {
          node.left = new Node(key, value);
        } else {
          node.right = new Node(key, value);
        }
        return;
      }
      node = next;
    }
  }

  /** The value stored under the key, or null. */
  public V get(K key) {
    Node node = root;
    while (node != null) {
      int order = key.compareTo(node.key);
      if (order == 0) {
        return node.value;
      }
      node = order < 0 ? node.left : node.right;
    }
    return null;
  }
}
