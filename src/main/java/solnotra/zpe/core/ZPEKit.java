package solnotra.zpe.core;

import solnotra.zpe.exceptions.CompileException;
import solnotra.zpe.exceptions.TranspilerNotFoundException;
import solnotra.zpe.interfaces.ZPEException;
import solnotra.zpe.interfaces.ZPESyntaxTranspiler;

import java.util.Collection;
import java.util.Map;

/**
 * The entry points to ZPE's compiler and runtime for the rest of the program.
 */
public class ZPEKit {

  public static boolean validateCode(String code) throws CompileException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static Map<Integer, String> getByteCodes() {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String cleanUpString(String code) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String[] parseToString(String code) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String convertCode(String code, String className, ZPESyntaxTranspiler transpiler) throws TranspilerNotFoundException, CompileException, ZPEException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String getFunctionManualEntryAsHtml(String name) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static String unfold(String code, boolean asHtml) throws CompileException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static Collection<String> getAllCommands() {
    throw new UnsupportedOperationException("not written yet");
  }

  public static Collection<String> getAllAliases() {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void compile(String code, String outFile, String name, String author, boolean isApplication) throws CompileException {
    throw new UnsupportedOperationException("not written yet");
  }

  public static ZPEFunction getGlobalFunction(ZPERuntimeEnvironment rt) {
    throw new UnsupportedOperationException("not written yet");
  }

  public static void setDebugging(boolean debugging) {
    throw new UnsupportedOperationException("not written yet");
  }
}
