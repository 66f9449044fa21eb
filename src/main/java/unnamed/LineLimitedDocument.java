/*
 * Each insertion is checked against a line limit before it reaches PlainDocument. For the topsheet
 * header the limit is 11 lines, counted as the center section plus the taller of the left and
 * right sections; for every other kind it is 2 lines, counted as this document's text plus the
 * insert. Typing a single character past the limit is refused with a warning dialog. A longer
 * insert is cut back by its trailing lines and then inserted, with a different warning. The
 * sibling sections are wired through the setters and are read only to count lines.
 */
package unnamed;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that limits how many lines its text may have.
 *
 * @see javax.swing.text.PlainDocument
 */

public class LineLimitedDocument extends PlainDocument {

    /**
     * Reset on every insert from sectionKind, so it holds a meaningful value only after the first
     * insertString.
     */
    private int lineLimit;

    /**
     * Sibling sections of a topsheet header; in insertString an unset section is counted as this
     * document's text plus the insert.
     */
    private LineLimitedDocument centerSection;

    private LineLimitedDocument leftSection;

    private LineLimitedDocument rightSection;

    // 1 = topsheet header, 2 = topsheet footer, else report header/footer
    private int sectionKind;

    public LineLimitedDocument(int sectionKind) {
        this.sectionKind = sectionKind;
    }

    @Override
    public void insertString(int offset, String str, AttributeSet a)
            throws BadLocationException {

        try {
            if (str == null) {
                return;
            }

            // strval is the current text with the insert appended; only its line count is used, so
            // the insert position does not matter.
            String strval = getContent().getString(0, getLength()) + str;
            int availNewLines = 0;
            int newLineCount = 0;
            if (sectionKind == 1) {
                lineLimit = 11;

                // Worked case: center unset with strval at 4 lines, left at 3 and right at 2 gives
                // 4 + max(3, 2) = 7, within 11. Sections that are set are counted as they stand,
                // before this insert.
                int centerNewLines = centerSection == null
                        ? countLines(strval) : countSectionLines(centerSection);
                int leftRightMax = Math.max(leftSection == null
                        ? countLines(strval) : countSectionLines(leftSection),
                        rightSection == null ? countLines(strval)
                                : countSectionLines(rightSection));
                availNewLines = leftRightMax;
                newLineCount = centerNewLines + availNewLines;
            } else {
                lineLimit = 2;
                newLineCount = countLines(strval);
            }

            // A one-character insert over the limit, such as pressing Enter on the last allowed
            // line, is dropped; longer inserts are trimmed instead.
            if (str.length() == 1 && newLineCount > lineLimit) {
                showLimitWarning();
                return;
            } else if (newLineCount > lineLimit) {
                showTruncationWarning();
                super.insertString(offset,
                        truncateLines(str, newLineCount), a);
                return;
            }

            super.insertString(offset, str, a);
        } catch (DocumentException2 erae) {
        }

    }

