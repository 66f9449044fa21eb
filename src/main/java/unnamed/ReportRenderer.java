/*
 * Builds a budget report with several sections into one StyleSheet, then prints it, previews it or
 * writes it through a SheetManager, depending on the report type read from ReportGenerator. Both
 * constructors walk the same fixed order of optional sections, and each section is switched on by
 * a PrintOptions flag. The first constructor stores its inputs in fields and calls the run
 * methods; the second repeats those steps inline with local variables and then sends the output
 * itself. Sections share pendingPageBreak, which tells the next section to open with a page break,
 * and, when the report type is 3, a SheetManager that receives each section's pages before the
 * sheet is cleared. Table sections fetch their helper objects from the BudgetInternalFrame held in
 * sectionCache, creating and storing each one on first use, and a ReportHeaderFooter.matchesStyle
 * check on the progress listener ends the build early when it returns true.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;
import com.bradania.report.PageCountLens;
import com.bradania.report.SheetManager;

import inetsoft.report.Margin;
import inetsoft.report.ReportSheet;
import inetsoft.report.StyleSheet;
import inetsoft.report.filter.ColumnMapFilter;

import java.awt.Font;
import java.awt.PrintJob;
import java.awt.Window;
import java.awt.print.PrinterJob;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * One instance renders one report. The run methods read and change the fields below, so what they
 * produce depends on the order in which they are called.
 */
public class ReportRenderer {
   /**
    * Same object as styleSheet, typed as ReportSheet; getReportSheet returns it.
    */
   public final ReportSheet reportSheet;

   /**
    * Every section writes into this one sheet. In paginated mode it is cleared and reset at the
    * start of a section, after the previous section's pages were flushed.
    */
   private final StyleSheet styleSheet;

   /**
    * Application state singleton; it supplies the header font, main frame, status text and first
    * panel used by the sections.
    */
   public final BudgetAppState context;

   /**
    * Set to 1 by both constructors; it is the first page handed to the top-sheet pass.
    */
   public final short startPage;

   /**
    * True only when the report type is 3. It selects the flush-per-section path, which needs
    * sheetManager.
    */
   public final boolean paginated;

   /**
    * Computed with the same test as paginated, so the two flags always agree; it is passed to the
    * section renderers as their pdf argument.
    */
   public final boolean pdfOutput;

   /**
    * Holds the row count returned by the top-sheet pass, or 0 when that pass is skipped or fails.
    * renderBodyRows uses the value as its first page.
    */
   public short pageCount;

   /**
    * May be null. It is the argument to every matchesStyle check, and requestCancel(true) is sent
    * to it before output.
    */
   public ProcessState progressListener;

   /**
    * Prebuilt detail layout for the details section. The first constructor leaves it null, so
    * renderGroupLayout builds a new one.
    */
   public DetailReportSection sectionLayout;

   /**
    * Handed to the SheetManager when that manager is created, and ended after the last PDF pages
    * are flushed; may be null.
    */
   public PrintJob printJob;

   /**
    * Section switches and text options; each run method reads its own flag here.
    */
   public PrintOptions sectionConfig;

   /**
    * True when the next section must start with a page break. It is set true after a section in
    * non-paginated mode and false after a flush, because a flushed sheet starts empty.
    */
   public boolean pendingPageBreak;

   /**
    * Parent window for the no-data warning and the preview. On the preview path it must be a
    * JDialog or a JFrame, or null.
    */
   public Window owner;

   /**
    * Source report. Its categories, list model, fringes and page settings decide which sections
    * appear and how the sheet is set up.
    */
   public Report reportData;

   /**
    * Set true whenever a section clears and resets the sheet. It is passed to renderListItems,
    * which then resets the sheet before each printable item.
    */
   public boolean sheetReset = false;

   /**
    * Level handed to a newly built DetailReportSection; both constructors start it at 0.
    */
   public short groupLevel;

   /**
    * Supplies the report type: 1 prints directly, 2 opens a preview, and 3 flushes pages through
    * the SheetManager.
    */
   public ReportGenerator outputOptions;

   /**
    * Supplies the imageable width and height for section layout, the page width for the budget
    * summary, and the orientation read by setMargins.
    */
   private final ImageablePageFormat pageFormat;

   /**
    * Alignment the sheet had once the header font was set. runText and runItems reset the sheet to
    * it because earlier sections change alignment.
    */
   public final int defaultAlignment;

   /**
    * Book frame from the status bar registry, or null. Its helper sheets (shortcuts, units,
    * currencies, sets, locations, groups, globals, fringes) are read here and stored back when
    * first created, so later renders reuse them.
    */
   private final BudgetInternalFrame sectionCache;

   /**
    * Created only in paginated mode, by runCoverPage or the second constructor. It is dereferenced
    * only on paginated paths and in finishPdf for type 3, where paginated is also true.
    */
   public SheetManager sheetManager;

   /**
    * Set when a report of type 2 is shown; previewerHolder returns it.
    */
   private ReportPreviewDialog previewer;

   /**
    * Builds the report from the stored fields, running each section step in turn.
    */
   public ReportRenderer(ImageablePageFormat imgFmt, Report report,
                          PrintOptions options, ProcessState progListener, PrintJob asyncJob, Window window) {
      // The singleton is fetched first because the header font given to the new sheet comes from
      // it.
      this.context = BudgetAppState.getInstance();
      this.reportSheet = new StyleSheet();
      this.styleSheet = (StyleSheet) this.reportSheet;
      this.styleSheet.setCurrentFont(this.context.getHeaderFont());
      // Captured once, right after the header font is applied; later sections restore alignment to
      // this value.
      this.defaultAlignment = this.styleSheet.getCurrentAlignment();
      this.pageFormat = imgFmt;
      this.owner = window;
      this.outputOptions = ReportGenerator.getInstance();
      // Report type 3 turns on both paginated and pdfOutput; types 1 and 2 leave both false.
      this.paginated = (this.outputOptions.getReportType() == 3);
      this.pdfOutput = (this.outputOptions.getReportType() == 3);
      this.startPage = 1;
      // setReportData and setPrintJob must run before runCoverPage, which reads the page settings
      // and the print job. Moving them after it would hand it nulls.
      setReportData(report);
      setSectionConfig(options);
      setProgressListener(progListener);
      setPrintJob(asyncJob);
      // Starts null. runCoverPage replaces it only in paginated mode.
      setSheetManager((SheetManager)null);
      setPendingPageBreak(false);
      // This constructor never calls buildPagination, so runGroups always gets a null layout and
      // builds a fresh detail section.
      setSectionLayout((DetailReportSection)null);
      setPageCount((short)0);
      setGroupLevel((short)0);
      // Must run before any section. In paginated mode it creates the SheetManager that the
      // sections flush to; otherwise it applies the active book frame's header and footer
      // settings.
      runCoverPage();
      // Assigned after runCoverPage, which does not use it, and before the table sections that
      // look up their helper sheets in it.
      this.sectionCache = BudgetAppState.getInstance().getStatusBar().registry.getBookFrame();
      if (this.sectionCache != null)
         this.sectionCache.refreshSheets();
      // First cancel check. Each run method repeats it, and a run method that returns early does
      // not stop the later ones; each of them checks again.
      if (ReportHeaderFooter.matchesStyle(progListener))
         return;
      // Section order is fixed. runPagination must stay ahead of runBody, because the row count it
      // stores in pageCount becomes the first page of the accounts section.
      runPagination();
      runBody();
      runGroups();
      runText();
      runItems();
      runChartOfAccounts();
      runNotes();
      runLedger();
      runGlobalsReport();
      runGroupsReport();
      runTotals();
      runSummaryTable();
      runOverview();
      runDetailTable();
      runFormulaTable();
      runTail();
      // Final check after all sections. Returning here skips the data refresh and leaves the
      // report's ready flag unchanged.
      if (ReportHeaderFooter.matchesStyle(progListener))
         return;
      if (this.sectionLayout != null)
         this.sectionLayout = null;
      // This constructor sends no output. finishPdf, showPreview and print do that step for their
      // matching report type.
      BudgetDataManager.refreshAll();
      report.setReady(false);
   }

