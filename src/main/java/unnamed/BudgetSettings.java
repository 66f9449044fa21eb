/*
 * Holds the per-budget display and layout choices: column widths, separator, filters, currencies,
 * fringe and cutoff values, option flags, group settings and a font. Most setters set dirty when
 * they change saved state, and the ones tied to totals, fringe and conversion also set cacheDirty,
 * until clearDirty resets both. The settings are saved by toXml, which writes mostly non-default
 * values, and loaded by applySetting, which is called once per element id and assigns fields
 * directly. clone builds a fresh instance and copies the values through the setters.
 */
package unnamed;

import java.awt.Font;
import java.io.Serializable;
import java.util.HashMap;

/**
 * Stores the budget settings together with flags that record whether
 * any of them changed.
 */


public class BudgetSettings implements Serializable {
    /** Option flag key for "Insert detail" */
    public static final String KEY_INSERT_DETAIL = "1";
    /** Option flag key for "Display summary totals" */
    public static final String KEY_SUMMARY_TOTALS = "2";
    /** Option flag key for "Lock original totals" */
    public static final String KEY_LOCK_TOTALS = "3";
    
    /** Separator type constant: None */
    public static final int SEPARATOR_NONE = 0;
    /** Separator type constant: Space */
    public static final int SEPARATOR_SPACE = 1;
    /** Separator type constant: Hyphen */
    public static final int SEPARATOR_DASH = 2;
    /**
     * Sentinel shared by both cutoff fields; toXml skips a cutoff that still equals it, so an
     * unset cutoff never appears in the XML.
     */
    public static final int UNSET = -1;
    
    /**
     * Both cutoffs start unset, and their setters mark only dirty, never cacheDirty, unlike
     * setPercentageCutoff.
     */
    private int belowCutoff = UNSET;
    private int aboveCutoff = UNSET;
    /**ID of budget*/
    private int budgetId;
    /** Width of category column */
    private int categoryWidth = 2;
    /** Width of account column */
    private int accountWidth = 2;
    /**
     * Defaults to 0, unlike the other widths, which default to 2; toXml writes it only when it is
     * nonzero.
     */
    private int subAccountWidth = 0;
    /** Width of set column */
    private int setWidth = 2;
    /**Choice of separator: None, space or dash*/
    private int separator = SEPARATOR_NONE;
    
    
    /**
     * toXml compares these exact defaults, so a rate of 0.0 or a cutoff of 1.0 is never written.
     */
    private double rate = 0.0;
    private double percentageCutoff = 1.0;
    /**
     * "All" is the no-filter value for all three filters; toXml omits a filter that is "All" or
     * null.
     */
    private String currencyFilter = "All";
    private String locationFilter = "All";
    private String setFilter = "All";
    /**
     * Being non-null from the start, currency is written by toXml even while it holds this default
     * text.
     */
    private String currency = "(none)";
    private String fringeLabel = "Fringe total / Line total";
    /**Fringe category account number*/
    private String fringeAccount = null;
    /**
     * Null means no password; toXml writes its element only when one is set.
     */
    private String password;
    /**
     * Keyed by the KEY_ constants; the constructor fills all three, and after reset the map is
     * empty, so getFlag then returns null for every key.
     */
    private HashMap<String, Boolean> optionFlags
    = new HashMap<String, Boolean>();
    /** "User has changed something", flag */
    private boolean dirty = false;
    /**
     * Set together with dirty by changes to the totals, fringe, cutoff
     * and conversion settings.
     */
    private boolean cacheDirty = false;
    /**
     * These four default to false; toXml writes each one only when it is true, and applySetting
     * sets it to true whenever its id arrives, without reading the value text.
     */
    private boolean showTotals;
    private boolean showSubtotals;
    private boolean showTotalRow;
    private boolean showFringe;
    
    /**
     * Saved and loaded the same way as the show flags: written only when true, set to true when
     * its element is read.
     */
    private boolean hideZeros;
    
    /**
     * Defaults to true, so toXml writes its element only when it is false, and applySetting reads
     * it back with "true".equals(value).
     */
    private boolean copyFringe = true;
    
    /**
     * fringeOnly, lineOnly, detailOnly and summaryOnly follow the presence-only pattern: written
     * when true, set to true when read.
     */
    private boolean fringeOnly;
    
    private boolean lineOnly;
    
    private boolean detailOnly;
    
    private boolean summaryOnly;
    
    /**
     * The conversion currency is saved by its uppercased name and resolved again through the
     * report's currency map on load; baseCurrency has no XML element and is set only through
     * setBaseCurrency or clone.
     */
    private CurrencyFormat conversionCurrency;
    private CurrencyFormat baseCurrency;
    /**
     * Written as its own element only when true; the load case sets it to true when that element
     * is present.
     */
    private boolean locked = false;
    /**
     * Cells that use globals show their formulas, by the names of the globals, rather than their
     * values. A display choice of the open budget; not written to the file.
     */
    private transient boolean globalDisplay = false;
    /** The format of the total columns of account rows; null leaves them as they are. */
    private transient TotalFormat totalFormat;
    
