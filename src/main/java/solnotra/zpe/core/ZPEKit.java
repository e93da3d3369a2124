package solnotra.zpe.core;

import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.exceptions.TranspilerNotFoundException;
import solnotra.zpe.interfaces.ZPEException;
import solnotra.zpe.interfaces.ZPESyntaxTranspiler;
import solnotra.zpe.parser.v5.ZenithParsingEngine;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The entry points to ZPE's compiler and runtime for the rest of the program.
 */
public class ZPEKit {

  /**
   * @return true when the code compiles; a syntax error is thrown as a CompileException
   */
  public static boolean validateCode(String code) throws CompileException {
    // This only returns true; a failure reaches the caller as the thrown CompileException.
    new YASSCompiler().compile(code);
    return true;
  }

  /**
   * @return every byte code that YASSByteCodes names, in order, with its name
   */
  public static Map<Integer, String> getByteCodes() {
    YASSByteCodes byteCodes = new YASSByteCodes();
    Map<Integer, String> output = new TreeMap<>();
    // All 256 byte values are tried. The name given for -1 is taken as the name of an unknown
    // code, so every code with that name is left out, -1 included.
    for (int b = Byte.MIN_VALUE; b <= Byte.MAX_VALUE; b++) {
      if (!byteCodes.symbolToString(b).equals(byteCodes.symbolToString(-1))) {
        output.put(b, byteCodes.symbolToString(b));
      }
    }
    return output;
  }

  /**
   * @return the code without its comments, trailing spaces and blank lines
   */
  public static String cleanUpString(String code) {
    // Lines are split on \n or \r\n and rejoined with the platform's separator, so line endings
    // change to that separator.
    String text = new ZenithParsingEngine(code, false, new YASSByteCodes()).parseTo(YASSByteCodes.END_OF_INPUT);
    StringBuilder output = new StringBuilder();
    for (String line : text.split("\r?\n")) {
      if (!line.isBlank()) {
        output.append(line.stripTrailing()).append(System.lineSeparator());
      }
    }
    return output.toString();
  }

  /**
   * @return the words of the code, strings with their quotes
   */
  public static String[] parseToString(String code) {
    ZenithParsingEngine parser = new ZenithParsingEngine(code, false, new YASSByteCodes());
    List<String> words = new ArrayList<>();
    // The current symbol is checked after each read, so the END_OF_INPUT symbol itself never
    // becomes a word.
    while (parser.getNextSymbol() != YASSByteCodes.END_OF_INPUT) {
      if (parser.getCurrentSymbol() == YASSByteCodes.STRING) {
        words.add("\"" + parser.getCurrentWord() + "\"");
      } else {
        words.add(parser.getCurrentWord());
      }
    }
    return words.toArray(new String[0]);
  }

  /**
   * @return the code written in the transpiler's language, with the class name given
   * @throws TranspilerNotFoundException when there is no transpiler (null)
   * @throws CompileException when the code does not compile
   */
  public static String convertCode(String code, String className, ZPESyntaxTranspiler transpiler) throws TranspilerNotFoundException, CompileException, ZPEException {
    if (transpiler == null) {
      throw new TranspilerNotFoundException("The transpiler was not found.");
    }
    return transpiler.transpile(new YASSCompiler().compile(code), className);
  }

  /**
   * @return the manual entry of a built-in function as HTML
   */
  public static String getFunctionManualEntryAsHtml(String name) {
    Class<? extends solnotra.zpe.interfaces.ZPEInternalFunction> f = YASSPredefinedFunctions.getInternalMethod(name);
    if (f == null) {
      return "<p>There is no manual entry for " + name + ".</p>";
    }
    return "<h2>" + YASSPredefinedFunctions.getManualHeader(f) + "</h2>" + System.lineSeparator()
        + "<p>" + ZPEHelperFunctions.processDescriptionToHtml(YASSPredefinedFunctions.getManualEntry(f)) + "</p>" + System.lineSeparator()
        + "<p>Permission level: " + YASSPredefinedFunctions.getRequiredPermissionLevel(f) + "</p>";
  }

  /**
   * @return YASS Unfold's explanation of the code, one sentence for each top-level statement
   */
  public static String unfold(String code, boolean asHtml) throws CompileException {
    StringBuilder output = new StringBuilder();
    for (String sentence : new YASSUnfold().explain(code, asHtml)) {
      // Blank sentences are skipped. A full stop is added only when missing, and each sentence
      // ends with <br> or a line separator.
      sentence = sentence.trim();
      if (!sentence.isEmpty()) {
        output.append(ZPEHelperFunctions.capitalize(sentence));
        output.append(sentence.endsWith(".") ? "" : ".");
        output.append(asHtml ? "<br>" : System.lineSeparator());
      }
    }
    return output.toString();
  }

  /**
   * @return the names of the built-in functions
   */
  public static Collection<String> getAllCommands() {
    return java.util.Arrays.asList(YASSPredefinedFunctions.Commands);
  }

  /**
   * @return the aliases of the built-in functions (INTERNAL_ALIASES)
   */
  public static Collection<String> getAllAliases() {
    if (RunningInstance.INTERNAL_ALIASES == null) {
      // Without INTERNAL_ALIASES this gives an empty list rather than null.
      return new ArrayList<>();
    }
    return RunningInstance.INTERNAL_ALIASES.stringPropertyNames();
  }

  public static void compile(String code, String outFile, String name, String author, boolean isApplication) throws CompileException {
    YASSCompiler.CompileDetails details = new YASSCompiler.CompileDetails();
    details.name = name;
    details.author = author;
    new YASSCompiler().compile(code, outFile, details, isApplication);
  }

  public static ZPEFunction getGlobalFunction(ZPERuntimeEnvironment rt) {
    return rt.globalFunction;
  }

  public static void setDebugging(boolean debugging) {
    // The setting is static, so it applies to every runtime in the JVM, not just one.
    RunningInstance.DEBUGGING = debugging;
  }

  public static boolean isDebugging() {
    return RunningInstance.DEBUGGING;
  }

  /** With true, the compiler reads YASS keywords in any case. */
  public static void setCaseInsensitiveCompile(boolean caseInsensitive) {
    // This is static as well, so it affects every later compile in the JVM.
    RunningInstance.CASE_INSENSITIVE = caseInsensitive;
  }
}
