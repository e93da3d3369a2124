package solnotra.zpe.core;

import solnotra.zpe.interfaces.ZPEInternalFunction;

/**
 * The manual of the built-in functions, as text.
 */
public class Manual {

  /**
   * Prints every built-in function with its call, then the aliases.
   */
  public static void printCommands() {
    ZPE.print("The built-in functions of this version of ZPE are:");
    // Functions print in the order of YASSPredefinedFunctions.Commands.
    for (String name : YASSPredefinedFunctions.Commands) {
      ZPE.print("  " + YASSPredefinedFunctions.getManualHeader(YASSPredefinedFunctions.getInternalMethod(name)));
    }
    for (String alias : ZPEKit.getAllAliases()) {
      // An alias with no entry in INTERNAL_ALIASES prints as an alias of null.
      ZPE.print("  " + alias + " is an alias of " + RunningInstance.INTERNAL_ALIASES.getProperty(alias));
    }
  }

  /**
   * Prints the manual entry of a built-in function, or the documentation of a function of the
   * runtime's code.
   */
  public static void getManualEntry(ZPERuntimeEnvironment rt, String name) {
    // Built-ins are looked up first, so a built-in hides a runtime function of the same name.
    Class<? extends ZPEInternalFunction> f = YASSPredefinedFunctions.getInternalMethod(name);
    if (f != null) {
      ZPE.print(YASSPredefinedFunctions.getManualHeader(f));
      // The markers **, __ and ~~ are removed before printing.
      ZPE.print(YASSPredefinedFunctions.getManualEntry(f).replace("**", "").replace("__", "").replace("~~", ""));
      ZPE.print("Permission level: " + YASSPredefinedFunctions.getRequiredPermissionLevel(f));
    } else if (rt != null && rt.globalFunction.functionMap.containsKey(name)) {
      ZPE.print(name + ":");
      for (String doc : ZPEMain.getFunctionDocumentation(rt.globalFunction.functionMap.get(name))) {
        ZPE.print(doc);
      }
    } else {
      ZPE.print("There is no manual entry for " + name + ".");
    }
  }
}