    /**
     * Counts a section's text, or this document's own text when section is null; a
     * BadLocationException is printed and gives 0.
     */
    private final int countSectionLines(LineLimitedDocument section) {

        int result = 0;

        try {

            if (section == null) {
                result = countLines(getContent().getString(0, getLength()));
            } else {
                String str = section.getContent()
                        .getString(0, section.getLength());
                result = countLines(str);
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * Empty text counts 0 lines, text without a newline counts 1, and each newline adds one:
     * "a\nb" and "a\n" both count 2.
     */
    private final int countLines(String str) {

        int result = 0;

        try {
            int index = 0;
            boolean minus1 = str.length() > 0;
            int count = minus1 ? 1 : 0;

            if (str.indexOf("\n", index) == -1)
                return count;

            while (str.indexOf("\n", index) != -1) {
                index = str.indexOf("\n", index) + 1;
                ++count;
            }

            return count;

        } catch (DocumentException2 erae) {
        }

        return result;

    }

    /**
     * Cuts the inserted text at its last newline, one line per step, until lc falls to the limit.
     * With limit 2 and lc 4, "x\ny\nz" becomes "x\ny" and then "x"; if no newline is left while
     * the count is still over the limit, the result is empty.
     */
    private final String truncateLines(String s, int lc) {

        String result = null;

        try {

            int linecount = lc;
            if (linecount == lineLimit)
                return "";

            String str = s;
            while (str.indexOf("\n") != -1) {
                if (linecount > lineLimit) {
                    str = str.substring(0, str.lastIndexOf("\n"));
                    linecount--;
                } else
                    break;
            }

            if (str.indexOf("\n") == -1 && linecount > lineLimit) {
                return "";
            } else
                return str;

        } catch (DocumentException2 erae) {
        }

        return result;

    }

    /**
     * Only the topsheet header message reports the counts; here an unset section is counted from
     * this document's own text.
     */
    private final void showLimitWarning() {

        String header;
        StringBuffer buffer;

        try {
            int centerLines = countSectionLines(centerSection);
            int leftLines = countSectionLines(leftSection);
            int rightLines = countSectionLines(rightSection);
            int leftRightLines = Math.max(leftLines, rightLines);
            int totalLines = centerLines + leftRightLines;

            header = "Topsheet Warning Message";

            if (sectionKind == 1) {
                buffer = new StringBuffer("The Topsheet Header can contain a total of 11 lines and spaces.\nAll 11 lines and spaces are in use.\n");
                buffer.append("Center: " + centerLines + "\n");
                buffer
                        .append("Left/right: " + Math.max(leftLines, rightLines)
                                + "\n");
                buffer.append("Total: " + totalLines + "\n");
            } else if (sectionKind == 2) {
                buffer = new StringBuffer("The Topsheet Footer can contain a total of 2 lines (including blank lines).\n");
            } else // Header/footer
            {
                header = "Report Header/Footer Warning Message";
                buffer = new StringBuffer("The Report Header/Footer may contain a total of 2 lines (including blank lines).\n");
            }

            JOptionPane.showMessageDialog(null, buffer.toString(), header,
                    JOptionPane.WARNING_MESSAGE);
        } catch (DocumentException2 erae) {
        }

    }

    private final void showTruncationWarning() {

        String header;
        StringBuffer buffer;

        header = "Topsheet Warning Message";

        if (sectionKind == 1) {
            buffer = new StringBuffer("You have pasted more than 11 lines into the Topsheet Header. The excess lines have been removed.");
        } else if (sectionKind == 2) {
            buffer = new StringBuffer("You have pasted more than 2 lines into the Topsheet Footer. The excess lines have been removed.");
        } else {
            header = "Report Header/Footer Warning Message";
            buffer = new StringBuffer("You have pasted more than 2 lines into the Report Header/Footer. The excess lines have been removed.");
        }
        JOptionPane.showMessageDialog(null, buffer.toString(), header,
                JOptionPane.WARNING_MESSAGE);

    }

    public LineLimitedDocument getCenterSection() {
        return centerSection;
    }

    public void setCenterSection(LineLimitedDocument v) {
        try {
            centerSection = v;
        } catch (DocumentException2 uerae) {
        }
    }

    public LineLimitedDocument getLeftSection() {
        return leftSection;
    }

    public void setLeftSection(LineLimitedDocument v) {
        try {
            leftSection = v;
        } catch (DocumentException2 uerae) {
        }
    }

    public LineLimitedDocument getRightSection() {
        return rightSection;
    }

    public void setRightSection(LineLimitedDocument v) {
        try {
            rightSection = v;
        } catch (DocumentException2 uerae) {
        }
    }

    public int getSectionKind() {
        return sectionKind;
    }

    public void setSectionKind(int v) {
        try {
            sectionKind = v;
        } catch (DocumentException2 uerae) {
        }
    }

}
