// Stand-in for the maker's com.bradania.ui.EPCaptureKeyStroke: a key listener on a component tree
// that calls captureKeyStroke when its key (and modifiers, if given) is pressed.
package com.bradania.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.Serializable;

public abstract class EPCaptureKeyStroke extends KeyAdapter implements Serializable {

	private static final int MODIFIERS = InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK
			| InputEvent.META_DOWN_MASK | InputEvent.ALT_DOWN_MASK | InputEvent.ALT_GRAPH_DOWN_MASK;

	private final int keyCode;
	private final int modifiers;
	private final boolean anyModifiers;

	/** Matches the key whatever modifiers are held. */
	public EPCaptureKeyStroke(Component root, int keyCode) {
		this.keyCode = keyCode;
		this.modifiers = 0;
		this.anyModifiers = true;
		listenTo(root);
	}

	/** Matches the key with exactly these modifiers (old-style or _DOWN_MASK bits). */
	public EPCaptureKeyStroke(Component root, int keyCode, int modifiers) {
		this.keyCode = keyCode;
		this.modifiers = normalize(modifiers);
		this.anyModifiers = false;
		listenTo(root);
	}

	public abstract void captureKeyStroke(KeyEvent e);

	@Override
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == keyCode && (anyModifiers || normalize(e.getModifiersEx()) == modifiers)) {
			captureKeyStroke(e);
		}
	}

	private void listenTo(Component c) {
		c.addKeyListener(this);
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				listenTo(child);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private static int normalize(int m) {
		int ex = m & MODIFIERS;
		if ((m & InputEvent.SHIFT_MASK) != 0) ex |= InputEvent.SHIFT_DOWN_MASK;
		if ((m & InputEvent.CTRL_MASK) != 0) ex |= InputEvent.CTRL_DOWN_MASK;
		if ((m & InputEvent.META_MASK) != 0) ex |= InputEvent.META_DOWN_MASK;
		if ((m & InputEvent.ALT_MASK) != 0) ex |= InputEvent.ALT_DOWN_MASK;
		if ((m & InputEvent.ALT_GRAPH_MASK) != 0) ex |= InputEvent.ALT_GRAPH_DOWN_MASK;
		return ex;
	}
}
