package solnotra.zpe.core;

import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.exceptions.NoEntryPointException;
import solnotra.zpe.exceptions.NonExecutableFileException;
import solnotra.zpe.exceptions.PasswordException;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.types.ZPEString;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A runtime keeps its global function between runs. Its permission level is fixed when it is made.
 */
public class ZPERuntimeEnvironment {

  /**
   * The function that runs the top-level code; its variables and functions stay from one run to
   * the next.
   */
  public ZPEFunction globalFunction;
  /**
   * The frames of the running calls, the global function first.
   */
  public List<ZPEFunction> callStack = new ArrayList<>();
  /**
   * The response headers set with header(name, value), read by the web parser.
   */
  public HashMap<String, String> headers = new HashMap<>();
  /**
   * The record structure definitions (110 nodes) by name.
   */
  Map<String, IAST> records = new HashMap<>();
  private final int permissionLevel;

  /**
   * A runtime at the user's permission level.
   */
  public ZPERuntimeEnvironment() {
    // USER_DEFINED_PERMISSION_LEVEL is read now, so a runtime made before loadSettings has the
    // level from before the properties file was read.
    this(RunningInstance.USER_DEFINED_PERMISSION_LEVEL);
  }

  public ZPERuntimeEnvironment(int permissionLevel) {
    this.permissionLevel = permissionLevel;
    globalFunction = new ZPEFunction(this, null, "global");
  }

  /**
   * Sets the global $system object: the ZPE version and the permission level of this runtime.
   */
  public void addSystemVariable() {
    ZPEObject system = new ZPEObject(this, globalFunction, "system");
    system.setProperty("version", new ZPEString(ZPE.getVersionNumber()));
    system.setProperty("permission_level", new ZPENumber(permissionLevel));
    // Put straight into the map, so each call replaces the previous $system.
    globalFunction.variableMap.put("$system", new ZPEVariable("$system", system, YASSByteCodes.GLOBAL, 0, globalFunction, YASSByteCodes.OBJECT_TYPE));
  }

  /**
   * Runs inline code as interpret does.
   */
  public ZPEType runCode(String code, ZPEType[] params) throws CompileException, ExitHalt, BreakPointHalt {
    return interpret(code, params);
  }

  /**
   * Runs a compiled file as interpret runs code: its top-level statements, then main with the
   * params as a list.
   *
   * @throws NonExecutableFileException when the file is not a compiled YASS file
   * @throws PasswordException when the file needs a passcode and it is missing or wrong
   * @throws NoEntryPointException when the file is a library or has no main function (the cache
   *         form of -r needs none)
   */
  public ZPEType runApplication(String path, ZPEType[] params, String passcode) throws IOException, PasswordException, NoEntryPointException, NonExecutableFileException, BreakPointHalt, ExitHalt {
    // Checked first, so a missing path gives FileNotFoundException and not
    // NonExecutableFileException.
    if (!new File(path).isFile()) {
      throw new FileNotFoundException("The file " + path + " does not exist.");
    }
    YASSCompiler.YASSCompiledExecutable executable = readCompiledApplication(path);
    if (executable == null) {
      throw new NonExecutableFileException("The file " + path + " is not a compiled YASS file.");
    }
    if (executable.library) {
      throw new NoEntryPointException("The file " + path + " is a library and has no entry point.");
    }
    // The passcode is checked here; a missing or wrong one throws PasswordException before
    // anything runs.
    IAST code = executable.getCode(passcode);
    // Only top-level nodes after the head are searched, so a main nested inside another node does
    // not count.
    IAST main = code.next;
    while (main != null && !(main.type == YASSByteCodes.FUNCTION && main.id.equals("main"))) {
      main = main.next;
    }
    // A script may lack main; then only its top-level statements run.
    if (main == null && !executable.script) {
      throw new NoEntryPointException("The file " + path + " has no main function.");
    }
    return run(code, params);
  }

  /**
   * Compiles the code, runs its top-level statements in the global function, then calls main (if
   * the code has one) with the params as a list.
   *
   * @return the value main returns, or else the value the top-level code returns
   */
  public ZPEType interpret(String code, ZPEType[] params) throws CompileException, BreakPointHalt, ExitHalt {
    return run(new YASSCompiler().compile(code), params);
  }

