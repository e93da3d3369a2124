/*
 * Checks how generateArgumentMap turns command-line words into a map from each flag to the value
 * that follows it.
 */
package solnotra;

import org.junit.jupiter.api.Test;

import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.*;

class HelperFunctionsTest {

  @Test
  void argumentMapHoldsTheCommandFlagsAndMissingValues() throws Exception {
    // A flag followed directly by another flag is expected to map to null, yet -level keeps -2 as
    // its value even though it starts with a dash.
    HashMap<String, String> argv = HelperFunctions.generateArgumentMap(
        new String[]{"-n", "-k", "secret", "--silent", "-level", "-2", "-h"});
    assertTrue(argv.containsKey("-n"));
    assertNull(argv.get("-n"));
    assertEquals("secret", argv.get("-k"));
    assertTrue(argv.containsKey("--silent"));
    assertEquals("-2", argv.get("-level"));
    assertTrue(argv.containsKey("-h"));

    argv = HelperFunctions.generateArgumentMap(new String[]{"-r", "a.yas", "-args", "x", "-v"});
    assertEquals("a.yas", argv.get("-r"));
    // Nothing after -args is expected to become a key, so the later -v is absent.
    assertFalse(argv.containsKey("-v"));

    argv = HelperFunctions.generateArgumentMap(new String[]{"app.yex", "-k", "pw", "a"});
    // A leading word that is not a flag, here the file name, is expected to get no key.
    assertFalse(argv.containsKey("app.yex"));
    assertEquals("pw", argv.get("-k"));
  }
}
