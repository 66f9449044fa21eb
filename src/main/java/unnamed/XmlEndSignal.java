package unnamed;

/**
 * An unchecked exception type with no state; LocationLineItemXml catches it.
 */
public class XmlEndSignal extends RuntimeException {
}
