package solnotra.zpe.parser;

import java.util.ArrayList;

/**
 * Describes the words and symbols of a language to a ZenithParsingEngine.
 */
public interface Tokeniser {

  /** The symbol of a word; a quoted word is passed with its quotes. */
  byte stringToByteCode(String word);

  String symbolToString(int symbol);

  /** Characters that end a word and are symbols of their own. */
  String delimiterCharacters();

  /** Characters that group text into one word. */
  String quoteTypes();

  /** Symbols of more than one character, kept as one word. */
  String[] listOfSubsequentCharacters();

  /** Words that join to the word that follows them. */
  String[] listOfBoundWords();

  /** Text that ends a word and is dropped. */
  String[] listOfWhitespaces();

  /**
   * A comment whose end is null or empty runs to the end of the input, since the engine finds no
   * end for it.
   */
  ArrayList<ZPEComment> listOfComments();
}
