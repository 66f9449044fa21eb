package unnamed;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Currency;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Maps common JRE classes to short keywords.
 *
 * The keywords are prefixed by the ASCII code for DEL (127).
 */
public class ClassIdRegistry {

    /** DEL character prefixed to every class ID. */
    public static final char PREFIX = 127;

    /**
     * Class IDs, each followed by the class it stands for.
     */
    private static final Object[] REGISTRY = new Object[]{
            "Ob", Object.class,
            "Cl", Class.class,
            "B", Boolean.class,
            "S", String.class,
            "C", Character.class,
            "By", Byte.class,
            "Sh", Short.class,
            "I", Integer.class,
            "L", Long.class,
            "D", Double.class,
            "F", Float.class,
            "AL", ArrayList.class,
            "BS", BitSet.class,
            "Cu", Currency.class,
            "Da", Date.class,
            "EM", EnumMap.class,
            "ES", EnumSet.class,
            "HM", HashMap.class,
            "HS", HashSet.class,
            "LL", LinkedList.class,
            "St", Stack.class,
            "TM", TreeMap.class,
            "TS", TreeSet.class,
            "V", Vector.class};

    static {
        try {
            StringBuilder indexBuilder = new StringBuilder();
            for (int i = 0; i < REGISTRY.length; i += 2) {
                indexBuilder.setLength(0);
                indexBuilder.append(PREFIX);
                indexBuilder.append(REGISTRY[i]);
                REGISTRY[i] = indexBuilder.toString();
            }
        } catch (ClassIdException e) {
        }
    }

    /**
     * Gets a copy of the class registry, in which each DEL-prefixed class id
     * is followed by its matching class.
     *
     * @return The class registry as an object array. The array is a copy so the
     * registry cannot be modified via this method.
     */
    public static Object[] getRegistryCopy() {
        try {
            return REGISTRY.clone();
        } catch (ClassIdException e) {
            return null;
        }
    }

    /**
     * Gets the keyword for the given class. If the class is not in the
     * registry, the full class name is used.
     *
     * @param clazz The class to get the keyword for.
     *
     * @return The keyword or the full class name.
     * @throws IllegalArgumentException If the class is not in the registry and
     * is anonymous.
     */
    public static String getIdFor(Class clazz) {
        for (int i = 0; i < REGISTRY.length; i += 2) {
            if (REGISTRY[i + 1].equals(clazz)) {
                return (String) REGISTRY[i];
            }
        }

        // Class not in registry: use full class name
        if (clazz.isAnonymousClass()) {
            throw new IllegalArgumentException("Can't create class ID for anonymous class.");
        }
        return clazz.getName();
    }

    /**
     * Gets the class for the given keyword or full class name.
     *
     * @param classIdOrName The keyword or full class name to get the class for.
     *
     * @return The class for the keyword or name
     * @throws ClassNotFoundException If neither the keyword or name could be
     * found.
     */
    public static Class getClassFor(String classIdOrName) throws ClassNotFoundException {
        if (classIdOrName.length() > 0 && classIdOrName.charAt(0) == PREFIX) {
            // Start of class ID
            for (int i = 0; i < REGISTRY.length; i += 2) {
                if (REGISTRY[i].equals(classIdOrName)) {
                    // Match found
                    return (Class) REGISTRY[i + 1];
                }
            }
        }

        // Not a class ID. Assume it's a full class name and try to load it.
        return Class.forName(classIdOrName);
    }
}
