package solnotra.zpe.interfaces;

import solnotra.zpe.core.ZPERuntimeEnvironment;
import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.ExitHalt;

/**
 * A function built into ZPE.
 */
public interface ZPEInternalFunction {

  /**
   * @return the call as the manual shows it, such as print(mixed value)
   */
  String getManualHeader();

  /**
   * @return the manual text; **code**, __emphasis__ and ~~function~~ are marked as in the manual
   */
  String getManualEntry();

  /**
   * @return the lowest permission level of a runtime that may call the function
   */
  int getRequiredPermissionLevel();

  /**
   * Runs the function with the values of its arguments.
   */
  ZPEType MainMethod(ZPEType[] parameters, ZPERuntimeEnvironment runtime) throws ExitHalt, BreakPointHalt;
}