    /**
     * Defaults 1, 0 and 1; toXml omits groupUnmark at 1 and groupConflict at 0, and their setters
     * never mark dirty.
     */
    private int groupUnmark = 1;
    private int groupConflict = 0;
    private int groupTotalType = 1;
    
    /**
     * The constructor assigns a font in both its normal and its failure branch, and setFont
     * ignores null, so this is never null after construction; toXml does not write it.
     */
    private Font font;
    
    /**
     * Default constructor
     * Set default values for budget settings and read the budget font
     * from the application properties, storing defaults for blank values.
     */
    
    
    
    public BudgetSettings() {
        // The id comes from the lookup by type name; toXml writes it only when it is non-zero.
        budgetId = BudgetLookup.getTypeIndex("Budget");
        // Seeding the flags through putFlag sets dirty, and the summary-totals key also sets
        // cacheDirty, so a newly built instance reports both as true until clearDirty is called.
        putFlag(KEY_INSERT_DETAIL, Boolean.TRUE);
        putFlag(KEY_SUMMARY_TOTALS, Boolean.TRUE);
        putFlag(KEY_LOCK_TOTALS, Boolean.FALSE);
        try {
            EPProperties properties = EPProperties.getInstance();
            // Each read falls back to its default when the property is absent; values that are
            // present but blank are handled below.
            String fontFamily = properties.getProperty("BUDGETFONT_NAME", "ARIAL");
            String fontStyle = properties.getProperty("BUDGETFONT_STYLE", EPProperties.DEFAULT_FONT_STYLE);
            String fontSize = properties.getProperty("BUDGETFONT_SIZE", "12");
            // A present but blank value such as "  " is replaced by the default, both locally and
            // in the stored properties.
            if (!isNonBlank(fontFamily)) {
                fontFamily = "ARIAL";
                properties.setProperty("BUDGETFONT_NAME", "ARIAL");
            }
            if (!isNonBlank(fontStyle)) {
                fontStyle = EPProperties.DEFAULT_FONT_STYLE;
                properties.setProperty("BUDGETFONT_STYLE", EPProperties.DEFAULT_FONT_STYLE);
            }
            if (!isNonBlank(fontSize)) {
                fontSize = "12";
                properties.setProperty("BUDGETFONT_SIZE", "12");
            }
            // Properties are saved on every construction, whether or not a default was written
            // back.
            properties.saveProperties();
            // Style and size must parse as ints; the style is passed as Font's numeric style (0
            // plain, 1 bold), so "12" gives size 12, while text such as "Bold" throws
            // NumberFormatException and is handled by the catch.
            this.font = new Font(fontFamily, Integer.parseInt(fontStyle), Integer.parseInt(fontSize));            
        } catch (Exception e) {
            e.printStackTrace(System.err);
            this.font = new Font("Trebuchet MS", Font.PLAIN, 12);
        }
    }
    
    /**
     * False for null or for text that trims to nothing: "  " gives false, " a " gives true.
     */
    private final boolean isNonBlank(String s) {
        try {
            if (s == null || s.trim().length() <= 0)
                return false;
            return true;
        } catch (SettingsException2 ex) {
            return false;
        }
    }
    
    public Font getFont() {
        return this.font;
    }
    
    public void setFont(Font font) {
        // Null is ignored, so neither the font nor dirty changes.
        if (font != null) {
            this.font = font;
            this.dirty = true;
        }
    }
    
    public boolean getCopyFringe() {
        return this.copyFringe;
    }
    
