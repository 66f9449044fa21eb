package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 This class performs special "expansions" on a variety of
 predefined tokens that may be placed in the header and footer
 of the printed document. Both header types are expanded
 from the same method. The expanded tokens are such:
 <pre>
 Explanation       Token
 Date Printed       {D}
 Time Printed       {T}
 Creation Date      {C}
 Revision #         {REV#}
 Project Title      {BT}
 Full Path & Name   {F}
 Last Modified      {M}
 Program Version    {V}
 Budget #           {BN}
 File Name          {TFN}
 </pre>
 */
public class HeaderFooterExpander
{
    //********************************************************************
    //  CLASS CONSTANTS
    //********************************************************************
    public static final String REV_TOKEN          = "{REV#}" ;
    
    public static final String DATE_TOKEN         = "{D}" ;
    public static final String CLIENT_TOKEN       = "{C}" ;
    public static final String PATH_TOKEN         = "{F}" ;
    public static final String MODIFIED_TOKEN     = "{M}" ;
    public static final String TITLE_TOKEN        = "{BT}" ;
    public static final String VERSION_TOKEN      = "{V}" ;
    public static final String TIME_TOKEN         = "{T}" ;
        
    public static final String PAGE_TOKEN         = "{P}" ;
    public static final String NAME_TOKEN         = "{N}" ;
    public static final String BUDGET_NAME_TOKEN  = "{BN}" ;
    public static final String FILE_NAME_TOKEN    = "{TFN}" ;
    
    //********************************************************************
    //  INSTANCE FIELDS
    //********************************************************************

    private final String dateFormat = "MMM d, yyyy" ;      // format used for all date fields
    private final String timeFormat = "hh:mm:ss a" ;   // format used for all time fields


    /**
     * The report is taken once, when the expander is built. A report opened later needs a new
     * expander.
     */
    private Report            budget  = BudgetAppState.getInstance().getStatusBar().reportHolder.getReport() ; 
    private BudgetRecord      info ;


    //********************************************************************
    //  CONSTRUCTOR
    //********************************************************************

    public  HeaderFooterExpander()
    {
        // With no open report, info stays null and every budget-based token expands to null.
        if( budget != null ){ this.info  = budget.getRecord() ;}
    }


    /**
     * Expands exactly one token. The match is exact and case-sensitive, with no surrounding text
     * allowed. {P} and {N} are declared here but fall through to the exception.
     */
    public String expandToken( String token ) throws Exception
    {
        if( token.equals(DATE_TOKEN) )
        {
            // current date in "MMM d, yyyy" format, i.e., "May 1, 2001"
            Date today  = new Date( System.currentTimeMillis() ) ;
            return formatDate (today, dateFormat) ;
        }

        //----------------------------------------------------------------
        else if( token.equals(TIME_TOKEN) )
        {
            // current time in "hh:mm:ss a" format, i.e., "04:21:18 PM"
            Date now    = new Date( System.currentTimeMillis() ) ;
            return formatDate (now, timeFormat) ;
        }
      
        //----------------------------------------------------------------
        else if( token.equals(CLIENT_TOKEN) )
        {
            // creation date of the budget
            if( info != null)
            {return formatDate (info.getCreationDate(), dateFormat) ;} else return null;
        }

        //----------------------------------------------------------------
        else if( token.equals(REV_TOKEN) )
        {
            // Retrieve revision #
            if( info != null)
            { if( (info.getRevision() != null) && ( info.getRevision().trim().length() > 0))return " v."+ info.getRevision() ; else return info.getRevision();} else return null;
        }

        //----------------------------------------------------------------
        else if( token.equals(TITLE_TOKEN) )
        {
            // Retrieve name of the project
            if( info != null)
            {return info.getTitle() ;} else return null;
        }
        //----------------------------------------------------------------
        else if( token.equals(PATH_TOKEN) )
        {
            // complete pathname of the document
            if( budget != null)
            {return budget.getFileName() ; } else return null;
        }

        //----------------------------------------------------------------
        else if( token.equals(MODIFIED_TOKEN) )
        {
            // "last modified date" of the document's file
            if( budget != null && budget.getFilePath().indexOf("nowhere")== -1)
            {
                // Paths containing "nowhere" return null instead of a date. For a missing file,
                // File.lastModified gives 0, which formats as the epoch.
                File           f    = new File( budget.getFilePath() ) ;
                long lastModified   = f.lastModified() ;
                Date d              = new Date( lastModified ) ;

                // The time is given to the minute and labeled with "at", unlike the {D} and {T}
                // formats.
                SimpleDateFormat sdf = new SimpleDateFormat
                               ("MMM d, yyyy 'at' hh:mm aaa") ;
                return sdf.format(d) ;
            }
            else  return null;
        }
        //----------------------------------------------------------------
        else if( token.equals(VERSION_TOKEN) )
        {
            // Application version
            return EPBudgeting.VERSION.toString();
        }
        //----------------------------------------------------------------
        else if( token.equals(BUDGET_NAME_TOKEN) )
        {
            // Budget Number
            if( info != null)
            { return info.getNumber() ; } else return null;
        }
        //----------------------------------------------------------------
         else if( token.equals(FILE_NAME_TOKEN) )
        {
            // Name of the file without the path
            if( info != null)
            {
                // Uses the latest history entry rather than the report's file name. File.getName
                // drops the directory part.
                return new File( info.getLatestHistory() ) .getName() ; 
            } else return null;
        }
        //----------------------------------------------------------------
      
        //----------------------------------------------------------------
        else throw new Exception("Unrecognized Header or Footer Symbol = "
                         + token ) ;

    }

    //********************************************************************
    //  HELPER METHOD
    //********************************************************************

  
    private final String formatDate(Date date, String template)
    {
        try{
        // A new formatter is made on each call, so no formatter state is shared between calls.
        DateFormat df = new SimpleDateFormat(template) ;
        
        return df.format(date) ;
        }catch (FormatException e ) {
            return null;
         }
    }
  
}
