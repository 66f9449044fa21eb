package unnamed;

import com.bradania.ui.EPCaptureKeyStroke;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Caret;

/**
 * Confirmation dialog for "Replace" operation.
 */

public class ReplaceConfirmDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private FindReplaceOperation searchEngine;

    private JTextField matchField;
    private JButton replaceButton;
    private JButton replaceAllButton;
    private JButton skipButton;
    private JButton cancelButton;
    private JButton yesButton;
    private JButton noButton;

    private JLabel messageLabel;
    private JLabel continueLabel;

    private JPanel questionPanel;

    private TextLabel countLabel;
    private TextLabel replacedWithLabel;

    private int skipCount = 0;

    /**
     * The constructor.
     */
    public ReplaceConfirmDialog() {
        super(BudgetAppState.getInstance().getMainFrame(), true); // modal

        setResizable(false);
        // Overrides the modal flag given to the superclass. Because the dialog is modeless,
        // setVisible(true) in showDialog returns at once, so updateHighlight runs while the dialog
        // is open instead of after it closes.
        setModalityType(Dialog.ModalityType.MODELESS);

        // This key must match the one passed to saveDialogBounds in the window listener.
        EPProperties.getInstance().restoreDialogLocationAndSize(
            "FIND_REPLACE_CONFIRM_DIALOG", this, 525, 389, 500, 300);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                try {
                    resetState();
                    EPProperties.getInstance().saveDialogBounds(
                        "FIND_REPLACE_CONFIRM_DIALOG",
                        ReplaceConfirmDialog.this);
                } catch (ReplaceDialogException ex) {
                }
            }

            // windowClosed covers dispose() from Cancel, Done, No and Escape. windowClosing covers
            // the title-bar close, which by default only hides a JDialog. Both reset the state and
            // save the bounds.
            @Override
            public void windowClosed(WindowEvent e) {
                try {
                    resetState();
                    EPProperties.getInstance().saveDialogBounds(
                        "FIND_REPLACE_CONFIRM_DIALOG",
                        ReplaceConfirmDialog.this);
                } catch (ReplaceDialogException ex) {
                }
            }
        });

        buildUi();
        pack();
    }

    /**
     * Sets the context report for this dialog. Activates or disables buttons
     * according to whether the report has a search selected or not.
     *
     * @param rep the report whose find and replace operation is shown
     */
    public void setContext(Report rep) {
        searchEngine = rep.getFindOperation();

        // All three actions need an operation whose search succeeded. A null operation leaves them
        // disabled.
        replaceButton.setEnabled(
            searchEngine != null && searchEngine.isSucceeded());
        replaceAllButton.setEnabled(
            searchEngine != null && searchEngine.isSucceeded());
        skipButton.setEnabled(
            searchEngine != null && searchEngine.isSucceeded());

        String budgetName = rep.getBudgetName();
        setTitle("Find and Replace for " + budgetName);
    }

    /**
     * Reset the dialog state, display it and highlight the current match.
     */
    public void showDialog() {
        try {
            // Reset before showing so a dialog reopened after an ended search comes back with its
            // buttons enabled and the prompt hidden.
            resetState();
            setVisible(true);
            updateHighlight();
        } catch (ReplaceDialogException ex) {
        }
    }

    /**
     * Do what is necessary to reset this dialog.
     */
    private void resetState() {
        try {
            skipCount = 0;
            // Replacement and skip counts restart at zero for each run.
            if (searchEngine != null) {
                searchEngine.setReplaceCount(0);
            }
            countLabel.setText("");
            replaceButton.setEnabled(true);
            replaceAllButton.setEnabled(true);
            skipButton.setEnabled(true);
            matchField.setEnabled(true);
            cancelButton.setText("Cancel");
            messageLabel.setVisible(false);
            continueLabel.setVisible(false);
            questionPanel.setVisible(false);
            // This is the compact size with the end prompt rows hidden. showEndPrompt enlarges it
            // to 384 x 231.
            setSize(new Dimension(340, 165));
        } catch (ReplaceDialogException ex) {
        }
    }

    /**
     * Creates the user interface.
     */
    private void buildUi() {
        try {
            GridBagLayout gbl = new GridBagLayout();
            JPanel panel = new JPanel(gbl);
            replacedWithLabel = new TextLabel(
                "The highlighted text will be replaced with: ");
            // The ButtonPanel, TextPanel and ConfirmPanel constructors assign the buttons,
            // matchField and labels that every other method uses, so they must be built first.
            BudgetUtil.addComponent(gbl, panel, new ButtonPanel(), 1, 1, 1, 1,
                1.0, 1.0, 0, 'H',
                0, 0, 0, 0, 0, 0);
            BudgetUtil.addComponent(gbl, panel, replacedWithLabel, 2, 1, 1, 1,
                1.0, 1.0, 0, 'H',
                12, 0, 0, 0, 0, 0);
            BudgetUtil.addComponent(gbl, panel, new TextPanel(), 3, 1, 1, 1, 1.0,
                1.0, 0, 'H', 12,
                0, 0, 0, 0, 0);
            BudgetUtil.addComponent(gbl, panel, new ConfirmPanel(), 4, 1, 1, 1,
                1.0, 1.0, 0, 'H',
                15, 0, 0, 0, 0, 0);
            replacedWithLabel.setForeground(Color.black);
            Dimension d = new Dimension(80, 12);
            // Same fixed 80 x 12 size as the labels in ConfirmPanel.
            replacedWithLabel.setMinimumSize(d);
            replacedWithLabel.setMaximumSize(d);
            replacedWithLabel.setPreferredSize(d);
            replacedWithLabel.setBackground(Color.black);
            GridBagLayout localGbl = new GridBagLayout();
            getContentPane().setLayout(localGbl);
            BudgetUtil.addComponent(localGbl, getContentPane(), panel, 1, 1, 1,
                1, 1.0, 1.0, 0, 'N', 5,
                5, 5, 5, 0, 0);
            new EscapeKeyStroke(this);
            new ReplaceKeyStroke(this);
            new ReplaceAllKeyStroke(this);
            new SkipKeyStroke(this);
            new CancelKeyStroke(this);
            // searchEngine is null until setContext runs, so during construction this changes
            // nothing.
            updateHighlight();
        } catch (ReplaceDialogException ex) {
        }
    }

    /**
     * Update the match field to show the highlighted match.
     */
    private void updateHighlight() {
        if (searchEngine != null) {
            // The operation must be a FindReplaceTask here, or the cast throws ClassCastException.
            replacedWithLabel.setText("The highlighted text will be replaced with: "
                + ((FindReplaceTask) searchEngine).getReplaceText());

            Object[] match = searchEngine.getSelections();
            if (match != null) {
                Caret c = matchField.getCaret();
                c.moveDot(0);
                // Shows the caret and selection even when the read-only field lacks focus, so the
                // match stays highlighted.
                c.setVisible(true);
                c.setSelectionVisible(true);
                // The text is set before the selection because setting the text moves the caret
                // and drops any selection.
                matchField.setText((String) match[0]);

                matchField.setSelectionStart(
                    ((Integer) match[1]).intValue());
                // match holds the matched text, its start and its inclusive end. The end needs +1
                // because setSelectionEnd takes an exclusive end, so a match over chars 4 to 7
                // selects 4 up to 8.
                matchField.setSelectionEnd(
                    ((Integer) match[2]).intValue() + 1);
            }
        }
    }

    /**
     * Performs the operation for the "Replace" button within the dialog.
     * That is, replace the highlighted selection.
     * Then advance to the next selection.
     * Updates the count of items replaced.
     */
    private void onReplace() {
        searchEngine.execute();
        // Counts are updated before the end check so the last replacement shows even when the
        // search has just run out.
        updateCounts();
        if (!checkSearchState()) {
            // Once the search has ended or failed, the match field is left as it was.
            updateHighlight();
        }
    }

    /**
     * Performs the operation for the "Replace All" button within the dialog.
     * That is, replace all matching occurrences.
     * Updates the count of items replaced.
     */
    private void onReplaceAll() {
        try {
            searchEngine.run();
            updateCounts();
            // Replace All goes straight to the done state and offers no end prompt.
            showDoneState();
        } catch (ReplaceDialogException ex) {
        }
    }

    /**
     * Performs the operation for the "Skip" button within the dialog.
     * That is, ignore the highlighted selection.
     * Then advance to the next selection.
     * Updates the count of items skipped.
     */
    private void onSkip() {
        searchEngine.findNext();

        if (!checkSearchState()) {
            // A skip is counted only when findNext lands on a new match. The step that reaches the
            // end adds nothing to the counts.
            skipCount++;
            updateCounts();
            updateHighlight();
        }
    }

    /**
     * Close the dialog.
     */
    private void closeDialog() {
        dispose();
    }

    /**
     * Check if we have reached the end of the target selection set.
     * If yes, provide "Find next match" query or message.
     *
     * @return True if the search has ended.
     */
    private boolean checkSearchState() {
        // An exhausted search shows the prompt, disables the match field and action buttons, and
        // relabels Cancel as Done, with a beep.
        if (searchEngine.isExhausted()) {
            showEndPrompt();

            if (matchField != null) {
                matchField.setEnabled(false);
            }

            showDoneState();
            messageLabel.setVisible(true);
            continueLabel.setVisible(true);

            Toolkit.getDefaultToolkit().beep();
            return true;
        }

        // If search error occurred, display relevant message.
        if (searchEngine.hasErrorFlag()) {
            // A search error shows the message but leaves the buttons as they were. Returning true
            // still keeps callers from updating the highlight.
            FindReplaceDialog.showSearchMessage(searchEngine);

            return true;
        }

        return false;
    }

    /**
     * Changes buttons state to show completion of current operation.
     * - Replace button is disabled.
     * - Replace All button is disabled.
     * - SKip button is disabled.
     * - Cancel button is relabeled "Done".
     */
    private void showDoneState() {
        try {
            replaceButton.setEnabled(false);
            replaceAllButton.setEnabled(false);
            skipButton.setEnabled(false);
            cancelButton.setText("Done");
            cancelButton.setToolTipText("Exit the dialog");
            // Focus moves to Done so the keyboard acts on it rather than on a disabled button.
            cancelButton.requestFocus();
        } catch (ReplaceDialogException ex) {
        }
    }

    /**
     * Update display of replace and skip counts.
     */
    private void updateCounts() {
        try {
            // While both counts are zero, the label keeps the empty text set by resetState. Three
            // replacements and one skip read "3 replaced,  1 skipped".
            if (skipCount != 0 || searchEngine.getReplaceCount() != 0) {
                countLabel.setText(searchEngine.getReplaceCount()
                    + " replaced,  "
                    + skipCount
                    + " skipped");
            }
        } catch (ReplaceDialogException ex) {
        }
    }

    /**
     * Shows a message that the search has ended and asks whether to
     * continue the search from the beginning or the end of the budget,
     * with "Yes" and "No" buttons.
     */
    private void showEndPrompt() {
        try {
            setResizable(true);
            // Grows the dialog from the 340 x 165 of resetState to fit the message, question and
            // Yes/No rows.
            setSize(new Dimension(384, 231));
            messageLabel.setText("End of search, no more occurrences found");
            // The question to be asked depends on the search direction
            continueLabel.setText((
                searchEngine.getOrder() == 0
                    ? "Continue search from beginning of budget?"
                    : "Continue search from end of budget?"));
            questionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 40, 3));

            // Add and show Yes and No buttons
            questionPanel.add(yesButton);
            questionPanel.add(noButton);
            questionPanel.setVisible(true);
            setResizable(false);
        } catch (ReplaceDialogException ex) {
        }
    }

    /**
     *  Subclass: Panel to hold the replace and action buttons.
     */
    private class ButtonPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        public ButtonPanel() {
            replaceButton = new JButton("Replace");

            replaceAllButton = new JButton("Replace All");

            skipButton = new JButton("Skip");

            cancelButton = new JButton("Cancel");

            setLayout(new FlowLayout(FlowLayout.LEFT, 8, 8));
            add(replaceButton);
            add(skipButton);
            add(replaceAllButton);
            add(cancelButton);

            // Add listeners to the buttons

            replaceButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        onReplace();
                    } catch (ReplaceActionException ex) {
                    }
                }
            });
            // Mnemonics answer Alt plus the letter. The keystroke classes below answer the bare
            // letter only.
            replaceButton.setMnemonic(KeyEvent.VK_R);
            replaceButton.setToolTipText(
                "Replace highlighted occurrence");

            replaceAllButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        onReplaceAll();
                    } catch (ReplaceActionException ex) {
                    }
                }
            });
            replaceAllButton.setMnemonic(KeyEvent.VK_A);
            replaceAllButton.setToolTipText(
                "Replace all occurrences");

            skipButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        onSkip();
                    } catch (ReplaceActionException ex) {
                    }
                }
            });
            skipButton.setMnemonic(KeyEvent.VK_S);
            skipButton.setToolTipText(
                "Skip highlighted occurrence");

            cancelButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        closeDialog();
                    } catch (ReplaceActionException ex) {
                    }
                }
            });
            cancelButton.setMnemonic(KeyEvent.VK_C);
            cancelButton.setToolTipText(
                "Cancel the replace action");
        }
    }

    /**
     *  Subclass: Panel to contain the match string in a text field.
     *  The number of replacements and skips is shown below the text field.
     */
    private class TextPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        public TextPanel() {
            GridBagLayout localGbl = new GridBagLayout();
            setLayout(localGbl);
            BudgetUtil.addComponent(localGbl, TextPanel.this,
                matchField = new JTextField(30), 1, 1, 1, 1, 1.0, 1.0,
                9, 'H', 4, 0,
                0, 0, 0, 0);
            // The field only displays the current match.
            matchField.setEditable(false);

            // Colors that make the highlighted match visible in the text field
            matchField.setSelectedTextColor(Color.white);
            matchField.setSelectionColor(Color.blue);
        }
    }

    /**
     * Subclass: Panel that shows the replace and skip counts and, at the end
     * of the search, asks whether to continue the search.
     */
    private class ConfirmPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        public ConfirmPanel() {
            GridBagLayout localGbl = new GridBagLayout();
            setLayout(localGbl);
            BudgetUtil.addComponent(localGbl, ConfirmPanel.this,
                countLabel = new TextLabel(""), 1, 1, 1, 1, 1.0, 1.0,
                9, 'H', 0, 0,
                0, 0, 0, 0);
            BudgetUtil.addComponent(localGbl, ConfirmPanel.this,
                messageLabel = new TextLabel(""), 2, 1, 1, 1, 1.0, 1.0,
                9, 'H', 4, 0,
                0, 0, 0, 0);
            BudgetUtil.addComponent(localGbl, ConfirmPanel.this,
                continueLabel = new TextLabel(""), 3, 1, 1, 1, 1.0, 1.0,
                9, 'H', 4, 0,
                0, 0, 0, 0);
            // Stays empty until showEndPrompt adds the Yes and No buttons.
            BudgetUtil.addComponent(localGbl, ConfirmPanel.this,
                questionPanel = new JPanel(), 4, 1, 1, 2, 1.0, 2.0,
                9, 'H', 4, 0,
                0, 0, 0, 0);
            countLabel.setForeground(Color.black);
            messageLabel.setForeground(Color.black);
            continueLabel.setForeground(Color.black);
            Dimension d = new Dimension(80, 12);
            countLabel.setMinimumSize(d);
            countLabel.setMaximumSize(d);
            countLabel.setPreferredSize(d);
            messageLabel.setMinimumSize(d);
            messageLabel.setMaximumSize(d);
            messageLabel.setPreferredSize(d);
            continueLabel.setMinimumSize(d);
            continueLabel.setMaximumSize(d);
            continueLabel.setPreferredSize(d);

            // Set up the "Yes" and "No" buttons

            yesButton = new JButton("Yes");
            yesButton.setMinimumSize(new Dimension(82, 24));
            yesButton.setMaximumSize(new Dimension(82, 24));
            yesButton.setPreferredSize(new Dimension(82, 24));

            noButton = new JButton("No");
            noButton.setMinimumSize(new Dimension(82, 24));
            noButton.setMaximumSize(new Dimension(82, 24));
            noButton.setPreferredSize(new Dimension(82, 24));

            yesButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Step through the matches in the opposite direction,
                    // then restore the search direction

                    if (searchEngine.getOrder() == 0) {
                        searchEngine.setOrder(1);

                        for (int i = 0;
                            i < searchEngine.getMatchCount();
                            i++) {
                            searchEngine.findNext();
                        }

                        searchEngine.setOrder(0);
                    } else {
                        searchEngine.setOrder(0);

                        for (int i = 0;
                            i < searchEngine.getMatchCount();
                            i++) {
                            searchEngine.findNext();
                        }

                        searchEngine.setOrder(1);
                    }

                    // Now reset the dialog

                    searchEngine.resetMatchCount();
                    // resetState must come before doClick. showDoneState left the Skip button
                    // disabled, and doClick on a disabled button fires no action.
                    resetState();
                    skipButton.doClick();
                    setVisible(true);
                    // The click above runs onSkip, which counts itself as a skip when it finds a
                    // match. Clearing here makes the restarted run show 0 skipped rather than 1.
                    skipCount = 0;
                    countLabel.setText("");
                }
            });

            noButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        closeDialog();
                    } catch (ConfirmActionException ex) {
                    }
                }
            });
        }
    }

    /**
     *  Subclass for an Escape keystroke listener.
     *  Any time the user presses this key,  the dialog will be closed.
     */
    @SuppressWarnings("serial")
    private class EscapeKeyStroke extends EPCaptureKeyStroke {
        public EscapeKeyStroke(Container c) {
            super(c, KeyEvent.VK_ESCAPE);
        }

        @Override
        public void captureKeyStroke(KeyEvent e) {
            try {
                closeDialog();
            } catch (ReplaceDialogException ex) {
            }
        }
    }

    /**
     *  Subclass - a keystroke listener for Replace key.
     *  Applies when R is pressed without modifiers.
     *  Any time the user presses this key,  the dialog will initiate replace.
     */
    @SuppressWarnings("serial")
    private class ReplaceKeyStroke extends EPCaptureKeyStroke {
        public ReplaceKeyStroke(Container c) {
            super(c, KeyEvent.VK_R);
        }

        @Override
        public void captureKeyStroke(KeyEvent e) {
            // Acts on bare R only, and not once the search is exhausted.
            if ((e.getModifiers() == 0)
                && !searchEngine.isExhausted()) {
                replaceButton.requestFocus();
                replaceButton.doClick();
            }
        }
    }

    /**
     *  Subclass - a keystroke listener for Replace All key.
     *  Applies when A is pressed without modifiers.
     *  Any time the user presses this key,  the dialog will initiate
     *  replace all.
     */
    @SuppressWarnings("serial")
    private class ReplaceAllKeyStroke extends EPCaptureKeyStroke {
        public ReplaceAllKeyStroke(Container c) {
            super(c, KeyEvent.VK_A);
        }

        @Override
        public void captureKeyStroke(KeyEvent e) {
            if ((e.getModifiers() == 0)
                && !searchEngine.isExhausted()) {
                replaceAllButton.requestFocus();
                replaceAllButton.doClick();
            }
        }
    }

    /**
     *  Subclass - a keystroke listener for Skip key.
     *  Applies when S is pressed without modifiers.
     *  Any time the user presses this key,  the dialog will initiate
     *  skip.
     */
    @SuppressWarnings("serial")
    private class SkipKeyStroke extends EPCaptureKeyStroke {
        public SkipKeyStroke(Container c) {
            super(c, KeyEvent.VK_S);
        }

        @Override
        public void captureKeyStroke(KeyEvent e) {
            if ((e.getModifiers() == 0)
                && !searchEngine.isExhausted()) {
                skipButton.requestFocus();
                skipButton.doClick();
            }
        }
    }

    /**
     *  Subclass - a keystroke listener for Cancel key.
     *  Applies when C is pressed without modifiers.
     *  Any time the user presses this key,  the dialog will cancel.
     *  It can also serve as the Done button so the key code is
     *  moderately misnamed.
     */
    @SuppressWarnings("serial")
    private class CancelKeyStroke extends EPCaptureKeyStroke {
        public CancelKeyStroke(Container c) {
            super(c, KeyEvent.VK_C);
        }

        @Override
        public void captureKeyStroke(KeyEvent e) {
            // There is no exhaustion check, because this key must also work as Done.
            if (e.getModifiers() == 0) {
                cancelButton.requestFocus();
                cancelButton.doClick();
            }
        }
    }

    /**
     * Built when the class is initialized, so the main frame from BudgetAppState must exist by the
     * first use of this class.
     */
    private static final ReplaceConfirmDialog instance;

    // The singleton stays null if building the dialog fails.
    static {
        // The local lets the final field be assigned exactly once, whether or not the constructor
        // throws.
        ReplaceConfirmDialog buildingDialog = null;
        try {
            buildingDialog = new ReplaceConfirmDialog();
        } catch (ReplaceDialogException ex) {
        }
        instance = buildingDialog;
    }

    /**
     * Get singleton, built by the static initializer.
     *
     * @return the singleton instance
     */
    public static ReplaceConfirmDialog getInstance() {
        return instance;
    }
}
