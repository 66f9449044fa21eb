package unnamed;

import java.awt.Color;
import java.util.BitSet;

/**
 * RowStyler:
 * This class implements the styling rules for detail line rows.
 * The rules are:
 * - If all of the row's accounts are disabled, the row is painted in the background color.
 * - If some accounts are disabled and some enabled, the background is used only if the band option allows it.
 * - If only enabled accounts are present, the row is painted in the color of its first account.
 */
public class RowStyler
{
    private SparseObjectArray model;
    private boolean useRowBands;
    private boolean useBackground;
    private int foreground = Color.black.getRGB();
    private int background = Color.lightGray.getRGB();
    private Report source;

    public RowStyler(Report source)
    {
        this.source = source;
        loadSettings();
    }

    private final void loadSettings()
    {
        // If LayoutException2 is thrown, the flags that are not yet read keep their default,
        // false.
        try
        {
            model = source.getGroups();
            // The group settings: excluding lines of mixed groups (0) enables row bands; excluding lines
            // of no group (0) turns the background on by default.
            useRowBands = source.getSettings().getGroupConflict() == 0;
            useBackground = source.getSettings().getGroupUnmark() == 0;
        }
        catch(LayoutException2 exc)
        { }
    }

    public void paintRow(DetailLine row, boolean setText)
    {
        try
        {
            // No table, so only the row itself is styled.
            applyRowStyle(row, null, -1, setText);
        }
        catch(LayoutException2 exc)
        {}
    }

    public void applyRowStyle(DetailLine row, SpreadsheetPanel table, int rowNo, boolean setText)
    {

        // Only row types 1 and 4 are styled; other rows are left unchanged.
        if(row.getType() == BudgetLine.TYPE_PLAIN || row.getType() == BudgetLine.TYPE_SUBTOTAL_ADJUSTMENT)
        {
            // Check for associated user defined accounts...
            String sSeparator = "";
            BitSet accounts = row.getGroupBits();
            StringBuffer accountName = new StringBuffer("");
            boolean primary = false;
            int color = foreground;
            boolean background = useBackground;

            // Count the enabled and disabled accounts of this row.
            int enabled = 0;
            int disabled = 0;
            if(accounts != null)
            {
                // Determine account color and background painting settings for this line item;
                // background is derived from the list of aggregated accounts using the rules
                // above.
                for(int i = 0; i < model.capacity(); i++)
                {
                    if (accounts.get(i))
                    {
                        Account2 account = (Account2)model.get(i);

                        if(setText)
                        {
                            accountName.append(sSeparator + account.getDisplayName());
                            sSeparator = ",";
                        }
                        // The lowest set bit decides the text colour.
                        if(!primary)
                        {
                            primary = true;
                            color = account.getColor();
                        }
                        if(account.isActive())
                            enabled++;
                        else
                            disabled++;
                    }
                }
                // Disabled only gives background; mixed follows useRowBands; enabled only gives
                // none; no accounts keep useBackground.
                if(disabled > 0)
                {   // If we have disabled rows
                    if(enabled > 0)
                    {   // If we have some enabled also
                        background = this.useRowBands; // Only use the background if allowed by the option.
                    }
                    else
                        background = true;
                }
                // We have only enabled accounts
                else if(enabled > 0)
                    background = false;
            }

            // The background replaces the account colour with light gray.
            if(background)
                color = this.background;
            if(setText)
                row.setGroupList(accountName.toString());

            row.setColor(color);
            row.setMarked(background);

            if(table != null)
            {
                table.setBracket(rowNo, 3, row.getFringeRange());
                table.setRangeForeground(rowNo,-1,rowNo,-1, new Color(row.getColor()));
            }
        }
    }
}
