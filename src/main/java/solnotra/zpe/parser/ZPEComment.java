package solnotra.zpe.parser;

/**
 * A comment of a language: the text from start to end is skipped. With no end after it, the
 * comment runs to the end of the input.
 */
public class ZPEComment {

  /**
   * An empty start is never matched, so such a comment is ignored.
   */
  public final String start;
  public final String end;

  public ZPEComment(String start, String end) {
    this.start = start;
    this.end = end;
  }
}
