/*
 * Checks the YASS runtime's evaluation rules inside the test JVM by interpreting code in a
 * ZPERuntimeEnvironment and capturing what it prints. The run helper swaps System.out for a buffer
 * during interpret, restores it even when the code throws, and joins the printed lines with |. The
 * tests cover precedence, comparisons, typed variables, permission levels, indexing, members,
 * tuples, structures made by new, function scope and JSON decoding. Some tests change static
 * fields of RunningInstance and restore them in finally, so they must not run alongside other code
 * that reads those fields.
 */
package solnotra.zpe.core;

import org.junit.jupiter.api.Test;
import solnotra.generic.BinarySearchTree;
import solnotra.parsers.json.ZenithJSONParser;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPEObjectNativeMethod;
import solnotra.zpe.interfaces.ZPEPropertyWrapper;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.types.ZPEString;
import solnotra.zpe.types.ZPETuple;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.*;

/** The evaluation rules of the runtime, run in this JVM. */
class RuntimeRulesTest {

  /** Runs the code in a runtime at the level and returns what it printed, one line per print. */
  static String run(int level, String code) throws Exception {
    // Keeps the real stream so finally can put it back. Without that, later tests would print into
    // this buffer.
    PrintStream out = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    try {
      // No params are passed here. The function test below shows that params given to interpret
      // reach main as a list.
      new ZPERuntimeEnvironment(level).interpret(code, null);
    } finally {
      System.setOut(out);
    }
    // Drops the final line end, then turns each remaining line end into |. Prints of 1, 2 and 3
    // give 1|2|3.
    return bytes.toString().trim().replace(System.lineSeparator(), "|");
  }

  static String run(String code) throws Exception {
    // Level 3 is high enough for exit, which needs 2, and for the counter's twice method, which
    // also needs 2.
    return run(3, code);
  }

  static String error(String code) {
    // Only a ZPERuntimeException passes; any other exception, or none, fails the assertion.
    return assertThrows(ZPERuntimeException.class, () -> run(code)).getMessage();
  }

  @Test
  void precedenceConcatenationAndLogic() throws Exception {
    // - and / group left to right and ^ groups right to left. 1 - 2 - 3 is -4, 2 ^ 3 ^ 2 is 2 ^ 9
    // = 512, and 7 / 2 gives 3.5 rather than dropping the fraction.
    assertEquals("-4|14|20|3.5|512|1", run("print(1 - 2 - 3)\nprint(2 + 3 * 4)\nprint((2 + 3) * 4)\nprint(7 / 2)\nprint(2 ^ 3 ^ 2)\nprint(7 % 3)"));
    // & binds looser than +, so "a" & 1 + 2 is a3. In "5" + 7 the string is read as a number,
    // giving 12.
    assertEquals("a3|-10|12", run("print(\"a\" & 1 + 2)\nprint(-(2 + 3) * 2)\nprint(\"5\" + 7)"));
    // && binds tighter than ||, and the right side of && is not run when the left is false
    assertEquals("true|false", run("print(true || false && false)\nprint(false && nope())"));
    assertEquals("Division by zero.", error("print(1 / 0)"));
    assertEquals("The value x is not a number.", error("print(\"x\" * 2)"));
  }

  @Test
  void comparisons() throws Exception {
    // Number-like strings compare as numbers, so "10" > "9" is true, while other strings compare
    // alphabetically. 1 == 1.0 holds across whole and decimal numbers, and <> means not equal.
    assertEquals("true|true|true|false|true|true|false|true",
        run("print(1 == 1.0)\nprint(\"10\" > \"9\")\nprint(\"apple\" < \"banana\")\nprint(2 <> 2)\nprint(3 >= 3)"
            + "\nprint(!(1 > 2))\nprint(\"a\" == \"b\")\nprint(4 != 5)"));
    assertEquals("big|small", run("function size($n)\n  if ($n >= 3 && $n != 7)\n    return \"big\"\n  else\n    return \"small\"\n  end if\nend function\n"
        + "print(size(4))\nprint(size(7))"));
  }

