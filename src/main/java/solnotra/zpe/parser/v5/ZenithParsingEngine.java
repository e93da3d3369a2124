package solnotra.zpe.parser.v5;

import solnotra.zpe.parser.Tokeniser;

/**
 * The engine used by the JSON parser; it reads words exactly as the v4 engine does.
 */
public class ZenithParsingEngine extends solnotra.zpe.parser.v4.ZenithParsingEngine {

  /**
   * flag is passed on unchanged; the v4 engine ignores it.
   */
  public ZenithParsingEngine(String text, boolean flag, Tokeniser tokeniser) {
    super(text, flag, tokeniser);
  }
}
