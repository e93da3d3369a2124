package solnotra.zpe.types;

import solnotra.zpe.interfaces.ZPECoreType;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * Represents a number in ZPE.
 */
public class ZPENumber implements Comparable<ZPENumber>, ZPECoreType {

  Number n;

  public ZPENumber(Number n) {
    this.n = n;
  }

  public ZPENumber(ZPENumber n) {
    this.n = n.n;
  }

  /**
   * Compares one ZPENumber to another.
   */
  @Override
  public int compareTo(ZPENumber o) {
    // Both sides go through double, so a long above 2^53 loses precision and two distinct longs
    // can compare equal.
    BigDecimal b1 = BigDecimal.valueOf(n.doubleValue());
    BigDecimal b2 = BigDecimal.valueOf(o.doubleValue());
    return b1.compareTo(b2);
  }

  /**
   *
   * @return the current value of the ZPE Number completely unwrapped.
   */
  public Number currentValue() {
    return n;
  }

  @Override
  public String toString() {
    // A whole double such as 3.0 prints as "3.0", so it is shown as the long 3 instead; an Integer
    // never ends in ".0" and prints as is.
    if ((currentValue() + "").endsWith(".0")) {
      return longValue() + "";
    }

    return currentValue() + "";
  }

  /**
   * returns the integer value of the current number
   *
   * @return gets the current value as an integer
   */
  public int intValue() {
    return n.intValue();
  }

  /**
   * returns the long value of the current number
   *
   * @return the number represented as a long
   */
  public long longValue() {
    return n.longValue();
  }

  /**
   * returns the float value of the current number
   *
   * @return the number as a float
   */
  public float floatValue() {
    return n.floatValue();
  }

  /**
   * returns the double value of the current number
   *
   * @return the number represented as a double
   */
  public double doubleValue() {
    return n.doubleValue();
  }

  /**
   * increments the current number with a specified value
   *
   * @param val the value to add to the current number
   */
  public void increment(Number val) {
    // The result is always stored as a Double, even when both operands were integers.
    n = n.doubleValue() + val.doubleValue();
  }

  /**
   * increments the current number with a specified value
   *
   * @param val the value to add to the current number as a ZPENumber
   */
  public void increment(ZPENumber val) {
    n = n.doubleValue() + val.doubleValue();
  }

  /**
   * decrements the current number with a specified value
   *
   * @param val the value to subtract from the current number
   */
  public void decrement(Number val) {
    n = n.doubleValue() - val.doubleValue();
  }

  /**
   * decrements the current number with a specified value
   *
   * @param val the value to subtract from the current number as a ZPENumber
   */
  public void decrement(ZPENumber val) {
    n = n.doubleValue() - val.doubleValue();
  }

  /**
   * Sets the value of the ZPENumber
   *
   * @param n the new value of n
   */
  public void setValue(Number n) {
    this.n = n;
  }

  /**
   * Negates a number.
   *
   * @return this number after it has been negated
   */
  public ZPENumber negate() {
    // Subtracting from 0.0 turns any stored type into a Double, so an Integer 5 becomes -5.0.
    setValue(0.0 - doubleValue());
    return this;
  }

  /**
   * @return a copy of the ZPENumber
   */
  @Override
  public ZPENumber copyOfMe() {
    // The copy shares the same Number instance, which is fine because the mutators replace n
    // rather than changing it.
    return new ZPENumber(n);
  }

  /**
   * @param o the object to compare this ZPENumber with.
   * @return true if they are both ZPENumbers with the same value, false otherwise.
   */
  @Override
  public boolean equals(Object o) {
    if (o instanceof ZPENumber) {
      // Equality uses the boxed type, so Integer 1 and Double 1.0 are not equal even though
      // compareTo returns 0 for them.
      return Objects.equals(((ZPENumber) o).n, n);
    }

    return false;
  }

  /**
   * @return the hashcode value for the ZPENumber
   */
  @Override
  public int hashCode() {
    // Follows the boxed value so it stays consistent with equals.
    return n.hashCode();
  }
}
