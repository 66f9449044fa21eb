/*
 * Callback for check-box changes, receiving the row index and the new selected state.
 */
package unnamed;

public interface CheckBoxListener extends ChangeListener4 {
	
	public void onCheckChanged(int index, boolean state);
	
}
