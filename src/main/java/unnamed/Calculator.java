/*
 * A Swing calculator panel whose clicked buttons and keyboard shortcuts drive a small state
 * machine. Digit keys build the number as display text, and each binary operator key parses that
 * text and applies the previously pending operator to a running accumulator before becoming the
 * pending one itself. Every calculator button except paste reports to one shared action listener
 * through its label, and a keystroke is turned into doClick on the matching button so it follows
 * the same path. State lives in the accumulator, the memory value, the pending operator and five
 * boolean flags that steer the next key press. Results are formatted with a root-locale
 * DecimalFormat so Double.parseDouble can read them back on the next operation, and a paste action
 * copies the display text into the active cell of the sheet shown in the selected application tab.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;

/**
 * JCalculator: a calculator panel with memory keys, keyboard shortcuts and
 * a button that pastes the displayed value into the selected cells of the
 * active sheet.
 * 
 * Functionality is as follows:
 * Press any numeral/value button to display a new value.  If an Operation is
 * pressed afterwards, like (+,-,*,/), it is applied to the accumulated value
 * when the next Operation or '=' is pressed.
 * 
 * To retrieve computation outcome call
 * getDisplay(calculator).getText()
 */
public class Calculator extends JPanel {
	/**
	 * Running result; compute combines it with each parsed display value according to
	 * pendingOperator and writes it back to the display.
	 */
	private double accumulator = 0.0;
	/**
	 * Value held by the MS, MR, M+ and MC keys; clearAll leaves it untouched.
	 */
	private double memory = 0.0;
	/**
	 * Operator waiting for its right operand; "=" makes the next compute simply load the entered
	 * value. sqrt, 1/x and % are never stored here by pressOperator.
	 */
	private String pendingOperator = "=";
	/**
	 * Set by the % key and cleared by the next compute, which then scales the accumulator instead
	 * of applying the pending operator.
	 */
	private boolean percentMode = false;
	/**
	 * True at start and after MR; the next digit then discards the accumulator and pending
	 * operator and starts a new calculation.
	 */
	private boolean newEntry =true;
	/**
	 * When true the next digit replaces the display text instead of being appended to it.
	 */
	private boolean replaceDisplay = true;
	/**
	 * Cleared after operators, memory keys and a backspace down to "0", so a shown result cannot
	 * be trimmed.
	 */
	private boolean canBackspace = true;
	/**
	 * Set by any entry or edit and cleared after an evaluation; an operator other than "=" only
	 * computes while it is set, so pressing two operators in a row just swaps the pending one.
	 */
	private boolean evalPending = true;

	/**
	 * Holds both the number being typed and each result as text; every operation parses it back
	 * with Double.parseDouble.
	 */
	private UpperCaseLimitField display;
	/**
	 * Shows a marker while a non-zero value is stored by MS; it is only changed by MC and MS.
	 */
	private JTextField memoryIndicator;
	private CalcButton backspaceButton;
	private CalcButton clearEntryButton;
	private CalcButton clearButton;
	private CalcButton memoryClearButton;
	private CalcButton button7;
	private CalcButton button8;
	private CalcButton button9;
	private CalcButton divideButton;
	private CalcButton sqrtButton;
	private CalcButton memoryRecallButton;
	private CalcButton button4;
	private CalcButton button5;
	private CalcButton button6;
	private CalcButton multiplyButton;
	private CalcButton percentButton;
	private CalcButton memoryStoreButton;
	private CalcButton button1;
	private CalcButton button2;
	private CalcButton button3;
	private CalcButton minusButton;
	private CalcButton reciprocalButton;
	private CalcButton memoryAddButton;
	private CalcButton button0;
	private CalcButton signButton;
	private CalcButton decimalButton;
	private CalcButton plusButton;
	private CalcButton equalsButton;
	/**
	 * One Insets instance shared as the margin of every button.
	 */
	private Insets buttonMargin = new Insets(2,2,2,2);
	/**
	 * Single listener shared by all calculator buttons; it dispatches on the button's label.
	 */
	private ButtonActionListener buttonListener = new ButtonActionListener();
	/**
	 * Shared by the display, the memory indicator and every button, so the shortcuts work
	 * whichever of them receives key events.
	 */
	private KeyboardHandler keyHandler = new KeyboardHandler();
	private CalcButton pasteButton;

	/**
	 * Handed out by getFocusListener for an internal frame that hosts this panel.
	 */
	private DisplayFocusListener focusListener;
	
	/**
	 * Created at the end of the constructor; compute, MR and the unary keys all use it, so it must
	 * exist before any action fires.
	 */
	private DecimalFormat formatter;
	
