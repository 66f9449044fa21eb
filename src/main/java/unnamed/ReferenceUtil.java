package unnamed;

/**
 * Tells object references of the text codec apart from plain values.
 */
public class ReferenceUtil {

    public static boolean isReference(Object value) {
        return value instanceof ObjectRef;
    }
}
