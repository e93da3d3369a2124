/*
 * Tests the JSON, INI, JBML, TOML and CSV parsers and the template parsing engine on small inputs.
 * Most inputs pass through the file helper, so the parsers see the text as read back from disk.
 * The tests check decoded values through their string forms, that JSON survives an encode and
 * decode round trip, and that malformed input throws each format's own exception.
 */
package solnotra.parsers;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solnotra.HelperFunctions;
import solnotra.parsers.csv.ZenithCSVParser;
import solnotra.parsers.ini.MalformedINIException;
import solnotra.parsers.ini.ZenithINIParser;
import solnotra.parsers.jbml.MalformedJBMLException;
import solnotra.parsers.jbml.ZenithJBMLParser;
import solnotra.parsers.json.MalformedJSONException;
import solnotra.parsers.json.ZenithJSONParser;
import solnotra.parsers.toml.MalformedTOMLException;
import solnotra.parsers.toml.ZenithTOMLParser;
import solnotra.zpe.core.YASSTemplateCompiler.TemplateByteCodes;
import solnotra.zpe.parser.v4.ZenithParsingEngine;
import solnotra.zpe.types.ZPEList;
import solnotra.zpe.types.ZPEMap;
import solnotra.zpe.types.ZPEString;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The data-format parsers read text as a user's file holds it. */
class ParsersTest {

  /**
   * Writes to one fixed file in the test's temp folder and reads it back as UTF-8 through the
   * project's reader, so each call overwrites the previous file.
   */
  private static String file(Path dir, String text) throws Exception {
    Path path = dir.resolve("input");
    Files.writeString(path, text);
    return HelperFunctions.readFileAsString(path.toString(), "utf-8");
  }

  @Test
  void jsonDecodesToMapsAndListsAndEncodesBack(@TempDir Path dir) throws Exception {
    ZenithJSONParser parser = new ZenithJSONParser();
    // The // end comment after the closing brace must be accepted, and the escaped quotes in the
    // list string decode to plain quotes.
    String json = file(dir, "{\n  \"file\": \"a b.yas\",\n  \"params\": [1, \"x, \\\"y\\\"\", [], {\"k\": null}]\n} // end\n");
    ZPEMap map = (ZPEMap) parser.jsonDecode(json, false);
    assertEquals("a b.yas", map.get("file").toString());
    ZPEList params = (ZPEList) map.get("params");
    assertEquals(4, params.size());
    assertEquals("x, \"y\"", params.get(1).toString());
    assertTrue(((ZPEMap) params.get(3)).containsKey("k"));

    String encoded = parser.jsonEncode(parser.jsonDecode("{\"a\": [1, 2], \"b\": {}}", false));
    // Numbers are expected to come back as strings after encoding: the re-decoded map equals one
    // whose list holds "1" and "2".
    assertEquals(parser.jsonDecode(encoded, false), parser.jsonDecode("{\"a\": [\"1\", \"2\"], \"b\": {}}", false));
    // Empty input decodes to null without throwing, while a missing colon or an unclosed list must
    // throw.
    assertNull(parser.jsonDecode("", false));
    assertThrows(MalformedJSONException.class, () -> parser.jsonDecode("{\"a\" 1}", false));
    assertThrows(MalformedJSONException.class, () -> parser.jsonDecode("[1, 2", false));
  }

  @Test
  void jsonEncodesQuotesBackslashesAndControlCharactersAndReadsExponents() throws Exception {
    ZenithJSONParser parser = new ZenithJSONParser();
    ZPEMap map = new ZPEMap();
    // Key and value hold quotes, backslashes, newline, tab and backspace, each of which must
    // survive encode then decode unchanged.
    map.put(new ZPEString("say \"hi\""), new ZPEString("C:\\dir\\\n\t\b\""));
    ZPEList list = new ZPEList();
    list.add(map);
    list.add(new ZPEString("a \\\" b"));
    assertEquals(list, parser.jsonDecode(parser.jsonEncode(list), false));
    // Exponent numbers keep their written form in the decoded list, so 2.5E+3 prints as 2.5E+3,
    // not as 2500.
    assertEquals("[1e5, 2.5E+3, -1e-2]", parser.jsonDecode("[1e5, 2.5E+3, -1e-2]", false).toString());
  }

  @Test
  void repeatedGroupHeadersKeepEveryKeyAndAParserStartsEachParseAfresh() throws Exception {
    // Group a opens three times with b between; x, y and w all land in one map, and that map
    // replaces the top-level a = top, since get("a") is cast to a map.
    ZPEMap ini = new ZenithINIParser().parseINIToMap("a = top\n[a]\nx = 1\n[a]\ny = 2\n[b]\nz = 3\n[a]\nw = 4\n");
    ZPEMap a = (ZPEMap) ini.get("a");
    assertEquals("1 2 4 3", a.get("x") + " " + a.get("y") + " " + a.get("w") + " " + ((ZPEMap) ini.get("b")).get("z"));

    ZenithJBMLParser parser = new ZenithJBMLParser();
    // The second parse on the same parser must not still be inside group g, or top would land
    // under g instead of at the top level.
    parser.parseJBMLToMap("[g]\nx = 'one'\n");
    assertEquals("two", String.valueOf(parser.parseJBMLToMap("top = 'two'\n[h]\ny = 3\n").get("top")));
  }

