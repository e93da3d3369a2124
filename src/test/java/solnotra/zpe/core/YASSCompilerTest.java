/*
 * Checks the YASS compiler in two ways. Through the command line, the ZACs show the sample
 * program's word tokens, cleaned source, byte codes, code tree, validity and plain-English
 * unfolding. Directly, snippets are compiled with YASSCompiler and the IAST it returns is walked.
 * Nodes link through type, id, value, left, middle and next: next chains statements and also the
 * links of an operator chain, while value often holds a nested IAST that must be cast. The
 * asserted type numbers are the compiler's byte codes, some of which the -b -v and -h bytes output
 * names. Syntax errors surface as CompileException with a message that gives the line.
 */
package solnotra.zpe.core;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import solnotra.ProgramRun;
import solnotra.zpe.exceptions.CompileException;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The YASS compiler: the ZACs that show its work, the template compiler, the parse rules and errors. */
class YASSCompilerTest {

  /**
   * Each test gets its own folder, used as the ZPE home and as the place where p.yas is written.
   */
  @TempDir
  Path home;

  /**
   * The sample covers a comment, a function, an assignment, concatenation, if, while, a to-style
   * for loop and a semicolon-style for loop. The empty last piece makes the text end with a
   * newline.
   */
  static final String PROGRAM = String.join("\n", "// counts down", "function main($args)", "  $n = 3",
      "  print(\"n \" & $n)", "  if ($n > 2)", "    print(\"big\")", "  end if", "  while ($n > 0)", "    $n = $n - 1",
      "  end while", "  for ($i = 1 to 3)", "    print($i)", "  end for", "  for ($j = 1; 2)", "    print($j)",
      "  end for", "end function", "");

  /**
   * Writes the code to p.yas before every run and returns standard output and error joined, so a
   * check passes whichever stream the message went to.
   */
  String zpe(String code, String... args) throws Exception {
    Files.writeString(home.resolve("p.yas"), code);
    ProgramRun run = ProgramRun.zpe(home, null, args);
    return run.out + run.err;
  }

  /**
   * compile returns a head node whose next is the first statement, so this returns the first real
   * statement.
   */
  static IAST first(String code) throws CompileException {
    return new YASSCompiler().compile(code).next;
  }

  @Test
  void wordTokensAndCleanedSource() throws Exception {
    // -s prints the word tokens separated by single spaces. -c keeps the line layout and
    // indentation but drops comments.
    assertTrue(zpe(PROGRAM, "-s", "p.yas").contains("function main ( $args ) $n = 3 print ( \"n \" & $n ) if"));
    String out = zpe(PROGRAM, "-s", "p.yas", "-c");
    assertTrue(out.contains("function main($args)\n  $n = 3\n  print(\"n \" & $n)\n"), out);
    assertFalse(out.contains("counts down"), out);
  }

  @Test
  void byteCodesWithAndWithoutNames() throws Exception {
    // The first byte codes trace "function main ( $args ) $n = 3": 0c FUNCTION, 09 NAME, 1c LBRA,
    // 04 VAR, 1d RBRA, 04 VAR, 10 ASSIGNMENT, 05 NUMBER. With -v each code is followed by its name
    // in brackets.
    assertTrue(zpe(PROGRAM, "-b", "p.yas").contains("0c 09 1c 04 1d 04 10 05 09 1c 08 4d 04 1d 15 "));
    String out = zpe(PROGRAM, "-b", "p.yas", "-v");
    assertTrue(out.contains("0c (FUNCTION) 09 (NAME) 1c (LBRA) 04 (VAR) 1d (RBRA) 04 (VAR) 10 (ASSIGNMENT)"), out);
    assertTrue(out.contains("21 (FOR_TO) 05 (NUMBER)"), out);
  }

  @Test
  void codeTree() throws Exception {
    // Each node prints as TYPE : {ID:name}, and deeper indentation marks nesting.
    String out = zpe(PROGRAM, "-t", "p.yas");
    assertTrue(out.contains("FUNCTION : {ID:main}\n    VAR : {ID:$n}\n  FUNCTION_CALL : {ID:print}\n      VAR : {ID:$n}"), out);
  }

