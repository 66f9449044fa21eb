package unnamed;

/**
 * The reference number of an object in the text codec; written as "$" followed by the number.
 */
public final class ObjectRef {

    private final int id;

    public ObjectRef(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ObjectRef && ((ObjectRef) other).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
