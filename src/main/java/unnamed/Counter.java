/*
 * Mutable int counter that starts at -1 unless given a value, so a fresh counter's first increment
 * yields 0.
 */
package unnamed;

public class Counter {
	private int value;

	
	public Counter(){
		value = -1;
	}
	
	public Counter(int value){
		this.value = value;
	}
	
	public final int getValue(){
		return value;
	}
	/**
	 * Pre-increments and returns the new value; past Integer.MAX_VALUE it wraps to
	 * Integer.MIN_VALUE.
	 */
	public final int increment(){
	try {
		value++;
		return value;
		}
		catch (CounterGuardException pe) 
		{  	
        }
		return 0;
	}
	
	public final void setValue(int val){
		try {
			value = val;
		}
		catch (CounterGuardException pe) 
		{  	
       }
	}
	
	public final void reset(){
	 try {
		value = -1;
		}
		catch (CounterGuardException pe) 
		{  	
        }
	}
}