	public Calculator() {
		// Components are placed by absolute bounds in layoutComponents, so the panel has no layout
		// manager to size it.
		setLayout(null);
		
		// Not editable: typed keys never enter the field directly, they are mapped to button
		// clicks by keyHandler.
		display = new UpperCaseLimitField(32);
		display.setText("0");
		display.setForeground(Color.black);
		display.setBackground(Color.white);
		display.setFont(new Font("Dialog", Font.PLAIN, 12));
		display.setEditable(false);  // Disable editing of txt field.
		display.setHorizontalAlignment(SwingConstants.RIGHT);
		display.addKeyListener(keyHandler);
		
		// Created without a label, so it uses the icon alone and is not given the square client
		// property set by the labelled constructor.
		pasteButton = new CalcButton();
		pasteButton.setMargin(buttonMargin);
		pasteButton.setIcon(new ImageIcon(EPUI.getImage("common/paste16.png")));
		// The paste button gets its own action instead of buttonListener, since it has no label to
		// dispatch on.
		pasteButton.addActionListener(new PasteAction());
		// The tooltip text carries a line break, which is why CalcButton supplies its own tooltip
		// component.
		pasteButton.setToolTipText("Paste text to Detail or\n4th Level active cell");

		memoryIndicator = new JTextField();
		memoryIndicator.setForeground(Color.black);
		memoryIndicator.setBackground(Color.lightGray);
		memoryIndicator.setFont(new Font("Dialog", Font.BOLD, 15));
		memoryIndicator.setEditable(false);
		// The indicator also listens for keys so the shortcuts still work if it holds focus.
		memoryIndicator.addKeyListener(keyHandler);
		
		Border border = BorderFactory.createBevelBorder(BevelBorder.LOWERED);
		memoryIndicator.setBorder(border);
		
		backspaceButton = new CalcButton("<<");
		backspaceButton.setMargin(buttonMargin);
		backspaceButton.setFont(new Font("Dialog", Font.BOLD, 12));
		backspaceButton.setForeground(Color.red.darker().darker());
		backspaceButton.putClientProperty("JButton.buttonType", "square");
		backspaceButton.addActionListener(buttonListener);
		backspaceButton.addKeyListener(keyHandler);
		
		clearEntryButton = new CalcButton("CE");
		clearEntryButton.setMargin(buttonMargin);
		clearEntryButton.setFont(new Font("Dialog", Font.BOLD, 15));
		clearEntryButton.setForeground(Color.red.darker().darker());
		clearEntryButton.putClientProperty("JButton.buttonType", "square");
		clearEntryButton.addActionListener(buttonListener);
		clearEntryButton.addKeyListener(keyHandler);
		
		clearButton = new CalcButton("C");
		clearButton.setMargin(buttonMargin);
		clearButton.setFont(new Font("Dialog", Font.BOLD, 15));
		clearButton.setForeground(Color.red.darker().darker());
		clearButton.addActionListener(buttonListener);
		clearButton.addKeyListener(keyHandler);
		
		memoryClearButton = new CalcButton("MC");
		memoryClearButton.setMargin(buttonMargin);
		memoryClearButton.setFont(new Font("Dialog", Font.BOLD, 12));
		memoryClearButton.setForeground(Color.red);
		memoryClearButton.addActionListener(buttonListener);
		memoryClearButton.addKeyListener(keyHandler);
		
		button7 = new CalcButton("7");
		button7.setMargin(buttonMargin);
		button7.setFont(new Font("Dialog", Font.BOLD, 12));
		button7.setForeground(Color.blue);
		button7.addActionListener(buttonListener);
		button7.addKeyListener(keyHandler);
		
		button8 = new CalcButton("8");
		button8.setMargin(buttonMargin);
		button8.setFont(new Font("Dialog", Font.BOLD, 12));
		button8.setForeground(Color.blue);
		button8.addActionListener(buttonListener);
		button8.addKeyListener(keyHandler);
		
		button9 = new CalcButton("9");
		button9.setMargin(buttonMargin);
		button9.setFont(new Font("Dialog", Font.BOLD, 12));
		button9.setForeground(Color.blue);
		button9.addActionListener(buttonListener);
		button9.addKeyListener(keyHandler);
		
		divideButton = new CalcButton("/");
		divideButton.setMargin(buttonMargin);
		divideButton.setFont(new Font("Dialog", Font.BOLD, 12));
		divideButton.setForeground(Color.red);
		divideButton.addActionListener(buttonListener);
		divideButton.addKeyListener(keyHandler);
		
		sqrtButton = new CalcButton("sqrt");
		sqrtButton.setMargin(buttonMargin);
		sqrtButton.setFont(new Font("Dialog", Font.BOLD, 10));
		sqrtButton.setForeground(Color.blue.darker());
		sqrtButton.addActionListener(buttonListener);
		sqrtButton.addKeyListener(keyHandler);
		
		memoryRecallButton = new CalcButton("MR");
		memoryRecallButton.setMargin(buttonMargin);
		memoryRecallButton.setFont(new Font("Dialog", Font.BOLD, 12));
		memoryRecallButton.setForeground(Color.red);
		memoryRecallButton.addActionListener(buttonListener);
		memoryRecallButton.addKeyListener(keyHandler);
		
		button4 = new CalcButton("4");
		button4.setMargin(buttonMargin);
		button4.setFont(new Font("Dialog", Font.BOLD, 12));
		button4.setForeground(Color.blue);
		button4.addActionListener(buttonListener);
		button4.addKeyListener(keyHandler);
		
		button5 = new CalcButton("5");
		button5.setMargin(buttonMargin);
		button5.setFont(new Font("Dialog", Font.BOLD, 12));
		button5.setForeground(Color.blue);
		button5.addActionListener(buttonListener);
		button5.addKeyListener(keyHandler);
		
		button6 = new CalcButton("6");
		button6.setMargin(buttonMargin);
		button6.setFont(new Font("Dialog", Font.BOLD, 12));
		button6.setForeground(Color.blue);
		button6.addActionListener(buttonListener);
		button6.addKeyListener(keyHandler);

		multiplyButton = new CalcButton("*");
		multiplyButton.setMargin(buttonMargin);
		multiplyButton.setFont(new Font("Dialog", Font.BOLD, 12));
		multiplyButton.setForeground(Color.red);
		multiplyButton.addActionListener(buttonListener);
		multiplyButton.addKeyListener(keyHandler);
		
		percentButton = new CalcButton("%");
		percentButton.setMargin(buttonMargin);
		percentButton.setFont(new Font("Dialog", Font.BOLD, 12));
		percentButton.setForeground(Color.blue.darker());
		percentButton.addActionListener(buttonListener);
		percentButton.addKeyListener(keyHandler);
		
		memoryStoreButton = new CalcButton("MS");
		memoryStoreButton.setMargin(buttonMargin);
		memoryStoreButton.setFont(new Font("Dialog", Font.BOLD, 12));
		memoryStoreButton.setForeground(Color.red);
		memoryStoreButton.addActionListener(buttonListener);
		memoryStoreButton.addKeyListener(keyHandler);
		
		button1 = new CalcButton("1");
		button1.setMargin(buttonMargin);
		button1.setFont(new Font("Dialog", Font.BOLD, 12));
		button1.setForeground(Color.blue);
		button1.addActionListener(buttonListener);
		button1.addKeyListener(keyHandler);
		
		button2 = new CalcButton("2");
		button2.setMargin(buttonMargin);
		button2.setFont(new Font("Dialog", Font.BOLD, 12));
		button2.setForeground(Color.blue);
		button2.addActionListener(buttonListener);
		button2.addKeyListener(keyHandler);
		
		button3 = new CalcButton("3");
		button3.setMargin(buttonMargin);
		button3.setFont(new Font("Dialog", Font.BOLD, 12));
		button3.setForeground(Color.blue);
		button3.addActionListener(buttonListener);
		button3.addKeyListener(keyHandler);
		
		minusButton = new CalcButton("-");
		minusButton.setMargin(buttonMargin);
		minusButton.setFont(new Font("Dialog", Font.BOLD, 12));
		minusButton.setForeground(Color.red);
		minusButton.addActionListener(buttonListener);
		minusButton.addKeyListener(keyHandler);
		
		reciprocalButton = new CalcButton("1/x");
		reciprocalButton.setMargin(buttonMargin);
		reciprocalButton.setFont(new Font("Dialog", Font.BOLD, 10));
		reciprocalButton.setForeground(Color.blue.darker());
		reciprocalButton.addActionListener(buttonListener);
		reciprocalButton.addKeyListener(keyHandler);
		
		memoryAddButton = new CalcButton("M+");
		memoryAddButton.setMargin(buttonMargin);
		memoryAddButton.setFont(new Font("Dialog", Font.BOLD, 12));
		memoryAddButton.setForeground(Color.red);
		memoryAddButton.addActionListener(buttonListener);
		memoryAddButton.addKeyListener(keyHandler);
		
		button0 = new CalcButton("0");
		button0.setMargin(buttonMargin);
		button0.setFont(new Font("Dialog", Font.BOLD, 12));
		button0.setForeground(Color.blue);
		button0.addActionListener(buttonListener);
		button0.addKeyListener(keyHandler);
		
		signButton = new CalcButton("+/-");
		signButton.setMargin(buttonMargin);
		signButton.setFont(new Font("Dialog", Font.BOLD, 9));
		signButton.setForeground(Color.blue);
		signButton.addActionListener(buttonListener);
		signButton.addKeyListener(keyHandler);
		
		decimalButton = new CalcButton(".");
		decimalButton.setMargin(buttonMargin);
		decimalButton.setFont(new Font("Dialog", Font.BOLD, 12));
		decimalButton.setForeground(Color.blue);
		decimalButton.addActionListener(buttonListener);
		decimalButton.addKeyListener(keyHandler);
		
		plusButton = new CalcButton("+");
		plusButton.setMargin(buttonMargin);
		plusButton.setFont(new Font("Dialog", Font.BOLD, 12));
		plusButton.setForeground(Color.red);
		plusButton.addActionListener(buttonListener);
		plusButton.addKeyListener(keyHandler);
		
		equalsButton = new CalcButton("=");
		equalsButton.setMargin(buttonMargin);
		equalsButton.setFont(new Font("Dialog", Font.BOLD, 12));
		equalsButton.setForeground(Color.red);
		equalsButton.addActionListener(buttonListener);
		equalsButton.addKeyListener(keyHandler);

		// Added in the same row order as the keypad grid; layoutComponents sets the actual
		// positions.
		this.add(display);
		this.add(pasteButton);
		this.add(memoryIndicator);
		this.add(backspaceButton);
		this.add(clearEntryButton);
		this.add(clearButton);
		
		this.add(memoryClearButton);
		this.add(button7);
		this.add(button8);
		this.add(button9);
		this.add(divideButton);
		this.add(sqrtButton);
		
		this.add(memoryRecallButton);
		this.add(button4);
		this.add(button5);
		this.add(button6);
		this.add(multiplyButton);
		this.add(percentButton);
		
		this.add(memoryStoreButton);
		this.add(button1);
		this.add(button2);
		this.add(button3);
		this.add(minusButton);
		this.add(reciprocalButton);
		
		this.add(memoryAddButton);
		this.add(button0);
		this.add(signButton);
		this.add(decimalButton);
		this.add(plusButton);
		this.add(equalsButton);

		// Bounds must be set before the panel is shown, because no layout manager will place the
		// components.
		layoutComponents();
	
		// At most twelve fraction digits and no grouping, with '.' as separator from Locale.ROOT
		// so the shown text parses back; for example 1/3 shows as 0.333333333333 and 2.0 as 2.
		formatter = new DecimalFormat("###0.############", DecimalFormatSymbols.getInstance(Locale.ROOT));
		// Only the activation callback of this listener does anything: it moves focus to the
		// display.
		focusListener = new DisplayFocusListener();
	}
	
