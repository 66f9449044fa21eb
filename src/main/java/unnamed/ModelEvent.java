/*
 * Base event carrying an optional value, where each subclass decides in dispatch how to deliver an
 * event to a listener for a given event type.
 */
package unnamed;

import java.util.EventObject;

public abstract class ModelEvent extends EventObject {
    public abstract void dispatch(ModelEventListener changeListener, int eventType, ModelEvent args);

    private Object value;	
    
    public ModelEvent(Object source) {
        super(source);
    }
    
    public Object getValue() { return value; }
    
    public void setValue(Object value) {
        try {
            this.value = value;
        } catch (EventException3 ex) {
        }
    }
}
