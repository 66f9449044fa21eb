/*
 * A callback that receives a check box's row index and its selected state.
 */
package unnamed;

public interface CheckBoxListener extends ModelEventListener {
	
	public void onCheckChanged(int index, boolean state);
	
}
