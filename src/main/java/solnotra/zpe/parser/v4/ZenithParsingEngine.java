package solnotra.zpe.parser.v4;

import solnotra.zpe.parser.Tokeniser;
import solnotra.zpe.parser.ZPEComment;

import java.util.List;

/**
 * Splits a text into words as a {@link Tokeniser} describes them and gives the symbol of each.
 * Call {@link #getNextSymbol()} once to read the first word; the symbol is -2 at the end of input.
 */
public class ZenithParsingEngine {

  /** The symbol at the end of the input. */
  public static final byte END = -2;

  /** A word read from the text: the skipped text before it (comments left out) and its source. */
  private static class Word {
    String before;
    String source;
    /**
     * Only words read as a symbol or delimiter can be bound words.
     */
    boolean isSymbol;
    /**
     * The position just after the word, where the next read starts.
     */
    int end;
  }

  private final String text;
  private final Tokeniser tokeniser;
  private final String delimiters;
  private final String quotes;
  private final String[] subsequentCharacters;
  private final String[] boundWords;
  private final String[] whitespaces;
  private final List<ZPEComment> comments;
  private boolean escapesDisabled = false;

  private Word current = null;
  /**
   * Stays -1 until the first getNextSymbol call.
   */
  private byte currentSymbol = -1;
  /** getLineNumber's count: the line at position countedTo. */
  private int countedTo = 0;
  private int countedLine = 1;

  /**
   * @param text      the text to read
   * @param flag      unused; every caller passes false
   * @param tokeniser the words and symbols of the language
   */
  public ZenithParsingEngine(String text, boolean flag, Tokeniser tokeniser) {
    // Null text reads as empty, so the first symbol is -2.
    this.text = text == null ? "" : text;
    this.tokeniser = tokeniser;
    this.delimiters = tokeniser.delimiterCharacters();
    this.quotes = tokeniser.quoteTypes();
    this.subsequentCharacters = tokeniser.listOfSubsequentCharacters();
    this.boundWords = tokeniser.listOfBoundWords();
    this.whitespaces = tokeniser.listOfWhitespaces();
    this.comments = tokeniser.listOfComments();
  }

  /** Moves to the next word and returns its symbol (-2 at the end of input). */
  public byte getNextSymbol() {
    current = read(current == null ? 0 : current.end);
    currentSymbol = symbolOf(current);
    return currentSymbol;
  }

  /** The symbol of the current word, -2 at the end of input. */
  public byte getCurrentSymbol() {
    return currentSymbol;
  }

  /** The symbol of the word after the current one, without moving to it. */
  public byte peekAhead() {
    // Reads the next word again without keeping it, so each peek costs a full read.
    return symbolOf(read(current == null ? 0 : current.end));
  }

  /** True while the current symbol is a word of the text, false at the end of input. */
  public boolean hasNext() {
    return currentSymbol != END;
  }

  /**
   * Returns the source text after the current word up to the next word whose symbol is
   * {@code symbol} (or the end of input), spaces kept and comments left out. That word becomes
   * the current one.
   */
  public String parseTo(int symbol) {
    StringBuilder out = new StringBuilder();
    while (true) {
      getNextSymbol();
      // The spacing before each word is kept, even before the stopping word, but the stopping word
      // itself is not. E.g. " a b;" with ; as the target returns " a b".
      out.append(current.before);
      if (currentSymbol == END || currentSymbol == symbol) {
        return out.toString();
      }
      out.append(current.source);
    }
  }

  /**
   * The text of the current word; a quoted word comes without its quotes and with its escapes
   * (\n, \t, \r, \\uXXXX, \x for x) applied unless they are disabled. Empty at the end of input.
   */
  public String getCurrentWord() {
    if (current == null || current.source == null) {
      return "";
    }
    String word = current.source;
    // Only a word that starts and ends with the same quote loses its quotes; an unclosed "abc
    // stays as it is.
    if (word.length() > 1 && quotes.indexOf(word.charAt(0)) >= 0 && word.charAt(word.length() - 1) == word.charAt(0)) {
      word = word.substring(1, word.length() - 1);
      return escapesDisabled ? word : unescape(word);
    }
    return word;
  }

  /** The line (from 1) on which the current word starts; at the end of input, the last line. */
  public int getLineNumber() {
    // The start is end minus source length; at the end of input the whole text is counted.
    int start = current == null ? 0 : current.source == null ? text.length() : current.end - current.source.length();
    // Counted on from the last call, since the compiler asks at every block.
    if (start < countedTo) {
      countedTo = 0;
      countedLine = 1;
    }
    for (int i = countedTo; i < start; i++) {
      if (text.charAt(i) == '\n') {
        countedLine++;
      }
    }
    countedTo = start;
    return countedLine;
  }

