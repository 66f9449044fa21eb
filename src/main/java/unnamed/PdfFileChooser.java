/*
 * File chooser limited to a PDF filter whose approval checks the selected name's last extension. A
 * name ending in ".pdf" or with no dot is approved; any other extension shows a warning and keeps
 * the chooser open, so "plan.xls" is refused and "plan" accepted.
 */
package unnamed;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class PdfFileChooser extends ValidatingFileChooser {

    public PdfFileChooser() {
        addFileFilter(".pdf", "Portable Document File (PDF)");
    }
    public void approveSelection() {
			try{ 
				JFrame appFrame = BudgetAppState.getInstance().getMainFrame();
				String absFilePath = getSelectedFileWithExtension().getName().trim();
				int extentionIndex = absFilePath.lastIndexOf(".");
				if (extentionIndex != -1) {
					String ext = absFilePath.substring(extentionIndex,absFilePath.length());
					// The comparison is exact, so "plan.PDF" is refused.
					if (!ext.equals(".pdf")) {
						JOptionPane.showMessageDialog(appFrame, absFilePath + " has an invalid budget file extention. \".pdf\" is the only valid file extension",
								"Warning", JOptionPane.PLAIN_MESSAGE);
						return;
					}
					super.approveSelection();
				}
				else {
					// No extension given
					super.approveSelection();
				}
			}
			catch(ApproveSelectionException e){
			}
    }	

}
