/*
 * Registers keystroke actions on a SpreadsheetPanel in several static groups. Each group reads the
 * shared menu bar from BudgetAppState once and pairs a stroke from
 * AcceleratorManager.lookupKeyStroke with an action through sheet.bindAction. The first lookup
 * creates the manager and loads its file if that has not happened yet, and a name with no stroke
 * passes null to bindAction. AcceleratorManager.bindAccelerator clears each table's maps and
 * reruns only the navigation-and-edit, topsheet and subtotal groups. bindRowSelectionActions binds
 * nothing and acts on the current selection at once.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Binds spreadsheet keystrokes to actions, mostly by clicking the matching menu item, so a key and
 * its menu entry run the same code. Keystrokes are looked up by command name in AcceleratorManager.
 * Any ActionAccessException is swallowed, so a failing action leaves the key doing nothing.
 */
public class SheetKeyActions
{
    /**
     * Binds navigation, edit, find, undo, redo, note and recalculate keys.
     * AcceleratorManager.bindAccelerator calls this again after clearing the table's input and
     * action maps, so every key it owns must be bound here from scratch.
     */
    public static void bindNavigationAndEditActions(SpreadsheetPanel sheet)
    {
        // Captured once per call and final so the anonymous actions can use it. The menu items
        // themselves are fetched from it again on every key press.
        final BudgetMenuBar menuBar = BudgetAppState.getInstance().getStatusBar();
        // GOTO_NEXT_0 and GOTO_PREVIOUS_0 are also bound by bindTopsheetNavigationActions, to the
        // same menu items, so both groups agree whichever binding is kept.
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("GOTO_NEXT_0"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getDataMenu().getNextItem().doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );
        // Previous and next work by clicking menu items, so the item's own enabled state decides
        // whether the key moves anything.
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("GOTO_PREVIOUS_0"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getDataMenu().getPreviousItem().doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );

        // Some view-menu items are public fields and others come from getters. Either way they are
        // read when the key fires, not at binding time.
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_SELECT_ALL_0"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getViewMenu().selectAllItem.doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );
        // Find, replace and find-next are bound separately, and only find-next adjusts its item
        // before clicking.
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_FIND_0"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getViewMenu().findItem.doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );
        // EDIT_REPLACE and most names after it carry no _0 suffix, and loadKeyStrokes stores them
        // as primary strokes just the same.
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_REPLACE"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getViewMenu().findReplaceItem.doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_FIND_NEXT"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // Find-next is enabled only when the current report's last find
                            // succeeded, and then clicked. With no report, the item's enabled
                            // state is left as it was. Swing's default button model ignores a
                            // press on a disabled item, so after a failed find the click does
                            // nothing.
                            Report r = menuBar.documentManager.getCurrentReport();
                            if(r != null) {
                                FindReplaceOperation findReplace = r.getFindOperation();
                                menuBar.getViewMenu().findNextItem.setEnabled((findReplace != null
                                                                               && findReplace.isSucceeded()));
                            }
                            menuBar.getViewMenu().findNextItem.doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );
        // Copy, cut and paste go through the view menu, so the keys run the same clipboard code as
        // the menu commands.
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_COPY"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getViewMenu().copyItem.doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_CUT"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getViewMenu().cutItem.doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_PASTE"),
                new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                try {
                    menuBar.getViewMenu().getPasteItem().doClick();
                } catch(ActionAccessException aa) {
                }
            }
        }
        );
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_DELETE_ROW"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        // The event source must be the GridTable the key was pressed in. This is
                        // the only action here without a try block, so any exception from it
                        // reaches Swing.
                        SpreadsheetPanel.GridTable table = (SpreadsheetPanel.GridTable)e.getSource();
                        CellRange2[] cellRanges = table.getSelections();
                        // With a shortcut set whose file name starts with the checked prefix, a
                        // first selection that is not whole rows clears the focused frame's cells
                        // instead of deleting. Any other set always deletes rows, and only
                        // cellRanges[0] is tested.
                        if(AcceleratorManager.getInstance().getPropertiesName().startsWith("mmb")) {
                            if(cellRanges[0].getType() != CellRange2.TYPE_ROWS)
                                CellClipboard.clearCells(BudgetAppState.getInstance().getStatusBar().getFocusedFrame());
                            else
                                menuBar.getViewMenu().deleteRowItem.doClick();
                        } else {
                            menuBar.getViewMenu().deleteRowItem.doClick();
                        }
                    }
                }
        );
        // Row insertion has no prefix check, unlike EDIT_DELETE_ROW above.
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_INSERT_ROW"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getViewMenu().insertRowItem.doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );

        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_UNDO"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getViewMenu().undoItem.doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );

        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_REDO"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getViewMenu().getRedoItem().doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );

        // This key does not click a menu item. It drives the toolbar search field directly.
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("FIND_GOTO_FOURTH_LEVEL"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            // The search field is switched to fourth-level mode (1) first.
                            menuBar.getToolBarContainer().setSearchMode(1);

                            // After the mode switch, focus moves to the toolbar search field and
                            // its background is set to GotoAccountDialog.LAVENDER.
                            menuBar.getToolBarContainer().getSearchField().requestFocus();
                            menuBar.getToolBarContainer().getSearchField().setBackground(GotoAccountDialog.LAVENDER);
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );

        int shortcutMask = (EPBudgeting.isMac() ? EPBudgeting.menuShortcutMask + 1 : EPBudgeting.menuShortcutMask);
        // DATA_NOTE is also bound by bindClearAndNoteActions, with the same note-item click.
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("DATA_NOTE"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getTransactionMenu().getNoteItem().doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("DATA_RECALCULATE"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        try {
                            menuBar.getTransactionMenu().getRecalcItem().doClick();
                        } catch(ActionAccessException aa) {
                        }
                    }
                }
        );
    }

    public static void bindTopsheetNavigationActions(SpreadsheetPanel sheet)
    {
        // One outer catch wraps all the bindings, so an ActionAccessException thrown while binding
        // skips the rest of this group. Each action also has its own catch for failures when the
        // key fires.
        try {
            final BudgetMenuBar menuBar = BudgetAppState.getInstance().getStatusBar();
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("GOTO_TOPSHEET_0"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getDataMenu().getTopsheetItem().doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("GOTO_ACCOUNTS_0"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getDataMenu().getAccountsItem().doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("GOTO_DETAILS_0"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getDataMenu().getDetailsItem().doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("GOTO_UP_FROM_SELECTION_0"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getDataMenu().upItem.doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("GOTO_DOWN_INTO_SELECTION_0"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getDataMenu().downItem.doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("GOTO_FIRST"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getDataMenu().getFirstItem().doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("GOTO_LAST"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getDataMenu().getLastItem().doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
            // These two repeat strokes already bound by bindNavigationAndEditActions, and
            // bindAccelerator runs this group after that one.
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("GOTO_PREVIOUS_0"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getDataMenu().getPreviousItem().doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("GOTO_NEXT_0"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getDataMenu().getNextItem().doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );

        } catch(ActionAccessException aa) {
        }


    }

    public static void bindClearAndNoteActions(SpreadsheetPanel sheet)
    {
        // AcceleratorManager.bindAccelerator does not call this group, so its keys are bound only
        // where this method itself is called.
        final BudgetMenuBar menuBar = BudgetAppState.getInstance().getStatusBar();
        sheet.bindAction(
                AcceleratorManager.getInstance().lookupKeyStroke("EDIT_CLEAR"),
                new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        // EDIT_CLEAR calls BudgetDataManager.clearValues directly instead of
                        // clicking a menu item, with no catch around it.
                        BudgetDataManager.clearValues();
                    }
                }
        );

        // Both branches bind the same action. Per-platform keys come from the properties file that
        // AcceleratorManager picks for the platform.
        if(EPBudgeting.isMac()) {
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("DATA_NOTE"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getTransactionMenu().getNoteItem().doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
        } else {
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("DATA_NOTE"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getTransactionMenu().getNoteItem().doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
        }
    }

    public static void bindInsertTotalActions(SpreadsheetPanel sheet)
    {
        // Binds production-total and contractual-charge insertion through view-menu items.
        // bindAccelerator does not rerun this group, and the outer catch works as in
        // bindTopsheetNavigationActions.
        try {
            final BudgetMenuBar menuBar = BudgetAppState.getInstance().getStatusBar();
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("EDIT_INSERT_PRODUCTION_TOTAL"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getViewMenu().insertProductionTotalItem.doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("EDIT_INSERT_CONTRACTUAL_CHARGE"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getViewMenu().insertContractualChargeItem.doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );

        } catch(ActionAccessException aa) {
        }
    }

    public static void bindSubtotalActions(SpreadsheetPanel sheet)
    {
        // AcceleratorManager.bindAccelerator reruns this group after each table's maps are
        // cleared.
        try {
            final BudgetMenuBar menuBar = BudgetAppState.getInstance().getStatusBar();
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("EDIT_INSERT_SUBTOTAL_ADJUSTMENT"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                // Both subtotal keys click view-menu items, while the third key in
                                // this group calls BudgetDataManager directly.
                                menuBar.getViewMenu().insertSubtotalAdjustmentItem.doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("EDIT_INSERT_SUBTOTAL"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                menuBar.getViewMenu().insertSubtotalItem.doClick();
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );
            sheet.bindAction(
                    AcceleratorManager.getInstance().lookupKeyStroke("CLEAR_APPLIED_FRINGES"),
                    new AbstractAction() {
                        public void actionPerformed(ActionEvent e) {
                            try {
                                // Acts on the document manager's current sheet when the key fires,
                                // not on the sheet this binding was made for.
                                BudgetDataManager.applyFringes(-1,
                                                               false,
                                                               BudgetAppState.getInstance().getStatusBar().getDocumentManager().getCurrentSheet());
                            } catch(ActionAccessException aa) {
                            }
                        }
                    }
            );

        } catch(ActionAccessException aa) {
        }
    }

    public static void bindFindKeyStrokes(SpreadsheetPanel sheet)
    {
        // Uses fixed strokes rather than the loaded shortcut set, so choosing another set never
        // changes them. VK_M with the menu shortcut mask runs MenuShortcutAction, and VK_M with
        // that mask plus one runs DataNoteAction.
        try {
            MenuShortcutAction shortcut = new MenuShortcutAction(false, null);
            KeyStroke key = KeyStroke.getKeyStroke(KeyEvent.VK_M, EPBudgeting.menuShortcutMask, false);
            sheet.bindAction(key, shortcut);

            key = KeyStroke.getKeyStroke(KeyEvent.VK_M, EPBudgeting.menuShortcutMask + 1, false);
            sheet.bindAction(key,
                                new DataNoteAction());

        } catch(ActionAccessException aa) {
        }
    }

    public static void bindRowSelectionActions(SpreadsheetPanel sheet)
    {
        // Binds nothing and instead inspects the sheet's selected ranges now. Unless at least one
        // is a whole-row range, it calls CellClipboard.clearCells on the sheet with 13. For ranges
        // [cells, rows] the loop stops at the second and nothing is cleared. An empty array leaves
        // isRowRange false, so clearCells runs.
        CellRange2[] cellRanges = sheet.getSelectedRows();
        boolean isRowRange = false;


        for(int i = 0; i < cellRanges.length; i++) {
            if(cellRanges[i].getType() == CellRange2.TYPE_ROWS) {
                isRowRange = true;
                break;
            }
        }

        if(!isRowRange) {
            CellClipboard.clearCells(sheet, (byte) 13);
        }
    }

    /**
     * Clicks the transaction menu's note item on each key press, serving the second fixed VK_M
     * stroke in bindFindKeyStrokes.
     */
    private static class DataNoteAction extends AbstractAction
    {
        public void actionPerformed(ActionEvent e) {
            try {
                BudgetAppState.getInstance().getStatusBar().getTransactionMenu().getNoteItem().doClick();
                return;
            } catch(ActionAccessException aa) {
            }
        }
    }
}