  /** With true, a backslash in a quoted word is an ordinary character. */
  public void disableEscapeCharacters(boolean disable) {
    escapesDisabled = disable;
  }

  private byte symbolOf(Word word) {
    return word.source == null ? END : tokeniser.stringToByteCode(word.source);
  }

  /** Reads the word that starts at or after position, joining a bound word to the word after it. */
  private Word read(int position) {
    Word word = readOne(position);
    // Only a bound symbol joins, and only to a plain word directly after it. E.g. if - is bound,
    // "-5" is one word but "- 5" is two.
    if (word.source != null && word.isSymbol && contains(boundWords, word.source)) {
      Word next = readOne(word.end);
      if (next.source != null && !next.isSymbol && next.before.isEmpty()
          && text.startsWith(next.source, word.end)) {
        word.source += next.source;
        word.end = next.end;
      }
    }
    return word;
  }

  private Word readOne(int position) {
    Word word = new Word();
    StringBuilder before = new StringBuilder();
    int i = position;
    while (true) {
      if (i >= text.length()) {
        word.before = before.toString();
        word.end = text.length();
        return word;
      }
      ZPEComment comment = commentAt(i);
      if (comment != null) {
        int end = comment.end == null || comment.end.isEmpty() ? -1 : text.indexOf(comment.end, i + comment.start.length());
        // An end that is itself a separator (a line break) stays in the text as a word of its own.
        i = end < 0 ? text.length() : isSeparator(comment.end) ? end : end + comment.end.length();
        continue;
      }
      String whitespace = longestAt(whitespaces, i);
      if (whitespace != null) {
        before.append(whitespace);
        i += whitespace.length();
        continue;
      }
      break;
    }
    word.before = before.toString();
    String symbol = longestAt(subsequentCharacters, i);
    // The whole line separator is checked before single characters, so \r\n is one word, not two.
    if (symbol == null && text.startsWith(System.lineSeparator(), i) && delimiters.contains(System.lineSeparator())) {
      symbol = System.lineSeparator();
    }
    if (symbol == null && delimiters.indexOf(text.charAt(i)) >= 0) {
      symbol = String.valueOf(text.charAt(i));
    }
    if (symbol != null) {
      word.source = symbol;
      word.isSymbol = true;
      word.end = i + symbol.length();
      return word;
    }
    int start = i;
    // The first character is always taken, so a word is never empty and reading always moves
    // forward.
    while (i < text.length() && (i == start || !endsWord(i))) {
      char c = text.charAt(i);
      i++;
      if (quotes.indexOf(c) >= 0) {
        // A quoted part runs to the same quote character, delimiters and spaces included.
        while (i < text.length() && text.charAt(i) != c) {
          // A backslash skips the next character, so an escaped quote does not end the quoted
          // part.
          i += text.charAt(i) == '\\' && !escapesDisabled ? 2 : 1;
        }
        // Moves past the closing quote; an unclosed quote runs to the end of the text.
        i = Math.min(i + 1, text.length());
      }
    }
    word.source = text.substring(start, i);
    word.end = i;
    return word;
  }

  private boolean endsWord(int i) {
    return delimiters.indexOf(text.charAt(i)) >= 0 || longestAt(whitespaces, i) != null
        || longestAt(subsequentCharacters, i) != null || commentAt(i) != null;
  }

  private boolean isSeparator(String s) {
    return s.equals(System.lineSeparator()) || contains(whitespaces, s) || (s.length() == 1 && delimiters.contains(s));
  }

  private ZPEComment commentAt(int i) {
    for (ZPEComment comment : comments) {
      if (!comment.start.isEmpty() && text.startsWith(comment.start, i)) {
        return comment;
      }
    }
    return null;
  }

  private String longestAt(String[] options, int i) {
    String found = null;
    for (String option : options) {
      // The longest match wins, e.g. with = and == both listed, == is read as one symbol.
      if (!option.isEmpty() && text.startsWith(option, i) && (found == null || option.length() > found.length())) {
        found = option;
      }
    }
    return found;
  }

  private static boolean contains(String[] options, String s) {
    for (String option : options) {
      if (option.equals(s)) {
        return true;
      }
    }
    return false;
  }

  private static String unescape(String s) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      // A lone backslash at the end is kept as it is.
      if (c != '\\' || i + 1 == s.length()) {
        out.append(c);
        continue;
      }
      char n = s.charAt(++i);
      if (n == 'u' && i + 4 < s.length() && s.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) {
        out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
        i += 4;
      } else {
        // Any other escaped character stands for itself, e.g. \" gives ".
        out.append(n == 'n' ? '\n' : n == 't' ? '\t' : n == 'r' ? '\r' : n);
      }
    }
    return out.toString();
  }
}
