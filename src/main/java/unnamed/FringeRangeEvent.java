/*
 * Event object that only records its source and adds no data of its own.
 */
package unnamed;

import java.util.EventObject;

public class FringeRangeEvent extends EventObject
{
    
    public FringeRangeEvent(Object source)
    {
        super(source);     
    }
}
