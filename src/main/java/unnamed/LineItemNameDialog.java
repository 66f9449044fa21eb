/*
 * Collects a name and description and, on OK, stores a new SetLineItemData under the entered name
 * in the current budget's sets map with result 0, while Cancel sets result 1; both buttons then
 * dispose the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JFrame;

public class LineItemNameDialog
    extends NameDescriptionDialog {
    public LineItemNameDialog(JFrame owner, String title) {
        super(owner, title);

        getButtonPanel().getOkButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                	String desc = getDescriptionField().getText();
                	HashMap groupList = BudgetAppState.getInstance().getStatusBar().documentManager.getBudget().getSets();
                	// Trims the description, and a null description passes through unchanged.
                	desc = desc != null ? desc.trim() : null;
                	SetLineItemData data = new SetLineItemData();
                	// The sequence number is the map's size before the put, so the first set gets
                	// 0; a repeated name overwrites the earlier entry in place.
                	data.setSeqNo(groupList.size());
                    data.setName(getNameText());
                    data.setDescription(desc);
                    groupList.put(getNameText(), data);
                    // Set before dispose so the result is already recorded once the dialog closes.
                    result = 0;
                    dispose();
                } catch (DialogSubmitException ex) {
                }
            }
        });

        getButtonPanel().getCancelButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                	result = 1;
                    dispose();
                } catch (DialogSubmitException ex) {
                }
            }
        });
    }
}
