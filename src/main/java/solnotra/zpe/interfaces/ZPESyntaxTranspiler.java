package solnotra.zpe.interfaces;

import solnotra.zpe.core.IAST;

/**
 * Turns YASS code into the code of another language. ZPE loads it from a jar file in the
 * transpilers directory whose class Transpiler (default package) implements this interface.
 */
public interface ZPESyntaxTranspiler {

  /**
   * @return the name of the language, which -t chooses the transpiler by
   */
  String getLanguageName();

  /**
   * @param code      the compiled program: a head node whose next chain holds its statements
   * @param className the name the program is given in the other language
   * @return the program written in the other language
   * @throws ZPEException when the program uses something the transpiler cannot write
   */
  String transpile(IAST code, String className) throws ZPEException;
}