   /**
    * Renders every section inline with local state and then sends the output for the report type
    * of repGen. The section options come from repGen's settings and the margins from pageSettings.
    */
   public ReportRenderer(ImageablePageFormat imgFmt, Report report, ReportPageSettings pageSettings, ReportGenerator repGen, ProcessState progListener, PrintJob asyncJob, Window window) {
      // The book frame is fetched and refreshed before anything else, so the table sections below
      // find current helper sheets.
      this.sectionCache = (BudgetAppState.getInstance()).getStatusBar().registry.getBookFrame();
      if (this.sectionCache != null)
         this.sectionCache.refreshSheets();
      // Section flags come from the generator's settings. repGen is also kept as outputOptions,
      // whose report type picks the output branch at the end.
      this.sectionConfig = repGen.getSettings();
      this.outputOptions = repGen;
      this.startPage = 1;
      this.pageCount = 0;
      this.groupLevel = 0;
      this.context = BudgetAppState.getInstance();
      this.reportSheet = new StyleSheet();
      this.styleSheet = (StyleSheet) this.reportSheet;
      this.pageFormat = imgFmt;
      // Margins are applied before any content. setMargins reads pageFormat, which is assigned on
      // the line above.
      setMargins(pageSettings.getTopMargin(), pageSettings.getLeftMargin(), pageSettings.getBottomMargin(), pageSettings.getRightMargin());
      this.styleSheet.setCurrentFont(this.context.getHeaderFont());
      DetailReportSection layout = null;
      // A prebuilt detail layout is used only when text wrap is off. With wrap on, layout stays
      // null and renderGroupLayout builds its own.
      if (!this.sectionConfig.getTextWrap())
         layout = ReportPaginator.buildPagination(this.sectionConfig, this.styleSheet);
      this.pendingPageBreak = false;
      this.pdfOutput = (this.outputOptions.getReportType() == 3);
      SheetManager sheetMgr = null;
      // The page counter is created in both modes but attached to a SheetManager only when
      // paginated.
      PageCountLens pageCounter = new PageCountLens("", "####");
      this.paginated = (this.outputOptions.getReportType() == 3);
      // Paginated mode creates the SheetManager over asyncJob and starts from a cleared sheet.
      // Otherwise sheetMgr stays null and the active book frame's settings are applied, so every
      // later use of sheetMgr sits behind a paginated test.
      if (this.paginated) {
         sheetMgr = new SheetManager(asyncJob);
         sheetMgr.setPageCountLens(pageCounter);
         this.styleSheet.clear();
         this.styleSheet.reset();
         ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
      } else {
         applyPageSetup();
      }
      // A local variable that shadows the sheetReset field; the field itself stays false in this
      // constructor.
      boolean sheetReset = false;
      // Captured after the header and footer setup above, so later sections can return to this
      // alignment.
      this.defaultAlignment = this.styleSheet.getCurrentAlignment();
      if (ReportHeaderFooter.matchesStyle(progListener))
         return;
      // The top sheet, accounts, details and notes text sections appear only when the report has
      // at least one category.
      if (report.getCategories().size() > 0) {
         // Each section follows the same steps: a cancel check; in paginated mode a cleared sheet,
         // the counter set back to 1 and header and footer reapplied; an optional leading page
         // break; the content; then either a flush to the SheetManager or a pending break for the
         // next section.
         if (this.sectionConfig.getShowTpsHeader()) {
            if (ReportHeaderFooter.matchesStyle(progListener))
               return;
            // This first section also clears pendingPageBreak explicitly when paginated, so its
            // pages never open with a break.
            if (this.paginated) {
               this.styleSheet.clear();
               this.styleSheet.reset();
               // Sets the page counter back to 1 for this section's pages.
               sheetMgr.getPageCountLens().setCurrentPage(1);
               ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
               sheetReset = true;
               this.pendingPageBreak = false;
            }
            if (this.pendingPageBreak)
               this.styleSheet.addPageBreak();
            // The top sheet's row count is stored as pageCount and becomes the first page of the
            // accounts section; a failed pass yields 0.
            this.pageCount = paginateBody(this.sectionConfig, this.startPage, sheetMgr, this.pdfOutput);
            // Paginated mode hands this section's pages to the SheetManager, and the next section
            // starts without a break; otherwise the next section is told to break first.
            if (this.paginated) {
               sheetMgr.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
            } else {
               this.pendingPageBreak = true;
            }
         }
         if (this.sectionConfig.getShowAccounts()) {
            if (ReportHeaderFooter.matchesStyle(progListener))
               return;
            if (this.paginated) {
               this.styleSheet.clear();
               this.styleSheet.reset();
               sheetMgr.getPageCountLens().setCurrentPage(1);
               ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
               sheetReset = true;
            }
            if (this.pendingPageBreak)
               this.styleSheet.addPageBreak();
            // If pageCount is 0 because the top sheet was hidden or failed, renderBodyRows starts
            // at page 1.
            renderBodyRows(this.sectionConfig, this.pageCount, sheetMgr, this.pdfOutput);
            if (this.paginated) {
               sheetMgr.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
            } else {
               this.pendingPageBreak = true;
            }
         }
         if (this.sectionConfig.getShowDetails()) {
            if (ReportHeaderFooter.matchesStyle(progListener))
               return;
            if (this.paginated) {
               this.styleSheet.clear();
               this.styleSheet.reset();
               sheetMgr.getPageCountLens().setCurrentPage(1);
               ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
               sheetReset = true;
            }
            if (this.pendingPageBreak)
               this.styleSheet.addPageBreak();
            // layout is null when text wrap is on; renderGroupLayout then builds a section at
            // groupLevel.
            renderGroupLayout(this.groupLevel, layout, this.sectionConfig, sheetMgr, this.pdfOutput, progListener);
            if (this.paginated) {
               sheetMgr.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
            } else {
               this.pendingPageBreak = true;
            }
         }
         if (this.sectionConfig.getShowNotes()) {
            if (ReportHeaderFooter.matchesStyle(progListener))
               return;
            if (this.paginated) {
               this.styleSheet.clear();
               this.styleSheet.reset();
               sheetMgr.getPageCountLens().setCurrentPage(1);
               ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
               sheetReset = true;
            }
            // renderTextLines adds its own leading break from the flag passed in, so none is added
            // here. It returns true only when the option list has lines.
            this.pendingPageBreak = renderTextLines(this.sectionConfig, this.pendingPageBreak, report);
            // The text lines set their own alignment; restoring the saved value keeps later
            // sections at the starting alignment.
            this.styleSheet.setCurrentAlignment(this.defaultAlignment);
            if (this.paginated) {
               // Pages are flushed only when text was written. With no lines, the reset sheet is
               // left as it is for the next section.
               if (this.pendingPageBreak) {
                  sheetMgr.flushPages(this.styleSheet);
                  this.pendingPageBreak = false;
               }
            } else {
               this.pendingPageBreak = true;
            }
         }
      }
      // Runs whatever the category count is, but writes nothing unless the list model exists and
      // has entries.
      if (this.sectionConfig.getShow4thLevel()) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         DefaultListModel listModel = report.getListModel();
         if (listModel != null && listModel.size() > 0) {
            if (this.paginated) {
               this.styleSheet.clear();
               this.styleSheet.reset();
               // Alignment is restored after the reset, since the previous section may have
               // changed it.
               this.styleSheet.setCurrentAlignment(this.defaultAlignment);
               sheetMgr.getPageCountLens().setCurrentPage(1);
               ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
               sheetReset = true;
            }
            if (this.pendingPageBreak)
               this.styleSheet.addPageBreak();
            // In paginated mode renderListItems flushes between items itself; the last item's
            // pages are flushed just below.
            this.pendingPageBreak = renderListItems(report, this.sectionConfig, this.context, this.pendingPageBreak, progListener, sheetReset, this.paginated, sheetMgr, pageSettings);
            if (this.paginated) {
               sheetMgr.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
               sheetReset = true;
            } else {
               this.pendingPageBreak = true;
            }
            if (ReportHeaderFooter.matchesStyle(progListener))
               return;
         }
      }
      // Needs both the flag and at least one category.
      if (this.sectionConfig.getShowChartOfAccounts() && report.getCategories().size() > 0) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            sheetMgr.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
            sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         // Builds the chart straight into the sheet at the page's imageable width; the created
         // object is not kept.
         new ChartOfAccountsBlock(this.styleSheet, this.pageFormat.getImageableWidth());
         if (this.paginated) {
            sheetMgr.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
      if (this.sectionConfig.getShowFringeSummary()) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            sheetMgr.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
            sheetReset = true;
         }
         // renderNotes adds its own break when one is pending. With no fringes it writes nothing
         // and returns the flag it was given.
         this.pendingPageBreak = renderNotes(report, this.pendingPageBreak);
         if (this.paginated) {
            if (this.pendingPageBreak) {
               sheetMgr.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
            }
         } else {
            this.pendingPageBreak = true;
         }
      }
      if (this.sectionConfig.getShowFringeTable()) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            sheetMgr.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
            sheetReset = true;
         }
         // renderLedger returns true only when the fringe sheet has items, returns the incoming
         // flag when it has none, and returns false on a PrintException.
         this.pendingPageBreak = renderLedger(this.pendingPageBreak);
         if (this.paginated) {
            if (this.pendingPageBreak) {
               sheetMgr.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
            }
         } else {
            this.pendingPageBreak = true;
         }
      }
      if (this.sectionConfig.getShowGlobalTable()) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            sheetMgr.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
            sheetReset = true;
         }
         // No break is added here. renderGlobalsReport inserts it itself after reading its title,
         // and its flag is not returned, so the pending state is set below.
         renderGlobalsReport(this.pendingPageBreak);
         if (this.paginated) {
            sheetMgr.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
      if (this.sectionConfig.getShowGroupTable()) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            sheetMgr.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
            sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         // The application state is passed so the groups dialog can be created from the main frame
         // on first use.
         renderGroupsReport(this.context);
         if (this.paginated) {
            sheetMgr.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
      if (this.sectionConfig.getShowLocationTable()) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            sheetMgr.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
            sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         renderTotals();
         if (this.paginated) {
            sheetMgr.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
      if (this.sectionConfig.getShowSetTable()) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            sheetMgr.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
            sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         // The set table uses whatever table layout the previous section left on the sheet.
         renderSummaryTable();
         if (this.paginated) {
            sheetMgr.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
      if (this.sectionConfig.getShowCurrencyTable()) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            sheetMgr.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
            sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         // renderOverview restores the sheet's table layout after its table, so the next section
         // sees the layout it had before.
         renderOverview();
         if (this.paginated) {
            sheetMgr.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
      if (this.sectionConfig.getShowUnitTable()) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            sheetMgr.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
            sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         renderDetailTable();
         if (this.paginated) {
            sheetMgr.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
      if (this.sectionConfig.getShowShortcutTable()) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            sheetMgr.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
            sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         // The application state supplies the status text if the shortcut manager has to be built
         // here.
         renderFormulaTable(this.context);
         if (this.paginated) {
            sheetMgr.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
      if (this.sectionConfig.getShowBudgetSummary()) {
         if (ReportHeaderFooter.matchesStyle(progListener))
            return;
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            sheetMgr.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
            sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         renderTail();
         if (this.paginated) {
            sheetMgr.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
      // Last cancel check before output; returning here skips both the output and the data
      // refresh.
      if (ReportHeaderFooter.matchesStyle(progListener))
         return;
      if (layout != null)
         layout = null;
      // Type 1 prints directly, and only when the sheet has elements; an empty sheet prints
      // nothing and shows no message.
      if (this.outputOptions.getReportType() == 1) {
         PrinterJob printerJob = PrinterJob.getPrinterJob();
         if (this.styleSheet.getElementCount() > 0) {
            // requestCancel(true) is sent to the listener before printing starts.
            if (progListener != null)
               progListener.requestCancel(true);
            ReportPreviewDialog.printReport(this.styleSheet, ReportPreviewDialog.MODE_DIRECT, printerJob, this, null, 0);
         }
      } else if (this.outputOptions.getReportType() == 2) {
         // Type 2: an empty sheet gets a warning dialog, and the method returns before the refresh
         // below.
         if (this.styleSheet.getElementCount() <= 0) {
            if (progListener != null)
               progListener.requestCancel(true);
            JOptionPane.showMessageDialog(window, "There is no data to be generated.", "Warning", 2);
            return;
         }
         // The listener's total is handed to the preview; with no listener it is 0.
         int postProcess = 0;
         if (progListener != null)
            postProcess = progListener.getTotal();
         // Any owner that is not a JDialog is cast to JFrame, so the owner must be one of the two;
         // a null owner passes through the JFrame branch as null.
         if (window instanceof JDialog) {
            this.previewer = new ReportPreviewDialog("MM Budgeting", this.styleSheet, (JDialog)window, ReportPreviewDialog.MODE_DIRECT, this, postProcess, 0);
         } else {
            this.previewer = new ReportPreviewDialog("MM Budgeting", this.styleSheet, (JFrame)window, ReportPreviewDialog.MODE_DIRECT, this, postProcess, 0);
         }
         this.previewer.setController(this.sectionConfig);
         this.previewer.setNavigator(this.outputOptions);
         if (EPBudgeting.verbose)
            System.out.println("Previewer is initilized");
         this.previewer.setHandler(progListener);
      } else if (this.outputOptions.getReportType() == 3) {
         sheetMgr.flushPages(this.styleSheet);
         if (asyncJob != null)
            asyncJob.end();
         if (progListener != null)
            progListener.requestCancel(true);
         if (EPBudgeting.verbose)
            System.out.println("PDF is generated");
      }
      // Reached for every report type unless an earlier return was taken.
      BudgetDataManager.refreshAll();
      report.setReady(false);
   }

   /**
    * Flushes the remaining pages and ends the print job when writing a PDF.
    */
   public void finishPdf() {
      // Acts only for report type 3; in that case runCoverPage has created sheetManager, because
      // paginated is also true.
      if (this.outputOptions.getReportType() == 3) {
         this.sheetManager.flushPages(this.styleSheet);
         // The job is ended after the final flush, so the last pages are handed over before it
         // closes.
         if (this.printJob != null)
            this.printJob.end();
         if (this.progressListener != null)
            this.progressListener.requestCancel(true);
         if (EPBudgeting.verbose)
            System.out.println("PDF is generated");
      }
   }

   /**
    * Opens the preview window for the rendered style sheet.
    */
   public void showPreview() {
      // Acts only for report type 2, using the same checks and window set-up as the type 2 branch
      // of the second constructor.
      if (this.outputOptions.getReportType() == 2) {
         // An empty sheet cancels the listener and shows a warning instead of opening a window.
         if (this.styleSheet.getElementCount() <= 0) {
            if (this.progressListener != null)
               this.progressListener.requestCancel(true);
            JOptionPane.showMessageDialog(this.owner,
                  "There is no data to be generated.", "Warning",
                  JOptionPane.WARNING_MESSAGE);
            return;
         }
         int postProcess = 0;
         if (this.progressListener != null)
            postProcess = this.progressListener.getTotal();
         // Any owner that is not a JDialog is cast to JFrame, so the owner must be one of the two,
         // or null.
         if (this.owner instanceof JDialog) {
            this.previewer = new ReportPreviewDialog("MM Budgeting",
                  this.styleSheet, (JDialog) this.owner,
                  ReportPreviewDialog.MODE_DIRECT, this, postProcess, 0);
         } else {
            this.previewer = new ReportPreviewDialog("MM Budgeting",
                  this.styleSheet, (JFrame) this.owner,
                  ReportPreviewDialog.MODE_DIRECT, this, postProcess, 0);
         }
         this.previewer.setController(this.sectionConfig);
         this.previewer.setNavigator(this.outputOptions);
         if (EPBudgeting.verbose)
            System.out.println("Previewer is initilized");
         this.previewer.setHandler(this.progressListener);
      }
   }

   /**
    * Sends the rendered StyleSheet directly to the printer.
    */
   public void print() {
      try {
         // Only type 1 prints, and only when the sheet has elements. A PrintException is caught
         // with no action, so a failed print leaves no trace here.
         if (this.outputOptions.getReportType() == 1) {
            PrinterJob printerJob = PrinterJob.getPrinterJob();
            if (this.styleSheet.getElementCount() > 0) {
               if (this.progressListener != null)
                  this.progressListener.requestCancel(true);
               ReportPreviewDialog.printReport(this.styleSheet,
                     ReportPreviewDialog.MODE_DIRECT, printerJob, this,
                     null, 0);
            }
         }
      } catch (PrintException printException) {
         /* empty */
      }
   }

   /**
    * Budget summary section, switched on by getShowBudgetSummary; it follows the shared section
    * steps using the fields set by the first constructor. In paginated mode it needs sheetManager,
    * which runCoverPage creates.
    */
   public void runTail() {
      if (this.sectionConfig.getShowBudgetSummary()) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         renderTail();
         if (this.paginated) {
            this.sheetManager.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * Unit table section. The whole section sits in a try block, so a PrintException anywhere in it
    * leaves pendingPageBreak as it was before the section.
    */
   public void runDetailTable() {
      try {
         if (this.sectionConfig.getShowUnitTable()) {
            if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
               return;
            }
            if (this.paginated) {
               this.styleSheet.clear();
               this.styleSheet.reset();
               this.sheetManager.getPageCountLens().setCurrentPage(1);
               ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
               this.sheetReset = true;
            }
            if (this.pendingPageBreak)
               this.styleSheet.addPageBreak();
            renderDetailTable();
            if (this.paginated) {
               this.sheetManager.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
            } else {
               this.pendingPageBreak = true;
            }
         }
      } catch (PrintException printException) {
         /* empty */
      }
   }

   /**
    * Shortcut table section. It passes the application state so a missing shortcut manager can be
    * built from the status text.
    */
   public void runFormulaTable() {
      if (this.sectionConfig.getShowShortcutTable()) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         renderFormulaTable(this.context);
         if (this.paginated) {
            this.sheetManager.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * Currency table section, switched on by getShowCurrencyTable and following the shared section
    * steps.
    */
   public void runOverview() {
      if (this.sectionConfig.getShowCurrencyTable()) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         renderOverview();
         if (this.paginated) {
            this.sheetManager.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * Set table section. As in runDetailTable, a PrintException leaves pendingPageBreak unchanged.
    */
   public void runSummaryTable() {
      try {
         if (this.sectionConfig.getShowSetTable()) {
            if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
               return;
            }
            if (this.paginated) {
               this.styleSheet.clear();
               this.styleSheet.reset();
               this.sheetManager.getPageCountLens().setCurrentPage(1);
               ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
               this.sheetReset = true;
            }
            if (this.pendingPageBreak)
               this.styleSheet.addPageBreak();
            renderSummaryTable();
            if (this.paginated) {
               this.sheetManager.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
            } else {
               this.pendingPageBreak = true;
            }
         }
      } catch (PrintException printException) {
         /* empty */
      }
   }

   /**
    * Location table section, switched on by getShowLocationTable.
    */
   public void runTotals() {
      if (this.sectionConfig.getShowLocationTable()) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         renderTotals();
         if (this.paginated) {
            this.sheetManager.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * Groups table section. It passes the application state so the groups dialog can be created on
    * first use.
    */
   public void runGroupsReport() {
      if (this.sectionConfig.getShowGroupTable()) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         renderGroupsReport(this.context);
         if (this.paginated) {
            this.sheetManager.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * Globals section. It adds no page break itself: the pending flag is passed in, and
    * renderGlobalsReport inserts the break after reading its title. In paginated mode the pages
    * are flushed every time.
    */
   public void runGlobalsReport() {
      if (this.sectionConfig.getShowGlobalTable()) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         renderGlobalsReport(this.pendingPageBreak);
         if (this.paginated) {
            this.sheetManager.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * Fringe table section. Paginated mode flushes only when renderLedger reports content, so an
    * empty fringe sheet leaves the reset sheet for the next section. Non-paginated mode always
    * marks a pending break afterwards.
    */
   public void runLedger() {
      if (this.sectionConfig.getShowFringeTable()) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         this.pendingPageBreak = renderLedger(this.pendingPageBreak);
         if (this.paginated) {
            if (this.pendingPageBreak) {
               this.sheetManager.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
            }
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * Fringe summary section. It uses the same conditional flush as runLedger, driven by the
    * report's fringe count.
    */
   public void runNotes() {
      if (this.sectionConfig.getShowFringeSummary()) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         this.pendingPageBreak = renderNotes(this.reportData, this.pendingPageBreak);
         if (this.paginated) {
            if (this.pendingPageBreak) {
               this.sheetManager.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
            }
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * Chart of accounts section. It needs both the flag and at least one category, the same
    * category test that guards runPagination.
    */
   public void runChartOfAccounts() {
      if (this.sectionConfig.getShowChartOfAccounts() && this.reportData.getCategories().size() > 0) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         new ChartOfAccountsBlock(this.styleSheet, this.pageFormat.getImageableWidth());
         if (this.paginated) {
            this.sheetManager.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * Top sheet section, shown only when there are categories and getShowTpsHeader is set. When it
    * runs, its row count overwrites pageCount, and runBody then uses that value as its first page.
    */
   public void runPagination() {
      if (this.reportData.getCategories().size() > 0) {
         if (this.sectionConfig.getShowTpsHeader()) {
            if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
               return;
            }
            if (this.paginated) {
               this.styleSheet.clear();
               this.styleSheet.reset();
               this.sheetManager.getPageCountLens().setCurrentPage(1);
               ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
               this.sheetReset = true;
               this.pendingPageBreak = false;
            }
            if (this.pendingPageBreak)
               this.styleSheet.addPageBreak();
            // A failed pass stores 0, which renderBodyRows later turns into page 1.
            this.pageCount = paginateReport();
            if (this.paginated) {
               this.sheetManager.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
            } else {
               this.pendingPageBreak = true;
            }
         }
      }
   }

   /**
    * Accounts section. It hands pageCount from runPagination to renderBodyRows as the first page.
    */
   public void runBody() {
      if (this.sectionConfig.getShowAccounts()) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         renderBodyRows(this.sectionConfig, this.pageCount, this.sheetManager, this.pdfOutput);
         if (this.paginated) {
            this.sheetManager.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * Details section. It passes sectionLayout, which the first constructor leaves null, so a new
    * DetailReportSection is built at groupLevel.
    */
   public void runGroups() {
      if (this.sectionConfig.getShowDetails()) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         if (this.pendingPageBreak)
            this.styleSheet.addPageBreak();
         renderGroupLayout(this.groupLevel, this.sectionLayout, this.sectionConfig, this.sheetManager, this.pdfOutput, this.progressListener);
         if (this.paginated) {
            this.sheetManager.flushPages(this.styleSheet);
            this.pendingPageBreak = false;
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * Notes text section. renderTextLines adds its own leading break, so none is added here, and
    * the saved alignment is restored afterwards because the text lines set their own.
    */
   public void runText() {
      if (this.sectionConfig.getShowNotes()) {
         if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
            return;
         }
         if (this.paginated) {
            this.styleSheet.clear();
            this.styleSheet.reset();
            this.sheetManager.getPageCountLens().setCurrentPage(1);
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
            this.sheetReset = true;
         }
         this.pendingPageBreak = renderTextLines(this.sectionConfig, this.pendingPageBreak, this.reportData);
         this.styleSheet.setCurrentAlignment(this.defaultAlignment);
         if (this.paginated) {
            if (this.pendingPageBreak) {
               this.sheetManager.flushPages(this.styleSheet);
               this.pendingPageBreak = false;
            }
         } else {
            this.pendingPageBreak = true;
         }
      }
   }

   /**
    * List items section. It does nothing when the list model is null or empty, even with the flag
    * set, and checks for cancellation again after the items. A PrintException leaves the flags as
    * they were.
    */
   public void runItems() {
      try {
         if (this.sectionConfig.getShow4thLevel()) {
            if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
               return;
            }
            DefaultListModel listModel = this.reportData.getListModel();
            if (listModel != null && listModel.size() > 0) {
               if (this.paginated) {
                  this.styleSheet.clear();
                  this.styleSheet.reset();
                  this.styleSheet.setCurrentAlignment(this.defaultAlignment);
                  this.sheetManager.getPageCountLens().setCurrentPage(1);
                  ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
                  this.sheetReset = true;
               }
               if (this.pendingPageBreak)
                  this.styleSheet.addPageBreak();
               this.pendingPageBreak = renderListItems(this.reportData, this.sectionConfig, this.context, this.pendingPageBreak, this.progressListener, this.sheetReset, this.paginated, this.sheetManager, this.reportData.getPageSettings());
               if (this.paginated) {
                  this.sheetManager.flushPages(this.styleSheet);
                  this.pendingPageBreak = false;
                  this.sheetReset = true;
               } else {
                  this.pendingPageBreak = true;
               }
               if (ReportHeaderFooter.matchesStyle(this.progressListener)) {
                  return;
               }
            }
         }
      } catch (PrintException printException) {
         /* empty */
      }
   }

   /**
    * Prepares the sheet before any section. Paginated mode creates the SheetManager over printJob
    * with a new page counter, clears and resets the sheet, and applies the report's header and
    * footer settings; otherwise the active book frame's settings are applied without clearing. A
    * PrintException is caught with no action.
    */
   public void runCoverPage() {
      try {
         PageCountLens pageCounter = new PageCountLens("", "####");
         if (this.paginated) {
            this.sheetManager = new SheetManager(this.printJob);
            this.sheetManager.setPageCountLens(pageCounter);
            this.styleSheet.clear();
            this.styleSheet.reset();
            ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, this.reportData.getPageSettings(), 0);
         } else {
            applyPageSetup();
         }
      } catch (PrintException printException) {
         /* empty */
      }
   }

   /**
    * Runs ReportPaginator.buildPagination against this renderer's sheet only when text wrap is
    * off; the existing argument is not read.
    */
   public void prepareLayout(PrintOptions options, DetailReportSection existing) {
      if (!options.getTextWrap()) {
         ReportPaginator.buildPagination(options, this.styleSheet);
      }
   }

   /**
    * Null until a type 2 preview has been created.
    */
   public ReportPreviewDialog previewerHolder() {
      return this.previewer;
   }

   public void placeholder() {
   }

   /**
    * Hands the budget summary to BudgetInfo along with the page width divided by 72; for example,
    * a width of 612 becomes 8.5. A PrintException keeps whatever was added before it.
    */
   private final void renderTail() {
      try {
         new BudgetInfo().buildReport(this.styleSheet, this.pageFormat.getWidth() / 72.0);
      } catch (PrintException printException) {
         /* empty */
      }
   }

   /**
    * Uses the shortcut manager cached on the book frame. If there is none, it builds one from the
    * status text, resets it and stores it, so later renders reuse the same manager.
    */
   private final void renderFormulaTable(BudgetAppState state) {
      ShortcutManager shortcutManager;
      shortcutManager = this.sectionCache.getAccountMenu();
      if (shortcutManager == null) {
         shortcutManager = new ShortcutManager();
         shortcutManager.initShortcut(state.getStatusText(), null, false);
         shortcutManager.reset();
         this.sectionCache.setAccountMenu(shortcutManager);
      }
      // Table layout 1 is set before the title and left in place, so later sections inherit it
      // unless they set their own.
      this.styleSheet.setCurrentTableLayout(1);
      this.styleSheet.setCurrentAlignment(2);
      // The title uses ReportConstants.headerFont; the application state's header font is then
      // restored for the table.
      this.styleSheet.setCurrentFont(ReportConstants.headerFont);
      this.styleSheet.addText(shortcutManager.getShortcutText());
      this.styleSheet.setCurrentFont(state.getHeaderFont());
      this.styleSheet.addNewline(2);
      ColumnMapFilter tableFilter = shortcutManager.getFilter();
      // No table is added when the manager has no filter; the title is still written.
      if (tableFilter != null)
         this.styleSheet.addTable(tableFilter);
   }

   /**
    * The unit setup controller is shown against the main frame and then hidden before it is
    * cached; its title heads the section.
    */
   private final void renderDetailTable() {
      UnitSetupDialogController cashSheet = this.sectionCache.getCashSheet();
      if (cashSheet == null) {
         BudgetAppState state = BudgetAppState.getInstance();
         cashSheet = new UnitSetupDialogController();
         cashSheet.show(state.getMainFrame(), state.getStatusText());
         cashSheet.setDialogVisible(false);
         this.sectionCache.setCashSheet(cashSheet);
      }
      this.styleSheet.setCurrentAlignment(2);
      this.styleSheet.setCurrentFont(ReportConstants.headerFont);
      this.styleSheet.addText(cashSheet.getTitle());
      this.styleSheet.setCurrentFont((BudgetAppState.getInstance()).getHeaderFont());
      this.styleSheet.addNewline(2);
      ColumnMapFilter detailFilter = cashSheet.createColumnFilter();
      // The table uses whatever table layout the previous section left on the sheet.
      this.styleSheet.addTable(detailFilter);
   }

   /**
    * Writes the option name list line by line. hasContent adds one page break before the first
    * line. Returns true for any non-empty list, even when no line has a known kind, and false
    * otherwise.
    */
   private final boolean renderTextLines(PrintOptions options, boolean hasContent, Report rpt) {
      String[] lines = options.getNameList();
      // When the list is missing, NotesSheet.countNotes runs over the report and the list is read
      // again. If it is still null, nothing is written and false is returned.
      if (lines == null) {
         NotesSheet notesSheet = new NotesSheet();
         notesSheet.countNotes(rpt);
         lines = options.getNameList();
      }
      if (lines != null && lines.length > 0) {
         if (hasContent)
            this.styleSheet.addPageBreak();
         for (int lineNum = 0; lineNum < lines.length; lineNum++) {
            // The first character of each line gives its kind; the text starts at index 2.
            int type = new Integer(lines[lineNum].substring(0, 1));
            // Example: "1 Budget" is kind 1 and writes "Budget". Kinds outside 1 to 5 write
            // nothing. A non-digit first character throws NumberFormatException, and kinds 1, 2, 3
            // and 5 need lines of at least two characters.
            switch (type) {
               // Kind 1 is a heading in the report header font at alignment 1, followed by a
               // separator and one newline.
               case 1: {
                  String text2 = lines[lineNum].substring(2, (lines[lineNum]).length()).trim();
                  this.styleSheet.setCurrentFont(ReportConstants.headerFont);
                  this.styleSheet.setCurrentAlignment(1);
                  this.styleSheet.addText(text2);
                  this.styleSheet.addSeparator(8195);
                  this.styleSheet.addNewline(1);
                  break;
               }
               // Kinds 2 and 5 share the title font and one newline.
               case 2:
               case 5: {
                  String text = lines[lineNum].substring(2, (lines[lineNum]).length()).trim();
                  this.styleSheet.setCurrentFont(ReportConstants.titleFont);
                  this.styleSheet.addText(text);
                  this.styleSheet.addNewline(1);
                  break;
               }
               // Kind 3 is body text at size 12, with the font style parsed from
               // EPProperties.DEFAULT_FONT_STYLE.
               case 3: {
                  String text = lines[lineNum].substring(2, (lines[lineNum]).length()).trim();
                  try {
                     this.styleSheet.setCurrentFont(new Font("ARIAL", Integer.parseInt(EPProperties.DEFAULT_FONT_STYLE), Integer.parseInt("" + 12)));
                  } catch (Exception ex) {
                     ex.printStackTrace(System.err);
                     this.styleSheet.setCurrentFont(new Font("Times New Roman", 0, 12));
                  }
                  this.styleSheet.addText(text);
                  // Two newlines follow each kind 3 line except the list's last line, so the list
                  // ends without trailing space.
                  if (lineNum != lines.length - 1)
                     this.styleSheet.addNewline(2);
                  break;
               }
               // Kind 4 ignores its text and writes only a separator and a newline.
               case 4: {
                  this.styleSheet.setCurrentFont(ReportConstants.headerFont);
                  this.styleSheet.addSeparator(8195);
                  this.styleSheet.addNewline(1);
                  break;
               }
            }
         }
      }
      if (lines != null && lines.length > 0)
         return true;
      return false;
   }

   /**
    * The currency setup is opened against the main frame and cached without being hidden; its
    * newCurrencyId text becomes the title.
    */
   private final void renderOverview() {
      CurrencySetup currencySheet = this.sectionCache.getChartSheet();
      if (currencySheet == null) {
         BudgetAppState state = BudgetAppState.getInstance();
         currencySheet = new CurrencySetup();
         currencySheet.open(state.getMainFrame(), state.getStatusText());
         this.sectionCache.setChartSheet(currencySheet);
      }
      this.styleSheet.setCurrentAlignment(2);
      this.styleSheet.setCurrentFont(ReportConstants.headerFont);
      this.styleSheet.addText(currencySheet.newCurrencyId());
      this.styleSheet.setCurrentFont((BudgetAppState.getInstance()).getHeaderFont());
      this.styleSheet.addNewline(2);
      // The table layout is saved and restored around the table, so unlike the other sections that
      // set layout 1, this one leaves the sheet's layout as it found it.
      int saved = this.styleSheet.getCurrentTableLayout();
      this.styleSheet.setCurrentTableLayout(1);
      ColumnMapFilter tableFilter = currencySheet.createColumnFilter();
      this.styleSheet.addTable(tableFilter);
      this.styleSheet.setCurrentTableLayout(saved);
   }

   /**
    * The set setup is opened, hidden and cached on first use; getSheetName heads a table that uses
    * the inherited table layout.
    */
   private final void renderSummaryTable() {
      SetSetup polSheet = this.sectionCache.getTaxSheet();
      if (polSheet == null) {
         BudgetAppState state = BudgetAppState.getInstance();
         polSheet = new SetSetup();
         polSheet.open(state.getMainFrame(), state.getStatusText());
         polSheet.setDialogVisible(false);
         this.sectionCache.setTaxSheet(polSheet);
      }
      this.styleSheet.setCurrentAlignment(2);
      this.styleSheet.setCurrentFont(ReportConstants.headerFont);
      this.styleSheet.addText(polSheet.getSheetName());
      this.styleSheet.setCurrentFont((BudgetAppState.getInstance()).getHeaderFont());
      this.styleSheet.addNewline(2);
      this.styleSheet.addTable(polSheet.getColumnFilter());
   }

   /**
    * The location setup is shown, hidden and cached on first use; generateId supplies the title,
    * and the table uses the inherited layout.
    */
   private final void renderTotals() {
      LocationSetup conSheet = this.sectionCache.getJournalSheet();
      if (conSheet == null) {
         BudgetAppState state = BudgetAppState.getInstance();
         conSheet = new LocationSetup();
         conSheet.show(state.getMainFrame(), state.getStatusText());
         conSheet.setDialogVisible(false);
         this.sectionCache.setJournalSheet(conSheet);
      }
      this.styleSheet.setCurrentAlignment(2);
      this.styleSheet.setCurrentFont(ReportConstants.headerFont);
      this.styleSheet.addText(conSheet.generateId());
      this.styleSheet.setCurrentFont((BudgetAppState.getInstance()).getHeaderFont());
      this.styleSheet.addNewline(2);
      ColumnMapFilter tableFilter = conSheet.createFilter();
      this.styleSheet.addTable(tableFilter);
   }

   /**
    * When nothing is cached, the groups dialog is built from the main frame and status text and
    * then stored on the book frame.
    */
   private final void renderGroupsReport(BudgetAppState state) {
      SetupGroupsDialog report = this.sectionCache.getReportSheet();
      if (report == null) {
         report = new SetupGroupsDialog(state.getMainFrame(), state.getStatusText());
         this.sectionCache.setReportSheet(report);
      }
      this.styleSheet.setCurrentAlignment(2);
      this.styleSheet.setCurrentFont(ReportConstants.headerFont);
      String label;
      // If reading the label throws any exception, the fixed title is used instead.
      try {
         label = report.getGroupLabel();
      } catch (Exception e) {
         label = "Groups Report";
      }
      this.styleSheet.addText(label);
      this.styleSheet.setCurrentFont(state.getHeaderFont());
      this.styleSheet.addNewline(2);
      ColumnMapFilter tableFilter = report.buildColumnFilter();
      this.styleSheet.setCurrentTableLayout(1);
      this.styleSheet.addTable(tableFilter);
   }

   /**
    * The globals dispatcher is created from the main frame when nothing is cached, and a fixed
    * title replaces any failing getTitle call.
    */
   private final void renderGlobalsReport(boolean flag) {
      CommandDispatcher gmVec = this.sectionCache.getFindPanel();
      if (gmVec == null) {
         BudgetAppState state = BudgetAppState.getInstance();
         gmVec = new CommandDispatcher(state.getMainFrame());
         this.sectionCache.setFindPanel(gmVec);
      }
      this.styleSheet.setCurrentAlignment(2);
      this.styleSheet.setCurrentFont(ReportConstants.headerFont);
      String title;
      try {
         title = gmVec.getTitle();
      } catch (Exception e) {
         title = "Globals Report";
      }
      // The break comes after the title is fetched and before it is written, so the heading,
      // fallback or not, opens the new page.
      if (flag)
         this.styleSheet.addPageBreak();
      this.styleSheet.addText(title);
      this.styleSheet.setCurrentFont((BudgetAppState.getInstance()).getHeaderFont());
      this.styleSheet.addNewline(2);
      this.styleSheet.setCurrentTableLayout(1);
      this.styleSheet.addTable(gmVec.getFilter());
      // Two newlines after the table separate it from whatever the next section writes.
      this.styleSheet.addNewline(2);
   }

   /**
    * The fringe setup is shown and cached on first use without being hidden. With items, it writes
    * a percent table and a flat table under their own titles and returns true. Without items, it
    * writes nothing and returns flag, so a pending break carries over; a PrintException returns
    * false.
    */
   private final boolean renderLedger(boolean flag) {
      try {
         FringeSetup sumSheet = this.sectionCache.getSummarySheet();
         if (sumSheet == null) {
            sumSheet = new FringeSetup();
            BudgetAppState state = BudgetAppState.getInstance();
            sumSheet.show(state.getMainFrame(), state.getStatusText());
            this.sectionCache.setSummarySheet(sumSheet);
         }
         if (sumSheet.hasItems()) {
            if (flag)
               this.styleSheet.addPageBreak();
            this.styleSheet.setCurrentAlignment(2);
            this.styleSheet.setCurrentFont(ReportConstants.headerFont);
            this.styleSheet.addText(sumSheet.getPercentTitle());
            this.styleSheet.setCurrentFont((BudgetAppState.getInstance()).getHeaderFont());
            this.styleSheet.addNewline(2);
            this.styleSheet.setCurrentTableLayout(1);
            this.styleSheet.addTable(sumSheet.createPercentFilter());
            this.styleSheet.addNewline(2);
            this.styleSheet.setCurrentFont(ReportConstants.headerFont);
            this.styleSheet.addText(sumSheet.getFlatTitle());
            this.styleSheet.setCurrentFont((BudgetAppState.getInstance()).getHeaderFont());
            this.styleSheet.addNewline(2);
            this.styleSheet.addTable(sumSheet.createFlatFilter());
            return true;
         }
         return flag;
      } catch (PrintException printException) {
         return false;
      }
   }

   /**
    * Writes the fringe breakdown only when the report has fringes. Example: a count of 0 with
    * hasContent true writes nothing and returns true, so the next section still breaks.
    */
   private final boolean renderNotes(Report rpt, boolean hasContent) {
      if (rpt.getFringeCount() > 0) {
         if (hasContent)
            this.styleSheet.addPageBreak();
         FringeBreakdownTable breakdownTable = new FringeBreakdownTable(rpt.getFringes());
         this.styleSheet.setCurrentAlignment(2);
         this.styleSheet.setCurrentFont(ReportConstants.headerFont);
         this.styleSheet.addText(breakdownTable.getTitle());
         this.styleSheet.setCurrentFont((BudgetAppState.getInstance()).getHeaderFont());
         this.styleSheet.addNewline(2);
         this.styleSheet.setCurrentTableLayout(1);
         this.styleSheet.addTable(breakdownTable.getTable());
         return true;
      }
      return hasContent;
   }

   /**
    * Writes one titled table per name in the report's name model, in list order. Entries must be
    * Strings, and panels not marked for reports are skipped. The return value is the page-break flag left
    * after the last item written.
    */
   private final boolean renderListItems(Report report, PrintOptions options, BudgetAppState state, boolean pageBreak, ProcessState listener, boolean sheetCleared, boolean paged, SheetManager manager, ReportPageSettings pageSettings) {
      DefaultListModel items = report.getListModel();
      // Layout 1 is set once before the loop and applies to every item's table.
      this.styleSheet.setCurrentTableLayout(1);
      for (int i = 0; i < items.size(); i++) {
         // Checked for each item, so a cancellation stops before the next item is written and
         // false is returned.
         if (ReportHeaderFooter.matchesStyle(listener))
            return false;
         // Every entry must be a String, or a ClassCastException is thrown. The panel is
         // dereferenced, so getSheet must return one for each name.
         String name = (String) items.get(i);
         SpreadsheetPanel panel = state.getFirstPanel().getSheet(name);
         // A skipped panel reaches neither the flush nor the page break below, so it adds nothing
         // to the sheet.
         if (!panel.isGenerateReport())
            continue;
         // In paginated mode with a reset sheet, each item starts from a cleared sheet with the
         // counter at 1, and pageBreak is cleared so no break comes before it.
         if (sheetCleared) {
            if (paged) {
               this.styleSheet.clear();
               this.styleSheet.reset();
               manager.getPageCountLens().setCurrentPage(1);
               ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, pageSettings, 0);
               sheetCleared = true;
               pageBreak = false;
            }
         }
         this.styleSheet.setCurrentAlignment(2);
         this.styleSheet.setCurrentFont(ReportConstants.headerFont);
         // The title is the name in upper case (for example "labor" becomes "LABOR"), and the same
         // text is passed to the table helper.
         this.styleSheet.addText(name.toUpperCase());
         this.styleSheet.setCurrentFont(state.getHeaderFont());
         this.styleSheet.setCurrentAlignment(1);
         this.styleSheet.addNewline(2);
         // A non-null print area prints only that area; null prints the whole sheet.
         int[] selectedRows = panel.getPrintArea();
         // The print area goes to addRangeTable; the notes flag decides, inside both helpers,
         // whether notes are included.
         if (selectedRows != null) {
            SheetFrame.addRangeTable(selectedRows, this.styleSheet, panel, name.toUpperCase(), options.getShowNotes());
         } else {
            SheetFrame.addSheetTable(panel, this.styleSheet, name.toUpperCase(), options.getShowNotes());
         }
         // The last item stays on the sheet, and the caller flushes it or follows it with a break.
         if (i == items.size() - 1)
            continue;
         // Between items, paginated mode flushes and marks the sheet as reset so the next item
         // clears it; otherwise a break is added at once and the flag stays true.
         if (paged) {
            manager.flushPages(this.styleSheet);
            pageBreak = false;
            sheetCleared = true;
         } else {
            pageBreak = true;
         }
         if (pageBreak)
            this.styleSheet.addPageBreak();
      }
      // Example, non-paginated, with A, B and C all printable: A, break, B, break, C, and true is
      // returned. With a single item, the incoming pageBreak comes back unchanged.
      return pageBreak;
   }

   /**
    * Builds the account section from the options and renders it at the imageable height. A
    * firstPage of 0 becomes 1, while a top sheet that returned 4 rows starts this section at 4.
    */
   private final void renderBodyRows(PrintOptions printOptions, short firstPage, SheetManager manager, boolean pdf) {
      AccountReportModel wrapper = new AccountReportModel(printOptions);
      if (firstPage == 0)
         firstPage = 1;
      AccountReport tableSection = new AccountReport(wrapper, this.styleSheet, this.pageFormat.getImageableHeight(), firstPage);
      tableSection.render(printOptions, this.pageFormat);
   }

   /**
    * Uses the given detail section or, when it is null, builds one at the requested level with 0
    * as the last argument; then prints it with the listener.
    */
   private final void renderGroupLayout(short level, DetailReportSection detailSection, PrintOptions printOptions, SheetManager manager, boolean pdf, ProcessState listener) {
      if (detailSection == null) {
         DetailReportModel wrapper = new DetailReportModel(printOptions);
         detailSection = new DetailReportSection(wrapper, this.styleSheet, this.pageFormat.getImageableHeight(), level, 0);
      }
      detailSection.print(printOptions, this.pageFormat, listener, 0);
   }

   /**
    * Renders the top-sheet section and returns its row count cast to short, so counts above 32767
    * wrap to negative values. A PrintException returns 0, which renderBodyRows turns into page 1.
    */
   private final short paginateBody(PrintOptions printOptions, short firstPage, SheetManager manager, boolean pdf) {
      try {
         TopSheetReport wrapper = new TopSheetReport(printOptions);
         TopSheetSection tableSection = new TopSheetSection(wrapper, this.styleSheet, this.pageFormat.getImageableHeight(), firstPage);
         tableSection.render(printOptions, this.pageFormat);
         return (short) tableSection.getRowCount();
      } catch (PrintException pe) {
         return 0;
      }
   }

   /**
    * Same top-sheet pass as paginateBody, but it reads sectionConfig and startPage from the
    * fields.
    */
   private final short paginateReport() {
      try {
         TopSheetReport wrapper = new TopSheetReport(this.sectionConfig);
         TopSheetSection tableSection = new TopSheetSection(wrapper, this.styleSheet, this.pageFormat.getImageableHeight(), this.startPage);
         tableSection.render(this.sectionConfig, this.pageFormat);
         return (short) tableSection.getRowCount();
      } catch (PrintException pe) {
         return 0;
      }
   }

   /**
    * The second constructor calls this with top, left, bottom and right in that order. With
    * orientation 0 each value moves one place, so top 1, left 0.5, bottom 0.75, right 0.25 reach
    * Margin as 0.5, 0.75, 0.25, 1; any other orientation passes them unchanged.
    */
   public void setMargins(float header, float footer, float body, float alignment) {
      if (this.pageFormat.getOrientation() == 0)
         this.styleSheet.setMargin(new Margin(footer, body, alignment, header));
      else
         this.styleSheet.setMargin(new Margin(header, footer, body, alignment));
   }

   /**
    * Non-paginated setup: the header and footer settings come from the registry's active book
    * frame rather than from the report. A PrintException leaves the sheet without them.
    */
   private final void applyPageSetup() {
      try {
         ReportPageSettings settings = BudgetAppState.getInstance().getStatusBar().registry.getActiveBookFrame().getPageSettings();
         ReportHeaderFooter.setupHeaderFooterFont(this.styleSheet, settings, 0);
      } catch (PrintException printException) {
         /* empty */
      }
   }

   /**
    * Returns the top-sheet row count stored during the build, not a count of printed pages.
    */
   public short getPageCount() {
      return this.pageCount;
   }

   public void setPageCount(short pageCount) {
      try {
         this.pageCount = pageCount;
      } catch (PrintException printException) {
         /* empty */
      }
   }

   /**
    * May be null when the registry has no book frame.
    */
   public BudgetInternalFrame getSectionCache() {
      return this.sectionCache;
   }

   public Report getReportData() {
      return this.reportData;
   }

   public void setReportData(Report rpt) {
      try {
         this.reportData = rpt;
      } catch (PrintException printException) {
         /* empty */
      }
   }

   public short getGroupLevel() {
      return this.groupLevel;
   }

   public void setGroupLevel(short groupLevel) {
      try {
         this.groupLevel = groupLevel;
      } catch (PrintException printException) {
         /* empty */
      }
   }

   public ImageablePageFormat getPageFormat() {
      return this.pageFormat;
   }

   public BudgetAppState getContext() {
      return this.context;
   }

   public boolean isPdfOutput() {
      return this.pdfOutput;
   }

   public PrintJob getPrintJob() {
      return this.printJob;
   }

   public void setPrintJob(PrintJob printJob) {
      try {
         this.printJob = printJob;
      } catch (PrintException printException) {
         /* empty */
      }
   }

   public boolean isPendingPageBreak() {
      return this.pendingPageBreak;
   }

   public void setPendingPageBreak(boolean flag) {
      try {
         this.pendingPageBreak = flag;
      } catch (PrintException printException) {
         /* empty */
      }
   }

   public boolean isSheetReset() {
      return this.sheetReset;
   }

   public void setSheetReset(boolean sheetReset) {
      try {
         this.sheetReset = sheetReset;
      } catch (PrintException printException) {
         /* empty */
      }
   }

   public boolean isPaginated() {
      return this.paginated;
   }

   public PrintOptions getSectionConfig() {
      return this.sectionConfig;
   }

   public void setSectionConfig(PrintOptions printOptions) {
      try {
         this.sectionConfig = printOptions;
      } catch (PrintException printException) {
         /* empty */
      }
   }

   public SheetManager getSheetManager() {
      return this.sheetManager;
   }

   public void setSheetManager(SheetManager sheetManager) {
      try {
         this.sheetManager = sheetManager;
      } catch (PrintException printException) {
         /* empty */
      }
   }

   public ReportSheet getReportSheet() {
      return this.reportSheet;
   }

   public StyleSheet getStyleSheet() {
      return this.styleSheet;
   }

   public ProcessState getProgressListener() {
      return this.progressListener;
   }

   public void setProgressListener(ProcessState progressListener) {
      try {
         this.progressListener = progressListener;
      } catch (PrintException printException) {
         /* empty */
      }
   }

   public short getStartPage() {
      return this.startPage;
   }

   public void setPreviewer(ReportPreviewDialog reportPreview) {
      try {
         this.previewer = reportPreview;
      } catch (PrintException printException) {
         /* empty */
      }
   }

   public DetailReportSection getSectionLayout() {
      return this.sectionLayout;
   }

   public void setSectionLayout(DetailReportSection detailSection) {
      try {
         this.sectionLayout = detailSection;
      } catch (PrintException printException) {
         /* empty */
      }
   }
}
