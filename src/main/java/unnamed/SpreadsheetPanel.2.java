package unnamed;
import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.Serializable;
import java.util.EventListener;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.event.PopupMenuListener;

/**
 * This Swing panel wraps a SheetTable grid in a scroll pane and exposes cell-level settings. Each
 * method checks its indices on the grid, then forwards the call to the grid or to its
 * SpreadsheetModel. When grid is null, nearly every method returns early, either doing nothing or
 * returning null, 0 or false. Methods wrapped in a try block also turn a NullStateException into
 * that default, while the others let it reach the caller. The try blocks catch only
 * NullStateException.
 */
public final class SpreadsheetPanel extends JPanel implements Serializable
{
    /**
     * Selection modes.
     */
    public static final int MODE_ROW = 1;
    public static final int SELECT_COLUMNS = 2;
    public static final int SELECT_CELLS = 3;

    /**
     * Index that stands for a whole row or column range.
     */
    public static final int NO_INDEX = -1;

    public static final int MAX_LEVEL = 4;

    private boolean repaintEnabled = true;
    private boolean dragEnabled = true;

    private static LoggerManager.LoggerWrapper cachedFormat;

    private String title;

    public static final int ALIGN_RIGHT2 = 2;
    public static final int ALIGN_LEFT2 = 0;

    /**
     * Index for "not found".
     */
    public static final int NOT_FOUND = -1;

    public static final byte KIND_NONE = -1;

    public static final byte KIND_PLAIN = 0;

    /**
     * Flags that select what {@link #clearRange(short, int, int, int, int)} clears.
     */
    public static final byte FLAG_BOLD = 1;

    /**
     * This has the same value, 4, as CLEAR_VALUES, so passing it to clearRange selects the values
     * bit.
     */
    public static final byte FLAG_UNDERLINE = 4;

    public static final short DEFAULT_STEP = 1;

    public static final byte FLAG_BORDER = 2;

    /**
     * FLAG_BOLD, FLAG_BORDER, CLEAR_VALUES and CLEAR_STYLE are the bits 1, 2, 4 and 8 that
     * clearRange tests. OR-ed together they give CLEAR_FORMAT, which is 15.
     */
    public static final byte CLEAR_VALUES = 4;

    public static final byte CLEAR_STYLE = 8;

    /**
     * All clear flags together.
     */
    public static final byte CLEAR_FORMAT = 15;

    /**
     * These int constants are distinct powers of two, from 2 through 64, so any set of them can be
     * OR-ed into one value without overlap.
     */
    public static final int CLEAR_BORDERS = 2;

    public static final int ACTION_ADD = 4;

    public static final int ACTION_REMOVE = 8;

    public static final int FLAG_LOCKED = 16;

    public static final int ACTION_REPLACE = 32;

    public static final int TYPE_NOTE = 64;

    public static final int ALIGN_ZERO = 0;

    public static final int ALIGN_HIDDEN = 1;

    private CellStyleService cellStyleService;
    private SheetTable grid;
    private JScrollPane scrollPane;
    private CellStyle cellStyle;
    private int editMode = 0;
    private int displayMode;

    /**
     * Returns whether a cell of the grid is being edited.
     * @return {@code true} if a cell is being edited, {@code false} otherwise or if there is no grid.
     */
    public boolean isEditing2()
    {
        // A NullStateException raised by the grid is reported as "not editing".
        try
        {
            if ( grid != null )
            {
                return grid.isCellEditing();
            }

            return false;
        }
        catch (NullStateException ex)
        {
            return false;
        }
    }

    /**
     * Gets the font that has been set for a cell, or the renderer's default font if none was set.
     *
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @return The font of the cell, or {@code null} if there is no grid.
     */
    public Font getCellFont(int row, int col)
    {
        Font font;

        if ( grid != null )
        {
            grid.checkRow(row, false);
            grid.checkRow(row, false);

            font = ((SpreadsheetModel)getTable().getModel()).getFont(row, col);

            if ( font == null )
            {
                // When no font was set for the cell, the default font of the renderer registered
                // for column 0's class is used. That renderer must be a CellRenderer for the cast
                // to succeed.
                font = ((CellRenderer)getTable().getDefaultRenderer(getTable().getColumnClass(0))).getDefaultFont();
            }

            return font;
        }

        return null;
    }

    /**
     * Sets the font for a range of cells.
     *
     * @param font The desired font.
     * @param startRow The starting row.
     * @param startCol The starting column.
     * @param endRow The end row.
     * @param endCol The end column.
     */
    public void setFontRange(Font font, int startRow, int startCol, int endRow, int endCol)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkRow(startRow, true);
            grid.checkRow(endRow, true);

            if ( startRow != NO_INDEX )
            {
                grid.checkRow(endRow, false);

                if ( endRow < startRow )
                {
                    throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
                }
            }

            if ( startCol != NO_INDEX )
            {
                grid.checkColumn(endCol, false);

                if ( endCol < startCol )
                {
                    throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
                }
            }