  /**
   * Runs the tree's top-level statements in the global function, then calls main (if it has one)
   * with the params as a list.
   */
  private ZPEType run(IAST code, ZPEType[] params) throws BreakPointHalt, ExitHalt {
    // Only the code is replaced; variables and functions left by earlier runs stay.
    globalFunction.code = code;
    // $system is set again before the statements run, so the code sees this runtime's level.
    addSystemVariable();
    ZPEType out = globalFunction.run();
    // main is looked up only after the top-level code has run.
    ZPEFunction main = globalFunction.functionMap.get("main");
    if (main != null) {
      // main always gets exactly one argument, a list: params {a, b} give main([a, b]), and null
      // params give an empty list.
      ZPEList arguments = new ZPEList();
      if (params != null) {
        arguments.addAll(Arrays.asList(params));
      }
      out = main.call(new ZPEType[]{arguments});
    }
    return out;
  }

  /**
   * Works out the value of one expression node (a -9 node of a template included) in the global
   * function. A template's text node (type 4 with no id) gives its text.
   */
  public ZPEType evaluate(IAST expression) throws ExitHalt, BreakPointHalt {
    return globalFunction.evaluate(expression);
  }

  /**
   * @throws ZPERuntimeException if the runtime's level is below the level the function needs
   */
  void checkPermission(String function, int requiredLevel) {
    // An equal level passes. Required 3 with level 2 is denied; required 2 with level 3 is
    // allowed.
    if (requiredLevel > permissionLevel) {
      throw new ZPERuntimeException("Permission denied: " + function + " needs permission level " + requiredLevel + " but this runtime has level " + permissionLevel + ".");
    }
  }

  /**
   * @return the byte code of each word of the code (YASSByteCodes)
   */
  public byte[] parseToBytes(String code) {
    solnotra.zpe.parser.v5.ZenithParsingEngine parser = new solnotra.zpe.parser.v5.ZenithParsingEngine(code, false, new YASSByteCodes());
    java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
    // Each symbol is written as one byte; write keeps only its low eight bits.
    while (parser.getNextSymbol() != YASSByteCodes.END_OF_INPUT) {
      output.write(parser.getCurrentSymbol());
    }
    return output.toByteArray();
  }

  /**
   * Loads the functions of a compiled file into the global function, without running anything; a
   * function the global function already has is kept.
   *
   * @throws ZPERuntimeException when the file is missing, not a compiled YASS file, or its passcode is wrong
   */
  public void openCompiledFile(String file, String passcode) {
    if (!new File(file).isFile()) {
      throw new ZPERuntimeException("The file " + file + " could not be found.");
    }
    YASSCompiler.YASSCompiledExecutable executable = readCompiledApplication(file);
    if (executable == null) {
      throw new ZPERuntimeException("The file " + file + " is not a compiled YASS file.");
    }
    try {
      for (IAST n = executable.getCode(passcode).next; n != null; n = n.next) {
        if (n.type == YASSByteCodes.FUNCTION) {
          // putIfAbsent keeps a function the global function already has, so with two files
          // defining f, the first one loaded wins.
          globalFunction.functionMap.putIfAbsent(n.id, new ZPEFunction(this, globalFunction, n));
        }
      }
    } catch (PasswordException e) {
      // The password failure becomes a ZPERuntimeException with the same message.
      throw new ZPERuntimeException(e.getMessage());
    }
  }

  /**
   * Prints the code tree of the code, one named node a line, indented by depth.
   */
  public void printCodeTree(String code) throws CompileException {
    System.out.print(ZPE.ASTtoString(new YASSCompiler().compile(code), 0));
  }

  /**
   * @return the compiled file with its name, author, compiler version and time, or null when it is
   *         missing or not a compiled YASS file
   */
  public YASSCompiler.YASSCompiledExecutable readCompiledApplication(String path) {
    // Anything the cache opens that is not a compiled executable, null included, gives null.
    return ZPEPerformanceEnhancedCache.open(path) instanceof YASSCompiler.YASSCompiledExecutable executable ? executable : null;
  }
}
