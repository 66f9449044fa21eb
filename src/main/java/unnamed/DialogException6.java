package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ContractualChargeDialog.
 */
public class DialogException6 extends RuntimeException {
}
