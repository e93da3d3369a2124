/*
 * Wraps a mutable Java string for the script runtime and exposes it to scripts through the get,
 * append, prepend, cut, length and empty methods registered by every constructor. The methods
 * append, prepend and cut change this object's own text and return either the owner or the cut-out
 * piece, while get, length and empty only read it. Character access through charAt and getIndex
 * honours the runtime's base-1 option, whereas cut and subSequence always count from 0. Equality
 * and hashing follow the current text, and iteration yields one-character strings.
 */
package solnotra.zpe.types;

import solnotra.HelperFunctions;
import solnotra.zpe.core.RunningInstance;
import solnotra.zpe.core.ZPEMemberType;
import solnotra.zpe.interfaces.ZPEIndexableElement;
import solnotra.zpe.interfaces.ZPEReferenceMethod;
import solnotra.zpe.interfaces.ZPEType;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Random;

public class ZPEString extends ZPEMemberType implements Iterable, Comparable, Serializable,
    ZPEIndexableElement {

  private static final long serialVersionUID = -3248684484655054377L;
  /**
   * This field is replaced, never edited, by set, append, prepend and cut; hashCode and equals
   * read it, so their results change when the text does.
   */
  String value = "";

  public ZPEString(char c) {
    value = new StringBuilder().append(c).toString();
    addMethods();
  }

  public ZPEString(String s) {
    value = s;
    addMethods();
  }

  public ZPEString(ZPEString s) {
    value = s.value;
    addMethods();
  }

  @Override
  public ZPEType copyOfMe() {
    return new ZPEString(this);
  }

  @Override
  public int hashCode() {
    return this.value.hashCode();
  }

  private void addMethods() {
    addMethod("get", new get_Command());
    addMethod("append", new append_Command());
    addMethod("prepend", new prepend_Command());
    addMethod("cut", new cut_Command());
    addMethod("length", new length_Command());
    addMethod("empty", new empty_Command());
  }

  public int length() {
    return value.length();
  }

  public char charAt(final int index) {
    int i = index;
    // With the base-1 option on, index 1 means the first character, so charAt(1) on "abc" gives
    // 'a'.
    if (RunningInstance.getOptionBase1Property()) {
      i--;
    }

    return value.charAt(i);
  }

  public char charAt(final ZPENumber index) {
    int i = index.intValue();
    if (RunningInstance.getOptionBase1Property()) {
      i--;
    }

    return value.charAt(i);
  }

  public CharSequence subSequence(int start, int end) {
    return value.subSequence(start, end);
  }

  public void set(String s) {
    this.value = s;
  }

  @Override
  public String toString() {
    return value;
  }

  class get_Command implements ZPEReferenceMethod {

    @Override
    public ZPEType MainMethod(ZPEMemberType owner, ZPEType[] arguments) {
      // The argument is parsed before the "any" check (counted from 1 while the base-1 option is
      // on, as charAt does); when it is "any", the parsed value is replaced by a random index.
      int index = HelperFunctions.stringToInteger(arguments[0].toString()) - (RunningInstance.getOptionBase1Property() ? 1 : 0);

      if (arguments[0].toString().equalsIgnoreCase("any")) {
        // The bound passed to nextInt works out to the length, giving an index from 0 to length -
        // 1; for "abc" that is 0, 1 or 2, and an empty string makes the bound 0, which nextInt
        // rejects.
        int maximum = value.length() - 1;
        int minimum = 0;
        Random rand = new Random();
        index = rand.nextInt(maximum - minimum + 1) + minimum;
      }

      return new ZPEString(value.charAt(index) + "");
    }
  }

  class append_Command implements ZPEReferenceMethod {

    @Override
    public ZPEType MainMethod(ZPEMemberType owner, ZPEType[] arguments) {
      String append = arguments[0].toString();
      ZPEString.this.value += append;
      return owner;
    }
  }

  class prepend_Command implements ZPEReferenceMethod {

    @Override
    public ZPEType MainMethod(ZPEMemberType owner, ZPEType[] arguments) {
      String prepend = arguments[0].toString();
      ZPEString.this.value = prepend + ZPEString.this.value;
      return owner;
    }
  }

  class cut_Command implements ZPEReferenceMethod {

    @Override
    public ZPEType MainMethod(ZPEMemberType owner, ZPEType[] arguments) {
      int index1 = HelperFunctions.stringToInteger(arguments[0].toString());
      int index2 = HelperFunctions.stringToInteger(arguments[1].toString());
      // For "abcdef" with arguments 1 and 3, the kept text is "a" + "def" = "adef" and the
      // returned piece is "bc"; both indices count from 0 whatever the base-1 option says.
      String remaining = ZPEString.this.value.substring(0, index1) + ZPEString.this.value
          .substring(index2);
      String output = ZPEString.this.value.substring(index1, index2);
      ZPEString.this.value = remaining;
      return new ZPEString(output);
    }
  }

  class length_Command implements ZPEReferenceMethod {

    @Override
    public ZPEType MainMethod(ZPEMemberType owner, ZPEType[] arguments) {
      return new ZPENumber(value.length());
    }
  }

  class empty_Command implements ZPEReferenceMethod {

    @Override
    public ZPEType MainMethod(ZPEMemberType owner, ZPEType[] arguments) {
      return new ZPEBoolean(value.isEmpty());
    }
  }

  /**
   * @return the Character iterator for this string
   */
  @Override
  public Iterator iterator() {
    return new CharacterIterator(value);
  }

  @Override
  public ZPEString copy() {
    return new ZPEString(value);
  }

  /**
   * Compares two strings numerically, first by length and then character by character.
   *
   * @param str string to compare to
   * @return value of comparison
   */
  public int compareNumerically(ZPEString str) {
    // For digit strings without leading zeros, the shorter one is the smaller number, so "9" ranks
    // below "10" even though String order would put it after.
    if (value.length() < str.length()) {
      return -1;
    }

    if (value.length() > str.length()) {
      return 1;
    }

    int len = Math.max(value.length(), str.length());

    for (int i = 0; i < len; i++) {
      if (value.charAt(i) < str.charAt(i)) {
        return -1;
      }

      if (value.charAt(i) > str.charAt(i)) {
        return 1;
      }
    }

    return 0;
  }

  @Override
  public int compareTo(Object o) {
    // Orders by text like String.compareTo, so sorting is ascending.
    return value.compareTo(o.toString());
  }

  @Override
  public boolean equals(Object o) {

    // Only another ZPEString can be equal, even though compareTo accepts any object through its
    // text.
    if (!(o instanceof ZPEString)) {
      return false;
    }

    return o.toString().equals(value);
  }

  public boolean equalsStr(String s) {

    return s.equals(value);
  }

  @Override
  public Object getIndex(Object pos) {
    // The position's text is parsed as an integer and passed to charAt, so script indexing also
    // follows the base-1 option.
    return charAt(HelperFunctions.stringToInteger(pos.toString()));
  }

  /**
   * Walks the String that was held when iterator() was called; a later append, prepend or cut
   * replaces the field and does not affect an iteration already in progress.
   */
  static class CharacterIterator implements Iterator<ZPEString> {

    private final String str;
    private int pos = 0;

    public CharacterIterator(String str) {
      this.str = str;
    }

    @Override
    public boolean hasNext() {
      if (pos < str.length()) {
        return true;
      }

      return false;
    }

    @Override
    public ZPEString next() {
      // Each step wraps one char in a new ZPEString; calling next after hasNext has turned false
      // throws StringIndexOutOfBoundsException from charAt.
      return new ZPEString(str.charAt(pos++));
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
