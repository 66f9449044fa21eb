/*
 * A JTextField whose document drops any insert that would push the text past maxChars. It can also
 * upper-case its text when focus leaves. Gaining focus selects all the text, and losing focus
 * clears that selection. The no-argument constructor leaves the limit at 0, so every non-empty
 * insert is then dropped.
 */
package unnamed;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class UpperCaseLimitField extends JTextField {
  private int maxChars;
  private boolean upperCase;

  public UpperCaseLimitField() {
  }

  public UpperCaseLimitField(int len) {
    this(len, false);
  }

  public UpperCaseLimitField(int len, boolean ucase){
    upperCase = ucase;
    maxChars = len;

	this.addFocusListener(new FocusAdapter() {
  	  @Override
	  public void focusGained(FocusEvent fe) {
		try {
		  // Selecting all text on focus means the next keystroke replaces the whole content.
		  UpperCaseLimitField.this.selectAll();
		} catch (FocusSignal e) {
		} 
	  }

	  @Override
	  public void focusLost(FocusEvent fe) {
		UpperCaseLimitField.this.select(0, 0);
		// setText replaces the content through LimitedDocument, which would drop an upper-cased
		// string that grew past the limit and leave the field empty. For example, "ß" becomes
		// "SS". The length check keeps the original text in that case.
		if( isUpperCase( UpperCaseLimitField.this ) ) {
		  String upper = UpperCaseLimitField.this.getText().toUpperCase();
		  if( upper.length() <= getMaxChars( UpperCaseLimitField.this ) ) UpperCaseLimitField.this.setText(upper);
		}
	  }
	});
  }
  
  @Override
  public Document createDefaultModel() {
    try {
      return new LimitedDocument();
    } catch (FocusSignal e) {
      return null;
    }
  }

  public static boolean isUpperCase( UpperCaseLimitField field ) {
    return field.upperCase;
  }

  public static int getMaxChars( UpperCaseLimitField field ) {
    return field.maxChars;
  }

  public class LimitedDocument extends PlainDocument {
    @Override
    public void insertString(int offset, String str, AttributeSet attr) throws BadLocationException {
      if (null == str) return;
      // Over-long inserts are dropped whole, not truncated. With a limit of 5 and "abc" already in
      // the field, pasting "xyz" (total 6) inserts nothing, while pasting "xy" (total 5) is
      // accepted.
      if( getMaxChars( UpperCaseLimitField.this ) < (this.getLength() + str.length())) return;
      super.insertString(offset, str, attr);
    }
  }
}
