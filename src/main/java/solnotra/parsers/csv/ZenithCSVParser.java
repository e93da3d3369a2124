package solnotra.parsers.csv;

import solnotra.zpe.parser.v4.ZenithParsingEngine;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEString;

/**
 * Reads CSV text into a list of rows, each a list of its cells as text.
 */
public class ZenithCSVParser {

  public ZenithCSVParser() {
  }

  /**
   * Parses CSV text. A quoted cell may hold commas and line breaks, and "" in it stands for one
   * quote. Spaces around a cell are dropped and blank lines are skipped.
   */
  public ZPEList CSV_String_To_ZPEList(String csv) {
    // Any line ending of the file becomes the platform one, which the tokeniser splits rows on.
    String text = csv.replace("\r\n", "\n").replace("\r", "\n").replace("\n", System.lineSeparator());
    ZenithParsingEngine parser = new ZenithParsingEngine(text, false, new ZenithCSVParserByteCodes());
    parser.disableEscapeCharacters(true);

    ZPEList rows = new ZPEList();
    ZPEList row = new ZPEList();
    String cell = null;
    while (parser.getNextSymbol() != -2) {
      byte symbol = parser.getCurrentSymbol();
      if (symbol == ZenithCSVParserByteCodes.COMMA || symbol == ZenithCSVParserByteCodes.NEWLINE) {
        // A comma always ends a cell, even an empty one. A line break ends a cell only when
        // something is pending, so "a,,b" gives a, "", b and a blank line gives nothing.
        if (symbol == ZenithCSVParserByteCodes.COMMA || cell != null || !row.isEmpty()) {
          row.add(new ZPEString(cell == null ? "" : cell));
        }
        // A row with no cells is never added.
        if (symbol == ZenithCSVParserByteCodes.NEWLINE && !row.isEmpty()) {
          rows.add(row);
          row = new ZPEList();
        }
        cell = null;
      } else {
        // Words of one cell that spaces split are joined again with one space.
        String word = parser.getCurrentWord().replace("\"\"", "\"");
        // So New   York becomes New York.
        cell = cell == null ? word : cell + " " + word;
      }
    }
    // The last row counts even when no line break follows it.
    if (cell != null || !row.isEmpty()) {
      row.add(new ZPEString(cell == null ? "" : cell));
      rows.add(row);
    }
    return rows;
  }
}
