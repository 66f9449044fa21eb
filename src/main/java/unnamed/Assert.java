package unnamed;

/**
 * A kind of cheap assertion mechanism. If this assertion fails, it
 * will dump a stack trace and halt the current program.
 */
public class Assert {
	
	private static boolean enabled = true;
	
	public static void check(boolean assertion, String message) {
		if (enabled && ! assertion) {
			System.err.print("Assertion failed.");
			if (message != null) System.err.print(message);
			System.err.println();
			Thread.dumpStack();
			System.exit(1);
		}
	}
}
