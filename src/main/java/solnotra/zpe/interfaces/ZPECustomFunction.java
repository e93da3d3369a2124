package solnotra.zpe.interfaces;

/**
 * A function that a plug-in library adds to YASS. A call to a name that no YASS or built-in
 * function has runs it.
 */
public interface ZPECustomFunction {

  /**
   * @return the lowest permission level of a runtime that may call the function
   */
  int getRequiredPermissionLevel();

  /**
   * Runs the function with the values of its arguments.
   */
  ZPEType MainMethod(ZPEType[] parameters);
}
