/*
 * Checked error type extending Throwable directly, with display text "<<Invalid>>" and a public
 * errorCode that stays 0 unless set.
 */
package unnamed;

public class InvalidException extends Throwable {

  public int errorCode;

  public String text;

  public InvalidException(String s) {
    super(s);
    text = "<<Invalid>>";
  }


  public String getText() {
    return this.text;
  }

  public boolean isCompatible(InvalidException expected) {
    // Returns true exactly when the cast succeeds: a ReferenceException, or null, since casting
    // null never fails.
    try {
      final ReferenceException xmp = (ReferenceException) expected;
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
