/*
 * Single-method callback receiving a FringeRangeEvent, usable as a lambda target.
 */
package unnamed;

public interface ItemCallback {
	
	 void accept(FringeRangeEvent event);

}