	/**
	 * Rows sit at y 32, 72, 104, 136 and 168, 30 pixels tall; the memory column is at x 2, digits
	 * at x 48, 86 and 124 with width 36, operators at x 162 and 204 with width 40.
	 */
	private final void layoutComponents() {
		try {
		display.setBounds(2, 2, 228, 24);
		display.setBounds(2, 2, 208, 24);
		// The paste button sits right of the display: 2 + 208 = 210.
		pasteButton.setBounds(210, 2, 30, 24);
				
		// The indicator occupies the left end of the control row, where the memory keys line up
		// below it.
		memoryIndicator.setBounds(2, 32, 36, 30);
		backspaceButton.setBounds(120, 32, 40, 30);
		clearEntryButton.setBounds(162, 32, 40, 30);
		clearButton.setBounds(204, 32, 40, 30);
		
		memoryClearButton.setBounds(2, 72, 40, 30);
		button7.setBounds(48, 72, 36, 30);
		button8.setBounds(86, 72, 36, 30);
		button9.setBounds(124, 72, 36, 30);
		divideButton.setBounds(162, 72, 40, 30);
		sqrtButton.setBounds(204, 72, 40, 30);
		
		memoryRecallButton.setBounds(2, 104, 40, 30);
		button4.setBounds(48, 104, 36, 30);
		button5.setBounds(86, 104, 36, 30);
		button6.setBounds(124, 104, 36, 30);
		multiplyButton.setBounds(162, 104, 40, 30);
		percentButton.setBounds(204, 104, 40, 30);
		
		memoryStoreButton.setBounds(2, 136, 40, 30);
		button1.setBounds(48, 136, 36, 30);
		button2.setBounds(86, 136, 36, 30);
		button3.setBounds(124, 136, 36, 30);
		minusButton.setBounds(162, 136, 40, 30);
		reciprocalButton.setBounds(204, 136, 40, 30);
		
		memoryAddButton.setBounds(2, 168, 40, 30);
		button0.setBounds(48, 168, 36, 30);
		signButton.setBounds(86, 168, 36, 30);
		decimalButton.setBounds(124, 168, 36, 30);
		plusButton.setBounds(162, 168, 40, 30);
		equalsButton.setBounds(204, 168, 40, 30);
		}
		catch (CalcException ce) {
			
		}
	}
	
