package unnamed;

/**
 * Unchecked exception with no message or fields of its own; caught in ContractualChargeDialog2.
 */
public class InternalException extends RuntimeException {
}
