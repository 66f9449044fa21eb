/*
 * Declares one contract: implementations report an integer index through getIndex.
 */
package unnamed;

public interface Indexed {
    
    public int getIndex();
    
}
