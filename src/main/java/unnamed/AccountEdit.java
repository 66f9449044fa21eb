/*
 * Carries the report, category and account that an account insert or delete edit needs, and passes
 * the sheet, index and direction to the offset-shifting base.
 */
package unnamed;

public class AccountEdit extends OffsetShiftEdit
{
   public Report theReport;
   public BudgetCategory category;
   public Account account;
   
   public AccountEdit(Report theReport, SpreadsheetPanel sheet, BudgetCategory category, Account account, int index, int direction)
   {
      super(sheet, index, direction);
      
      this.theReport = theReport;
      this.category = category;
      this.account = account;
   }
}
