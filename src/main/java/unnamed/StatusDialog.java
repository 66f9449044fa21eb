/*
 * A dialog that shows a data conversion report as styled, read-only text above a button bar. The
 * constructor puts the message into a text pane, then applies a heading or body style to fixed
 * character ranges. The text must match the layout those ranges were measured against. A
 * ConversionStatusReport built from the same message and pane sits at the top. The dialog's
 * buttons are reached through getButtonPanel.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

// This dialog box displays the status report of the classic MMB data conversion.
//
public class StatusDialog extends JDialog {
    private JTextPane statusPane;
    private ButtonBarPanel buttonPanel;
    /**
     * This panel is shown at the top and gets both the message and the text pane.
     */
    private ConversionStatusReport progressHeader;
    /**
     * This buffer holds the text shown in the pane; it is filled once in the constructor.
     */
    public StringBuffer messages;

    // Builds the dialog and shows the given report text with fixed styled sections.
    public StatusDialog(JFrame parent, boolean isModal, String aMessage) {
        super(parent, isModal);

        this.messages = new StringBuffer();
        setTitle("Status of Classic MMB Data Conversion");
        setResizable(false);

        // The dialog uses its own style context, so the styles created below belong only to this
        // document.
        final StyleContext sc = new StyleContext();
        final DefaultStyledDocument doc = new DefaultStyledDocument(sc);

        this.statusPane = new JTextPane(doc);

        final Style defaultStyle = sc.getStyle(StyleContext.DEFAULT_STYLE);
        StyleConstants.setFontFamily(defaultStyle, "arial");
        StyleConstants.setFontSize(defaultStyle, 11);

        // the following creates the heading styles used in the report text
        //
        final Style majorHeading = sc.addStyle("textStyle", defaultStyle);
        // The major heading inherits the font family from the default style and changes only size
        // and weight.
        StyleConstants.setFontSize(majorHeading, 16);
        StyleConstants.setBold(majorHeading, true);

        // This style is derived from the major heading and overrides its size to 12, so it keeps
        // the bold setting and the font family.
        final Style heading2Style = sc.addStyle("heading2Style", majorHeading);
        StyleConstants.setFontSize(heading2Style, 12);
        StyleConstants.setBold(heading2Style, true);




        this.statusPane.setMargin(new Insets(5, 5, 5, 5));
        this.statusPane.setEditable(false);
        this.statusPane.setBackground(Color.white);
        // The fixed preferred size sets the visible area; longer reports scroll inside the scroll
        // pane.
        this.statusPane.setPreferredSize(new Dimension(540, 400));

        this.messages.append(aMessage);
        // setText replaces the document's content, so the style ranges below must be applied after
        // this call or they would be lost.
        this.statusPane.setText(this.messages.toString());


        // here the style for each section of the report text is set
        //
        doc.setCharacterAttributes(0, 113, majorHeading, false);
        // Each call takes a character offset and a length, and false merges the style into the
        // existing attributes. For example, the first range, offset 0 with length 113, covers
        // characters 0 to 112, and this one covers 114 to 185. The ranges assume the report text
        // has exactly the layout they were measured against; different text would put headings on
        // the wrong characters.
        doc.setCharacterAttributes(114, 72, heading2Style, false);
        doc.setCharacterAttributes(187, 200, defaultStyle, false);
        doc.setCharacterAttributes(387, 12, heading2Style, false);
        doc.setCharacterAttributes(399, 253, defaultStyle, false);
        doc.setCharacterAttributes(652, 8, heading2Style, false);
        doc.setCharacterAttributes(660, 202, defaultStyle, false);
        doc.setCharacterAttributes(862, 22, heading2Style, false);
        doc.setCharacterAttributes(884, 154, defaultStyle, false);
        doc.setCharacterAttributes(1038, 10, heading2Style, false);
        doc.setCharacterAttributes(1048, 198, defaultStyle, false);
        doc.setCharacterAttributes(1246, 31, heading2Style, false);
        doc.setCharacterAttributes(1277, 118, defaultStyle, false);
        // Four six-character runs, at 1395, 1445, 1513 and 1531, get the large heading style, with
        // body text between them.
        doc.setCharacterAttributes(1395, 6, majorHeading, false);
        doc.setCharacterAttributes(1401, 44, defaultStyle, false);
        doc.setCharacterAttributes(1445, 6, majorHeading, false);
        doc.setCharacterAttributes(1451, 62, defaultStyle, false);
        doc.setCharacterAttributes(1513, 6, majorHeading, false);
        doc.setCharacterAttributes(1519, 12, defaultStyle, false);
        doc.setCharacterAttributes(1531, 6, majorHeading, false);
        doc.setCharacterAttributes(1537, 51, defaultStyle, false);
        doc.setCharacterAttributes(1588, 17, heading2Style, false);
        doc.setCharacterAttributes(1605, 529, defaultStyle, false);
        // The last styled range ends at character 2160; anything after it keeps the default style
        // from the document.
        doc.setCharacterAttributes(2134, 27, heading2Style, false);


        final JScrollPane scroller = new JScrollPane(statusPane);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        final JPanel scrollerPanel = new JPanel();
        scrollerPanel.setBorder(EPUI.createTitledBorder(""));
        scrollerPanel.add(scroller);


        this.buttonPanel = new ButtonBarPanel();
        // The header gets both the raw message and the pane, so it can read or act on the same
        // report text.
        this.progressHeader = new ConversionStatusReport(aMessage,this.statusPane);


        final Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());
        // BorderLayout stacks the header at the top, the scrolling report in the center and the
        // buttons at the bottom; the center takes any extra space.
        contentPane.add(this.progressHeader, BorderLayout.NORTH);
        contentPane.add(scroller, BorderLayout.CENTER);
        contentPane.add(this.buttonPanel, BorderLayout.SOUTH);

        // Moving the caret to the start makes the scroll pane open at the top of the report rather
        // than where setText left it.
        this.statusPane.setCaretPosition(0);
    }


    // accessors
    //
    public ButtonBarPanel getButtonPanel() {
        // The constructor attaches no listeners to these buttons; callers can wire them through
        // this accessor.
        return buttonPanel;
    }
}
