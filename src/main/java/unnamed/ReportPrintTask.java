/*
 * Holds a report sheet, page format, print mode and printer job, and on update hands them to a new
 * PrintJobThread through a ProgressWorker. The worker's construct starts that thread and returns
 * null at once, so it never waits for printing to finish. The task passes itself as the thread's
 * last argument.
 */
package unnamed;

import inetsoft.report.ReportSheet;

import java.awt.print.PrinterJob;

public class ReportPrintTask extends ProcessState
{
    private ReportSheet sheet;
    private int mode;
    private PrinterJob printerJob;
    private ImageablePageFormat pageSetup;
    
    public ReportPrintTask(int type, ReportSheet source, int mode, ImageablePageFormat pageSetup
            , PrinterJob printerJob)
    {
        super(type);
        this.sheet = source;
        this.mode = mode;
        this.printerJob = printerJob;
        this.pageSetup = pageSetup;
    }
    
    @Override
    public void update()
    {
        try {
        // Stores the worker in the inherited worker field before starting it.
        worker = new ProgressWorker(this)
        {
            public Object construct()
            {
                try {
                    new PrintJobThread(
                            sheetOf(ReportPrintTask.this),
                            pageSetupOf(ReportPrintTask.this),
                            modeOf(ReportPrintTask.this),
                            printerJobOf(ReportPrintTask.this),
                            null,
                            ReportPrintTask.this
                            ).start();
                    return null;
                }
                catch (PrintJobGuardException e3) {return null;}
            }
        };
        
        worker.start();
    }
    catch (PrintJobGuardException e3) {}
    }

        
    /**
     * Static accessors that the anonymous worker uses to read this task's private fields.
     */
    public static ReportSheet sheetOf(ReportPrintTask source)
    {return source.sheet;}
    
    public static ImageablePageFormat pageSetupOf(ReportPrintTask source)
    {return source.pageSetup;}
    
    public static int modeOf(ReportPrintTask source)
    {return source.mode;}
    
    public static PrinterJob printerJobOf(ReportPrintTask source)
    {return source.printerJob;}
}
