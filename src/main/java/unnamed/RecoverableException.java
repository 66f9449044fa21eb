/*
 * Unchecked exception built only without a message or cause.
 */
package unnamed;

public class RecoverableException extends RuntimeException{
		
		public RecoverableException(){
			super();	
		}// end constructor
	
}
