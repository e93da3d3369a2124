package solnotra.zpe.interfaces;

/**
 * Turns YASS code into the code of another language.
 */
public interface ZPESyntaxTranspiler {

  String getLanguageName();
}
