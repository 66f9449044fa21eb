/*
 * Checked InvalidException whose message reports a circular reference.
 */
package unnamed;

public class CircularReferenceException2 extends InvalidException {

  public CircularReferenceException2() {
    super("Circular reference ");
    this.text = "<<Invalid>>";
  }
}
