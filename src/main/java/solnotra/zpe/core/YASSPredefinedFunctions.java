/*
 * Maps the four built-in YASS function names to their implementing classes and reaches each
 * function's manual text, permission level and body through a fresh instance made by reflection.
 * getInternalMethod resolves a name, trying INTERNAL_ALIASES only when the name is not itself a
 * built-in. Each static helper builds a new instance through create, so nothing is kept between
 * calls. Each nested class implements one function: print writes its arguments, exit and
 * breakpoint end the run by throwing, and header stores a response header in the runtime.
 */
package solnotra.zpe.core;

import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPEInternalFunction;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPENumber;

import java.util.Map;

/**
 * The functions built into YASS.
 */
public class YASSPredefinedFunctions {

  /**
   * The map from Map.of cannot be changed, so a new built-in must be added both here and to
   * Commands.
   */
  private static final Map<String, Class<? extends ZPEInternalFunction>> FUNCTIONS = Map.of(
      "print", print_Command.class,
      "exit", exit_Command.class,
      "breakpoint", breakpoint_Command.class,
      "header", header_Command.class);

  /**
   * The names of the built-in functions, in the order the manual lists them.
   */
  public static String[] Commands = {"breakpoint", "exit", "header", "print"};

  /**
   * @return the class of the built-in function with this name or alias, or null if there is none
   */
  public static Class<? extends ZPEInternalFunction> getInternalMethod(String name) {
    // Because aliases are read only for names that are not built-ins, an alias can never shadow a
    // built-in. getProperty returns the name itself when it has no alias, so the lookup below
    // yields null.
    if (!FUNCTIONS.containsKey(name) && RunningInstance.INTERNAL_ALIASES != null) {
      name = RunningInstance.INTERNAL_ALIASES.getProperty(name, name);
    }
    return FUNCTIONS.get(name);
  }

  public static String getManualHeader(Class<? extends ZPEInternalFunction> f) {
    return create(f).getManualHeader();
  }

  public static String getManualEntry(Class<? extends ZPEInternalFunction> f) {
    return create(f).getManualEntry();
  }

  public static int getRequiredPermissionLevel(Class<? extends ZPEInternalFunction> f) {
    return create(f).getRequiredPermissionLevel();
  }

  /**
   * Runs a built-in function with the values of its arguments.
   */
  public static ZPEType mainMethod(Class<? extends ZPEInternalFunction> f, ZPERuntimeEnvironment rt, ZPEType[] parameters) throws ExitHalt, BreakPointHalt {
    return create(f).MainMethod(parameters, rt);
  }

  /**
   * Each call builds a new instance through the public no-argument constructor, which every nested
   * class here gets by default. A reflective failure is turned into a ZPERuntimeException naming
   * the class.
   */
  private static ZPEInternalFunction create(Class<? extends ZPEInternalFunction> f) {
    try {
      return f.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new ZPERuntimeException("The built-in function " + f.getSimpleName() + " could not be made.");
    }
  }

  public static class print_Command implements ZPEInternalFunction {

    @Override
    public String getManualHeader() {
      return "print(mixed value, ...)";
    }

    @Override
    public String getManualEntry() {
      return "Prints the text of each __value__, one after another, then a new line. **print(\"Total: \" & 3)** prints Total: 3.";
    }

    @Override
    public int getRequiredPermissionLevel() {
      return 0;
    }

    @Override
    public ZPEType MainMethod(ZPEType[] parameters, ZPERuntimeEnvironment runtime) throws ExitHalt, BreakPointHalt {
      StringBuilder out = new StringBuilder();
      for (ZPEType p : parameters) {
        // Output is beautified only when the flag is on and the value is not null. Otherwise
        // StringBuilder.append(Object) writes the value's toString, or the text null for a null
        // argument.
        out.append(RunningInstance.ALWAYS_BEAUTIFY_OUTPUT && p != null ? ZPEHelperFunctions.beautify(p, 0) : p);
      }
      ZPE.print(out.toString());
      return null;
    }
  }

  public static class exit_Command implements ZPEInternalFunction {

    @Override
    public String getManualHeader() {
      return "exit([number status])";
    }

    @Override
    public String getManualEntry() {
      return "Ends the program with the exit __status__, 0 when none is given.";
    }

    @Override
    public int getRequiredPermissionLevel() {
      // Level 2 is the highest level among these built-ins. ZPEFunction.callFunction checks it
      // with runtime.checkPermission before running the body.
      return 2;
    }

    @Override
    public ZPEType MainMethod(ZPEType[] parameters, ZPERuntimeEnvironment runtime) throws ExitHalt {
      int status = 0;
      // Only a ZPENumber first argument sets the status. A missing argument, or any other type
      // such as the string "3", leaves the status at 0.
      if (parameters != null && parameters.length > 0 && parameters[0] instanceof ZPENumber n) {
        status = n.intValue();
      }
      throw new ExitHalt(status);
    }
  }

  public static class breakpoint_Command implements ZPEInternalFunction {

    @Override
    public String getManualHeader() {
      return "breakpoint()";
    }

    @Override
    public String getManualEntry() {
      return "Stops the program. In a debug run (**zpe -d file**) every variable is listed with the function that holds it.";
    }

    @Override
    public int getRequiredPermissionLevel() {
      return 0;
    }

    @Override
    public ZPEType MainMethod(ZPEType[] parameters, ZPERuntimeEnvironment runtime) throws BreakPointHalt {
      // Control leaves only through this exception. ZPEFunction.run leaves the frames on the call
      // stack for it, so their variables can still be listed.
      throw new BreakPointHalt("Breakpoint reached.");
    }
  }

  public static class header_Command implements ZPEInternalFunction {

    @Override
    public String getManualHeader() {
      return "header(string name, string value)";
    }

    @Override
    public String getManualEntry() {
      return "Sets the response header __name__ to __value__ when the code runs in a web page.";
    }

    @Override
    public int getRequiredPermissionLevel() {
      return 0;
    }

    @Override
    public ZPEType MainMethod(ZPEType[] parameters, ZPERuntimeEnvironment runtime) {
      // Arguments beyond the second are ignored.
      if (parameters.length < 2) {
        throw new ZPERuntimeException("header needs a name and a value.");
      }
      // String.valueOf stores a null value as the text null.
      runtime.headers.put(parameters[0].toString(), String.valueOf(parameters[1]));
      return null;
    }
  }
}