            ((SpreadsheetModel)grid.getModel()).setFont(font, startRow, startCol, endRow, endCol);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets the format of a cell.
     * @param row The row value to set.
     * @param col The column value to set.
     * @param format The format to set.
     */
    public void setCellFormat(int row, int col, CellValueFormatter format)
    {
        try
        {
            setRangeFormat(row, col, row, col, format);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets the format of a range of cells.
     *
     * @param startRow The row index to start from.
     * @param startCol The column index to start from.
     * @param endRow The row index to stop at.
     * @param endCol The column index to stop at.
     * @param format The format to set.
     */
    public void setRangeFormat(int startRow, int startCol, int endRow, int endCol, CellValueFormatter format)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkRow(startRow, true);
            grid.checkColumn(startCol, true);

            if ( startRow != NO_INDEX )
            {
                grid.checkRow(endRow, false);

                if ( endRow < startRow )
                {
                    throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
                }
            }

            if ( startCol != NO_INDEX )
            {
                grid.checkColumn(endCol, false);

                if ( endCol < startCol )
                {
                    throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
                }
            }

            ((SpreadsheetModel)grid.getModel()).setRange(startRow, startCol, endRow, endCol, format);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Gets the format that was set for a cell.
     *
     * @param row The row index of the cell.
     * @param col The column index of the cell.
     *
     * @return The format of the cell, or {@code null} if there is no grid.
     */
    public CellValueFormatter getCellFormat(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            grid.checkRow(row, false);
            grid.checkColumn(col, false);

            return ((SpreadsheetModel)grid.getModel()).getCell(row, col);
        }
        catch (NullStateException ex) { return null; }
    }

    @Deprecated
    public void setCellLegacy(int row, int col, String entry, String rawDate, int rawFormat)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkColumn(col, false);
            grid.checkRow(row, false);
        }
        catch (NullStateException ex) {}
    }

    @Deprecated
    public void clearCellLegacy(int row, int col, String entry, String rawDate, int rawFormat)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkColumn(col, false);
            grid.checkRow(row, false);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets an attribute on a cell.
     *
     * @param row The row index.
     * @param col The column index.
     * @param attr The attribute to set.
     */
    public void setCellAttribute(int row, int col, int attr)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkColumn(col, true);
            grid.checkRow(row, true);

            ((SpreadsheetModel)grid.getModel()).insertRows(row, col, attr);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Gets the attribute set at the specified cell.
     */
    public int getCellAttribute(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return 0;
            }

            grid.checkColumn(col, true);
            grid.checkRow(row, true);

            return ((SpreadsheetModel)grid.getModel()).getLockLevel(row, col);
        }
        catch (NullStateException ex) { return 0; }
    }

    /**
     * Determines if the cell is locked.
     * @param row The row to check.
     * @param col The column to check.
     * @return {@code true} if the cell is locked, {@code false} otherwise.
     */
    public boolean isCellFlagged(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return false;
            }

            grid.checkColumn(col, false);
            grid.checkRow(row, false);

            return ((SpreadsheetModel)grid.getModel()).isLocked(row, col);
        }
        catch (NullStateException ex) { return false; }
    }

    // <editor-fold defaultstate="collapsed" desc="## Row/Column Attributes ##">
    /**
     * Sets an attribute on a single cell.
     *
     * @param row The row index.
     * @param col The column index.
     * @param attr The attribute to set.
     */
    public void fillCellAttribute(int row, int col, int attr)
    {
        try
        {
            setRangeAttribute(row, col, row, col, attr);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets an attribute on a range of cells. A start index of {@link #NO_INDEX} stands for the
     * whole row or column range.
     *
     * @param startRow Start row index.
     * @param startCol Start column index.
     * @param endRow End row index.
     * @param endCol End column index.
     * @param attr The attribute to set.
     */
    public void setRangeAttribute(int startRow, int startCol, int endRow, int endCol, int attr)
    {
        if ( grid == null )
        {
            return;
        }

        grid.checkColumn(startCol, true);
        grid.checkRow(startRow, true);

        // A start of NO_INDEX stands for the whole row range, so in that case the end row is
        // neither checked nor compared. For example, startRow = -1 with endRow = 3 goes to the
        // grid as it is. Otherwise the end must pass checkRow and must not come before the start:
        // 2..2 passes, while 5..3 throws.
        if ( startRow != NO_INDEX )
        {
            grid.checkRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        // Columns follow the same rule as rows. Rows and columns are judged independently, so a
        // whole-column range can be combined with a bounded row range.
        if ( startCol != NO_INDEX )
        {
            grid.checkColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
            }
        }

        grid.setAttributes(startRow, startCol, endRow, endCol, attr);
    }

    /**
     * Sets the layout attributes of a single cell.
     *
     * @param row The row index.
     * @param col The column index.
     * @param strAttr The style attribute to assign.
     * @param verticalAlign The vertical alignment attribute to assign.
     * @param horizontalAlign The horizontal alignment attribute to assign.
     * @param svalue The last layout value.
     */
    public void setRangeAttributeEx(int row, int col, int strAttr, int verticalAlign, int horizontalAlign, int svalue)
    {
        try
        {
            setBlockAttribute(row, col, row, col, strAttr, verticalAlign, horizontalAlign, svalue);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets the layout attributes of a range of cells.
     *
     * @param startRow The row to start at.
     * @param startCol The column to start at.
     * @param endRow The row to end at.
     * @param endCol The column to end at.
     * @param strAttr The style attribute to assign.
     * @param verticalAlign The vertical alignment attribute to assign.
     * @param horizontalAlign The horizontal alignment attribute to assign.
     * @param svalue The last layout value.
     */
    public void setBlockAttribute(int startRow, int startCol, int endRow, int endCol, int strAttr, int verticalAlign, int horizontalAlign, int svalue)
    {
        if ( grid == null )
        {
            return;
        }

        grid.checkRow(startRow, true);
        grid.checkColumn(startCol, true);

        if ( startRow != NO_INDEX )
        {
            grid.checkRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        if ( startCol != NO_INDEX )
        {
            grid.checkColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
            }
        }

        ((SpreadsheetModel)grid.getModel()).setLayout(startRow, startCol, endRow, endCol, strAttr, verticalAlign, horizontalAlign, svalue);
    }
    //</editor-fold>

    /**
     * Sets a border on a cell.
     *
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @param borderType The first border value.
     * @param borderStyle The second border value.
     * @param borderWidth The third border value.
     */
    @Deprecated
    public void setRangeBorder(int row, int col, int borderType, int borderStyle, int borderWidth)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkRow(row, false);
            grid.checkColumn(col, false);

            cellStyleService.setBorder(borderType, borderStyle, borderWidth, false);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Gets the format pattern assigned to a cell.
     *
     * @param row the row index of the cell
     * @param col the column index of the cell
     * @return the pattern assigned to the cell, or {@code null} if there is no grid
     */
    public FormatPattern getCellData(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            grid.checkRow(row, false);
            grid.checkColumn(col, false);

            return ((SpreadsheetModel)grid.getModel()).getValidator(row, col);
        }
        catch (NullStateException ex) { return null; }
    }

    /**
     * Sets a cell to the currency type with ',' grouping, '.' decimal mark and '$' symbol.
     *
     * @param row The row index of the cell.
     * @param col The column index of the cell.
     * @param amt The amount to place.
     */
    public void setCellCurrency(int row, int col, String amt)
    {
        try
        {
            // The separators are fixed: ',' for grouping, '.' as the decimal mark and '$' as the
            // symbol.
            setCurrency(row, col, amt, ',', '.', '$');
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets a cell to the currency type directly on the model, without checking the indices.
     */
    public void setCellFormatted(int row, int col, String value)
    {
        // The cell is passed as both the start and the end of a one-cell range, with the same
        // separators and symbol as setCellCurrency.
        try
        {
            ((WorkSheetTableModel)grid.getModel()).setCurrencyRange(row, col, row, col, value, ',', '.', "$");
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets a cell to the currency/number type.
     *
     * @param row The row index of the cell.
     * @param col The column index of the cell.
     * @param amt The amount to place.
     * @param spacer The grouping separator.
     * @param decimalMark The decimal mark.
     * @param currencySymbol The currency symbol.
     */
    public void setCurrency(int row, int col, String amt, char spacer, char decimalMark, char currencySymbol)
    {
        try
        {
            setRangeCurrency(row, col, row, col, amt, spacer, decimalMark, currencySymbol);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets a range of cells to the currency/number type.
     *
     * @param startRow The row to start at, or {@link #NO_INDEX} for the whole range.
     * @param startCol The column to start at, or {@link #NO_INDEX} for the whole range.
     * @param endRow The row to end at.
     * @param endCol The column to end at.
     * @param amt The amount to place.
     * @param spacer The grouping separator.
     * @param decimalMark The decimal mark.
     * @param currencySymbol The currency symbol.
     */
    public void setRangeCurrency(int startRow, int startCol, int endRow, int endCol, String amt, char spacer, char decimalMark, char currencySymbol)
    {
        try
        {
            // The single char becomes a one-character String, which always passes the 5-character
            // limit in setRangeCurrencyText.
            setRangeCurrencyText(startRow, startCol, endRow, endCol, amt, spacer, decimalMark, String.valueOf(currencySymbol));
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets a range of cells to the currency/number type.
     *
     * @param startRow The row to start at, or {@link #NO_INDEX} for the whole range.
     * @param startCol The column to start at, or {@link #NO_INDEX} for the whole range.
     * @param endRow The row to end at.
     * @param endCol The column to end at.
     * @param amt The amount to place.
     * @param spacer The grouping separator.
     * @param decimalMark The decimal mark.
     * @param currencySymbol The currency symbol, at most 5 characters.
     */
    public void setRangeCurrencyText(int startRow, int startCol, int endRow, int endCol, String amt, char spacer, char decimalMark, String currencySymbol)
    {
        if ( grid == null )
        {
            return;
        }

        grid.checkRow(startRow, true);
        grid.checkColumn(startCol, true);

        if ( startRow != NO_INDEX )
        {
            grid.checkRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        if ( startCol != NO_INDEX )
        {
            grid.checkColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
            }
        }

        // A null symbol skips the length check and is passed on as null. The limit applies to the
        // String length: "USD" passes, while a six-character string throws.
        if ( currencySymbol != null )
        {
            if ( currencySymbol.length() > 5 )
            {
                throw new InvalidArgumentException("Currency String cannot be longer than 5 characters.");
            }
        }

        grid.setCurrencyFormat(startRow, startCol, endRow, endCol, amt, spacer, decimalMark, currencySymbol);
    }

    /**
     * Sets the number format of a cell.
     *
     * @param row The row index of the cell.
     * @param col The column index of the cell.
     * @param strAttr The number style.
     * @param nonNegativeNumber The second number format value.
     * @param verticalAlignment The third number format value.
     */
    public void setCellNumberFormat(int row, int col, int strAttr, int nonNegativeNumber, int verticalAlignment)
    {
        try
        {
            setRangeNumberFormat(row, col, row, col, strAttr, nonNegativeNumber, verticalAlignment);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Sets the number format of a range of cells.
     *
     * @param startRow The row to start at.
     * @param startCol The column to start at.
     * @param endRow The row to end at.
     * @param endCol The column to end at.
     * @param numberStyle The number style.
     * @param negativeStyle The second number format value.
     * @param negativeColor The third number format value.
     */
    public void setRangeNumberFormat(int startRow, int startCol, int endRow, int endCol, int numberStyle, int negativeStyle, int negativeColor)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkRow(startRow, true);
            grid.checkColumn(startCol, true);

            grid.setNumberFormat(startRow, startCol, endRow, endCol, numberStyle, negativeStyle, negativeColor);
        }
        catch (NullStateException ez) {}
    }

    /**
     * Sets the font color of a range of cells.
     * @param startRow The row to start at.
     * @param startCol The column to start at.
     * @param endRow The row to end at.
     * @param endCol The column to end at.
     * @param dff The color to set.
     */
    public void setRangeForeground(int startRow, int startCol, int endRow, int endCol, Color dff)
    {
        if ( grid == null )
        {
            return;
        }

        grid.checkRow(startRow, true);
        grid.checkColumn(startCol, true);

        if ( startRow != NO_INDEX )
        {
            grid.checkRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        if ( startCol != NO_INDEX )
        {
            grid.checkColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
            }
        }

        grid.setForegroundRange(startRow, startCol, endRow, endCol, dff);
    }

    /**
     * Sets the background color of a range of cells.
     * @param startRow Starting row index.
     * @param startCol Starting column index.
     * @param endRow End row index.
     * @param endCol End column index.
     * @param dff The color to set.
     */
    public void setRangeBackground(int startRow, int startCol, int endRow, int endCol, Color dff)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkRow(startRow, true);
            grid.checkColumn(startCol, true);

            if ( startRow != NO_INDEX )
            {
                grid.checkRow(endRow, false);

                if ( endRow < startRow )
                {
                    throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
                }
            }

            if ( startCol != NO_INDEX )
            {
                grid.checkColumn(endCol, false);

                if ( endCol < startCol )
                {
                    throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
                }
            }

            grid.setBackgroundRange(startRow, startCol, endRow, endCol, dff);
        }
        catch (NullStateException ez) {}
    }

    /**
     * Sets the auto-complete setting of a range of cells.
     *
     * @param startRow The row to start at.
     * @param startCol The column to start at.
     * @param endRow The row to stop at.
     * @param endCol The column to stop at.
     * @param autoComplete 0 or 1.
     */
    public void setRangeAutoComplete(int startRow, int startCol, int endRow, int endCol, int autoComplete)
    {
        if ( grid == null )
        {
            return;
        }

        grid.checkRow(startRow, true);
        grid.checkColumn(startCol, true);

        if ( startRow != NO_INDEX )
        {
            grid.checkRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        if ( startCol != NO_INDEX )
        {
            grid.checkColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Column must be greater than or equal to Start Column.");
            }
        }

        // Only 0 and 1 are accepted. This check runs after the index checks, so a bad index is
        // reported before a bad setting.
        if ( autoComplete != 0 && autoComplete != 1 )
        {
            throw new InvalidArgumentException("AutoComplete is invalid.");
        }

        ((SpreadsheetModel)getTable().getModel()).setPadding(startRow, startCol, endRow, endCol, autoComplete);
    }

    /**
     * Returns the auto-complete setting of a cell.
     * @param row The row index.
     * @param col The column index.
     * @return The setting, or 0 on failure.
     */
    public int getCellWidth(int row, int col)
    {
        try
        {
            return ((SpreadsheetModel)getTable().getModel()).getPadding(row, col);
        }
        catch (NullStateException exw) { return 0; }
    }

    /**
     * Sets the kind of a range of cells.
     *
     * @param startRow The starting row.
     * @param startCol The starting column.
     * @param endRow The end row.
     * @param endCol The end column.
     * @param style The kind to set.
     */
    public void setRangeKind(int startRow, int startCol, int endRow, int endCol, int style)
    {
        if ( grid == null )
        {
            return;
        }

        grid.checkRow(startRow, true);
        grid.checkColumn(startCol, true);

        if ( startRow != NO_INDEX )
        {
            grid.checkRow(endRow, false);

            if ( endRow < startRow )
            {
                throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
            }
        }

        if ( startCol != NO_INDEX )
        {
            grid.checkColumn(endCol, false);

            if ( endCol < startCol )
            {
                throw new InvalidArgumentException("End Col must be greater than or equal to Start Col.");
            }
        }

        grid.setKinds(startRow, startCol, endRow, endCol, style);
    }

    /**
     * Returns the kind of a cell, as set by {@link #setRangeKind(int, int, int, int, int)}.
     *
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @return The kind of the cell, or 0 if there is no grid.
     */
    public int getCellKind(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return 0;
            }

            grid.checkRow(row, false);
            grid.checkColumn(col, false);

            return ((SpreadsheetModel)getTable().getModel()).getIndent(row, col);
        }
        catch (NullStateException ex) { return 0; }
    }

    /**
     * Gets the values of several cells.
     *
     * @param row The row, or {@link #NO_INDEX} for a whole column.
     * @param col The column, or {@link #NO_INDEX} for a whole row.
     * @return The contents that were read from the grid.
     */
    public String[] getCellValues(int row, int col)
    {
        try
        {
            return getCellText(row, col, true);
        }
        catch (NullStateException ew) { return null; }
    }

    /**
     * Gets the values of several cells.
     *
     * @param row The row, or {@link #NO_INDEX} for a whole column.
     * @param col The column, or {@link #NO_INDEX} for a whole row.
     * @param formatted Whether the formatted contents are returned.
     * @return The content values of the cells, or {@code null} if there is no grid.
     */
    public String[] getCellText(int row, int col, boolean formatted)
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            grid.checkRow(row, false);
            grid.checkColumn(col, false);

            return grid.getCellTexts(row, col, formatted);
        }
        catch (NullStateException ez) { return null; }
    }

    /**
     * Returns the font color of a cell.
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @return The {@code Color} of the cell, or {@code null} if there is no grid.
     */
    public Color getCellForeground(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            grid.checkRow(row, false);
            grid.checkColumn(col, false);

            return grid.getForegroundAt(row, col);
        }
        catch (NullStateException ez) { return null; }
    }

    /**
     * Returns the background color of a cell.
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @return The {@code Color} of the cell, or {@code null} if there is no grid.
     */
    public Color getCellBackground(int row, int col)
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            grid.checkRow(row, false);
            grid.checkColumn(col, false);

            return grid.getBackgroundAt(row, col);
        }
        catch (NullStateException ez) { return null; }
    }

    /**
     * Sets the selection state of the grid.
     */
    public void setSelectionEnabled(boolean enable)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.setHighlightEnabled(enable);
        }
        catch (NullStateException ez) {}
    }

    /**
     * Selects a cell and scrolls to its row. Depending on the edit and display modes, either the
     * row is selected or the single cell.
     *
     * @param row Row index for selection.
     * @param column Column index for selection.
     */
    public void selectCell(int row, int column)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkRow(row, false);
            grid.checkColumn(column, false);

            // The column converted by toModelColumn is used only by setCurrentCell in the row
            // branch. selectRange receives the column exactly as the caller passed it.
            int mappedColumn = grid.toModelColumn(column);

            // The whole row is selected when editMode is neither 0 nor SELECT_COLUMNS, or when the
            // properties name starts with "mmb", as long as displayMode is not 9. In every other
            // case only the single cell is selected.
            if ( ((editMode != 0 && editMode != SELECT_COLUMNS) || ShortcutManager2.getInstance().getPropertiesName().startsWith("mmb")) && displayMode != 9 )
            {
                selectRows(true, row, row);
                grid.setCurrentCell(row, mappedColumn);
            }
            else
            {
                selectRange(true, row, column, row, column);
            }

            // This runs after both branches, so the view moves to the selected row whichever way
            // it was selected.
            scrollToRow(row);
        }
        catch (NullStateException ex) {}
    }

    /**
     * Scrolls to the specified row.
     * @param row
     */
    public void scrollToRow(int row)
    {
        try
        {
            // The viewport's top-left corner is moved to that of the row's cell in column 0. This
            // also scrolls horizontally back to that column.
            scrollPane.getViewport()
                    .setViewPosition(new Point((int)grid.getCellRect(
                    row, 0, false).getX(), (int)grid.getCellRect(row, 0, false).getY()));
        }
        catch (NullStateException ez) {}
    }

    /**
     * Removes the row from the data model.
     * @param row The row to remove.
     */
    public void removeRow(int row)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkRow(row, false);

            ((SpreadsheetModel)getTable().getModel()).setColumnCount(row);
        }
        catch (NullStateException e) {}
    }

    /**
     * Returns the count reported by the table model.
     *
     * @return The count, or 0 if there is no table.
     */
    public int getRowCount2()
    {
        try
        {
            if ( getTable() == null )
            {
                return 0;
            }

            return ((SpreadsheetModel)getTable().getModel()).getColumnCount2();
        }
        catch (NullStateException ex) { return 0; }
    }

    /**
     * Sets the row height of the table and of the row header.
     *
     * @param h The row height.
     */
    public void setRowHeightAll(int h)
    {
        try
        {
            if ( getTable() == null )
            {
                return;
            }

            getTable().setRowHeight(h);
            // The same height is set on the row header model so that its rows stay level with the
            // table rows.
            getRowModel().setRowHeight(h);
        }
        catch (NullStateException exe) {}
    }

    /**
     * Returns the row height of the table.
     *
     * @return The row height.
     */
    public int getDefaultRowHeight()
    {
        try
        {
            return getTable().getRowHeight();
        }
        catch (NullStateException ew) { return 0; }
    }

    /**
     * Returns a copy of the current selection, with its column mapped back by the grid.
     *
     * @return The selection, or {@code null} if there is none.
     */
    public CellReference2 getSelection()
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            if ( grid.getCurrentSelection() == null )
            {
                return null;
            }

            // The code works on a clone, so the column conversion below changes the returned
            // object and not the one the grid keeps as its selection.
            CellReference2 ref = (CellReference2)grid.getCurrentSelection().clone();

            if ( ref != null )
            {
                // Callers receive the column after conversion by toViewColumn, not the value the
                // grid stores.
                ref.setColumn(grid.toViewColumn(ref.getColumn()));
            }

            return ref;
        }
        catch (NullStateException ex) { return null; }
    }

    /**
     * Sets the bracket type of a cell.
     *
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @param border The bracket type.
     */
    public void setBracket(int row, int col, int border)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkColumn(col, true);
            grid.checkRow(row, true);

            // A bracket type is judged by its low three bits (border & 7). Those bits may be 0
            // only when the whole value is 0, and they may never be 7. So 0, 1 and 9 pass, while 8
            // (low bits 0), 7 and 15 (low bits 7) throw.
            if ( ((border & 7) == 0 && border != 0) || (border & 7) == 7 )
            {
                throw new InvalidArgumentException("Invalid bracket type");
            }

            ((SpreadsheetModel)getTable().getModel()).setSpan(row, col, border);

            // Only this cell is refreshed after the model change.
            getTable().refreshCell(new CellReference2(row, col));
        }
        catch (NullStateException ez) {}
    }

    /**
     * Sets an object type on a cell. The type must contain at least one of the bits 8, 16, 32 or 64.
     *
     * @param row The row of the cell.
     * @param col The column of the cell.
     * @param flag The object type.
     * @param revert The flag passed on to the model.
     */
    public void setObjectFlag(int row, int col, int flag, boolean revert)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkColumn(col, true);
            grid.checkRow(row, true);

            // The object type must carry at least one of the bits 8, 16, 32 or 64, and other bits
            // may come along with it. So 4 throws, while 8, 12 and 0x50 pass. These four bits are
            // the values of ACTION_REMOVE, FLAG_LOCKED, ACTION_REPLACE and TYPE_NOTE.
            if ( (flag & 0x10) != 16 && (flag & 8) != 8 && ((flag
                    & 0x40) != 64 && (flag & 0x20) != 32) )
            {
                throw new InvalidArgumentException("Invalid object type");
            }

            ((SpreadsheetModel)getTable().getModel()).setHiddenAt(row, col, flag, revert);

            // Only this cell is refreshed after the model change.
            getTable().refreshCell(new CellReference2(row, col));
        }
        catch (NullStateException ez) {}
    }

    /**
     * Adds a range of rows in a column to the model.
     * @param col The column.
     * @param startRow The start row.
     * @param endRow The end row.
     */
    public void setRowAttribute(int col, int startRow, int endRow)
    {
        if ( grid == null )
        {
            return;
        }

        grid.checkColumn(col, false);
        grid.checkRow(startRow, false);
        grid.checkRow(endRow, false);

        // NO_INDEX gets no special handling here. Both rows go through the same check and are
        // compared unconditionally.
        if ( endRow < startRow )
        {
            throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
        }

        ((SpreadsheetModel)grid.getModel()).addListener(new ColoredRange(col, startRow, endRow));
    }

    /**
     * Adds a colored range of rows in a column to the model.
     * @param col The column.
     * @param startRow The start row.
     * @param endRow The end row.
     * @param color The color of the range.
     */
    public void setRowColor(int col, int startRow, int endRow, Color color)
    {
        if ( grid == null )
        {
            return;
        }

        grid.checkColumn(col, false);
        grid.checkRow(startRow, false);
        grid.checkRow(endRow, false);

        // NO_INDEX gets no special handling here either. Both rows are checked and compared
        // unconditionally.
        if ( endRow < startRow )
        {
            throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
        }

        ((SpreadsheetModel)grid.getModel()).addListener(new ColoredRange(col, startRow, endRow, color));
    }

    /**
     * Removes the matching ranges from the model and records an undoable edit for it.
     *
     * @param col The column.
     * @param startRow The start row.
     * @param endRow The end row.
     */
    public void setRowProperties(int col, int startRow, int endRow)
    {
        if ( grid == null )
        {
            return;
        }

        grid.checkColumn(col, false);
        grid.checkRow(startRow, false);
        grid.checkRow(endRow, false);

        if ( endRow < startRow )
        {
            throw new InvalidArgumentException("End Row must be greater than or equal to Start Row.");
        }

        // The removed ranges are kept so that the undoable edit below can hold them together with
        // the list they came from.
        ColoredRangeList ranges = ((SpreadsheetModel)grid.getModel()).getModel2().removeMatching(col, startRow, endRow);

        // The edit is recorded only after the removal has been made on the model.
        cellStyleService.addUndoableEdit(new BracketsUndoableEdit((SpreadsheetModel)grid.getModel(), ranges, (
                (SpreadsheetModel)grid.getModel()).getModel2()));
    }

    /**
     * Sets the popup menu of the table cells.
     */
    public void setTablePopupMenu(JPopupMenu popup)
    {
        if ( grid == null )
        {
            return;
        }

        if ( popup != null )
        {
            // A heavyweight popup window can appear above heavyweight components that would cover
            // a lightweight one.
            popup.setLightWeightPopupEnabled(false);
        }

        grid.setCellPopupMenu(popup);
    }

    /**
     * Installs the default popup menu on the table cells.
     */
    public void installMainPopupMenu()
    {
        try
        {
            setTablePopupMenu(new CellPopupMenu(grid));
        }
        catch (NullStateException ex) {}
    }

    /**
     * Gets the popup menu of the table cells.
     *
     * @return The popup menu, or {@code null} if there is no grid.
     */
    public JPopupMenu getMainPopupMenu()
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            // Every call strips all PopupMenuListeners from the row header popup before the cell
            // popup menu is returned.
            removePopupListeners(getHeaderPopupMenu());

            return grid.getCellPopupMenu();
        }
        catch (NullStateException ex) { return null; }
    }

    /**
     * Sets the row popup menu of the grid.
     * @param popup
     */
    public void setRowPopupMenu(JPopupMenu popup)
    {
        if ( grid == null )
        {
            return;
        }

        // The currently installed menu loses its listeners, with any PopupFocusListener released
        // first, before the new menu is set. If the same menu is passed in again, it ends up with
        // just the one PopupFocusListener added below.
        removePopupListeners(getHeaderPopupMenu());

        if ( popup != null )
        {
            popup.setLightWeightPopupEnabled(false);
            // This listener is tied to this panel. When the menu is later replaced through this
            // method, removePopupListeners releases it.
            popup.addPopupMenuListener(new PopupFocusListener(this));
        }

        grid.setRowHeaderPopupMenu(popup);
    }

    /**
     * Installs the default row popup menu.
     */
    public void installRowPopupMenu()
    {
        try
        {
            setRowPopupMenu(new CellPopupMenu(grid, 4));
        }
        catch (NullStateException ex) {}
    }

    /**
     * Returns the row popup menu of the grid.
     */
    public JPopupMenu getHeaderPopupMenu()
    {
        try
        {
            if ( grid == null )
            {
                return null;
            }

            return grid.getRowHeaderPopupMenu();
        }
        catch (NullStateException ew) { return null; }
    }

    /**
     * Sets the popup menu of the row header.
     * @param popup The pop-up menu to set.
     */
    public void setColumnPopupMenu(JPopupMenu popup)
    {
        // This setter is guarded by getRowModel rather than grid, and it does not remove listeners
        // from the menu it replaces.
        if ( getRowModel() == null )
        {
            return;
        }

        if ( popup != null )
        {
            popup.setLightWeightPopupEnabled(false);
            popup.addPopupMenuListener(new PopupFocusListener(this));
        }

        getRowModel().setContextMenu(popup);
    }

    /**
     * Installs the default popup menu on the row header.
     */
    public void installColumnPopupMenu()
    {
        try
        {
            setColumnPopupMenu(new CellPopupMenu(grid, 2));
        }
        catch (NullStateException ex) {}
    }

    /**
     * Returns the popup menu of the row header, or {@code null} if there is no row header.
     */
    public JPopupMenu getColumnPopupMenu()
    {
        try
        {
            return getRowModel() == null
                    ? null
                    : getRowModel().getContextMenu();
        }
        catch (NullStateException ex) { return null; }
    }

    /**
     * Removes all popup menu listeners from the menu. Listeners of type {@code PopupFocusListener}
     * are released first. Does nothing if the menu is {@code null}.
     *
     * @param m The menu whose listeners are removed.
     */
    public final void removePopupListeners(JPopupMenu m)
    {
        try
        {
            if ( m != null )
            {
                EventListener[] eventListeners = m.getListeners(
                        PopupMenuListener.class);

                // getListeners returns an array, so removing listeners from the menu inside the
                // loop does not disturb the iteration.
                for ( int f = 0; f < eventListeners.length; f++ )
                {
                    // PopupFocusListener instances are released before they are removed. Other
                    // listener types are only removed.
                    if ( eventListeners[f] instanceof PopupFocusListener )
                    {
                        ((PopupFocusListener)eventListeners[f]).release();
                    }

                    m.removePopupMenuListener((PopupMenuListener)eventListeners[f]);
                }
            }
        }
        catch (NullStateException ew) {}
    }

    /**
     * Clears parts of a range of cells.
     * @param clearFlags The parts of the cells to clear, a combination of the bits 1, 2, 4 and 8.
     * @param startRow The starting row.
     * @param startColumn The starting column.
     * @param endRow The end row.
     * @param endColumn The ending column.
     */
    public void clearRange(short clearFlags, int startRow, int startColumn, int endRow, int endColumn)
    {
        if ( grid == null )
        {
            return;
        }

        // Each end index is checked only when its start index is not NO_INDEX. With a NO_INDEX
        // start, the end value is passed on unchecked. Unlike the range setters, this method makes
        // no end-before-start comparison.
        grid.checkColumn(startColumn, true);

        if ( startColumn != NO_INDEX )
        {
            grid.checkColumn(endColumn, false);
        }

        grid.checkRow(startRow, true);

        if ( startRow != NO_INDEX )
        {
            grid.checkRow(endRow, false);
        }

        // Only the four low bits count here. A value with none of them set throws, any other value
        // passes, and higher bits are ignored. So 16 throws, 17 clears the same as 1, and 15
        // clears all four parts.
        if ( (clearFlags & CLEAR_FORMAT) == 0 )
        {
            throw new InvalidArgumentException("What to clear flag invalid.");
        }

        // All the clears made by one call sit between beginUpdate and endUpdate on the style
        // service, which groups them as a single update.
        cellStyleService.beginUpdate();

        // The parts are cleared in ascending bit order (1, 2, 4, then 8), each by its own model
        // call over the same range.
        if ( (clearFlags & FLAG_BOLD) == FLAG_BOLD )
        {
            ((SpreadsheetModel)grid.getModel()).fillRange(startRow, startColumn, endRow, endColumn);
        }

        // Bit 2 passes this panel's cellStyle field to the model along with the range.
        if ( (clearFlags & FLAG_BORDER) == FLAG_BORDER )
        {
            ((SpreadsheetModel)grid.getModel()).clearFormat(startRow, startColumn, endRow, endColumn, cellStyle);
        }

        if ( (clearFlags & CLEAR_VALUES) == CLEAR_VALUES )
        {
            ((SpreadsheetModel)grid.getModel()).clearRange(startRow, startColumn, endRow, endColumn);
        }

        if ( (clearFlags & CLEAR_STYLE) == CLEAR_STYLE )
        {
            ((SpreadsheetModel)grid.getModel()).mergeRange(startRow, startColumn, endRow, endColumn);
        }

        cellStyleService.endUpdate();
    }

    /**
     * Enables or disables a cell, row or column. Disabling the whole table refreshes it.
     * @param bool {@code true} to enable, {@code false} to disable.
     * @param someStr The row, or {@link #NO_INDEX}.
     * @param isBlock The column, or {@link #NO_INDEX}.
     */
    public void setSelectedRange(boolean bool, int someStr, int isBlock)
    {
        try
        {
            if ( grid == null )
            {
                return;
            }

            grid.checkRow(someStr, true);
            grid.checkColumn(isBlock, true);

            // The boolean maps onto values that setFlagMode also accepts: 1 for enabled and 2 for
            // disabled. The value 0 (enabled by default) can only be set through setFlagMode.
            int selValue = bool
                    ? 1
                    : 2;

            ((SpreadsheetModel)grid.getModel()).deleteRows(selValue, someStr, isBlock);

            // A full refresh and repaint happens only when the whole table is disabled, that is
            // with both indices NO_INDEX. Enabling anything, or disabling a single row, column or
            // cell, gets no explicit refresh here.
            if ( (selValue == 2) && (someStr == NO_INDEX) && (isBlock == NO_INDEX) )
            {
                getTable().refreshAll();
                repaint();
            }
        }
        catch (NullStateException ex)
        {

        }
    }

    /**
     * Sets how a cell, row or column is enabled.
     * @param flagSettings 1 (enabled), 2 (disabled) or 0 (enabled by default).
     * @param blockStartRow The row, or {@link #NO_INDEX}.
     * @param blockEndRow The column, or {@link #NO_INDEX}.
     */
    public void setFlagMode(int flagSettings, int blockStartRow, int blockEndRow)
    {
        if ( grid == null )
        {
            return;
        }

        grid.checkRow(blockStartRow, true);
        grid.checkColumn(blockEndRow, true);

        // Only 0, 1 and 2 reach the model. Any other value throws after the index checks and
        // before the model is touched.
        if ( ((flagSettings != 1) && (flagSettings != 2)) && (flagSettings != 0) )
        {
            throw new InvalidArgumentException(
                    "HowToSet must be ENABLED, DISABLED or ENABLEDEFAULT.");
        }

        ((SpreadsheetModel)grid.getModel()).deleteRows(flagSettings, blockStartRow, blockEndRow);
    }
}
