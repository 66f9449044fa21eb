/*
 * Builds the top-sheet table of a budget: a header row followed by one row per shown category. The
 * columns are account number, description and page, then either original, total and variance or
 * total alone. The constructor calls populateRows, which runs buildHeader to register captions,
 * column indices and unit widths, then fills the cell grid and a matching list of row types.
 * layoutColumns turns the widths into point widths, fits them to the page's printable width and
 * shortens over-long description cells of the attached section. formatTable applies those widths,
 * running layoutColumns first if it has not run yet.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import inetsoft.report.lens.DefaultTableLens;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;

public class TopSheetReport extends ReportBase {

   private TopSheetSection section;
   
   public TopSheetReport( PrintOptions printOptions ) {
      super( printOptions, 0 );
      populateRows();    
   }  
   
   /**
    * Counts each category that is not plain, plus each plain one that is not hidden, then adds one
    * for the header. For example, three categories with one hidden plain line give 3. Only the
    * hidden-line check applies here; the page-mode filters used by populateRows do not. Returns 0
    * if a TopSheetException occurs.
    */
   public short countVisibleRows() {
      try {
         ArrayList acLines;
         BudgetCategory bc;

         int lineCount = 0;

         acLines = report.getCategories();

         for ( int i = 0; i < acLines.size(); i++ ) {
            bc = ( BudgetCategory )acLines.get( i );

            if ( bc.getType() != BudgetLine.TYPE_PLAIN ||
                 isHiddenLine( ( BudgetLine )bc ) != true ) {
               lineCount++;
            }
         }
         return ( short )( lineCount + 1 );
      }
      catch (TopSheetException _ex)
      {
         return 0;
      }
   }
   
   /**
    * Removes one character at a time from the end until the text plus "..." measures at most the
    * description column width minus 20. For example, with a 100 point column the shortened text
    * with "..." must fit in 80. The result always ends with "...", even if no character had to be
    * removed.
    */
   public String truncateText( String text, 
                               Graphics2D g, 
                               FontRenderContext frc, 
                               Font font ) {
      try {
         String modifiedText = text;
         Rectangle2D rect2D = font.getStringBounds( modifiedText + "...", frc );
         while ( rect2D.getWidth() + 20 > columnWidths[ descriptionIndex ] )
         {
            modifiedText = modifiedText.substring( 0, modifiedText.length() - 1 );
            rect2D = font.getStringBounds( modifiedText + "...", frc );
         }
         modifiedText = modifiedText.substring( 0, modifiedText.length() );
         modifiedText += "...";

         return modifiedText;
      }
      catch (TopSheetException ex)
      {
         return null;
      }
   }
   
   /**
    * One slot per possible column, in header order; only the first columnHeaders.size() slots are
    * used. The array stays null until layoutColumns runs, and formatTable checks for that.
    */
   private int[] columnWidths;   
   
   /**
    * Column indices are handed out in order: 0 account number, 1 description, 2 page, then
    * original 3, total 4 and variance 5, or total 3 when variance is off. Widths are set in units
    * for every kind, shown or not: 5, 20, 5 and three times 6. That gives 48 units with variance
    * and 36 without.
    */
   protected final void buildHeader() {
      ArrayList captions = CaptionDialog.getCaptions( CaptionDialog.TOPSHEET_SECTION_INDEX );
      int columnCounter = 0;
      columnHeaders.add( CaptionDialog.getCaptionAt( captions, CaptionDialog.TOPSHEET_SECTION_START ) );
      setColumnIndex( ColumnKind.ACCOUNT_NUMBER, columnCounter++ );
      columnHeaders.add( CaptionDialog.getCaptionAt( captions, CaptionDialog.TOPSHEET_CATEGORY_DESCRIPTION ) );
      setColumnIndex( ColumnKind.DESCRIPTION, columnCounter++ );
      columnHeaders.add( CaptionDialog.getCaptionAt( captions, CaptionDialog.TOPSHEET_PAGE ) );
      setColumnIndex( ColumnKind.PAGE_NUMBER, columnCounter++ );
      if( super.showsVariance() ) {
         columnHeaders.add( CaptionDialog.getCaptionAt( captions, CaptionDialog.TOPSHEET_ORIG ) );
         setColumnIndex( ColumnKind.ORIGINAL, columnCounter++ );
         columnHeaders.add( CaptionDialog.getCaptionAt( captions, CaptionDialog.TOPSHEET_TOTAL ) );
         setColumnIndex( ColumnKind.TOTAL, columnCounter++ );
         columnHeaders.add( CaptionDialog.getCaptionAt( captions, CaptionDialog.TOPSHEET_VAR ) );
         setColumnIndex( ColumnKind.VARIANCE, columnCounter );
      } else {
         columnHeaders.add( CaptionDialog.getCaptionAt( captions, CaptionDialog.TOPSHEET_TOTAL ) );
         setColumnIndex( ColumnKind.TOTAL, columnCounter );
      }
      setColumnWidth( ColumnKind.ACCOUNT_NUMBER, unitWidth * 5.0 );
      setColumnWidth( ColumnKind.DESCRIPTION, unitWidth * 20.0 );
      setColumnWidth( ColumnKind.PAGE_NUMBER, unitWidth * 5.0 );
      setColumnWidth( ColumnKind.ORIGINAL, unitWidth * 6.0 );
      setColumnWidth( ColumnKind.VARIANCE, unitWidth * 6.0 );
      setColumnWidth( ColumnKind.TOTAL, unitWidth * 6.0 );
   } 
   
   /**
    * Always set to 1 by layoutColumns, because description is the second column.
    */
   private int descriptionIndex = 0;
   
   /**
    * Sums the shown column widths in points and divides by 72 to compare them with the printable
    * width, or the printable height when the orientation value is not 0. If the table is too wide,
    * the description is only flagged as truncated. Otherwise the slack goes to the description
    * column: 504 points (7 in) on a 7.5 in page add 36 points.
    */
   @Override
   public void layoutColumns() {
      try {
         int columnCounter = 0;
         columnWidths = new int[6];
         columnWidths[ columnCounter++ ] = getColumnWidth( ColumnKind.ACCOUNT_NUMBER );
         descriptionIndex = columnCounter++;
         columnWidths[ descriptionIndex ] = getColumnWidth( ColumnKind.DESCRIPTION );
         columnWidths[ columnCounter++ ] = getColumnWidth( ColumnKind.PAGE_NUMBER );
         if( super.showsVariance() ) {
            columnWidths[ columnCounter++ ] = getColumnWidth( ColumnKind.ORIGINAL );
            columnWidths[ columnCounter++ ] = getColumnWidth( ColumnKind.TOTAL );
            columnWidths[ columnCounter++ ] = getColumnWidth( ColumnKind.VARIANCE );
         } else {
            columnWidths[ columnCounter++ ] = getColumnWidth( ColumnKind.TOTAL );
         }
   
         //check to see if total width is acceptable   
         int totalWidth = 0;
         double allowedWidth;
         for( int i = 0; i < columnHeaders.size(); ++i ) {
            totalWidth += columnWidths[ i ];
         }
         if( super.report.getPageSettings().getOrientationValue( 0 ) == 0 ) {
            allowedWidth = super.report.getPageSettings().getPrintableWidth( 0 );
         } else {
            allowedWidth = super.report.getPageSettings().getPrintableHeight( 0 );
         }
         
         double totalWidthInches = (double)totalWidth / 72.0;
         if( totalWidthInches > allowedWidth ) {
            //truncate description column
            this.setDescriptionTruncated( true );
         } else {
            //add the slack into the description column
            columnWidths[ descriptionIndex ] = 
            (int)( columnWidths[ descriptionIndex ] + ( ( allowedWidth - totalWidthInches ) * 72 ) );
            this.setDescriptionTruncated( false );
         }
         
         // With a section attached, each non-null description cell whose rendered width plus 20
         // exceeds the column is shortened in place. The status bar's graphics give the font
         // metrics, and they are disposed of afterwards.
         if( section != null ) {
            BudgetAppState appState = BudgetAppState.getInstance();
            Graphics2D g = (Graphics2D) appState.getStatusBar().getGraphics();
            FontRenderContext frc = g.getFontRenderContext();
            Font font = appState.getHeaderFont();
            ArrayList tables = section.getRows();
            if( tables != null ) {
            for( Iterator iter = tables.iterator(); iter.hasNext(); ) {
               DetailTable table = (DetailTable)iter.next();
               Object[][] rows = table.getData();
               for( int i = 0; i < rows.length; ++i ) {
                  if( rows[ i ][ descriptionIndex ] != null ) {
                     String text = (String)rows[ i ][ descriptionIndex ];
                     Rectangle2D rect2D = font.getStringBounds( text, frc );
                     if( rect2D.getWidth() + 20 > columnWidths[ descriptionIndex ] ) {
                        rows[ i ][ descriptionIndex ] = 
                        truncateText( (String)rows[ i ][ descriptionIndex ], g, frc, font );
                     }
                  }
               }
            }
            }
            g.dispose();
         }
      }
      catch (TopSheetException ex)
      {
      }
   }
 
   @Override
   public void formatTable( DefaultTableLens table ) {
      try {
         if ( columnWidths == null ) {
            layoutColumns();
         }
         // Each width is scaled by lineSpacingFactor; columns from index 3 onward, the amount
         // columns, get alignment 4, and the header row gets alignment 2.
         for ( int columnIndex = 0; columnIndex < columnHeaders.size(); columnIndex++ ){
            table.setColWidth( columnIndex, (int)( columnWidths[ columnIndex ] * 
                                          ReportConstants.lineSpacingFactor ) );
         }
         for ( int columnIndex = 3; columnIndex < getColumnCount(); columnIndex++ ) {
            table.setColAlignment( columnIndex, 4 );
         }
         table.setRowAlignment( 0, 2 );
      }
    catch (TopSheetException _ex)
    {
    }
  }
    
    @Override
    public boolean isFitToPage() {
        return fitToPage;
    }
    
    @Override
    public int getBreakMode() {
        return 1;
    }
    
    /**
     * Row 0 is the header, and addRowType is called only for rows that are kept, so the row-type
     * list stays aligned with the cells. The types are the header marker, -1000 for plain lines, 2
     * for production totals, 101 for production fringes, 3 for charges, 202 for fringe totals, 203
     * for above or below the line totals, and the type code itself for the other totals.
     * Categories of any other type are skipped.
     */
    @Override
    public void populateRows() {
       buildHeader();
        
       Object[] row;
       int rowCount = super.report.getCategories().size() + 1;
       ArrayList lens = new ArrayList();
       lens.add( columnHeaders.toArray() );
       BudgetCategory bc;
       addRowType( ReportConstants.markerHeader );
       String description;
       for ( int rowIndex = 1; rowIndex < rowCount; rowIndex++ ){
          bc = super.report.getCategories().get( rowIndex - 1 );
            row = new Object[ columnHeaders.size() ];
            // A plain line is skipped when it is hidden, when its total is zero under
            // HIDE_ZERO_TOTALS, or when it is empty under HIDE_EMPTY.
            if ( bc.getType() == BudgetLine.TYPE_PLAIN ) {
                if ( isHiddenLine( (BudgetLine)bc ) == false &&
                     ( ( getPageMode() != PageMode.HIDE_ZERO_TOTALS || 
                         bc.getTotal() != 0.00 ) && 
                     ( ( getPageMode() != PageMode.HIDE_EMPTY ||
                         isEmptyCategory( bc ) != true ) ) ) ) {
                    description = bc.getName();
                    // Lines with a printable note get a "*" before the name.
                    if ( bc.hasPrintableNote() ) {
                       description = "*" + description;
                    }
                    row[ 0 ] = description;
                    row[ 1 ] = bc.describe();
                    // The page number appears only when it is nonzero and text wrap is off.
                    if ( bc.getPageNumber() != 0 &&
                         this.printOptions.getTextWrap() == false ) {
                        row[ 2 ] = Short.toString( bc.getPageNumber() ); 
                    }
                    addRowType( -1000 );
                } else {
                    continue;
                }
            } else if ( bc.getType() == BudgetLine.TYPE_PRODUCTION_TOTAL ) {
                fillRowFromEntry( row, bc );
                addRowType( 2 );
            } else if ( bc.getType() == BudgetLine.CODE_PRODUCTION_FRINGES ) {
               // Production fringes with a zero total are dropped under either hide mode.
               if ( ( getPageMode() == PageMode.HIDE_ZERO_TOTALS || 
                       getPageMode() == PageMode.HIDE_EMPTY ) && 
                     ( bc.getType() == BudgetLine.CODE_PRODUCTION_FRINGES && 
                       bc.getTotal() == 0.00 ) ) {
                     continue;
                  }             
                fillRowFromEntry( row, bc );
                if( showsCategoryPageNumbers() ) {
                    if ( bc.getPageNumber() != 0 &&
                         this.printOptions.getTextWrap() == false ) {
                    	row[ 2 ] = Short.toString( bc.getPageNumber() );
                    }
                } else {
                    // When category page numbers are not shown, the category's own page number is
                    // reset to 0, which changes the model and not just this table.
                    bc.setPageNumber( (short)0 );
                }
                addRowType( 101 );
            } else if ( bc.getType() == BudgetLine.TYPE_CHARGE ) {
                fillRowFromEntry( row, bc );
                addRowType( 3 );
            } else if ( bc.getType() == BudgetLine.CODE_TOTAL_ABOVE_THE_LINE ||
                        bc.getType() == BudgetLine.CODE_TOTAL_BELOW_THE_LINE ||
                        bc.getType() == BudgetLine.CODE_TOTAL_ABOVE_AND_BELOW ) {
                fillRowFromEntry( row, bc );
                addRowType( 203 );
            } else if ( bc.getType() == BudgetLine.CODE_TOTAL_FRINGES ) {
                fillRowFromEntry( row, bc );
                addRowType( 202 );
            } else if ( bc.getType() == BudgetLine.CODE_TOTAL ||
                        bc.getType() == BudgetLine.CODE_CREDIT_SUB_TOTAL ||
                        bc.getType() == BudgetLine.CODE_NET_TOTAL ) {
                fillRowFromEntry( row, bc );
                addRowType( bc.getType() );
            } else {
                if( EPBudgeting.verbose ) {
                    System.out.println( "The left out type == " + bc.getType() );
                }
                continue;
            }
            // Amounts always start at column 3, matching the indices given out in buildHeader.
            if( showsVariance() ) {
               row[ 3 ] = formatAmount( bc.getOriginalTotal() );
               row[ 4 ] = formatAmount( bc.getTotal() );
               row[ 5 ] = formatAmount( bc.getVariance() );
            } else {
               row[ 3 ] = formatAmount( bc.getTotal() );
            }
            lens.add( row );
        }
        
        // Every row, header included, goes through the max-length pass for all four amount and
        // account columns before any row is truncated.
        RowBuilder rowBuilder = new RowBuilder();
        for( int i = 0; i < lens.size(); ++i ) {
           rowBuilder.setRow( lens.get( i ) );
           for( ColumnKind kind : maxLengthColumns ) {
              rowBuilder.apply( kind, Action.SET_MAX_LENGTH );
           }
        }
        
        for( int i = 0; i < lens.size(); ++i ) {
         rowBuilder.setRow( lens.get( i ) );
         for( ColumnKind kind : truncateColumns ) {
            rowBuilder.apply( kind, Action.TRUNCATE );
         }
        }
        // Sized to the rows actually kept, which can be fewer than the category count plus one.
        cells = new Object[ lens.size() ][ columnHeaders.size() ];
        lens.toArray( cells );
    }
    
    private final static ColumnKind[] truncateColumns = {
       ColumnKind.PAGE_NUMBER,
                                       };
    private final static ColumnKind[] maxLengthColumns = {
       ColumnKind.ACCOUNT_NUMBER,
       ColumnKind.TOTAL,
       ColumnKind.ORIGINAL,
       ColumnKind.VARIANCE,
    };
    
    /**
     * Fills the name and description and clears the page cell; the caller sets the page and the
     * amounts afterwards.
     */
    private final void fillRowFromEntry( Object[] row,
                                         LineItemData entry ) {
       try {
        row[ 0 ] = entry.getName();
        row[ 1 ] = entry.describe();
        row[ 2 ] = null;
       }
       catch (TopSheetException ex)
       {
       }
    }

    @Override
    public String getTitle() {
        return "Top Sheet Report";
    }

    /**
     * Returns 4 when variance is shown and 3 otherwise, following buildHeader; returns 0 on a
     * TopSheetException.
     */
    @Override
    public int getTotalColumn() {
       try {
          return getColumnIndex( ColumnKind.TOTAL );
       }
       catch (TopSheetException ex)
       {
          return 0;
       }
    }

    /**
     * Only the original and variance kinds defer to the base report; every other column is always
     * visible here.
     */
    @Override
    public boolean isColumnVisible( ColumnKind column ) {
       try {
          switch ( column ) {
          case ORIGINAL:
          case VARIANCE:
          case ORIGINAL_AND_VARIANCE:
              return super.isColumnVisible(column);
          default:
              return true;
          }
       }
       catch (TopSheetException ex)
       {
          return false;
       }
    }

    /**
     * The top sheet has no optional columns, so all four optional getters return -1.
     */
    @Override
    public int getFirstOptionalColumn() {
        return -1;
    }
    
    @Override
    public int getSecondOptionalColumn() {
       return -1;
    }

    @Override
    public int getThirdOptionalColumn() {
        return -1;
    }
    
    @Override
    public int getFourthOptionalColumn() {
        return -1;
    }
   
   public TopSheetSection getSection() {
      return section;
   }
   
   /**
    * layoutColumns shortens this section's descriptions, so the section has to be set before
    * layout for that to happen; with null, that step is skipped.
    */
   public void setSection(TopSheetSection section) {
      try {
         this.section = section;
      }
      catch (TopSheetException ex)
      {
      }
   }


}
