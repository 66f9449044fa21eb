package unnamed;

/**
 * An interface for classes that allow selection.
 */
public interface Selectable
  {
    /**
     * Returns true if the object is selected.
     * @return True if the object is selected.
     */
    public abstract boolean isSelected();

    /**
     * Sets the selected state of the object.
     * @param selected If true, the object is selected.
     */
    public abstract void setSelected( boolean selected );
}
