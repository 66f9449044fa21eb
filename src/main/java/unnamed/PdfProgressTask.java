/*
 * Generates a PDF from the given report sheet on a ProgressWorker started by update, setting the
 * progress count to a tenth of taskCount before the generate call and to the full taskCount after
 * it.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.ReportSheet;
import inetsoft.report.pdf.PDF3Generator;

import java.sql.Time;

public class PdfProgressTask extends ProcessState{
	
	private PDF3Generator generator;
	
	private ReportSheet sheet;

	private int taskCount;

	public PdfProgressTask(int taskCount, PDF3Generator generator , ReportSheet sheet){
		super(taskCount);
		this.taskCount = taskCount;
		this.generator = generator;
		this.sheet = sheet;
	}

	@Override
	public void update(){
		try{
			worker = new ProgressWorker(this) {
				public Object construct(){
					if (EPBudgeting.verbose)
						System.out.println("Before PDF == "+new Time(System.currentTimeMillis()));
					// The cast truncates, so a taskCount of 50 gives 5, and any taskCount below 10
					// gives 0.
					setCount((int) (taskCount * 0.1));
					setLabel("PDF File");
					generator.generate(sheet);
					// Reached only after generate returns.
					setCount(taskCount);
					requestCancel(true);
					if (EPBudgeting.verbose)
						System.out.println("After PDF == "+new Time(System.currentTimeMillis()));
					return null;
				}
			};
			worker.start();
		}
		catch(PdfJobException e){}
	}
}
