/*
 * Wraps another focus traversal policy so that one fixed component anchors the cycle. It is always
 * the last component, and moving forward from any component leads to it. Moving forward from the
 * fixed component itself goes to the application's form pane when one exists. Backward, default,
 * first and initial lookups go to the wrapped policy.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.Window;

import javax.swing.JComponent;

public class FocusWrapperPolicy extends FocusTraversalPolicy {
	
	private FocusTraversalPolicy delegate;
	private JComponent fixedComponent;

	public FocusWrapperPolicy(FocusTraversalPolicy delegate,
			JComponent fixedComponent) {
		this.delegate = delegate;
		this.fixedComponent = fixedComponent;
	}
	
	public Component getComponentAfter(Container focusCycleRoot,
			Component component) {
		try {
			// Without a form pane, forward traversal from the fixed component returns that same
			// component, so focus stays where it is.
			if (component == fixedComponent
					&& BudgetAppState.getInstance().getFormPane() != null) {
				return BudgetAppState.getInstance().getFormPane();
			}
			return fixedComponent;
		} catch (FocusException ex) {
		}
		return null;
	}

	public Component getComponentBefore(Container focusCycleRoot,
			Component component) {
		try {
			return delegate.getComponentBefore(focusCycleRoot, component);
		} catch (FocusException ex) {
		}
		return null;
	}

	public Component getDefaultComponent(Container focusCycleRoot) {
		try {
			return delegate.getDefaultComponent(focusCycleRoot);
		} catch (FocusException ex) {
		}
		return null;
	}

	public Component getFirstComponent(Container focusCycleRoot) {
		try {
			return delegate.getFirstComponent(focusCycleRoot);
		} catch (FocusException ex) {
		}
		return null;
	}

	public Component getInitialComponent(Window window) {
		try {
			return delegate.getInitialComponent(window);
		} catch (FocusException ex) {
		}
		return null;
	}

	public Component getLastComponent(Container focusCycleRoot) {
		return fixedComponent;
	}
}
