package unnamed;

import java.util.BitSet;

/**
 *  Search/replace for fringes.
 **/
public class FringeSearch
    	extends FindReplaceOperation
{
    // User-specified search fringes
    private BitSet fringeBits;

    // Index of selected replacement
    // Fringe in stored budget; -1 indicates none to be applied
    private int replaceIndex = -1;

    // User-specified search columns
    private int[] searchColumns;

    // User-specified replace columns
    private int[] replaceColumns;

    // Lazy initializer for name builder
    private CategoryNameBuilder replacer;


    /**
     *  Build basic search.
     **/
    public FringeSearch(int delimiter,
                             	int scope,
                             int mode,
                             int order)
    {
        // Pass on to superclass
        super(delimiter, scope, mode, order);
    }


    /**
     *  Replace fringes on current line item, then find next match.
    **/
    @Override
    public void execute()
    {
        // Bail out if no match
        if (getCurrentItem() == null)
        {
            // With no current item, nothing is replaced, counted or advanced.
            return;
        }

        // The replacement is counted and the search advances even when the item is not a line item
        // or has no fringe bits.
        try
        {
            // Set printing flag while replacing
            (BudgetAppState.getInstance()).setPrinting(true);

            // Replace fringes depending on type of current item
            if (getCurrentItem() instanceof DetailLine)
            {
                // Cast to line item
                DetailLine item = (DetailLine)getCurrentItem();

                // Only items with fringe bits are changed
                if (item.getFringeBits() != null)
                {
                    // Remove specified bits, if not resetting all
                    if (isFindAll())
                        // Reset all
                    {
                        // Find-all clears every fringe by giving the item a new empty set.
                        item.setFringeBits(new BitSet());
                    }
                    // Remove specified bits
                    else
                    {
                        // Only the searched bits are removed; e.g. item {1,3,5} with search {3}
                        // becomes {1,5}, and replacement 7 then makes {1,5,7}.
                        item.getFringeBits().andNot(fringeBits);
                    }

                    // Add specified replacement bit
                    if (!isReplaceNone())
                    {
                        // BitSet.set throws IndexOutOfBoundsException on a negative index, so
                        // replaceIndex must be 0 or more whenever a replacement is applied.
                        item.getFringeBits().set(replaceIndex);
                    }

                    // Initialize name builder, if necessary
                    if (replacer == null)
                    {
                        // Created on first use and then reused, so it keeps the budget that was
                        // current at that time.
                        replacer =new CategoryNameBuilder
                                    ((BudgetAppState.getInstance()).getStatusBar().registry.getBudget());
                    }

                    // Rebuild names for the item
                    replacer.buildCategoryNames(item, true);

                    // Update category totals
                    if (!isRunning())
                        // Update totals
                    {
                        // Skipped during a batch run; account totals below are still recalculated
                        // on every call.
                        BudgetCalculator.recalculateLineItem(item.getAccount().getCategory(), false);
                    }
                }
            }
        }
        finally
        {
            // Reset printing flag
            (BudgetAppState.getInstance()).setPrinting(false);
        }

        // Recalculate account totals
        (BudgetAppState.getInstance()).getStatusBar().registry.getWorkbook().
        recalculateTables(true);

        // Increment number of replacements
        incrementReplaceCount();

        // Advance to next cell/item
        findNext();

    }


    /**
     *  Access to specified fringe bits.
     *
     *@return   bit set of specified fringes
    **/
    public BitSet getFringeBits()
    {
        return fringeBits;
    }


    /**
     *  Modify specified fringe bits.
     *
     *@param  bits  new bit set of specified fringes
     **/
    public void setFringeBits(BitSet bits)
    {
        try
        {
            // The set is stored without copying, so later changes by the caller change what is
            // searched.
            fringeBits = bits;
        }
        catch (FringeGuardException e)
        {
        }
    }


    /**
     *  Access to replacement fringe index.
     *
     *@return   index of fringe to be applied in place of specified bits
    **/
    public int getReplacementFringeIndex()
    {
        return replaceIndex;
    }


    /**
     *  Modify replacement fringe index.
     *
     *@param  index  index of fringe to be applied in place of specified bits
     **/
    public void setReplaceIndex(int index)
    {
        try
        {
            // Set position on fringe bit list
            replaceIndex = index;
        }
        catch (FringeGuardException e)
        {
        }
    }

   /**
    *  Access to search columns.
    *
    *@return   list of indexes for columns
    **/
    public int[] getSearchColumns()
    {
        return searchColumns;
    }


    /**
     *  Set search columns.
     *
     *@param  columns   list of indexes for columns
     **/
    public void setSearchColumns(int[] columns)
    {
        try
        {
            searchColumns = columns;
        }
        catch (FringeGuardException e)
        {
        }
    }


    /**
     *  Access to replace columns.
     *
     *@return   list of indexes for columns
    **/
    public int[] getReplaceColumns()
    {
        return replaceColumns;
    }


    /**
     *  Set replace columns.
     *
     *@param  columns   list of indexes for columns
     **/
    public void setReplaceColumns(int[] columns)
    {
        try
        {
            replaceColumns = columns;
        }
        catch (FringeGuardException e)
        {
        }
    }


   /**
    *  Build string describing search item.
    *
    *@return String describing search item
    **/
    @Override
    public String describe()
    {
        try
        {
        StringBuffer buf = new StringBuffer();
        buf.append("Fringe: ");

        if (isFindAll())
        {
            // Assign sentinel/flag
            buf.append("<All Fringes>");
        }
        else
        {
            // Display first few selections
            int count = 0;

            // Generate comma delimited list of search selections
            for (int i = 0; i < fringeBits.length(); i++)
            {
                // Bit i indexes the budget's fringe list. At most three names are shown; e.g. bits
                // 0,2,4,6 give three names followed by "...".
                if (fringeBits.get(i))
                {
                    if (count < 3)
                    {
                        // Append found fringes name to search description
                        buf.append( (count > 0 ? "," : "") +
                                    ( (Fringe) (BudgetAppState.getInstance()).getStatusBar().
                                     getNavigationState().getBudget().getFringes().get(i)).
                                    getName());

                        // Increment for next comma
                        count++;
                    }
                    else
                    {
                        // Append ellipses to indicate longer list
                        buf.append("...");
                        break;
                    }
                }
            }
        }
        return buf.toString();
        }
        catch (FringeGuardException e)
        {
            return null;
        }
    }


    /**
     *  Check if budget item is valid for match.
     *
     *@param  item  budget item to be checked
     *@return       flag set if item is a match
    **/
    @Override
    public final boolean isValidItem(BudgetLine item)
    {
        // Bail out if not accepted by superclass
        if (!super.isValidItem(item))
        {
            return false;
        }

        // Bail out if not a line item or no fringe bits
        if ( (! (item instanceof DetailLine))
                || (( ( (DetailLine) item).getFringeBits() == null)))
            // Indicate no match
        {
            // Non-line items and items without fringe bits never match, even when finding all.
            return false;
        }

        // May be a match if flag set
        else
        {
            // Check for match on any fringe if finding all
            if (isFindAll())
                // Indicate a match
            {
                return true;
            }

            // May be a match
            else
            {
                // Check for any specified fringe bit in item
                int length =Math.max( ( ( (DetailLine) item).getFringeBits()).length(),
                                      fringeBits.length());

                // BitSet.get returns false past a set's length, so looping to the longer length is
                // safe. Any shared bit is a match.
                for (int i = 0; i < length; i++)
                {
                    if (fringeBits.get(i)
                            && ( ( (DetailLine) item).getFringeBits()).get(i))
                        // Indicate a match
                    {
                        return true;
                    }
                }
                // Indicate no match
                return false;
            }
        }
    }


    /**
     *  Generate string representation of search item for debugging purposes.
     *
     *@return   string describing search item
    **/
    @Override
    public String toString()
    {
        try
        {
        StringBuffer buf = new StringBuffer(super.toString());

        // Append state instance data
        buf.append(", bitsFrngFind=" + fringeBits);
        // For debugging output only; a null fringe set prints as "null".
        buf.append(", iFrngReplace=" + replaceIndex);

        return buf.toString();
        }
        catch (FringeGuardException e)
        {
            return null;
        }
    }
}