  @Test
  void validAndInvalidCode() throws Exception {
    // -a reports whether the code compiles. Given no file, it prints its usage, which names -a
    // $filepath.
    assertTrue(zpe(PROGRAM, "-a", "p.yas").contains("The provided code is valid code and would compile"));
    assertTrue(zpe("print(1", "-a", "p.yas").contains("The provided code has errors and is not valid code."));
    assertTrue(zpe("", "-a").contains("-a $filepath"));
  }

  @Test
  void unfoldExplainsTheProgram() throws Exception {
    // -u turns the program into prose, one clause per statement. --html wraps variable names in em
    // and escapes HTML in string values, so <b> becomes &lt;b&gt; and & becomes &amp;.
    String out = zpe(PROGRAM, "-u", "p.yas");
    assertTrue(out.contains("Defines a new function called 'main' that defines formal parameters to it as [$args]"
        + " that when called it: assigns 3 to the $n variable, calls the function 'print' with the actual parameters"
        + " being passed in as [the result of concatenation between 'n ' and $n], checks if $n is greater than 2 and"
        + " if it is the program calls the function 'print'"), out);
    assertTrue(out.contains("while $n is greater than 0 the program assigns $n - 1 to the $n variable"), out);
    assertTrue(out.contains("the program loops until the local for loop variable, $i, which is initially set to 1, becomes 3"), out);
    assertTrue(out.contains("loops incrementing $j on each pass of the loop"), out);
    assertTrue(out.contains("repeating this 2 times"), out);
    assertTrue(zpe(PROGRAM, "-u", "p.yas", "--html").contains("assigns 3 to the <em>$n</em> variable"));
    String html = zpe("$s = \"<b>x</b> & y\"\n", "-u", "p.yas", "--html");
    assertTrue(html.contains("'&lt;b&gt;x&lt;/b&gt; &amp; y' to the <em>$s</em> variable"), html);
  }

  @Test
  void helpListsEveryByteCode() throws Exception {
    // -h bytes prints each code right-aligned to three characters, then its name, one per line.
    // Matching line plus newline makes sure the name ends there, e.g. " -9 : TERM".
    String out = zpe("", "-h", "bytes");
    for (String line : new String[]{"-13 : TYPED_PARAMETER", " -9 : TERM", "  3 : FUNCTION_CALL", " 42 : AND", "110 : record", "124 : function"}) {
      assertTrue(out.contains(line + "\n"), line);
    }
  }

  @Test
  void templateGivesTextAndExpressionNodes() throws Exception {
    // The template becomes a chain of three nodes. The first is a text node of type 4 whose value
    // is "Hello", without the space before the placeholder. The second is a -9 (TERM) node whose
    // value wraps a node holding the expression $name. The last is the text "!".
    IAST n = new YASSTemplateCompiler("Hello ${ $name }!").toIAST();
    assertEquals(4, n.type);
    assertEquals("Hello", n.value);
    assertEquals(-9, n.next.type);
    IAST expression = (IAST) ((IAST) n.next.value).value;
    assertEquals("$name", expression.id);
    assertEquals("!", n.next.next.value);

    // addGlobals gives the template the page's compiled declarations. Entry 1 of the page's
    // function list maps the typed parameter $p to 120, the same code a number parameter gets
    // below.
    YASSCompiler page = new YASSCompiler();
    page.compile("$a = 1\nfunction f(number $p)\n  $q = 2\nend function");
    YASSTemplateCompiler template = new YASSTemplateCompiler("${ $a }");
    template.addGlobals(page);
    assertEquals((byte) 120, page.functionList.get(1).get("$p"));
    assertTrue(template.toIAST() != null);
  }

