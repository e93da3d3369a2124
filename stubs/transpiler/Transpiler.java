// Example stand-in for a transpiler plug-in, which is other people's code: the smallest Transpiler
// that ZPE loads from a jar in ~/zpe/transpilers. It writes a YASS program's functions and
// statements in Python 3 from the compiled code tree (language name "Python"):
//   zpe -e app.yas -t Python -o app.py -n App
// Imports, record structures, objects and member calls are not written (a ZPEException says so).
// Build it into a jar (see README.md): javac -cp target/zpe.jar, then jar.

import solnotra.zpe.core.IAST;
import solnotra.zpe.core.RunningInstance;
import solnotra.zpe.interfaces.ZPEException;
import solnotra.zpe.interfaces.ZPESyntaxTranspiler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transpiler implements ZPESyntaxTranspiler {

  /**
   * The Python operators of the YASS operator nodes; & (77) is handled on its own.
   */
  private static final Map<Integer, String> OPERATORS = Map.ofEntries(
      Map.entry(55, "+"), Map.entry(56, "*"), Map.entry(57, "-"), Map.entry(58, "/"),
      Map.entry(59, "%"), Map.entry(60, "**"), Map.entry(42, "and"), Map.entry(43, "or"),
      Map.entry(34, "=="), Map.entry(35, "!="), Map.entry(40, "!="), Map.entry(36, ">"),
      Map.entry(37, "<"), Map.entry(38, ">="), Map.entry(39, "<="));

  /**
   * The precedence of the operators of a chain, lowest first (as the runtime evaluates them).
   */
  private static final Map<Integer, Integer> PRECEDENCE = Map.of(43, 1, 42, 2, 77, 3, 55, 4, 57, 4,
      56, 5, 58, 5, 59, 5, 60, 6);

  /**
   * While option_base_1 is on, YASS lists and strings count from 1 (tuples and maps as Python does).
   */
  private static final String INDEXES = "def _item(c, i):\n    return c[i - 1] if isinstance(c, (list, str)) else c[i]\n\n"
      + "def _put(c, i, v):\n    c[i - 1 if isinstance(c, list) else i] = v\n\n";

  private boolean indexed;

  @Override
  public String getLanguageName() {
    return "Python";
  }

  @Override
  public String transpile(IAST code, String className) throws ZPEException {
    StringBuilder output = new StringBuilder("# " + className + ": written from YASS\nimport sys\n\n");
    IAST main = null;
    for (IAST n = code.next; n != null; n = n.next) {
      main = n.type == 12 && n.id.equals("main") ? n : main;
    }
    int top = output.length();
    indexed = false;
    block(code.next, "", output);
    if (indexed) {
      output.insert(top, INDEXES);
    }
    if (main != null) {
      boolean arguments = main.value instanceof IAST head && head.next != null;
      output.append("\nif __name__ == \"__main__\":\n    main(").append(arguments ? "sys.argv[1:]" : "").append(")\n");
    }
    return output.toString();
  }

  private void block(IAST first, String indent, StringBuilder output) throws ZPEException {
    int length = output.length();
    for (IAST n = first; n != null; n = n.next) {
      statement(n, indent, output);
    }
    if (output.length() == length) {
      output.append(indent).append("pass\n");
    }
  }

  private void statement(IAST n, String indent, StringBuilder output) throws ZPEException {
    String inner = indent + "    ";
    switch (n.type) {
      case 0:
        return;
      case 12: {
        List<String> parameters = new ArrayList<>();
        for (IAST p = n.value instanceof IAST head ? head.next : null; p != null; p = p.next) {
          parameters.add(name(p.type == -13 ? p.left : p));
        }
        output.append(indent).append("def ").append(n.id).append("(").append(String.join(", ", parameters)).append("):\n");
        block(n.left, inner, output);
        output.append("\n");
        return;
      }
      case 16:
        if (n.middle.type == 14 && RunningInstance.getOptionBase1Property()) {
          indexed = true;
          output.append(indent).append("_put(").append(expression(n.middle.left)).append(", ").append(expression((IAST) n.middle.value))
              .append(", ").append(n.value == null ? "None" : expression((IAST) n.value)).append(")\n");
          return;
        }
        output.append(indent).append(expression(n.middle)).append(" = ")
            .append(n.value == null ? "None" : expression((IAST) n.value)).append("\n");
        return;
      case 13:
        output.append(indent).append("return").append(n.value == null ? "" : " " + expression((IAST) n.value)).append("\n");
        return;
      case 21:
        output.append(indent).append("if ").append(expression((IAST) n.value)).append(":\n");
        block(n.left, inner, output);
        IAST otherwise = n.middle;
        while (otherwise != null && otherwise.type == 21 && otherwise.next == null) {
          output.append(indent).append("elif ").append(expression((IAST) otherwise.value)).append(":\n");
          block(otherwise.left, inner, output);
          otherwise = otherwise.middle;
        }
        if (otherwise != null) {
          output.append(indent).append("else:\n");
          block(otherwise, inner, output);
        }
        return;
      case 30:
        output.append(indent).append("while ").append(expression((IAST) n.value)).append(":\n");
        block(n.left, inner, output);
        return;
      case 32: {
        IAST spec = (IAST) ((IAST) n.value).value;
        String start = spec.value == null ? "1" : expression((IAST) spec.value);
        output.append(indent).append("for ").append(name(spec.left)).append(" in range(").append(start)
            .append(", ").append(start).append(" + ").append(expression(spec.middle)).append("):\n");
        block(n.left.next, inner, output);
        return;
      }
      case 33: {
        IAST spec = n.middle.left;
        output.append(indent).append("for ").append(name(spec.middle)).append(" in range(")
            .append(expression((IAST) spec.value)).append(", ").append(expression((IAST) ((IAST) n.value).value)).append(" + 1):\n");
        block(n.left, inner, output);
        return;
      }
      default:
        output.append(indent).append(expression(n)).append("\n");
    }
  }

  private String expression(IAST n) throws ZPEException {
    switch (n.type) {
      case -9:
        return expression((IAST) n.value);
      case 18:
        return "(" + expression((IAST) n.value) + ")";
      case 4:
        return name(n);
      case 5:
        return n.value.toString();
      case 6:
        return Boolean.parseBoolean(n.value.toString()) ? "True" : "False";
      case 7:
        return "None";
      case 8:
        return "\"" + n.value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
      case 25:
        return "not " + expression((IAST) n.value);
      case 3:
        return n.id + "(" + arguments((IAST) n.value) + ")";
      case 10:
        return "[" + arguments((IAST) n.value) + "]";
      case 24:
        return "(" + arguments((IAST) n.value) + ",)";
      case 11: {
        List<String> pairs = new ArrayList<>();
        for (IAST pair = ((IAST) n.value).next; pair != null; pair = pair.next) {
          pairs.add(expression(pair.left) + ": " + expression(pair.middle));
        }
        return "{" + String.join(", ", pairs) + "}";
      }
      case 14:
        if (RunningInstance.getOptionBase1Property()) {
          indexed = true;
          return "_item(" + expression(n.left) + ", " + expression((IAST) n.value) + ")";
        }
        return expression(n.left) + "[" + expression((IAST) n.value) + "]";
      case 34: case 35: case 36: case 37: case 38: case 39: case 40:
        return expression(n.left) + " " + OPERATORS.get((int) n.type) + " " + expression(n.middle);
      default:
        if (PRECEDENCE.containsKey((int) n.type)) {
          List<String> operands = new ArrayList<>();
          List<Integer> operators = new ArrayList<>();
          IAST part = n;
          for (; PRECEDENCE.containsKey((int) part.type); part = part.next) {
            operands.add(expression(part.left));
            operators.add((int) part.type);
          }
          operands.add(expression(part));
          return chain(operands, operators, 0, operands.size() - 1);
        }
        throw new ZPEException("The Python transpiler cannot write a node of type " + n.type + (n.id.isEmpty() ? "" : " (" + n.id + ")") + ".");
    }
  }

  /**
   * Writes the operands first..last of a flat operator chain in brackets that keep YASS's
   * precedence: it splits at the last operator of the lowest precedence.
   */
  private String chain(List<String> operands, List<Integer> operators, int first, int last) {
    if (first == last) {
      return operands.get(first);
    }
    int split = split(operators, first, last);
    String left = chain(operands, operators, first, split);
    String right = chain(operands, operators, split + 1, last);
    if (operators.get(split) == 77) {
      // A & chain is one sum of texts: only its operands are turned into text.
      boolean leftIsText = first < split && operators.get(split(operators, first, split)) == 77;
      return (leftIsText ? left : "str(" + left + ")") + " + str(" + right + ")";
    }
    return "(" + left + " " + OPERATORS.get(operators.get(split)) + " " + right + ")";
  }

  /**
   * @return the last operator of the lowest precedence between the operands first..last
   */
  private static int split(List<Integer> operators, int first, int last) {
    int split = first;
    for (int i = first; i < last; i++) {
      if (PRECEDENCE.get(operators.get(i)) <= PRECEDENCE.get(operators.get(split))) {
        split = i;
      }
    }
    return split;
  }

  private String arguments(IAST head) throws ZPEException {
    List<String> values = new ArrayList<>();
    for (IAST a = head == null ? null : head.next; a != null; a = a.next) {
      values.add(expression(a));
    }
    return String.join(", ", values);
  }

  /**
   * @return the Python name of a variable node: its name without the $
   */
  private static String name(IAST variable) {
    return variable.id.replace("$", "");
  }
}