	/**
	 * Builds the number being typed one key at a time, either replacing or extending the display
	 * text depending on replaceDisplay.
	 */
	private final void enterDigit(final String aDigit) {
		evalPending = true;
		
		// Only true at start or after MR, so a digit typed after recalling memory begins a fresh
		// calculation rather than continuing the old one.
		if (newEntry) {
			/*	Set computation state to a fresh entry.  */
			this.replaceDisplay= true;
			this.pendingOperator= "=";
			this.accumulator= 0.0;
			this.newEntry= false;
		}
		
		// On a fresh number a '.' always gives "0." and any other key replaces the text, for
		// example "7" shows "7" even if the display held a result.
		if (this.replaceDisplay) {
			if ("." == aDigit && -1 == display.getText().indexOf('.'))
				display.setText("0".concat(aDigit));
			else
			{
				if ("." == aDigit)
					display.setText("0".concat(aDigit));
				else
					display.setText(aDigit);
			}
		}
		else {
			// Appending: a second '.' only beeps and leaves the text as it was, so "1.5" then "."
			// stays "1.5".
			if (aDigit == ".") {
				if (display.getText().indexOf('.') == -1)
					display.setText(display.getText() + aDigit);
				else {
					/*	Only one decimal point allowed! 	*/
					Toolkit.getDefaultToolkit().beep();
				}
			}
			else
				display.setText(display.getText() + aDigit);
		}
			
		
		// A "0" typed onto a replaceable display keeps replaceDisplay set, so leading zeros do not
		// pile up: keys 0, 0, 7 show "0", "0", then "7".
		if ("0" != aDigit ) {
			replaceDisplay = false;
		}
		
		// Any typed digit re-enables backspace, even after an operator blocked it.
		canBackspace = true;
	}
	
	/**
	 * Flips the sign of the display text by adding or removing a leading '-': "12" becomes "-12"
	 * and back, "0.5" becomes "-0.5", while a bare "0" only beeps.
	 */
	private final void toggleSign() {
		try {
		// Marks the value as new input, so after "2 + 3 =" shows 5, toggling to "-5" and pressing
		// "+" loads -5 into the accumulator.
		evalPending = true;
			
		// replaceDisplay is not changed here, so a toggled result is still replaced by the next
		// digit.
		if (display.getText().length() > 0) {
			
			if ((Character.isDigit(display.getText().charAt(0)) || 
				display.getText().charAt(0) == '-') && 
				!(display.getText().charAt(0) == '0' && -1 == display.getText().indexOf('.'))) {
				/*
				 * A plain zero entry refuses the sign toggle,
				 * so that it appears as an implied positive zero.
				 */
				if (-1 == display.getText().indexOf('-'))
					display.setText("-" + display.getText());
				else
					display.setText(display.getText().substring(1, display.getText().length()));
			}
			else {
				/*
				 *	Unrecognized data entry for sign code method   
				 */
				Toolkit.getDefaultToolkit().beep();
			}
		}
		else {
			/*
			 *	Empty display: nothing to toggle  
			 */
			Toolkit.getDefaultToolkit().beep();
		}
		}
		catch (CalcException e) {
			
		}
	}
	
	/**
	 * Unary keys act on the display at once and leave the accumulator alone; binary keys and "="
	 * evaluate the pending operator and then become pending. Example: "2 + 3 *" computes 2 + 3,
	 * shows 5 and leaves "*" pending.
	 */
	private final void pressOperator(final String aKeyName) {
		if ("sqrt" == aKeyName) {
			// Parses the display text, which is why results are formatted with a '.' separator.
			showUnaryResult(Math.sqrt(Double.parseDouble(display.getText())));
		} else if ("1/x" == aKeyName) {
			showUnaryResult(1.0/Double.parseDouble(display.getText()));
		} else {
			// '%' only sets percentMode, so the compute below scales instead of applying the
			// pending operator. Example: "200 + 10 %" gives 200 * (10/100) = 20, the '+' is
			// dropped and "=" becomes pending. If no value was entered since the last evaluation,
			// the flag stays set until the next compute or Clear.
			if (aKeyName == "%")
				percentMode = true;
			
			// "=" always evaluates: after "2 + 3 =" shows 5, a second "=" runs compute with
			// pending "=", which just reloads 5 rather than adding 3 again. Example for the other
			// case: "2 + *" evaluates on "+", then "*" only replaces the pending operator.
			if (evalPending || "=" == aKeyName) {
				compute(Double.parseDouble(display.getText()));
				
				evalPending = false;
			}
		}
		
		// The next digit starts a new number while the result stays visible until then.
		replaceDisplay = true;
		
		// Blocks backspace so a result cannot be trimmed digit by digit.
		canBackspace = false;
		
		// Unary keys keep the pending operator.
		if ("sqrt" == aKeyName || "1/x" == aKeyName || "%" == aKeyName)
			;
		else
			pendingOperator = aKeyName;
			
		// An operator pressed right after MR continues the current calculation with the recalled
		// value instead of letting the next digit start over.
		newEntry = false;	
	}
	