  @Test
  void typedVariables() throws Exception {
    // A typed variable converts any value it can read as its type and refuses one it cannot. Both
    // happen at declaration, at reassignment, when binding a parameter and when setting a record
    // property.
    assertEquals("The string x is not a number.", error("number $n = \"x\""));
    assertEquals("6|5|true", run("number $n = \"5\"\nprint($n + 1)\nstring $s = 5\nprint($s)\nboolean $b = \"true\"\nprint($b)"));
    assertTrue(error("number $n = 1\n$n = [1]").contains("is not a number"));
    assertTrue(error("function f(number $x)\n  return $x\nend function\nprint(f(\"y\"))").contains("is not a number"));
    assertTrue(error("record structure P {number age}\n$p = new P()\n$p->set(\"age\", \"old\")").contains("cannot hold the string old"));
    // Each tuple element must match its declared type, and here the first is a string where number
    // is declared.
    assertEquals("Tuple value instantiation value of incorrect type.", error("(number, number) $t = (\"a\", 1)"));
  }

  @Test
  void permissionLevels() throws Exception {
    // At level 1 exit is refused. At level 2 it throws ExitHalt carrying the status 3 as its
    // message.
    ZPERuntimeException refused = assertThrows(ZPERuntimeException.class, () -> run(1, "exit(3)"));
    assertTrue(refused.getMessage().contains("exit needs permission level 2"), refused.getMessage());
    assertEquals("3", assertThrows(ExitHalt.class, () -> run(2, "exit(3)")).getMessage());
    assertEquals("ok", run(0, "print(\"ok\")"));
  }

  @Test
  void indexingAndMembers() throws Exception {
    // With base-1 indexes, $l[1] is 10 and "abc"[2] is b. Assigning $l[4], one past the end, adds
    // 40, while reading $l[4] from a three-item list is an error.
    assertEquals("10|2|b|[10, 9, 30, 40]|[a=>1, b=>5]",
        run("$l = [10, 20, 30]\n$m = [\"a\" => 1, \"b\" => 2]\nprint($l[1])\nprint($m[\"b\"])\nprint(\"abc\"[2])"
            + "\n$l[2] = 9\n$l[4] = 40\nprint($l)\n$m[\"b\"] = 5\nprint($m)"));
    assertEquals("The index 4 is outside [10, 20, 30].", error("$l = [10, 20, 30]\nprint($l[4])"));
    // OPTION_BASE_1 is a global switch. With it off, index 1 is the second item, 20, and finally
    // turns it back on for other tests.
    RunningInstance.OPTION_BASE_1 = false;
    try {
      assertEquals("20", run("$l = [10, 20, 30]\nprint($l[1])"));
    } finally {
      RunningInstance.OPTION_BASE_1 = true;
    }
    // append changes $s in place, yet $t still prints abc, so $t = $s does not share the string
    // being changed.
    assertEquals("3|abc!|abc", run("$s = \"abc\"\nprint($s->length())\n$t = $s\n$s->append(\"!\")\nprint($s)\nprint($t)"));
    // Declared defaults are kept, such as age 4. Getting a property that was never declared gives
    // undefined rather than an error.
    assertEquals("Ann 4|undefined", run("record structure Person {string name = \"\", number age = 4}\n$p = new Person()"
        + "\n$p->set(\"name\", \"Ann\")\nprint($p->get(\"name\") & \" \" & $p->get(\"age\"))\nprint($p->get(\"town\"))"));
    assertEquals("The list [1] has no method length.", error("$l = [1]\nprint($l->length())"));
    // get on a string counts positions from 1, and each record property also has get_ and set_
    // methods named after it.
    assertEquals("a|c|3|5", run("$s = \"abc\"\nprint($s->get(1))\nprint($s->get(3))"
        + "\nrecord structure P {number id = 3}\n$p = new P()\nprint($p->get_id())\n$p->set_id(5)\nprint($p->get_id())"));
  }

  @Test
  void typeCodesStringOrderAndTuples() {
    // isTypeByte accepts the raw code 124 and rejects 12, and a string reports 119.
    assertTrue(ZPEHelperFunctions.isTypeByte((byte) 124));
    assertFalse(ZPEHelperFunctions.isTypeByte((byte) 12));
    assertEquals(119, ZPEHelperFunctions.getDataType(new ZPEString("true")));
    assertTrue(new ZPEString("apple").compareTo(new ZPEString("banana")) < 0);
    ZPEString a = new ZPEString("a");
    // The type bytes 119 and 120 are given alongside a string and a number. Iterating hands back
    // the very string object stored.
    ZPETuple t = new ZPETuple(new byte[]{119, 120}, new ZPEType[]{a, new ZPENumber(1)});
    assertSame(a, t.iterator().next());
    // Changing the copy leaves the original tuple as (a, 1).
    ZPETuple copy = (ZPETuple) t.copyOfMe();
    copy.setValue(new ZPEString("b"), 0);
    assertEquals("(a, 1)|(b, 1)", t + "|" + copy);
  }

