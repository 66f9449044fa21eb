package unnamed;

import java.util.ArrayList;

public class ValueHolder {

    private int index;
    
    private double ratio;
    
    private ArrayList items = new ArrayList();
    
    /**
     * Creates a new <code>ValueHolder</code> instance.
     *
     */
    public ValueHolder() {
    }
    
    /**
     * Creates a new <code>ValueHolder</code> instance.
     *
     * @param index a <code>int</code> value
     * @param ratio a <code>double</code> value
     */
    public ValueHolder(int index, double ratio) {
        this.index = index;
        this.ratio = ratio;
    }
    
    /**
     * Get the Index value.
     *
     * @return a <code>int</code> value
     */
    public int getIndex() {
        return this.index;
    }

    /**
     * Set the Index value.
     *
     * @param index a <code>int</code> value
     */
    public void setIndex(int index) {
    	try {
			this.index = index;
    	} catch (ValueException2 e) {
    	}
    }

    /**
     * Get the Ratio value.
     *
     * @return a <code>double</code> value
     */
    public double getRatio() {
        return this.ratio;
    }

    /**
     * Set the Ratio value.
     *
     * @param ratio a <code>double</code> value
     */
    public void setRatio(double ratio) {
    	try {
    		this.ratio = ratio;
    	} catch (ValueException2 e) {
    	}
    }
    
    /**
     * Add Item value.
     *
     * @param item a <code>int</code> value
     */
    public void addItem(int item) {
    	try {
    		items.add(new Integer(item));
    	} catch (ValueException2 e) {
    	}
    }

    /**
     * Get the Items value.
     *
     * @return a <code>ArrayList</code> value
     */
    public ArrayList getItems() {
        return this.items;
    }

}
