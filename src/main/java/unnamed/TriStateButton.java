package unnamed;

import com.bradania.ui.EPUI;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * Three-state checkbox implementation, which can be used for Tri-State checkboxes, or fake radio buttons.<br>
 * Extends JButton<br>
 * Implements ActionListener<br>
 * The TriState property can be disabled to fake radio buttons, but a third state can still be set through setState
 */
public class TriStateButton extends JButton implements ActionListener {
	// States = different images to be displayed
    public static final int STATE_UNCHECKED = 0;
    /**
     * Any value other than STATE_UNCHECKED or STATE_CHECKED is shown with the grey icon by
     * setState.
     */
    public static final int STATE_CHECKED = 1;
    public static final int STATE_GREYED = 2;

    /**
     * The three states as a stored setting: NOT_SELECTED is unchecked, SELECTED checked and
     * DONT_CARE greyed.
     */
    public enum SelectionState { NOT_SELECTED, SELECTED, DONT_CARE }

    // Images = different image sets to use
    public static final int IMAGE_CHECKBOX = 0;
    public static final int IMAGE_CIRCLE = 1;

    private int state;
    private ImageIcon whiteIcon, blackIcon, greyIcon;

    /**
     * The icon paintComponent draws. Every state change sets it together with setIcon, so the two
     * always match.
     */
    private ImageIcon currentIcon;
    /**
     * True: clicks cycle unchecked, checked, greyed, unchecked. False: clicks toggle between
     * unchecked and checked.
     */
    private boolean triState = true;
    /**
     * Called from actionPerformed only after the new state is set, so getState() there already
     * returns the new value.
     */
    private ActionListener listener = null;

	/**
	 * Default constructor that uses the default set
	 * @param label String to show as label when button is painted
	 */
	public TriStateButton(String label) {
		this(IMAGE_CHECKBOX,label);
	}

	/**
	 * Constructor
	 * @param imageType static IMAGE_ value int
	 * @param label String to show as label when button is painted
	 */
	public TriStateButton(int imageType, String label) {
		super(label);
		// Icons must be loaded before setState below, which copies one of them into currentIcon
		// for paintComponent.
		loadIcons(imageType);

		// With no fill and no border, the button shows only the icon and text drawn in
		// paintComponent.
		setContentAreaFilled( false );
		setBorderPainted( false );
		setHorizontalAlignment( SwingConstants.LEFT );

		// Start in "unchecked" state by default
		setState( STATE_UNCHECKED );

		// Fire every time the button is pressed, regardless which state it is after it changes
		this.addActionListener(this);
    }

	/**
	 * Loads the different image files depending on the image type (checkbox vs. circle)
	 * @param imageType IMAGE_ int
	 */
	private final void loadIcons(int imageType) {
		// any value other than IMAGE_CHECKBOX uses the circle set
        if(imageType == IMAGE_CHECKBOX) {
            whiteIcon = new ImageIcon(EPUI.getImage("common/checkboxwhite8.gif"));
            blackIcon = new ImageIcon(EPUI.getImage("common/checkboxblack8.gif"));
            greyIcon = new ImageIcon(EPUI.getImage("common/checkboxgrey8.gif"));
        } else {
            whiteIcon = new ImageIcon(EPUI.getImage("common/circlewhite8.gif"));
            blackIcon = new ImageIcon(EPUI.getImage("common/circleblack8.gif"));
            greyIcon = new ImageIcon(EPUI.getImage("common/circlegrey8.gif"));
        }
    }

	/**
	 * Returns true if the button is set to TriState mode and can, therefore, be fired with the 3rd state;
	 * returns false if the button is set to simulate radio button
	 * @return boolean
	 */
	public boolean isTriState() {
		return triState;
	}

	/**
	 * Enables TriState mode if true is supplied; false disables the third state on click, simulating radio button behavior
	 * @param triState boolean
	 */
	public void setTriState(boolean triState) {
		try {
			this.triState = triState;
		} catch(ButtonUiException e) {
			// error ignore
		}
	}