  @Test
  void tomlReadsWindowsLineEndingsAndEmptyArraysClosedOnTheNextLine(@TempDir Path dir) throws Exception {
    // CR LF endings and a comment after the value must not reach the values, and an array opened
    // on one line and closed on the next decodes to [].
    ZPEMap toml = new ZenithTOMLParser().parseTOMLToMap(file(dir, "[s]\r\nport = 8080 # c\r\nnone = [\n]\nlive = true\r\n"));
    ZPEMap s = (ZPEMap) toml.get("s");
    // Comparing through Double accepts the port whether it decodes as 8080 or 8080.0.
    assertEquals(8080, Double.parseDouble(s.get("port").toString()));
    assertEquals("[]", s.get("none").toString());
    assertEquals("true", s.get("live").toString());
  }

  @Test
  void tomlAndIniReadGroups(@TempDir Path dir) throws Exception {
    // The dotted header server.main is expected to be a single key, not nested maps, as the get
    // below shows.
    ZPEMap toml = new ZenithTOMLParser().parseTOMLToMap(file(dir,
        "title = \"Demo\" # comment\n\n[server.main]\nport = 8080\nhosts = [\n  \"a\",\n  \"b\"\n]\nlive = true\n"));
    assertEquals("Demo", toml.get("title").toString());
    ZPEMap server = (ZPEMap) toml.get("server.main");
    assertEquals(8080, Double.parseDouble(server.get("port").toString()));
    assertEquals("[a, b]", server.get("hosts").toString());
    assertEquals("true", server.get("live").toString());
    // A line with no equals sign is malformed in TOML and in INI alike.
    assertThrows(MalformedTOMLException.class, () -> new ZenithTOMLParser().parseTOMLToMap("key value\n"));

    // INI drops ; comments both on their own line and after a value, trims the value yet keeps its
    // inner space, and reads a last line that has no newline.
    ZPEMap ini = new ZenithINIParser().parseINIToMap(file(dir, "; top\nname = My App\n[db]\nhost = local host ; note\nport=5432"));
    assertEquals("My App", ini.get("name").toString());
    assertEquals("local host", ((ZPEMap) ini.get("db")).get("host").toString());
    assertEquals("5432", ((ZPEMap) ini.get("db")).get("port").toString());
    assertThrows(MalformedINIException.class, () -> new ZenithINIParser().parseINIToMap("key value\n"));
  }

  @Test
  void jbmlReadsListsMapsReferencesAndConcatenation(@TempDir Path dir) throws Exception {
    // first is used by name in the & concatenation and as a map value, and the ages list continues
    // across a line break.
    ZPEMap jbml = new ZenithJBMLParser().parseJBMLToMap(file(dir,
        "[people]\nfirst = \"Jo\" # name\nfull = first & ' Smith'\nages = [1, 2,\n  3]\nm = {\"a\" : 1, 'b' : first}\n"));
    ZPEMap people = (ZPEMap) jbml.get("people");
    assertEquals("Jo Smith", people.get("full").toString());
    assertEquals(3, ((ZPEList) people.get("ages")).size());
    assertEquals("Jo", ((ZPEMap) people.get("m")).get("b").toString());
    // List items need commas between them, so [1 2] must throw.
    assertThrows(MalformedJBMLException.class, () -> new ZenithJBMLParser().parseJBMLToMap("[g]\nl = [1 2]\n"));
  }

  @Test
  void csvReadsRowsWithQuotedFields(@TempDir Path dir) throws Exception {
    ZPEList rows = new ZenithCSVParser().CSV_String_To_ZPEList(file(dir,
        "name,note,n\r\n\"Smith, J\",\"say \"\"hi\"\"\nagain\",3\r\n\r\nx y,,\r\n"));
    assertEquals(3, rows.size());
    assertEquals("[Smith, J, say \"hi\"\nagain, 3]", rows.get(1).toString());
    assertEquals(3, ((ZPEList) rows.get(1)).size());
    assertEquals("[x y, , ]", rows.get(2).toString());
  }

  @Test
  void engineJoinsBoundWordsKeepsSpacesInParseToAndEndsWithMinusTwo() {
    // With escapes disabled, the word between the tildes keeps its backslash, so C:\new is read as
    // written.
    ZenithParsingEngine engine = new ZenithParsingEngine("Hi $name ${ $a + 1 } ~C:\\new~", false, new TemplateByteCodes());
    engine.disableEscapeCharacters(true);
    // Two steps pass Hi and reach $name, which the engine gives back as one word with its dollar.
    engine.getNextSymbol();
    engine.getNextSymbol();
    assertEquals("$name", engine.getCurrentWord());
    assertEquals(TemplateByteCodes.DOLLAR, engine.getNextSymbol());
    assertEquals(TemplateByteCodes.LBRACE, engine.peekAhead());
    engine.getNextSymbol();
    // parseTo returns the raw text up to the closing brace with its spaces kept and leaves that
    // brace as the current symbol.
    assertEquals(" $a + 1 ", engine.parseTo(TemplateByteCodes.RBRACE));
    assertEquals(TemplateByteCodes.RBRACE, engine.getCurrentSymbol());
    engine.getNextSymbol();
    assertEquals("C:\\new", engine.getCurrentWord());
    assertTrue(engine.hasNext());
    // hasNext is still true after the last word; the following read returns -2, and only then does
    // hasNext become false.
    assertEquals(-2, engine.getNextSymbol());
    assertFalse(engine.hasNext());
  }
}
