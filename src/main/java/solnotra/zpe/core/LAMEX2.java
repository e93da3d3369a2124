package solnotra.zpe.core;

import solnotra.zpe.exceptions.BreakPointHalt;
import solnotra.zpe.exceptions.ExitHalt;
import solnotra.zpe.exceptions.ZPERuntimeException;
import solnotra.zpe.interfaces.ZPEType;
import solnotra.zpe.types.ZPEBoolean;
import solnotra.zpe.types.ZPENumber;
import solnotra.zpe.types.ZPEString;

import java.util.List;

import static solnotra.zpe.core.YASSByteCodes.*;

/**
 * LAME, the evaluator of YASS expressions: a flat chain of operands and the operators between
 * them, worked out by precedence (^, then * / %, then + -, then &amp;, then &amp;&amp;, then ||) and
 * from left to right, so 1 - 2 - 3 is -4 and 2 + 3 * 4 is 14. ^ is worked out from the right.
 */
public class LAMEX2 {

  public static final String VERSION = "2.0";

  /**
   * An operand that is only worked out when it is needed, so the right side of &amp;&amp; and || can
   * be skipped.
   */
  public interface Operand {

    ZPEType get() throws ExitHalt, BreakPointHalt;
  }

  /**
   * Evaluates operands[0] operators[0] operands[1] ... (one operator fewer than operands).
   */
  public static ZPEType evaluate(List<Operand> operands, List<Byte> operators) throws ExitHalt, BreakPointHalt {
    // The position is a one-element array so that recursive calls move it on for their caller.
    int[] position = {0};
    return parse(operands, operators, position, 0).get();
  }

  /**
   * Precedence climbing: builds the operand that applies every operator of at least minimum
   * precedence from the position on.
   */
  private static Operand parse(List<Operand> operands, List<Byte> operators, int[] position, int minimum) {
    // There must be exactly one more operand than operators; an empty operand list throws
    // IndexOutOfBoundsException.
    Operand left = operands.get(position[0]);
    while (position[0] < operators.size() && precedence(operators.get(position[0])) >= minimum) {
      byte op = operators.get(position[0]);
      position[0]++;
      // ^ recurses at its own precedence and every other operator one level higher. So 2 ^ 3 ^ 2
      // is 2 ^ 9 = 512, while 1 - 2 - 3 is (1 - 2) - 3.
      Operand right = parse(operands, operators, position, op == POWER ? precedence(op) : precedence(op) + 1);
      // This is a final copy for the lambda. Nothing is evaluated until evaluate calls get.
      Operand l = left;
      left = () -> apply(op, l, right);
    }
    return left;
  }

  private static int precedence(byte op) {
    switch (op) {
      case OR:
        return 1;
      case AND:
        return 2;
      case CONCATENATE:
        return 3;
      case PLUS:
      case MINUS:
        return 4;
      case MULTIPLY:
      case DIVIDE:
      case MODULO:
        return 5;
      case POWER:
        return 6;
      default:
        throw new ZPERuntimeException("Unknown operator " + op + ".");
    }
  }

  private static ZPEType apply(byte op, Operand left, Operand right) throws ExitHalt, BreakPointHalt {
    // Java's && and || skip right.get() when the left side decides the result. The result is
    // always a boolean, never an operand's value.
    if (op == AND) {
      return new ZPEBoolean(ZPEHelperFunctions.ToBoolean(left.get()) && ZPEHelperFunctions.ToBoolean(right.get()));
    }
    if (op == OR) {
      return new ZPEBoolean(ZPEHelperFunctions.ToBoolean(left.get()) || ZPEHelperFunctions.ToBoolean(right.get()));
    }
    ZPEType a = left.get();
    ZPEType b = right.get();
    if (op == CONCATENATE) {
      return new ZPEString(String.valueOf(a) + b);
    }
    // Text that IsNumeric accepts is used as a number; any other non-number throws.
    double x = toNumber(a);
    double y = toNumber(b);
    switch (op) {
      case PLUS:
        return number(x + y);
      case MINUS:
        return number(x - y);
      case MULTIPLY:
        return number(x * y);
      case DIVIDE:
      case MODULO:
        // -0.0 also equals 0 here. Java's % keeps the sign of x, so -7 % 3 is -1.
        if (y == 0) {
          throw new ZPERuntimeException("Division by zero.");
        }
        return number(op == DIVIDE ? x / y : x % y);
      default:
        // Only POWER reaches this point, since precedence rejects every other code.
        return number(Math.pow(x, y));
    }
  }

  /**
   * Compares two values with a comparator: 34 ==, 35 != and 40 &lt;&gt;, 36 &gt;, 37 &lt;, 38 &gt;=, 39
   * &lt;=. Numbers (and number text) compare by value, everything else by its text.
   */
  public static ZPEBoolean compare(byte comparator, ZPEType a, ZPEType b) {
    int c;
    if (isNumber(a) && isNumber(b)) {
      c = Double.compare(toNumber(a), toNumber(b));
    } else if (comparator == EQUAL || comparator == NOT_EQUAL || comparator == LESS_OR_GREATER) {
      // Text equality only needs zero or non-zero, so 1 stands for any difference.
      c = String.valueOf(a).equals(String.valueOf(b)) ? 0 : 1;
    } else {
      c = String.valueOf(a).compareTo(String.valueOf(b));
    }
    switch (comparator) {
      case EQUAL:
        return new ZPEBoolean(c == 0);
      case NOT_EQUAL:
      case LESS_OR_GREATER:
        return new ZPEBoolean(c != 0);
      case GREATER_THAN:
        return new ZPEBoolean(c > 0);
      case LESS_THAN:
        return new ZPEBoolean(c < 0);
      case GREATER_THAN_OR_EQUAL:
        return new ZPEBoolean(c >= 0);
      case LESS_THAN_OR_EQUAL:
        return new ZPEBoolean(c <= 0);
      default:
        throw new ZPERuntimeException("Unknown comparator " + comparator + ".");
    }
  }

  private static boolean isNumber(ZPEType v) {
    // && binds tighter than ||, so text counts only when IsNumeric accepts it.
    return v instanceof ZPENumber || v instanceof ZPEString && ZPEHelperFunctions.IsNumeric(v);
  }

  /**
   * @return the value of a number, or of text that is a number
   * @throws ZPERuntimeException for any other value
   */
  static double toNumber(ZPEType v) {
    if (v instanceof ZPENumber n) {
      return n.doubleValue();
    }
    if (isNumber(v)) {
      return Double.parseDouble(v.toString());
    }
    throw new ZPERuntimeException("The value " + v + " is not a number.");
  }

  /**
   * @return a ZPENumber that holds a whole result as a Long, so 4 / 2 is the same map key as 2
   */
  static ZPENumber number(double d) {
    // Above 2^53 = 9007199254740992, doubles stop holding every whole number. 2.5, NaN and the
    // infinities stay doubles.
    if (d == Math.rint(d) && Math.abs(d) < 9007199254740992.0) {
      return new ZPENumber((long) d);
    }
    return new ZPENumber(d);
  }
}
