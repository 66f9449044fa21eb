/*
 * Toolbar that offers print, print preview and save-as-PDF buttons, each built lazily from an
 * action model. The create*Model methods return null here, so a subclass supplies the actions.
 * Each get*Model calls its factory, caches a non-null result and fills in default text and a
 * mnemonic if they are missing. Each get*Button builds its button from that model once and returns
 * null while no model exists. add gives buttons a uniform margin.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JToolBar;

public class PrintButtonBar extends JToolBar {
	public static final String PRINT_TEXT = "Print...";

	public static final String PRINT_PREVIEW_TEXT = "Print Preview";

	public static final String PDF_TEXT = "Save as PDF...";

	public static final String PRINT_ICON = "common/print16.png";

	public static final String PRINT_PREVIEW_ICON = "common/printpreview16.png";

	public static final String PDF_ICON = "common/pdf16.png";
	
	private static final Insets BUTTON_MARGIN;
	
	static {
		int indent = EPBudgeting.isMac() ? 3 : 0;
		BUTTON_MARGIN = new Insets(indent, indent, indent, indent);
	}

	private static final Color BACKGROUND = new Color(236, 236, 236);

	private BudgetAction printModel;

	private BudgetAction previewModel;

	private BudgetAction pdfModel;

	private JButton printButton;

	private JButton previewButton;

	private JButton pdfButton;

	public PrintButtonBar() {
		super();
	}

	public Component add(Component component) {
				
		if (component instanceof JButton) {
			JButton button = (JButton) component;
			String text = button.getText();
			
			// On Mac, only buttons with missing or blank text get the margin, so buttons with text
			// keep their platform default. On other platforms every button gets it.
			if (!EPBudgeting.isMac()
					|| (text == null || text.trim().length() == 0)) {
				button.setMargin(BUTTON_MARGIN);				
			}
		}
		return super.add(component);
	}

	public JButton getPrintButton() {
		// The button is built once, and later calls return the same instance. A null model leaves
		// the field null, so a later call tries again.
		if (printButton == null) {
			BudgetAction model = getPrintModel();
			if (model != null) {
				printButton = model.createButton();
			}
		}
		return printButton;
	}

	public BudgetAction getPrintModel() {
		if (printModel == null) {
			printModel = createPrintModel();
			if (printModel != null) {
				// The defaults apply only when the factory left the text null and the mnemonic 0,
				// so a subclass's own label or key takes precedence.
				if (printModel.getText() == null) {
					printModel.setText("Print");
				}
				if (printModel.getMnemonic() == 0) {
					printModel.setMnemonic(KeyEvent.VK_P);
				}
			}
		}
		return printModel;
	}

	public JButton getPreviewButton() {
		try {
			if (previewButton == null) {
				BudgetAction model = getPreviewModel();
				if (model != null) {
					previewButton = model.createButton();
				}
			}
			return previewButton;
		} catch (ButtonException3 ex) {
		}
		return null;
	}

	public BudgetAction getPreviewModel() {
		if (previewModel == null) {
			previewModel = createPreviewModel();
			if (previewModel != null) {
				if (previewModel.getText() == null) {
					previewModel.setText("Print Preview");
				}
				if (previewModel.getMnemonic() == 0) {
					previewModel.setMnemonic(KeyEvent.VK_V);
				}
			}

		}
		return previewModel;
	}

	public JButton getPdfButton() {
		if (pdfButton == null) {
			BudgetAction model = getPdfModel();
			if (model != null) {
				pdfButton = model.createButton();
			}
		}
		return pdfButton;
	}

	public BudgetAction getPdfModel() {
		if (pdfModel == null) {
			pdfModel = createPdfModel();
			if (pdfModel != null) {
				if (pdfModel.getText() == null) {
					pdfModel.setText("Save as PDF file");
				}
				if (pdfModel.getMnemonic() == 0) {
					pdfModel.setMnemonic(KeyEvent.VK_F);
				}
			}

		}
		return pdfModel;
	}

	/**
	 * Hook for subclasses. Returning null means no print model, and so no print button, is
	 * available.
	 */
	public BudgetAction createPrintModel() {
		return null;
	}

	public BudgetAction createPreviewModel() {
		return null;
	}

	public BudgetAction createPdfModel() {
		return null;
	}
}
