/*
 * Collects a name and description and, on OK, stores a new LocationLineItemXml under the entered
 * name in the current budget's group map with result 0, while Cancel sets result 1; both buttons
 * then dispose the dialog.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JFrame;

public class BudgetNameDialog
    extends NameDescriptionDialog {
    public BudgetNameDialog(JFrame owner, String title) {
        super(owner, title);

        getButtonPanel().getOkButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
            	String desc = getDescriptionField().getText();
            	HashMap groupList = BudgetAppState.getInstance().getStatusBar().documentManager.getBudget().getGroupMap();
            	// Trims the description, and a null description stays null.
            	desc = desc != null ? desc.trim() : null;
            	LocationLineItemXml data = new LocationLineItemXml();
            	// The sequence number is the map size before the put, so the first entry gets 0; a
            	// repeated name replaces the earlier entry but takes the current size as its
            	// number.
            	data.setSeqNo(groupList.size());
                data.setName(getNameText());
                data.setDescription(desc);
                groupList.put(getNameText(), data);
                // Set before dispose so the value is already in place once the dialog closes.
                result = 0;
                dispose();
            }
        });

        getButtonPanel().getCancelButton().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                try {
                	result = 1;
                    dispose();
                } catch (DialogCancelException ex) {
                }
            }
        });
    }

}
