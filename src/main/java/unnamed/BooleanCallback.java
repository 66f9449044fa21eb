/*
 * Callback contract that receives a single Boolean result through onValue.
 */
package unnamed;

public interface BooleanCallback{
    public void onValue( Boolean result);
}
