package solnotra.zpe.interfaces;

import solnotra.generic.BinarySearchTree;
import solnotra.zpe.core.ZPEObject;
import solnotra.zpe.exceptions.ExitHalt;

/**
 * A method of an object that is written in Java.
 */
public interface ZPEObjectNativeMethod {

  String[] getParameterNames();

  /**
   * Arguments come as a tree keyed by String, not as an array.
   */
  ZPEType MainMethod(BinarySearchTree<String, ZPEType> parameters, ZPEObject parent) throws ExitHalt;

  int getRequiredPermissionLevel();

  String getName();
}