  @Test
  void operatorChainsAndPrecedence() throws CompileException {
    // "1 - 2 - 3 * 4" compiles to a flat chain rather than a nested tree. Each subtraction node of
    // type 57 carries its left operand (1, then 2), the type 56 node follows, and a plain node
    // holding 4 ends the chain.
    IAST e = (IAST) first("$x = 1 - 2 - 3 * 4").value;
    assertEquals(57, e.type);
    assertEquals(1L, e.left.value);
    assertEquals(57, e.next.type);
    assertEquals(2L, e.next.left.value);
    assertEquals(56, e.next.next.type);
    assertEquals(4L, e.next.next.next.value);

    // The chain starts with a type 42 (AND) node. Its left is the comparison: its own left is the
    // $a + 1 part and its middle is 3. Through next come a type 43 node whose left is a type 25
    // node, and a type 34 node with "x" in its middle, so a comparison's right side sits in
    // middle.
    e = (IAST) first("$y = $a + 1 >= 3 && !$b || $c == \"x\"").value;
    assertEquals(42, e.type);
    assertEquals(38, e.left.type);
    assertEquals(55, e.left.left.type);
    assertEquals(3L, e.left.middle.value);
    assertEquals(43, e.next.type);
    assertEquals(25, e.next.left.type);
    assertEquals(34, e.next.next.type);
    assertEquals("x", e.next.next.middle.value);

    // The bracketed 1 + 2 is a type 18 node whose value holds the type 55 addition. The minus
    // before a literal folds into the number -3.5, while -$a at the end of the chain is again a
    // type 18 node.
    e = (IAST) first("$z = (1 + 2) * -3.5 ^ -$a").value;
    assertEquals(18, e.left.type);
    assertEquals(55, ((IAST) e.left.value).type);
    assertEquals(-3.5, e.next.left.value);
    assertEquals(60, e.next.type);
    assertEquals(18, e.next.next.type);
  }

  @Test
  void blocksAndLoops() throws CompileException {
    // The if node (21) keeps its first body in left and the else if, another type 21 node, in
    // middle. That node's middle is the else branch, where print(3) is followed by print(4), a
    // type 3 FUNCTION_CALL. The statement after end if continues through next.
    IAST n = first("if ($a)\n  print(1)\nelse if ($b)\n  print(2)\nelse\n  print(3)\n  print(4)\nend if\nprint(5)");
    assertEquals(21, n.type);
    assertEquals("print", n.left.id);
    assertEquals(21, n.middle.type);
    assertEquals(3, n.middle.middle.next.type);
    assertEquals(3, n.next.type);

    // The to-style loop has type 33, which -b -v names FOR_TO. Its middle.left holds the variable
    // ($i) in middle and the start value (1) in value. The end bound $n is nested in value, and
    // the body is in left.
    n = first("for ($i = 1 to $n)\n  print($i)\nend for");
    assertEquals(33, n.type);
    assertEquals("$i", n.middle.left.middle.id);
    assertEquals(1L, ((IAST) n.middle.left.value).value);
    assertEquals("$n", ((IAST) ((IAST) n.value).value).id);
    assertEquals("print", n.left.id);

    // The semicolon form has type 32, and its variable and count sit two values deep. The body's
    // print is reached through left.next, one link past the first body node.
    n = first("for ($i = 0; 3)\n  print($i)\nend for");
    IAST loop = (IAST) ((IAST) n.value).value;
    assertEquals(32, n.type);
    assertEquals("$i", loop.left.id);
    assertEquals(3L, loop.middle.value);
    assertEquals("print", n.left.next.id);

    // The while condition is nested in value and the body is in left. Type 16 is the ASSIGNMENT
    // code shown by -b -v.
    n = first("while ($n > 0)\n  $n = $n - 1\nend while");
    assertEquals(36, ((IAST) n.value).type);
    assertEquals(16, n.left.type);
  }