  /** A structure made with new counter(); its native method doubles its argument. */
  public static class Counter extends ZPEStructure {
    /**
     * Registered under counter by newMakesStructures. The constructor names the structure counter
     * and adds twice as a native method that needs level 2.
     */
    public Counter(ZPERuntimeEnvironment rt, ZPEPropertyWrapper parent) {
      super(rt, parent, "counter");
      // twice reads its argument by the parameter name n and casts it to ZPENumber, so a
      // non-number argument throws ClassCastException. Its level 2 is what makes the level-1 run
      // below refuse it.
      addNativeMethod("twice", new ZPEObjectNativeMethod() {
        public String[] getParameterNames() {
          return new String[]{"n"};
        }

        public ZPEType MainMethod(BinarySearchTree<String, ZPEType> parameters, ZPEObject parent) {
          return new ZPENumber(2 * ((ZPENumber) parameters.get("n")).intValue());
        }

        public int getRequiredPermissionLevel() {
          return 2;
        }

        public String getName() {
          return "twice";
        }
      });
    }
  }

  @Test
  void newMakesStructures() throws Exception {
    // new looks up names in the static BUILT_IN_STRUCTURES map. The test installs its own map and
    // sets the field back to null afterwards.
    RunningInstance.BUILT_IN_STRUCTURES = new HashMap<>();
    RunningInstance.BUILT_IN_STRUCTURES.put("counter", Counter.class);
    try {
      assertEquals("8", run("$c = new counter()\nprint($c->twice(4))"));
      ZPERuntimeException refused = assertThrows(ZPERuntimeException.class, () -> run(1, "$c = new counter()\nprint($c->twice(4))"));
      assertTrue(refused.getMessage().contains("twice needs permission level 2"), refused.getMessage());
      // A name missing from the map is reported as no such structure.
      assertEquals("There is no structure robot.", error("$r = new robot()"));
    } finally {
      RunningInstance.BUILT_IN_STRUCTURES = null;
    }
  }

  @Test
  void functionsReturnRecurseAndKeepTheirScope() throws Exception {
    // fact(5) recurses down to 120. $local, set inside setLocal, is undefined outside it, while
    // the function can still read the global $g.
    assertEquals("120|undefined|7|3",
        run("$g = 3\nfunction fact($x)\n  if ($x <= 1)\n    return 1\n  end if\n  return $x * fact($x - 1)\nend function\n"
            + "function setLocal()\n  $local = 7\n  print($local)\n  return $g\nend function\n"
            + "print(fact(5))\nprint($local)\nprint(setLocal())"));
    // Assigning $count inside up changes the global, making it 2. The loop variable $i stays set
    // after the loop and ends at 2.
    assertEquals("2|2", run("$count = 1\nfunction up()\n  $count = $count + 1\nend function\nup()\nprint($count)\n"
        + "for ($i = 1 to 2)\nend for\nprint($i)"));
    // A missing argument is an error naming the parameter, not an undefined value.
    assertEquals("The function f needs a value for $b.", error("function f($a, $b)\n  return $a\nend function\nprint(f(1))"));
    assertEquals("The function nope does not exist.", error("nope()"));
    // main gets the params as a list and its value is the result
    assertEquals("[x]!", new ZPERuntimeEnvironment(3).interpret("function main($args)\n  return $args & \"!\"\nend function",
        new ZPEType[]{new ZPEString("x")}).toString());
  }

  @Test
  void jsonObjectsBecomeZPEObjects() throws Exception {
    // With true as the second argument, the decoded result is a ZPEObject, and so is the nested
    // pet object.
    ZPEObject o = (ZPEObject) new ZenithJSONParser().jsonDecode("{\"name\": \"Ann\", \"pet\": {\"kind\": \"cat\"}}", true);
    // The names are sorted before comparing, so the order getProperties returns them in does not
    // matter.
    assertArrayEquals(new String[]{"name", "pet"}, java.util.Arrays.stream(o.getProperties()).sorted().toArray());
    assertEquals("Ann", o.getProperty("name").toString());
    assertEquals("cat", ((ZPEObject) o.getProperty("pet")).getProperty("kind").toString());
  }
}
