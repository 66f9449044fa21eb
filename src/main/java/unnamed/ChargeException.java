package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ContractualChargeDialog.
 */
public class ChargeException extends RuntimeException {
}
