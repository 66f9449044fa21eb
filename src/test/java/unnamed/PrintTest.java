package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Reports: print, preview, PDF, print setup and the print toolbars of the setup tables (J64-J68). */
public class PrintTest {
	static BudgetMenuBar menus;

	@BeforeClass
	public static void openBudget() throws Exception {
		AppFixture.start();
		menus = AppFixture.menuBar();
		AppFixture.onEdt(() -> {
			menus.getFileMenu().createBlankBudgetItem.doClick();
			Report budget = BudgetAppState.getInstance().getStatusBar().documentManager.getReport();
			BudgetCategory category = BudgetDataManager.addRow(budget, 1, null, 0);
			category.setName("01");
			category.setDescription("Cast");
			Account account = BudgetDataManager.addRow(category, 1, null, 0);
			account.setName("0101");
			account.setDescription("Leads");
			BudgetDataManager.addDetailLine(account, 1, "Star", 0, false).setRateFormula(0, "10");
		});
	}

	static <T> List<T> find(Container root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(find((Container) c, type));
		}
		return found;
	}

	/** Waits for a showing window holding a component of the type, or of the type itself. */
	static <T> T await(Class<T> type) throws Exception {
		for (int i = 0; i < 120; i++) {
			for (Window w : Window.getWindows()) {
				if (!w.isShowing())
					continue;
				if (type.isInstance(w))
					return type.cast(w);
				List<T> in = find(w, type);
				if (!in.isEmpty())
					return in.get(0);
			}
			Thread.sleep(250);
		}
		throw new AssertionError("no " + type.getSimpleName() + " showed");
	}

	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** Answers the PDF file chooser, then waits for the writer to finish the file. */
	static String savePdf(Runnable click, String name) throws Exception {
		File pdf = new File(System.getProperty("user.home"), name);
		pdf.delete();
		later(click);
		JFileChooser chooser = await(JFileChooser.class);
		AppFixture.onEdt(() -> {
			chooser.setSelectedFile(pdf);
			chooser.approveSelection();
		});
		for (int i = 0; i < 120 && pdf.length() == 0; i++)
			Thread.sleep(250);
		Thread.sleep(500);
		try (PDDocument doc = Loader.loadPDF(pdf)) {
			assertTrue(doc.getNumberOfPages() > 0);
			return new PDFTextStripper().getText(doc);
		}
	}

	@Test(timeout = 60000)
	public void saveAsPdfWritesTheReport() throws Exception {
		String text = savePdf(() -> menus.getFileMenu().pdfItem.doClick(), "report.pdf");
		assertTrue(text, text.contains("Page 1"));
		assertTrue(text, text.contains("Cast") && text.contains("Leads") && text.contains("Star"));
	}

	@Test(timeout = 60000)
	public void previewShowsTheLaidOutReport() throws Exception {
		later(() -> menus.getFileMenu().printPreviewItem.doClick());
		ReportPreviewDialog preview = await(ReportPreviewDialog.class);
		try {
			assertTrue(ReportPreviewDialog.getReportSheet(preview).paginate(8.5, 11).getPageCount() > 0);
		} finally {
			AppFixture.onEdt(preview::dispose);
		}
	}

	/** Without a printer the job stops at the print service; the book it was given holds the pages. */
	@Test(timeout = 60000)
	public void printReachesThePrintService() throws Exception {
		PrintContext.getInstance().setCompositeSheet(null);
		later(() -> menus.getFileMenu().printItem.doClick());
		JOptionPane message = await(JOptionPane.class);
		AppFixture.onEdt(() -> SwingUtilities.getWindowAncestor(message).dispose());
		assertEquals("No print service found.", message.getMessage());
		assertTrue(PrintContext.getInstance().getCompositeSheet().paginate(8.5, 11).getPageCount() > 0);
	}

	@Test(timeout = 60000)
	public void printSetupSavesTheSections() throws Exception {
		PrintOptions options = BudgetAppState.getInstance().getPrintSetup();
		boolean globals = options.getShowGlobalTable();
		later(() -> menus.getFileMenu().printSetupItem.doClick());
		PrintSetupDialog dialog = await(PrintSetupDialog.class);
		AppFixture.onEdt(() -> {
			for (AbstractButton b : find(dialog.getContentPane(), AbstractButton.class))
				if (b.getText().equals("Globals"))
					b.setSelected(!globals);
			dialog.getRootPane().getDefaultButton().doClick();
		});
		assertEquals(!globals, options.getShowGlobalTable());
		assertEquals(!globals, new PrintOptions().getShowGlobalTable());
		long globalsSheets = options.getSections().stream().filter(s -> s instanceof GlobalsSheet).count();
		assertEquals(globals ? 0 : 1, globalsSheets);
	}
}
