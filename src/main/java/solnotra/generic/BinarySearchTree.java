package solnotra.generic;

public class BinarySearchTree<K, V> {

  public BinarySearchTree() {
  }

  public V get(K key) {
    throw new UnsupportedOperationException("not written yet");
  }
}
