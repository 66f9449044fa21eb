/*
 * Unchecked exception caught by TrialTracker and its timestamp helper.
 */
package unnamed;

public class TrialStateException extends RuntimeException{}
