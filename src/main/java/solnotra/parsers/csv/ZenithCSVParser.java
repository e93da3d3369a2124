package solnotra.parsers.csv;

import solnotra.zpe.types.ZPEList;

public class ZenithCSVParser {

  public ZenithCSVParser() {
  }

  public ZPEList CSV_String_To_ZPEList(String csv) {
    throw new UnsupportedOperationException("not written yet");
  }
}