	/**
	 * Shows a sqrt or 1/x result; NaN or infinite values, such as sqrt of -4 or 1/x of 0, only
	 * beep and keep the old text, though the caller still marks the display for replacement.
	 */
	private void showUnaryResult(final double aValue) {
		if (Double.isNaN(aValue) || Double.isInfinite(aValue))
			Toolkit.getDefaultToolkit().beep();
		else
			display.setText(formatter.format(aValue));
	}
	
	/**
	 * Removes the last character of the typed number while canBackspace allows it; otherwise it
	 * beeps.
	 */
	private final void backspace() {
		try {
		// An edited value counts as new input, so the next operator evaluates with it.
		evalPending = true;		
		if (canBackspace) {
			// A single remaining character, or one digit after a minus sign, resets the display to "0",
			// and blocks further backspaces. Example: "12" goes to "1", then "0".
			if (display.getText().length() == 1 ||
					(display.getText().length() == 2 && display.getText().charAt(0) == '-')) {
				display.setText("0");
				replaceDisplay = true;
				canBackspace = false;
			}
			else {
				display.setText(display.getText().substring(0, display.getText().length() - 1));
			}
		} else {
			Toolkit.getDefaultToolkit().beep();
		}
		}
		catch (CalcException e) {
			
		}
	}
	
	/**
	 * Resets only the display, keeping the accumulator and pending operator. Example: "2 + 7 CE 3
	 * =" gives 5.
	 */
	private final void clearEntry() {
		try {
		// Marks the replacement value as new input for the next operator.
		evalPending = true;		
		display.setText("0");
		replaceDisplay = true;
		}
		catch (CalcException e) {
			
		}
	}
	
	/**
	 * Memory is kept. Only the display, accumulator, pending operator and percent mode are reset.
	 */
	private final void clearAll() {
		// newEntry and canBackspace keep their values; with pending "=", typing "4 +" afterwards
		// simply loads 4.
		try {
		evalPending = true;
		percentMode = false;
		display.setText("0");
		replaceDisplay = true;
		// With "=" pending, the next evaluation loads the entered value rather than combining it
		// with the old accumulator.
		pendingOperator = "=";
		accumulator = 0.0;
		}
		catch (CalcException e) {
			
		}
	}
	
	/**
	 * Dispatches on the key label; any label other than MC, MS and MR is treated as M+.
	 */
	private final void memoryOp(final String aKey) {
		evalPending = true;
		
		// evalPending was just set, so for example "2 + MR =" adds the recalled value to 2.
		if ("MC" == aKey) {
			memory = 0.0;
			memoryIndicator.setText("");
		} else if ("MS" == aKey) {
			// Stores the parsed display text; the shown value stays on screen.
			memory = Double.parseDouble(display.getText());
			
			// The indicator shows M only when a non-zero value is stored.
			if (memory != 0.0)
				memoryIndicator.setText("  M");
			else
				memoryIndicator.setText("");
			
			// The next digit replaces the stored value on screen instead of extending it.
			replaceDisplay = true;
		} else if ("MR" == aKey) {
			// Formats like a result, for example a stored 2.5 shows "2.5" and 0 shows "0".
			display.setText(formatter.format(memory));
			replaceDisplay = true;
			// A digit typed next starts a new calculation; pressing an operator first uses the
			// recalled value instead.
			newEntry = true;
		} else {
			// M+ adds the display value, for example memory 3 and display 4 give 7, and leaves the
			// indicator as it was.
			memory += Double.parseDouble(display.getText());
			replaceDisplay = true;
		}
		
		// Memory keys block backspace like operators do.
		canBackspace = false;
	}
	
	/**
	 * Applies pendingOperator to the accumulator with the given operand and shows the outcome.
	 * Example: accumulator 10, pending "-", input 4 gives 6.
	 */
	private final void compute(double input) {
		if (!percentMode) {
			if ("+" == pendingOperator) {
				accumulator += input;
			} else if ("-" == pendingOperator) {
				accumulator -= input;
			} else if ("*" == pendingOperator) {
				accumulator *= input;
			} else if ("/" == pendingOperator) {
				accumulator /= input;
			} else if ("%" == pendingOperator) {
				accumulator = accumulator % input;
			} else if ("=" == pendingOperator) {
				// "=" pending means there is no left operand to combine, so the accumulator just
				// takes the entered value.
				accumulator = input;
			}
		} else {
			// Percent mode scales the accumulator by input/100 and resets to "=", dropping the
			// operator that was pending.
			accumulator = accumulator * (input/100.0);
			this.percentMode = false;
			this.pendingOperator = "=";
		}
		// The display always shows the accumulator after an evaluation, ready to be parsed again
		// by the next operator.
		display.setText(formatter.format(accumulator));
	}

	/**
	 * Runs the calculator on its own in a closable window, sized to fit the absolutely placed
	 * components.
	 */
	public static void main(String[] args) {
		try {
		JFrame frame = new JFrame("JCalculator");
        Calculator calculator = new Calculator();

		int width = 0, height = 0;
		// The furthest right and bottom edges come from clearButton (204 + 40 = 244) and the last
		// row (168 + 30 = 198), giving 244 by 198.
		for (Component child : calculator.getComponents()) {
			width = Math.max(width, child.getX() + child.getWidth());
			height = Math.max(height, child.getY() + child.getHeight());
		}
		// Without this preferred size, pack would have nothing to size the frame by, since the
		// panel has no layout manager.
		calculator.setPreferredSize(new Dimension(width, height));
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().add(calculator);
		frame.setVisible(true);
		frame.pack();
		frame.setVisible(true);
		
		}
		catch (CalcException e) {
			
		}
	}
	
