package solnotra.zpe.parser.v5;

import solnotra.zpe.parser.Tokeniser;

public class ZenithParsingEngine {

  public ZenithParsingEngine(String text, boolean flag, Tokeniser tokeniser) {
    throw new UnsupportedOperationException("not written yet");
  }

  public byte getNextSymbol() {
    throw new UnsupportedOperationException("not written yet");
  }

  public byte getCurrentSymbol() {
    throw new UnsupportedOperationException("not written yet");
  }

  public byte peekAhead() {
    throw new UnsupportedOperationException("not written yet");
  }

  public boolean hasNext() {
    throw new UnsupportedOperationException("not written yet");
  }

  public String parseTo(int symbol) {
    throw new UnsupportedOperationException("not written yet");
  }

  public String getCurrentWord() {
    throw new UnsupportedOperationException("not written yet");
  }

  public void disableEscapeCharacters(boolean disable) {
    throw new UnsupportedOperationException("not written yet");
  }
}
