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

import static solnotra.zpe.core.YASSByteCodes.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Transpiler implements ZPESyntaxTranspiler {

  /**
   * The Python operators of the YASS operator nodes; & (CONCATENATE) is handled on its own.
   */
  private static final Map<Byte, String> OPERATORS = Map.ofEntries(
      Map.entry(PLUS, "+"), Map.entry(MULTIPLY, "*"), Map.entry(MINUS, "-"), Map.entry(DIVIDE, "/"),
      Map.entry(MODULO, "%"), Map.entry(POWER, "**"), Map.entry(AND, "and"), Map.entry(OR, "or"),
      Map.entry(EQUAL, "=="), Map.entry(NOT_EQUAL, "!="), Map.entry(LESS_OR_GREATER, "!="), Map.entry(GREATER_THAN, ">"),
      Map.entry(LESS_THAN, "<"), Map.entry(GREATER_THAN_OR_EQUAL, ">="), Map.entry(LESS_THAN_OR_EQUAL, "<="));

  /**
   * The precedence of the operators of a chain, lowest first (as the runtime evaluates them).
   */
  private static final Map<Byte, Integer> PRECEDENCE = Map.of(OR, 1, AND, 2, CONCATENATE, 3, PLUS, 4, MINUS, 4,
      MULTIPLY, 5, DIVIDE, 5, MODULO, 5, POWER, 6);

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
      main = n.type == FUNCTION && n.id.equals("main") ? n : main;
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
      case ROOT:
        return;
      case FUNCTION: {
        List<String> parameters = new ArrayList<>();
        for (IAST p = n.value instanceof IAST head ? head.next : null; p != null; p = p.next) {
          parameters.add(name(p.type == TYPED_PARAMETER ? p.left : p));
        }
        output.append(indent).append("def ").append(n.id).append("(").append(String.join(", ", parameters)).append("):\n");
        block(n.left, inner, output);
        output.append("\n");
        return;
      }
      case ASSIGNMENT:
        if (n.middle.type == INDEX && RunningInstance.getOptionBase1Property()) {
          indexed = true;
          output.append(indent).append("_put(").append(expression(n.middle.left)).append(", ").append(expression((IAST) n.middle.value))
              .append(", ").append(n.value == null ? "None" : expression((IAST) n.value)).append(")\n");
          return;
        }
        output.append(indent).append(expression(n.middle)).append(" = ")
            .append(n.value == null ? "None" : expression((IAST) n.value)).append("\n");
        return;
      case RETURN:
        output.append(indent).append("return").append(n.value == null ? "" : " " + expression((IAST) n.value)).append("\n");
        return;
      case IF:
        output.append(indent).append("if ").append(expression((IAST) n.value)).append(":\n");
        block(n.left, inner, output);
        IAST otherwise = n.middle;
        while (otherwise != null && otherwise.type == IF && otherwise.next == null) {
          output.append(indent).append("elif ").append(expression((IAST) otherwise.value)).append(":\n");
          block(otherwise.left, inner, output);
          otherwise = otherwise.middle;
        }
        if (otherwise != null) {
          output.append(indent).append("else:\n");
          block(otherwise, inner, output);
        }
        return;
      case WHILE:
        output.append(indent).append("while ").append(expression((IAST) n.value)).append(":\n");
        block(n.left, inner, output);
        return;
      case FOR: {
        IAST spec = (IAST) ((IAST) n.value).value;
        String start = spec.value == null ? "1" : expression((IAST) spec.value);
        output.append(indent).append("for ").append(name(spec.left)).append(" in range(").append(start)
            .append(", ").append(start).append(" + ").append(expression(spec.middle)).append("):\n");
        block(n.left.next, inner, output);
        return;
      }
      case FOR_TO: {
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
      case TERM:
        return expression((IAST) n.value);
      case BRACKET:
        return "(" + expression((IAST) n.value) + ")";
      case VAR:
        return name(n);
      case NUMBER:
        return n.value.toString();
      case BOOLEAN:
        return Boolean.parseBoolean(n.value.toString()) ? "True" : "False";
      case NULL:
        return "None";
      case STRING:
        return "\"" + n.value.toString().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
      case NOT:
        return "not " + expression((IAST) n.value);
      case FUNCTION_CALL:
        return n.id + "(" + arguments((IAST) n.value) + ")";
      case LIST:
        return "[" + arguments((IAST) n.value) + "]";
      case TUPLE:
        return "(" + arguments((IAST) n.value) + ",)";
      case MAP: {
        List<String> pairs = new ArrayList<>();
        for (IAST pair = ((IAST) n.value).next; pair != null; pair = pair.next) {
          pairs.add(expression(pair.left) + ": " + expression(pair.middle));
        }
        return "{" + String.join(", ", pairs) + "}";
      }
      case INDEX:
        if (RunningInstance.getOptionBase1Property()) {
          indexed = true;
          return "_item(" + expression(n.left) + ", " + expression((IAST) n.value) + ")";
        }
        return expression(n.left) + "[" + expression((IAST) n.value) + "]";
      case EQUAL: case NOT_EQUAL: case GREATER_THAN: case LESS_THAN: case GREATER_THAN_OR_EQUAL: case LESS_THAN_OR_EQUAL: case LESS_OR_GREATER:
        return expression(n.left) + " " + OPERATORS.get(n.type) + " " + expression(n.middle);
      default:
        if (PRECEDENCE.containsKey(n.type)) {
          List<String> operands = new ArrayList<>();
          List<Byte> operators = new ArrayList<>();
          IAST part = n;
          for (; PRECEDENCE.containsKey(part.type); part = part.next) {
            operands.add(expression(part.left));
            operators.add(part.type);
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
  private String chain(List<String> operands, List<Byte> operators, int first, int last) {
    if (first == last) {
      return operands.get(first);
    }
    int split = split(operators, first, last);
    String left = chain(operands, operators, first, split);
    String right = chain(operands, operators, split + 1, last);
    if (operators.get(split) == CONCATENATE) {
      // A & chain is one sum of texts: only its operands are turned into text.
      boolean leftIsText = first < split && operators.get(split(operators, first, split)) == CONCATENATE;
      return (leftIsText ? left : "str(" + left + ")") + " + str(" + right + ")";
    }
    return "(" + left + " " + OPERATORS.get(operators.get(split)) + " " + right + ")";
  }

  /**
   * @return the last operator of the lowest precedence between the operands first..last
   */
  private static int split(List<Byte> operators, int first, int last) {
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
