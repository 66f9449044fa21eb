package unnamed;

/**
 * Defines a pairing of an object value and a set of settings.
 */
public class ValuePair {

    /**
     * The value of this pair.
     */
    public Object value;

    /**
     * The settings paired with the value.
     */
    public ProjectData settings;

    /**
     * Creates a new pair.
     *
     * @param value    The value.
     * @param settings The settings.
     */
    public ValuePair(Object value, ProjectData settings) {
        super();
        // Both references are stored as given, nulls included, in public mutable fields.
        this.value = value;
        this.settings = settings;
    }

}