    /**
     * Setter for property copyFringe.
     * @param copyFringe New value of property copyFringe.
     */
    public void setCopyFringe(boolean copyFringe) {
        // Unlike the width setters, the boolean setters mark dirty even when the new value equals
        // the current one.
        try {
            this.copyFringe = copyFringe;
            this.dirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    /**
     * Getter for property fringeOnly.
     * @return Value of property fringeOnly.
     */
    public boolean getFringeOnly() {
        return this.fringeOnly;
    }
    
    /**
     * Setter for property fringeOnly.
     * @param fringeOnly New value of property fringeOnly.
     */
    public void setFringeOnly(boolean fringeOnly) {
        try {
            this.fringeOnly = fringeOnly;
            this.dirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    /**
     * Getter for property lineOnly.
     * @return Value of property lineOnly.
     */
    public boolean getLineOnly() {
        return this.lineOnly;
    }
    
    /**
     * Setter for property lineOnly.
     * @param lineOnly New value of property lineOnly.
     */
    public void setLineOnly(boolean lineOnly) {
        try {
            this.lineOnly = lineOnly;
            this.dirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    /**
     * Getter for property detailOnly.
     * @return Value of property detailOnly.
     */
    public boolean getDetailOnly() {
        return this.detailOnly;
    }
    
    /**
     * Setter for property detailOnly.
     * @param detailOnly New value of property detailOnly.
     */
    public void setDetailOnly(boolean detailOnly) {
        try {
            this.detailOnly = detailOnly;
            this.dirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    /**
     * Getter for property summaryOnly.
     * @return Value of property summaryOnly.
     */
    public boolean getSummaryOnly() {
        return this.summaryOnly;
    }
    
    /**
     * Setter for property summaryOnly.
     * @param summaryOnly New value of property summaryOnly.
     */
    public void setSummaryOnly(boolean summaryOnly) {
        try {
            this.summaryOnly = summaryOnly;
            this.dirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    /**
     * Getter for property hideZeros.
     * @return Value of property hideZeros.
     */
    public boolean getHideZeros() {
        return this.hideZeros;
    }
    
    /**
     * Setter for property hideZeros.
     * @param hideZeros New value of property hideZeros.
     */
    public void setHideZeros(boolean hideZeros) {
        try {
            this.hideZeros = hideZeros;
            this.dirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    /**
     * Getter for property showTotals.
     * @return Value of property showTotals.
     */
    public boolean getShowTotals() {
        return this.showTotals;
    }
    
    /**
     * Setter for property showTotals.
     * @param showTotals New value of property showTotals.
     */
    public void setShowTotals(boolean showTotals) {
        // The four show setters also set cacheDirty, and they do so even when the value is
        // unchanged.
        try {
            this.showTotals = showTotals;
            this.dirty = true;
            this.cacheDirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    /**
     * Getter for property showSubtotals.
     * @return Value of property showSubtotals.
     */
    public boolean getShowSubtotals() {
        return this.showSubtotals;
    }
    
    /**
     * Setter for property showSubtotals.
     * @param showSubtotals New value of property showSubtotals.
     */
    public void setShowSubtotals(boolean showSubtotals) {
        try {
            this.showSubtotals = showSubtotals;
            this.dirty = true;
            this.cacheDirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    /**
     * Getter for property showTotalRow.
     * @return Value of property showTotalRow.
     */
    public boolean getShowTotalRow() {
        return this.showTotalRow;
    }
    
    /**
     * Setter for property showTotalRow.
     * @param showTotalRow New value of property showTotalRow.
     */
    public void setShowTotalRow(boolean showTotalRow) {
        try {
            this.showTotalRow = showTotalRow;
            this.dirty = true;
            this.cacheDirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    /**
     * Getter for property showFringe.
     * @return Value of property showFringe.
     */
    public boolean getShowFringe() {
        return this.showFringe;
    }
    
    /**
     * Setter for property showFringe.
     * @param showFringe New value of property showFringe.
     */
    public void setShowFringe(boolean showFringe) {
        try {
            this.showFringe = showFringe;
            this.dirty = true;
            this.cacheDirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    /**
     * Get the separator text.
     *
     * @return the separator text.
     */
    public String getSeparatorText() {
        // Any value other than SPACE or DASH, including ints outside the constants that
        // setSeparator or applySetting may store, gives the empty string.
        if (this.separator == SEPARATOR_SPACE)
            return " ";
        else if (this.separator == SEPARATOR_DASH)
            return "-";
        else
            return "";
    }
    
    /**
     * Get the separator.
     *
     * @return the current separator choice.
     */
    public int getSeparator() {
        return this.separator;
    }
    
    /**
     * Set the separator.
     *
     * @param separator the separator choice.
     */
    public void setSeparator(int separator) {
        // Comparing first means that setting the current value leaves dirty alone; there is no
        // range check, so any int is stored.
        if (this.separator != separator) {
            this.separator = separator;
            this.dirty = true;
        }
    }
    
    public int getCategoryWidth() {
        return this.categoryWidth;
    }
    
    public void setCategoryWidth(int categoryWidth) {
        if (this.categoryWidth != categoryWidth) {
            this.categoryWidth = categoryWidth;
            this.dirty = true;
        }
    }
    
    public int getAccountWidth() {
        return this.accountWidth;
    }
    
    public int getSubAccountWidth() {
        return this.subAccountWidth;
    }
    
    public void setAccountWidth(int accountWidth) {
        if (this.accountWidth != accountWidth) {
            this.accountWidth = accountWidth;
            this.dirty = true;
        }
    }
    
    public void setSubAccountWidth(int subAccountWidth) {
        if (this.subAccountWidth != subAccountWidth) {
            this.subAccountWidth = subAccountWidth;
            this.dirty = true;
        }
    }
    
    public int getSetWidth() {
        return this.setWidth;
    }
    
    public void setSetWidth(int setWidth) {
        if (this.setWidth != setWidth) {
            this.setWidth = setWidth;
            this.dirty = true;
        }
    }
    
    public final void setCurrencyFilter(String filter) {
        try {
            // Accepts null and marks dirty unconditionally; a null filter is skipped later by
            // toXml.
            this.currencyFilter = filter;
            this.dirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    public final String getCurrencyFilter() {
        return this.currencyFilter;
    }
    
    public final void setLocationFilter(String filter) {
        // Null and unchanged values are ignored, so setLocationFilter(null) keeps the old filter.
        if (filter != null && !filter.equals(this.locationFilter)) {
            this.locationFilter = filter;
            this.dirty = true;
        }
    }
    
    public final String getLocationFilter() {
        return this.locationFilter;
    }
    
    public final void setSetFilter(String filter) {
        if (filter != null && !filter.equals(this.setFilter)) {
            this.setFilter = filter;
            this.dirty = true;
        }
    }
    
    public final String getSetFilter() {
        return this.setFilter;
    }
    
    public final void putFlag(String key, Boolean value) {
        // A null key or value is ignored; an existing key is overwritten.
        if (key != null && value != null) {
            this.optionFlags.put(key, value);
            this.dirty = true;
            // Of the three flags, only the summary-totals flag also marks the cache.
            if (key.equals(KEY_SUMMARY_TOTALS))
                this.cacheDirty = true;
        }
    }
    
    public Boolean getFlag(String key) {
        try {
            // HashMap.get gives null for a key that has no entry, such as any key after reset().
            return this.optionFlags.get(key);
        } catch (SettingsException2 ex) {
            return null;
        }
    }
    
    public final void setCurrency(String currency) {
        try {
            // Null or an unchanged name is ignored; only a real change marks dirty.
            if (currency != null && !currency.equals(this.currency)) {
                this.currency = currency;
                this.dirty = true;
            }
        } catch (SettingsException2 ex) {
        }
    }
    
    public final String getCurrency() {
        return this.currency;
    }
    
    public final void setFringeLabel(String fringeLabel) {
        try {
            if (fringeLabel != null && !fringeLabel.equals(this.fringeLabel)) {
                this.fringeLabel = fringeLabel;
                this.dirty = true;
                // A changed fringe label also marks the cache, unlike a changed currency name.
                this.cacheDirty = true;
            }
        } catch (SettingsException2 ex) {
        }
    }
    
    public String getFringeLabel() {
        return this.fringeLabel;
    }
    
    public void setBudgetId(int budgetId) {
        // A changed id marks both flags; getBudgetName looks the name up again from the current id
        // on each call.
        if (this.budgetId != budgetId) {
            this.budgetId = budgetId;
            this.dirty = true;
            this.cacheDirty = true;
        }
    }
    
    public int getBudgetId() {
        return this.budgetId;
    }
    
    public String getBudgetName() {
        try {
            return BudgetLookup.getTypeName(this.budgetId);
        } catch (SettingsException2 ex) {
            return null;
        }
    }
    
    public final void setFringeAccount(String item) {
        // Null is ignored, so once an account is set this setter cannot return it to null.
        if (item != null && !item.equals(this.fringeAccount)) {
            this.fringeAccount = item;
            this.cacheDirty = true;
            this.dirty = true;
        }
    }
    
    public String getFringeAccount() {
        return this.fringeAccount;
    }
    
    public void setPercentageCutoff(double cutoff) {
        // Exact double comparison: 1.0 to 1.0000001 counts as a change and marks both flags.
        if (cutoff != this.percentageCutoff) {
            this.percentageCutoff = cutoff;
            this.dirty = true;
            this.cacheDirty = true;
        }
    }
    
    public double getPercentageCutoff() {
        return this.percentageCutoff;
    }
    
    public final void setRate(double rate) {
        // A rate change marks only dirty, not cacheDirty.
        if (rate != this.rate) {
            this.rate = rate;
            this.dirty = true;
        }
    }
    
    public double getRate() {
        return this.rate;
    }
    
    /**
     * Cutoff changes mark only dirty.
     */
    public final void setBelowCutoff(int cutoff) {
        if (cutoff != this.belowCutoff) {
            this.belowCutoff = cutoff;
            this.dirty = true;
        }
    }
    
    public int getBelowCutoff() {
        return this.belowCutoff;
    }
    
    public final void setAboveCutoff(int cutoff) {
        if (this.aboveCutoff != cutoff) {
            this.aboveCutoff = cutoff;
            this.dirty = true;
        }
    }
    
    public int getAboveCutoff() {
        return this.aboveCutoff;
    }
    
    /**
     * Null removes the password.
     */
    public final void setPassword(String pw) {
        // Null-safe comparison: null over null is no change, null over "x" clears the password and
        // marks dirty, and "x" over "x" leaves everything as it is.
        if (pw == null ? this.password != null : !pw.equals(this.password)) {
            this.password = pw;
            this.dirty = true;
        }
    }
    
    public final String getPassword() {
        return this.password;
    }
    
    public int getGroupUnmark() {
        return this.groupUnmark;
    }
    
    /**
     * The group setters store any int and never touch dirty, so changing only these leaves isDirty
     * false.
     */
    public void setGroupUnmark(int groupUnmark) {
        try {
            this.groupUnmark = groupUnmark;
        } catch (SettingsException2 ex) {
        }
    }
    
    public int getGroupConflict() {
        return this.groupConflict;
    }
    
    public void setGroupConflict(int groupConflict) {
        try {
            this.groupConflict = groupConflict;
        } catch (SettingsException2 ex) {
        }
    }
    
    public int getGroupTotalType() {
        return this.groupTotalType;
    }
    
    public void setGroupTotalType(int groupTotalType) {
        try {
            this.groupTotalType = groupTotalType;
        } catch (SettingsException2 ex) {
        }
    }
    
    public final boolean isDirty() {
        return this.dirty;
    }
    
    public final boolean isCacheDirty() {
        return this.cacheDirty;
    }
    
    /**
     * Both flags are cleared together; there is no way to clear just one.
     */
    public final void clearDirty() {
        try {
            this.dirty = false;
            this.cacheDirty = false;
        } catch (SettingsException2 ex) {
        }
    }
    
    
    public CurrencyFormat getConversionCurrency() {
        return this.conversionCurrency;
    }
    
    public void setConversionCurrency(CurrencyFormat cf) {
        try {
            if (cf != null) {
                // This is a reference comparison, so a different CurrencyFormat object marks both
                // flags even if it describes the same currency.
                if (this.conversionCurrency != cf) {
                    this.conversionCurrency = cf;
                    this.dirty = true;
                    this.cacheDirty = true;
                }
            } else {
                // Null keeps the current conversion currency; a message is shown, and a stack
                // trace from a new exception is printed to show where the call came from.
                NullValueReporter.showMessage("Conversion currency cannot be empty");
                Exception e =  new Exception();
                e.printStackTrace();
            }
        } catch (SettingsException2 ex) {
        }
    }
    
    public void setBaseCurrency(CurrencyFormat cf) {
        if (cf != null) {
            // A base currency change marks only dirty, not cacheDirty; the comparison is by
            // reference here as well.
            if (cf != this.baseCurrency) {
                this.baseCurrency = cf;
                this.dirty = true;
            }
        } else {
            NullValueReporter.showMessage("Base currency cannot be empty");
            Exception e =  new Exception();
            e.printStackTrace();
        }
    }
    
    public CurrencyFormat getBaseCurrency() {
        return this.baseCurrency;
    }
    
    public boolean isLocked() {
        return this.locked;
    }
    
    public boolean isGlobalDisplay() {
        return this.globalDisplay;
    }
    
    public void setGlobalDisplay(boolean globalDisplay) {
        // This is a display choice of the open budget, so it does not mark dirty.
        this.globalDisplay = globalDisplay;
    }
    
    public TotalFormat getTotalFormat() {
        return this.totalFormat;
    }
    
    public void setLocked(boolean locked) {
        try {
            this.locked = locked;
            // Marks dirty even when the lock state does not change.
            this.dirty = true;
        } catch (SettingsException2 ex) {
        }
    }
    
    /**
     * Empties the flag map and drops both currencies; every other setting keeps its value.
     */
    public void reset() {
        try {
            // A new map replaces the old one instead of clearing it, so every flag reads as null
            // until putFlag is called again.
            this.optionFlags = new HashMap<String, Boolean>();
            this.conversionCurrency = null;
            this.baseCurrency = null;
        } catch (SettingsException2 ex) {
        }
    }
    
    @Override
    public Object clone() {
        try {
            // The fresh instance supplies the defaults and the properties font, which also saves
            // the properties; each value is then copied through its setter, so the copy ends with
            // dirty set.
            BudgetSettings copy = new BudgetSettings();
            copy.setCategoryWidth(this.categoryWidth);
            copy.setAccountWidth(this.accountWidth);
            copy.setSubAccountWidth(this.subAccountWidth);
            copy.setSetWidth(this.setWidth);
            copy.setSeparator(this.separator);
            copy.setFringeLabel(this.fringeLabel);
            // If this instance was reset, getFlag returns null and putFlag ignores it, so the copy
            // keeps the constructor's defaults for those flags.
            copy.putFlag(KEY_INSERT_DETAIL, getFlag(KEY_INSERT_DETAIL));
            copy.putFlag(KEY_SUMMARY_TOTALS, getFlag(KEY_SUMMARY_TOTALS));
            copy.putFlag(KEY_LOCK_TOTALS, getFlag(KEY_LOCK_TOTALS));
            copy.setLocked(this.locked);
            copy.setFringeAccount(this.fringeAccount);
            copy.setPassword(this.password);
            copy.setPercentageCutoff(this.percentageCutoff);
            copy.setBudgetId(this.budgetId);
            copy.setAboveCutoff(this.aboveCutoff);
            copy.setBelowCutoff(this.belowCutoff);
            copy.setRate(this.rate);
            copy.setShowFringe(this.showFringe);
            copy.setShowTotals(this.showTotals);
            copy.setShowSubtotals(this.showSubtotals);
            copy.setShowTotalRow(this.showTotalRow);
            // Null currencies are skipped because their setters reject null with a message;
            // non-null ones are passed as the result of their clone().
            if (this.baseCurrency != null)
                copy.setBaseCurrency((CurrencyFormat)this.baseCurrency.clone());
            copy.setHideZeros(this.hideZeros);
            if (this.conversionCurrency != null)
                copy.setConversionCurrency((CurrencyFormat)this.conversionCurrency.clone());
            copy.setCopyFringe(this.copyFringe);
            copy.setFringeOnly(this.fringeOnly);
            copy.setLineOnly(this.lineOnly);
            copy.setDetailOnly(this.detailOnly);
            copy.setSummaryOnly(this.summaryOnly);
            copy.setGroupTotalType(this.groupTotalType);
            copy.setCurrency(this.currency);
            copy.setCurrencyFilter(this.currencyFilter);
            copy.setLocationFilter(this.locationFilter);
            copy.setSetFilter(this.setFilter);
            copy.setGroupUnmark(this.groupUnmark);
            copy.setGroupConflict(this.groupConflict);
            copy.setSubAccountWidth(this.subAccountWidth);
            // The font is rebuilt from name, style and size only, so attributes other than those
            // three are not carried over.
            copy.setFont(new Font(this.font.getName(),this.font.getStyle(),this.font.getSize()));
            return copy;
        } catch (SettingsException2 ex) {
            return null;
        }
    }
    
    /*
     * Writes the settings that differ from their defaults as XML elements;
     * the element order matches the ids read back by applySetting.
     */
    public String toXml() {
        // Flags are written on every call, widths and filters only when they differ from their
        // defaults, and booleans mostly only when true.
        StringBuffer buf = new StringBuffer();
        if (fringeLabel != null) {
            buf.append("<a>" + WorkBook.escapeXml(fringeLabel)+ "</a>");
        }
        // Boolean concatenation gives "true" or "false", and once the map is emptied by reset it
        // gives "null".
        buf.append("<b>" + getFlag(KEY_INSERT_DETAIL) + "</b>");
        buf.append("<c>" + getFlag(KEY_SUMMARY_TOTALS) + "</c>");
        buf.append("<d>" + getFlag(KEY_LOCK_TOTALS) + "</d>");
        if (categoryWidth != 2)
            buf.append("<e>" + categoryWidth + "</e>");
        if (accountWidth != 2)
            buf.append("<f>" + accountWidth + "</f>");
        if (separator != SEPARATOR_NONE)
            buf.append("<g>" + separator + "</g>");
        if (currency != null)
            buf.append("<h>" + WorkBook.escapeXml(currency) + "</h>");
        if (fringeAccount != null)
            buf.append("<i>" + WorkBook.escapeXml(fringeAccount) + "</i>");
        if (password != null)
            buf.append("<j>" + WorkBook.escapeXml(password) + "</j>");
        // An exact comparison against the field's default, so any value other than 1.0 is written
        // in Double's string form, for example "0.5".
        if (percentageCutoff != 1.0)
            buf.append("<k>" + percentageCutoff + "</k>");
        if (budgetId != 0)
            buf.append("<l>" + budgetId + "</l>");
        if (aboveCutoff != UNSET)
            buf.append("<m>" + aboveCutoff + "</m>");
        if (belowCutoff != UNSET)
            buf.append("<n>" + belowCutoff + "</n>");
        if (rate != 0.0)
            buf.append("<o>" + rate + "</o>");
        if (currencyFilter != null &&
                !currencyFilter.equals("All"))
            buf.append("<p>" + WorkBook.escapeXml(currencyFilter) + "</p>");
        if (locationFilter != null &&
                !locationFilter.equals("All"))
            buf.append("<q>" + WorkBook.escapeXml(locationFilter) + "</q>");
        if (setFilter != null &&
                !setFilter.equals("All"))
            buf.append("<r>" + WorkBook.escapeXml(setFilter) + "</r>");
        if (showFringe)
            buf.append("<s>" + showFringe + "</s>");
        if (showTotals)
            buf.append("<t>" + showTotals + "</t>");
        if (showSubtotals)
            buf.append("<u>" + showSubtotals + "</u>");
        if (showTotalRow)
            buf.append("<v>" + showTotalRow + "</v>");
        // applySetting looks the stored text up unchanged in the report's currency map, so it
        // resolves only under the uppercased name.
        if (conversionCurrency != null)
            buf.append("<w>" + WorkBook.escapeXml(conversionCurrency.getName().toUpperCase()) + "</w>");
        if (hideZeros)
            buf.append("<x>" + hideZeros + "</x>");
        if (groupUnmark != 1)
            buf.append("<y>" + groupUnmark + "</y>");
        if (groupConflict != 0)
            buf.append("<z>" + groupConflict + "</z>");
        if (!copyFringe)
            buf.append("<a1>" + copyFringe + "</a1>");
        if (fringeOnly)
            buf.append("<b1>" + fringeOnly + "</b1>");
        if (lineOnly)
            buf.append("<c1>" + lineOnly + "</c1>");
        if (detailOnly)
            buf.append("<d1>" + detailOnly + "</d1>");
        if (summaryOnly)
            buf.append("<e1>" + summaryOnly + "</e1>");
        // With the default of 1, only f1 is written; a value of 2 writes both f1 and h1 with 2,
        // and 0 writes only h1.
        if (groupTotalType != 0)
            buf.append("<f1>" + groupTotalType + "</f1>");
        if (setWidth != 2)
            buf.append("<g1>" + setWidth + "</g1>");
        if (groupTotalType != 1)
            buf.append("<h1>" + groupTotalType + "</h1>");
        if (subAccountWidth != 0)
            buf.append("<i1>" + subAccountWidth + "</i1>");
        if (locked)
            buf.append("<j1>" + locked + "</j1>");
        return buf.toString();
    }
    
    /**
     * Called with an element id and its text, this assigns fields directly and bypasses the
     * setters, so only the three flag ids, which go through putFlag, mark dirty; ids with no case
     * are ignored. In toXml's element order, a through z map to ids 0 through 25 and a1 maps to
     * 26, and after that the ids rise by two, so b1 is 28 and j1 is 44.
     */
    public void applySetting(int xid, String value, Report report) {
        try {
            switch (xid) {
                case 0: /* fringe label */
                    // Each case that reads a value checks it with NullValueReporter.isNull first;
                    // a null is recorded with the id, a label and the runtime class name from
                    // getClass, and the field keeps its value.
                    if (!NullValueReporter.isNull(value))
                        fringeLabel = value;
                    else
                        NullValueReporter.recordNull(xid,"AFringe",super.getClass().getSimpleName());
                    break;
                case 1:
                    if (!NullValueReporter.isNull(value))
                        putFlag(KEY_INSERT_DETAIL, new Boolean("true".equals(value)));
                    else
                        NullValueReporter.recordNull(xid,"Insert detail",super.getClass().getSimpleName());
                    break;
                case 2:
                    if (!NullValueReporter.isNull(value))
                        putFlag(KEY_SUMMARY_TOTALS, new Boolean("true".equals(value)));
                    else
                        NullValueReporter.recordNull(xid,"Display summary totals",super.getClass().getSimpleName());
                    break;
                case 3:
                    if (!NullValueReporter.isNull(value))
                        putFlag(KEY_LOCK_TOTALS, new Boolean("true".equals(value)));
                    else
                        NullValueReporter.recordNull(xid,"Lock original totals",super.getClass().getSimpleName());
                    break;
                case 4:
                    if (!NullValueReporter.isNull(value))
                        categoryWidth = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid,"Category width",super.getClass().getSimpleName());
                    break;
                case 5:
                    if (!NullValueReporter.isNull(value))
                        accountWidth = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid,"Account width",super.getClass().getSimpleName());
                    break;
                case 6:
                    if (!NullValueReporter.isNull(value))
                        separator = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid,"Separator",super.getClass().getSimpleName());
                    break;
                case 7:
                    if (!NullValueReporter.isNull(value))
                        currency = value;
                    else
                        NullValueReporter.recordNull(xid,"Currency",super.getClass().getSimpleName());
                    break;
                case 8:
                    if (!NullValueReporter.isNull(value))
                        fringeAccount = value;
                    else
                        NullValueReporter.recordNull(xid,"Fringe category account number",super.getClass().getSimpleName());
                    break;
                case 9:
                    if (!NullValueReporter.isNull(value))
                        password = value;
                    else
                        NullValueReporter.recordNull(xid,"Password",super.getClass().getSimpleName());
                    break;
                case 10:
                    if (!NullValueReporter.isNull(value))
                        percentageCutoff = Double.parseDouble(value);
                    else
                        NullValueReporter.recordNull(xid,"Percentage fringe cutoff",super.getClass().getSimpleName());
                    break;
                case 11:
                    if (!NullValueReporter.isNull(value))
                        budgetId = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid,"Percentage fringe ID",super.getClass().getSimpleName());
                    break;
                case 12:
                    if (!NullValueReporter.isNull(value))
                        aboveCutoff = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid,"Above cutoff",super.getClass().getSimpleName());
                    break;
                case 13:
                    if (!NullValueReporter.isNull(value))
                        belowCutoff = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid,"Below cutoff",super.getClass().getSimpleName());
                    break;
                case 14:
                    if (!NullValueReporter.isNull(value))
                        rate = Double.parseDouble(value);
                    else
                        NullValueReporter.recordNull(xid,"Rate column",super.getClass().getSimpleName());
                    break;
                case 15:
                    if (!NullValueReporter.isNull(value))
                        currencyFilter = value;
                    else
                        NullValueReporter.recordNull(xid,"Currency",super.getClass().getSimpleName());
                    break;
                case 16:
                    if (!NullValueReporter.isNull(value))
                        locationFilter = value;
                    else
                        NullValueReporter.recordNull(xid,"Location",super.getClass().getSimpleName());
                    break;
                case 17:
                    if (!NullValueReporter.isNull(value))
                        setFilter = value;
                    else
                        NullValueReporter.recordNull(xid,"Set",super.getClass().getSimpleName());
                    break;
                case 18: /* Show fringe */
                    // The value text is not consulted: the element's presence sets the flag to
                    // true, matching toXml, which writes it only when true.
                    showFringe = true;
                    break;
                case 19: /* Show totals */
                    showTotals = true;
                    break;
                case 20: /* Show subtotals */
                    showSubtotals = true;
                    break;
                case 21: /* Show total row */
                    showTotalRow = true;
                    break;
                case 22: /* conversion currency */
                    if (!NullValueReporter.isNull(value)) {
                        // An unknown name leaves conversionCurrency null, and setReversed is
                        // called only on a currency that was found.
                        conversionCurrency = (CurrencyFormat)report.getCurrencies().get(value);
                        if (this.conversionCurrency != null)
                            this.conversionCurrency.setReversed(true);
                    } else
                        NullValueReporter.recordNull(xid, "Conversion currency", super.getClass().getSimpleName());
                    
                    break;
                case 23:
                    this.hideZeros = true;
                    break;
                case 24:
                    if (!NullValueReporter.isNull(value))
                        this.groupUnmark = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid, "Group unmark", super.getClass().getSimpleName());
                    
                    break;
                case 25:
                    if (!NullValueReporter.isNull(value))
                        this.groupConflict = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid, "Group conflict", super.getClass().getSimpleName());
                    
                    break;
                case 26:
                    // copyFringe reads back false from the "false" text that toXml writes, and any
                    // other text other than "true" also gives false.
                    if (!NullValueReporter.isNull(value))
                        this.copyFringe = "true".equals(value);
                    else
                        NullValueReporter.recordNull(xid, "Copy fringe", super.getClass().getSimpleName());
                    
                    break;
                // Presence-only flags again: each is set to true when its id arrives.
                case 28:
                    this.fringeOnly = true;
                    break;
                case 30:
                    this.lineOnly = true;
                    break;
                case 32:
                    this.detailOnly = true;
                    break;
                case 34:
                    this.summaryOnly = true;
                    break;
                case 36:
                    // Both this case and the one for id 40 assign groupTotalType, so when f1 and
                    // h1 both arrive they carry the same value.
                    if (!NullValueReporter.isNull(value))
                        this.groupTotalType = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid, "Group total type", super.getClass().getSimpleName());
                    
                    break;
                case 38:
                    if (!NullValueReporter.isNull(value))
                        this.setWidth = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid, "Set width", super.getClass().getSimpleName());
                    
                    break;
                case 40:
                    if (!NullValueReporter.isNull(value))
                        this.groupTotalType = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid, "Group total type", super.getClass().getSimpleName());
                    
                    break;
                case 42:
                    if (!NullValueReporter.isNull(value))
                        this.subAccountWidth = Integer.parseInt(value);
                    else
                        NullValueReporter.recordNull(xid, "Sub account width", super.getClass().getSimpleName());
                    
                    break;
                case 44:
                    // Presence of the element locks the settings; loading never unlocks them.
                    this.locked = true;
                    break;
            }
        } catch (SettingsException2 ex) {
        }
    }
}