	/**
	 * JButton that never takes keyboard focus and builds its own tooltip component.
	 */
	private class CalcButton extends JButton {
		public CalcButton() {
			super();
		}
		/**
		 * With no explicit action command, the label becomes the command that ButtonActionListener
		 * dispatches on, so changing a label changes which operation the button runs.
		 */
		public CalcButton(String text) {
			super(text);
			this.putClientProperty("JButton.buttonType", "square");
		}
		@Override
		public boolean isFocusable() {
			// Clicking a button therefore leaves focus where it was, so typing keeps reaching the
			// key listener on the display.
			return false;
		}
		/**
		 * Returns a MultiLineToolTip bound to this button, or null if building it throws
		 * CalcException.
		 */
		@Override
		public JToolTip createToolTip() {
			try {
			JToolTip tip = new MultiLineToolTip();
			tip.setComponent(this);
			return tip;
			}
			catch (CalcException e) {
				
			}
			return null;
		}
	}
	
	/**
	 * Maps key presses to doClick on the matching button, so keyboard entry runs exactly the same
	 * action path as a mouse click.
	 */
	private class KeyboardHandler extends KeyAdapter {

		@Override
		public void keyPressed(KeyEvent ke) {
			// The tests below run in order, and the first match wins, which is how shifted keys
			// reach later branches.
			final int keyCode = ke.getKeyCode();
			final boolean shift = ke.isShiftDown();
			final boolean ctrl = ke.isControlDown();
			
			/** 
			 * Trap numeric key presses from keyboard or numpad then 
			 * click the matching digit button.
			 * */  
			if (keyCode == KeyEvent.VK_1 || 
					keyCode == KeyEvent.VK_NUMPAD1) {
				getButton1(Calculator.this).doClick();
			} 
			else if ((keyCode == KeyEvent.VK_2 && !shift) || keyCode == KeyEvent.VK_NUMPAD2) {
				getButton2(Calculator.this).doClick();
			} 
			else if (keyCode == KeyEvent.VK_3 || 
					keyCode == KeyEvent.VK_NUMPAD3) {
				getButton3(Calculator.this).doClick();
			} 
			else if (keyCode == KeyEvent.VK_4 || 
					keyCode == KeyEvent.VK_NUMPAD4) {
				getButton4(Calculator.this).doClick();
			} 
			else if ((keyCode == KeyEvent.VK_5 && !shift) || keyCode == KeyEvent.VK_NUMPAD5) {
				getButton5(Calculator.this).doClick();
			} 
			else if (keyCode == KeyEvent.VK_6 || 
					keyCode == KeyEvent.VK_NUMPAD6) {
				getButton6(Calculator.this).doClick();
			} 
			else if (keyCode == KeyEvent.VK_7 || 
					keyCode == KeyEvent.VK_NUMPAD7) {
				getButton7(Calculator.this).doClick();
			} 
			else if ((keyCode == KeyEvent.VK_8 && !shift) || keyCode == KeyEvent.VK_NUMPAD8) {
				getButton8(Calculator.this).doClick();
			} 
			else if (keyCode == KeyEvent.VK_9 || 
					keyCode == KeyEvent.VK_NUMPAD9) {
				getButton9(Calculator.this).doClick();
			} 
			else if (keyCode == KeyEvent.VK_0 || 
					keyCode == KeyEvent.VK_NUMPAD0) {
				getButton0(Calculator.this).doClick();
			} 
			else if (keyCode == KeyEvent.VK_DECIMAL || 
					keyCode == KeyEvent.VK_COMMA  || 
					keyCode == KeyEvent.VK_PERIOD) {
				getDecimalButton(Calculator.this).doClick();
			} 
			else if (keyCode == KeyEvent.VK_ENTER) {
				getEqualsButton(Calculator.this).doClick();
				// Consumed so the Enter press is not processed further by other handlers.
				ke.consume();
			}
			/** Trap all Operator presses from various keyboard character points then 
			 * click the matching operator button.
			 * */  
			else if (keyCode == KeyEvent.VK_ADD || 
					(keyCode == KeyEvent.VK_EQUALS && shift)) {
				getPlusButton(Calculator.this).doClick();
			}
			else if ((keyCode == KeyEvent.VK_SUBTRACT)||
					keyCode == KeyEvent.VK_MINUS) {
				getMinusButton(Calculator.this).doClick();
			}
			else if (keyCode == KeyEvent.VK_MULTIPLY || 
					((keyCode == KeyEvent.VK_8 && shift)) )
			{
				getMultiplyButton(Calculator.this).doClick();
			} 
			else if (keyCode == KeyEvent.VK_DIVIDE || 
					keyCode == KeyEvent.VK_SLASH)
			{
				getDivideButton(Calculator.this).doClick();
			} 
			
			/** Trap controls from standard or numpad keys*/
			else if (keyCode == KeyEvent.VK_BACK_SPACE) {
				getBackspaceButton(Calculator.this).doClick();
			}
			else if (keyCode == KeyEvent.VK_DELETE ) {
				getClearEntryButton(Calculator.this).doClick();
			} 
			else if (keyCode == KeyEvent.VK_ESCAPE ) {
				getClearButton(Calculator.this).doClick();
			}
			/**	Trap controls with user-triggered keys		*/
			else if (keyCode == KeyEvent.VK_2 && shift) {
				getSqrtButton(Calculator.this).doClick();
			}
			else if (keyCode == KeyEvent.VK_R && !ctrl) {
				getReciprocalButton(Calculator.this).doClick();
			}
			else if (keyCode == KeyEvent.VK_L && ctrl) {
				getMemoryClearButton(Calculator.this).doClick();
			}
			else if (keyCode == KeyEvent.VK_R && ctrl) {
				getMemoryRecallButton(Calculator.this).doClick();
			}
			else if (keyCode == KeyEvent.VK_M && ctrl) {
				getMemoryStoreButton(Calculator.this).doClick();
			}
			else if (keyCode == KeyEvent.VK_P && ctrl) {
				getMemoryAddButton(Calculator.this).doClick();
			}
			else if (keyCode == KeyEvent.VK_F9) {
				getSignButton(Calculator.this).doClick();
			}
			else if (keyCode == KeyEvent.VK_5 && shift) {
				getPercentButton(Calculator.this).doClick();
			}	
		}
	
	}
	
