/*
 * Base class for cell values that also holds one shared instance of each value, format and
 * operator class named in its fields. The static initializer builds all of them once, when the
 * class is first initialized. Each instance exposes the cell it belongs to through the public
 * owner field and getOwner. describe returns toString, so a subclass changes both by overriding
 * toString alone.
 */
package unnamed;

import java.io.Serializable;

public abstract class AbstractValue implements Cloneable, Serializable {

  public static final DateValue DATE;

  public static final NumberValue NUMBER;

  public static final EmptyValue EMPTY;

  public static final SeparatorFormat SEPARATOR_FORMAT;

  public static final AddOperator ADD;

  public static final SubtractOperator SUBTRACT;

  public static final MultiplyOperator MULTIPLY;

  public static final DivideOperator DIVIDE;

  public static final NegationOperator NEGATION;

  public static final ParenMarker PAREN;

  public static final LessThanOperator LESS_THAN;

  public static final SeparatorOperator SEPARATOR;

  public static final PowerOperator POWER;

  public static final ConcatOperator CONCAT;

  public static final PercentOperator PERCENT;

  public static final EqualityOperator EQUALITY;

  public static final GreaterThanOperator GREATER_THAN;

  public static final ComparisonOperator NOT_EQUAL;

  public static final GreaterEqualOperator GREATER_EQUAL;

  public static final LessEqualOperator LESS_EQUAL;

  public static final ComparisonOperator COMPARISON;

  public SpreadsheetCell owner;

  public final SpreadsheetCell getOwner() {
    return this.owner;
  }

  public void setOwner(SpreadsheetCell cell) {
  }

  public String describe() {
    return toString();
  }

  static {
    try {
      DATE = new DateValue("");

      NUMBER = new NumberValue(0d);

      EMPTY = new EmptyValue();

      SEPARATOR_FORMAT = new SeparatorFormat();

      ADD = new AddOperator();

      SUBTRACT = new SubtractOperator();

      MULTIPLY = new MultiplyOperator();

      DIVIDE = new DivideOperator();

      NEGATION = new NegationOperator();

      PAREN = new ParenMarker();

      LESS_THAN = new LessThanOperator();

      SEPARATOR = new SeparatorOperator();

      POWER = new PowerOperator();

      CONCAT = new ConcatOperator();

      PERCENT = new PercentOperator();

      EQUALITY = new EqualityOperator();

      GREATER_THAN = new GreaterThanOperator();

      // NOT_EQUAL and COMPARISON are two separate ComparisonOperator objects, built by the same
      // constructor.
      NOT_EQUAL = new ComparisonOperator();

      GREATER_EQUAL = new GreaterEqualOperator();

      LESS_EQUAL = new LessEqualOperator();

      COMPARISON = new ComparisonOperator();
    } catch (StaticInitException e) {
      // Rethrown unchanged, but because it escapes a static initializer the JVM wraps it in
      // ExceptionInInitializerError. Later uses of the class then fail with NoClassDefFoundError.
      throw e;
    }
  }
}
