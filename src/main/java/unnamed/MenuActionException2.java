package unnamed;

/**
 * Thrown to indicate a menu action has a problem.
 */
public class MenuActionException2 extends RuntimeException {
  
	/** Creates new MenuActionException2 */
	public MenuActionException2() {
	}
}