	/**
	 * Returns the integer state of the button at the time (one of the static STATE_ ints)
	 * @return int
	 */
    public int getState(){
        return state;
    }

	/**
	 * Sets the state of button to a static STATE_ int
	 * @param s one of the static STATE_ int
	 */
    public void setState(int s){
		// Actual value of the state of the button
        state = s;

		// Also set the image to go with
        if(s == STATE_UNCHECKED){
            setIcon(whiteIcon);
			currentIcon = whiteIcon;
        } else if(s == STATE_CHECKED){
            setIcon(blackIcon);
			currentIcon = blackIcon;
        } else {
            // Also reached for any unknown state value.
            setIcon(greyIcon);
			currentIcon = greyIcon;
        }

        // Forces redraw to include change
        repaint();
    }

	/**
	 * Returns the ActionListener that is notified after the button changed its state
	 * @return ActionListener
	 */
	public ActionListener getListener() {
		return listener;
	}

	/**
	 * Sets the ActionListener that is notified after the button changed its state
	 * @param l ActionListener
	 */
	public void setListener(ActionListener l) {
		try {
			listener = l;
		} catch(ButtonUiException e) {
			// error ignore
		}
	}

    /**
     * Event listener
	 * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
		try {
            // Tri-State mode
            if(triState) {
                // Set next button state
                if(state == STATE_UNCHECKED) {
                    // Cycle order: unchecked to checked, checked to greyed, greyed back to
                    // unchecked.
                    state = STATE_CHECKED;
                    setIcon(blackIcon);
					currentIcon = blackIcon;
                } else if(state == STATE_CHECKED) {
                    state = STATE_GREYED;
                    setIcon(greyIcon);
					currentIcon = greyIcon;
                } else {
                    state = STATE_UNCHECKED;
                    setIcon(whiteIcon);
					currentIcon = whiteIcon;
                }

			// Simulate Radio Button
			} else {
                if(state == STATE_UNCHECKED) {
                    state = STATE_CHECKED;
                    setIcon(blackIcon);
					currentIcon = blackIcon;
                } else {
                    // A greyed state set through setState also falls back to unchecked on the next
                    // click.
                    state = STATE_UNCHECKED;
                    setIcon(whiteIcon);
					currentIcon = whiteIcon;
                }
            }

			// If ActionListener was set by supplied implementer, summon it here
			if(listener != null) {
				// The listener receives the original click event after the state change.
				listener.actionPerformed( e );
			}
		} catch(ButtonUiException ex) {
			// Error ignore
		}
    }

    /*
     * Paints the state icon followed by the label text instead of the default button look
     */
    public void paintComponent( Graphics g ) {
		try {
			// Without a UI delegate, the default JButton painting is used.
			if( getUI() == null ) {
				super.paintComponent( g );
				return;
			}

			Insets insets = getInsets();
			getFont();

			ImageIcon scaledIcon = currentIcon;
			// An icon as tall as the button or taller is scaled to a square of the button's
			// height, e.g. 20 px high gives 20x20.
			if(scaledIcon.getIconHeight() >= this.getHeight()) {
				scaledIcon = new ImageIcon(currentIcon.getImage().getScaledInstance(this.getHeight(), this.getHeight(), 0));
			}

			// The label is always drawn in black, whatever getForeground() returns.
			g.setColor( Color.black );
			g.setPaintMode();
			// Centers the icon vertically: a height of 20 with an 8 px icon gives y = 6.
			g.drawImage( scaledIcon.getImage(), insets.left, ( getHeight() - scaledIcon.getIconHeight() ) / 2, scaledIcon.getImageObserver() );
			// Text starts 5 px right of the icon, e.g. left inset 2 and icon width 8 give x = 15.
			// The baseline sits on the bottom inset.
			g.drawString( getText(), insets.left + scaledIcon.getIconWidth() + 5, getHeight() - insets.bottom);
		} catch(ButtonUiException e) {
			// error ignore
		}
    }
}