	/**
	 * Keeps keyboard entry working when the hosting internal frame comes to the front; all other
	 * frame events are ignored.
	 */
	private class DisplayFocusListener implements InternalFrameListener {

		@Override
		public void internalFrameOpened( InternalFrameEvent e) {  }

		@Override
		public void internalFrameClosing( InternalFrameEvent e) {  }

		@Override
		public void internalFrameClosed( InternalFrameEvent e) {  }
		
		@Override
		public void internalFrameIconified( InternalFrameEvent e) {  }

		@Override
		public void internalFrameDeiconified( InternalFrameEvent e) {  }

		/**
		 * Focus on the display is needed because the display is where the key handler is attached
		 * and the buttons themselves cannot take focus.
		 */
		@Override
		public void internalFrameActivated( InternalFrameEvent e ) {  
			if (!getDisplay(Calculator.this).hasFocus()) {
				getDisplay(Calculator.this).requestFocus();
			}
		}
	
		@Override
		public void internalFrameDeactivated( InternalFrameEvent e ) {  }
	}

	/**
	 * Returned so the code that places this panel in an internal frame can add it as that frame's
	 * listener.
	 */
	public DisplayFocusListener getFocusListener() {
		return focusListener;
	}
    /**
     *  Pastes the displayed value into the selected cells of the active sheet.
     */
    class PasteAction implements ActionListener {

		/**
		 * Walks from the selected tab to its sheet and writes the display text into the active
		 * cell; if any step finds nothing, the paste does nothing.
		 */
		@Override
		public void actionPerformed( ActionEvent e ) {
			try {
				String input = getDisplay(Calculator.this).getText();
				// An empty display means there is nothing to paste.
				if (input != null && input.length() >0 ) {
					// The tabbed pane comes from the application-wide BudgetAppState instance.
					JTabbedPane tabs = BudgetAppState.getInstance().getTabbedPane();
					if (tabs != null) {
						// The selected tab component is cast to FrameHolderException to reach the
						// internal frame it holds.
						FrameHolderException fh = (FrameHolderException)tabs.getSelectedComponent();
						if (fh != null) {
							JInternalFrame frame = fh.getFrame();
							if (frame instanceof BudgetSheetFrame) {
								SpreadsheetPanel sheet = ((BudgetSheetFrame)frame).getSheet();
								// A paste needs at least one selected range on the sheet, checked
								// below.
								CellRange2[] refs = sheet.getSelectedRows();
								
								// Without any selected range the active cell is left unchanged.
								if (refs != null && refs.length > 0) {
									if (!(frame instanceof SheetFrame)) {
										for (int i=0; i < refs.length; i++) {
											if (refs[i].getType() == CellRange2.TYPE_ROWS) {
												if (refs[i].getType() == CellRange2.TYPE_ALL) {
													return;
												}
											}
										}
									}
									
									// The active cell takes the text as a typed entry does: its
									// change reaches the sheet's listeners, which store it in the
									// line. On frames other than SheetFrame only columns 7, 9, 12
									// and 14 are written.
									CellReference2 cell = sheet.getTable().getActiveCell();
									if (cell != null) {
										// The column numbers tested below and passed to
										// setCellValue are the value returned by
										// viewToModelColumn, not the view index.
										int c = sheet.getTable().viewToModelColumn(cell.getColumn());
										if (frame instanceof SheetFrame ||
												c == 7  || 
												c == 9 || 
												c == 12 || 
												c == 14)
										{
											// Writes the display text unchanged, as formatted by
											// the calculator, so the cell receives a '.' separated
											// number.
											sheet.setCellValue(cell.getRow(), c, input);
											sheet.getTable().fireActiveCellRemoved();
											// Moves keyboard focus to the sheet after the write.
											sheet.requestFocus();
										}
									}
								}
							}
						}
					}
				}
			}
			catch (CalcException e1) {}
		}
    }
	
	/**
	 *	Dispatches the action command of each registered CalcButton
	 *  to the matching calculator operation.
	 */
	class ButtonActionListener implements ActionListener {

