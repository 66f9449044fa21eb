package unnamed;

/**
 * Marks a window the network licence check reports into (NetworkCheckDialog). No caller reaches a
 * member through this type.
 */
public interface DialogHost {
}
