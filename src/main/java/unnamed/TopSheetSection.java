/*
 * Wraps a TopSheetReport as a printable section whose rows are built with buildRows when it is
 * constructed. render starts page numbering at offset 0, links the report back to this section and
 * reruns its column layout before the base class draws. That order lets description truncation
 * work on this section's rows.
 */
package unnamed;

import inetsoft.report.StyleSheet;

public class TopSheetSection extends ReportSection {
   
   public TopSheetSection( TopSheetReport report, 
                           StyleSheet ss,
                           double marginHeight,
                           short bottomMargin ) {
      super( report, ss, marginHeight, bottomMargin, 0 );
      buildRows();
   }
   
   public int getRowCount() {
      try {
         if( rows != null ) {
            return rows.size();
         } else {
            return 0;
         }
      }
      catch (CreditSheetException ex)
      {
         return 0;
      }
   }
   
   public String getReportName() {
      return "Top Sheet Report";
   }
   
   @Override
   public void render( PrintOptions printOptions, 
                       ImageablePageFormat pf ) {
      try {
         setPageOffset( 0 );
         TopSheetReport report = (TopSheetReport)super.section;
         report.setSection( this );
         report.layoutColumns();
         super.render( printOptions, pf );
      }
      catch (CreditSheetException ex)
      {
      }
   }
}