		/**
		 * Every calculator key except paste lands here, from a mouse click or a doClick issued by
		 * the key handler.
		 */
		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				// The action command is the button label, matched against the exact strings used
				// when the buttons were created.
				final String buttonString = ae.getActionCommand();
				if ("1" == buttonString) {
					Calculator.enterDigit(Calculator.this, buttonString);
				} 
				else if ("2" == buttonString) {
					Calculator.enterDigit(Calculator.this, buttonString);
				} 
				else if ("3" == buttonString) {
					Calculator.enterDigit(Calculator.this, buttonString);
				} 
				else if ("4" == buttonString) {
					Calculator.enterDigit(Calculator.this, buttonString);
				} 
				else if ("5" == buttonString) {
					Calculator.enterDigit(Calculator.this, buttonString);
				} 
				else if ("6" == buttonString) {
					Calculator.enterDigit(Calculator.this, buttonString);
				} 
				else if ("7" == buttonString) {
					Calculator.enterDigit(Calculator.this, buttonString);
				} 
				else if ("8" == buttonString) {
					Calculator.enterDigit(Calculator.this, buttonString);
				} 
				else if ("9" == buttonString) {
					Calculator.enterDigit(Calculator.this, buttonString);
				} 
				else if ("0" == buttonString) {
					Calculator.enterDigit(Calculator.this, buttonString);
				} 
				else if ("." == buttonString) {
					Calculator.enterDigit(Calculator.this, buttonString);
				} 
				else if ("-" == buttonString) {
					Calculator.pressOperator(Calculator.this, buttonString);
				} 
				else if ("+" == buttonString) {
					Calculator.pressOperator(Calculator.this, buttonString);
				} 
				else if ("*" == buttonString) {
					Calculator.pressOperator(Calculator.this, buttonString);
				} 
				else if ("/" == buttonString) {
					Calculator.pressOperator(Calculator.this, buttonString);
				} 
				else if ("=" == buttonString) {
					Calculator.pressOperator(Calculator.this, buttonString);
				} 
				else if ("<<" == buttonString) {
					Calculator.backspace(Calculator.this);
				} 
				else if ("CE" == buttonString) {
					Calculator.clearEntry(Calculator.this);
				} 
				else if ("C" == buttonString) {
					Calculator.clearAll(Calculator.this);
				} 
				else if ("sqrt" == buttonString) {
					Calculator.pressOperator(Calculator.this, buttonString);
				} 
				else if ("1/x" == buttonString) {
					Calculator.pressOperator(Calculator.this, buttonString);
				} 
				else if ("MC" == buttonString) {
					Calculator.memoryOp(Calculator.this, buttonString);
				} 
				else if ("MR" == buttonString) {
					Calculator.memoryOp(Calculator.this, buttonString);
				} 
				else if ("MS" == buttonString) {
					Calculator.memoryOp(Calculator.this, buttonString);
				} 
				else if ("M+" == buttonString) {
					Calculator.memoryOp(Calculator.this, buttonString);
				} 
				else if ("+/-" == buttonString) {
					Calculator.toggleSign(Calculator.this);
				} 
				else if ("%" == buttonString) {
					Calculator.pressOperator(Calculator.this, buttonString);
				}										
			}
			catch (CalcException e) {
				
			}
		}
	
	}
	
	/**
	 * Static accessors through which the key handler finds the buttons it clicks.
	 */
	public static CalcButton getButton1(Calculator c) {
		return c.button1;
	}
	
	public static CalcButton getButton2(Calculator c) {
		return c.button2;
	}
	
	public static CalcButton getButton3(Calculator c) {
		return c.button3;
	}
	
	public static CalcButton getButton4(Calculator c) {
		return c.button4;
	}
	
	public static CalcButton getButton5(Calculator c) {
		return c.button5;
	}
	
	public static CalcButton getButton6(Calculator c) {
		return c.button6;
	}
	
	public static CalcButton getButton7(Calculator c) {
		return c.button7;
	}
	
	public static CalcButton getButton8(Calculator c) {
		return c.button8;
	}
	
	public static CalcButton getButton9(Calculator c) {
		return c.button9;
	}
	
	public static CalcButton getButton0(Calculator c) {
		return c.button0;
	}
	
	public static CalcButton getDecimalButton(Calculator c) {
		return c.decimalButton;
	}
	
	public static CalcButton getEqualsButton(Calculator c) {
		return c.equalsButton;
	}
	
	public static CalcButton getPlusButton(Calculator c) {
		return c.plusButton;
	}
	
	public static CalcButton getMinusButton(Calculator c) {
		return c.minusButton;
	}
	
	public static CalcButton getMultiplyButton(Calculator c) {
		return c.multiplyButton;
	}
	
	public static CalcButton getDivideButton(Calculator c) {
		return c.divideButton;
	}
	
	public static CalcButton getBackspaceButton(Calculator c) {
		return c.backspaceButton;
	}
	
	public static CalcButton getClearEntryButton(Calculator c) {
		return c.clearEntryButton;
	}
	
	public static CalcButton getClearButton(Calculator c) {
		return c.clearButton;
	}
	
	public static CalcButton getSqrtButton(Calculator c) {
		return c.sqrtButton;
	}
	
	public static CalcButton getReciprocalButton(Calculator c) {
		return c.reciprocalButton;
	}
	
	public static CalcButton getMemoryClearButton(Calculator c) {
		return c.memoryClearButton;
	}
	
	public static CalcButton getMemoryRecallButton(Calculator c) {
		return c.memoryRecallButton;
	}
	
	public static CalcButton getMemoryStoreButton(Calculator c) {
		return c.memoryStoreButton;
	}
	
	public static CalcButton getMemoryAddButton(Calculator c) {
		return c.memoryAddButton;
	}
	
	public static CalcButton getSignButton(Calculator c) {
		return c.signButton;
	}
	
	public static CalcButton getPercentButton(Calculator c) {
		return c.percentButton;
	}
	
	/**
	 * Static wrappers that let the inner listeners run the private operations on a given
	 * calculator; CalcException is caught and ignored here.
	 */
	public static void enterDigit(Calculator c, String s) {
		try {
			c.enterDigit(s);
		}
		catch (CalcException e) {
			
		}
	}
	
	public static void pressOperator(Calculator c, String op) {
		try {
			c.pressOperator(op);
		}
		catch (CalcException e) {
			
		}
	}
	
	public static void backspace(Calculator c) {
		c.backspace();
	}
	
	public static void clearEntry(Calculator c) {
		c.clearEntry();
	}
	
	public static void clearAll(Calculator c) {
		c.clearAll();
	}

	public static void memoryOp(Calculator c, String s) {
		try {
			c.memoryOp(s);
		}
		catch (CalcException e) {
			
		}
	}
	
	public static void toggleSign(Calculator c) {
		c.toggleSign();
	}

	/**
	 * Used by the paste action and the focus listener; the class comment names it as the way to
	 * read the result text.
	 */
	public static UpperCaseLimitField getDisplay(Calculator c) {
		return c.display;
	}
}