  @Test
  void functionsWithTypedParametersAndDocumentation() throws CompileException {
    // A documentation comment before a function is stored in middle as a type 1 node, with its
    // text stripped of the comment markers. A function without one gets a type 2 node there.
    // Parameters follow a head node in value: number $a becomes a -13 (TYPED_PARAMETER) node with
    // value 120, and the untyped $b gets 118. The body's return statement is type 13.
    IAST n = first("/** @author Jo */\nprivate function add(number $a, $b)\n  return $a + $b\nend function");
    assertEquals(12, n.type);
    assertEquals("add", n.id);
    assertEquals(1, n.middle.type);
    assertEquals("@author Jo", n.middle.value);
    IAST p = ((IAST) n.value).next;
    assertEquals(-13, p.type);
    assertEquals("$a", p.left.id);
    assertEquals((byte) 120, p.value);
    assertEquals((byte) 118, p.next.value);
    assertEquals(13, n.left.type);
    assertEquals(2, first("function f()\nend function").middle.type);
  }

  @Test
  void valuesAndStructures() throws CompileException {
    // The map literal is type 11, and its entries follow a head node. Each key and value pair is a
    // -10 node with the key in left and the value in middle. The list [1, 2] is type 10 with its
    // own head, so the second element, whose node holds 2, is two next steps away.
    IAST n = first("$m = [\"k\" => [1, 2], \"j\" => []]");
    IAST pair = ((IAST) ((IAST) n.value).value).next;
    assertEquals(11, ((IAST) n.value).type);
    assertEquals(-10, pair.type);
    assertEquals("k", pair.left.value);
    assertEquals(10, pair.middle.type);
    assertEquals(2L, ((IAST) ((IAST) pair.middle.value).next.next.value).value);

    // Each index is a type 14 node, with the first index nested in the left of the second. The
    // method call on $m is type 15, with the method name as its id.
    n = first("$l[1][2] = $m->get(\"k\")");
    assertEquals(14, n.middle.type);
    assertEquals(14, n.middle.left.type);
    assertEquals(15, ((IAST) n.value).type);
    assertEquals("get", ((IAST) n.value).id);

    // The six statements follow one another through next: the declaration "number $n" has a left
    // of type 120, new table() sits in value as type 19, the bare method call statement is -9, the
    // tuple declaration keeps its type codes {119, 120} for (string, number) with a type 24 value,
    // the import stores "lib" as its value, and return is 13.
    n = first("number $n\n$t = new table()\n$s->length()\n(string, number) $u = (\"a\", 1)\nimport \"lib\"\nreturn");
    assertEquals(120, n.left.type);
    assertEquals(19, ((IAST) n.next.value).type);
    assertEquals(-9, n.next.next.type);
    assertArrayEquals(new byte[]{119, 120}, (byte[]) n.next.next.next.left.value);
    assertEquals(24, ((IAST) n.next.next.next.value).type);
    assertEquals("lib", n.next.next.next.next.value);
    assertEquals(13, n.next.next.next.next.next.type);

    // The record's name is in id, and its fields chain from value: the string field's node has
    // type 119, the code string also gets in the tuple above, and the next field is age.
    n = first("record structure P {string name = \"\", number age}");
    assertEquals("P", n.id);
    assertEquals(119, ((IAST) n.value).type);
    assertEquals("age", ((IAST) n.value).next.id);
  }

  @Test
  void syntaxErrorsNameTheirLine() {
    assertEquals("Syntax error on line 4: the while on line 2 is not closed, expected 'end while' but found the end of the code.",
        assertThrows(CompileException.class, () -> first("$a = 1\nwhile ($a)\n  print(1)\n")).getMessage());
    assertEquals("Syntax error on line 3: unexpected '@'.",
        assertThrows(CompileException.class, () -> first("/* a\n */ $a = 1\n$b = 2 @ 3")).getMessage());
    assertTrue(assertThrows(CompileException.class, () -> first("if ($a)\nend while")).getMessage()
        .contains("line 2: expected 'end if'"));
    // An unknown word stops compilation on its own line, before the later lines are parsed.
    assertTrue(assertThrows(CompileException.class, () -> first("$a = foo\n\nprint(1)")).getMessage().contains("line 1: unknown word 'foo'"));
  }
}
