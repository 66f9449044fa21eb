package unnamed;

import java.util.BitSet;

/**
 *  Search/replace for groups.
 **/
public class GroupSearch
    	extends FindReplaceOperation
{
    // User-specified search groups
    private BitSet groupBits;

    // Index of selected replacement
    // Group in stored budget; -1 indicates none to be applied
    private int replaceIndex = -1;

    // User-specified search columns
    private int[] searchColumns;

    // User-specified replace columns
    private int[] replaceColumns;

    // Lazy initializer for row styler
    private RowStyler replacer;


    /**
     *  Build basic search.
     **/
    public GroupSearch(int delimiter,
                             	int scope,
                             int mode,
                             int order)
    {
        // Pass on to superclass
        super(delimiter, scope, mode, order);
    }


    /**
     *  Replace groups on current line item, then find next match.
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
        // or has no group bits.
        try
        {
            // Set printing flag while replacing
            (BudgetAppState.getInstance()).setPrinting(true);

            // Replace groups depending on type of current item
            if (getCurrentItem() instanceof DetailLine)
            {
                // Cast to line item
                DetailLine item = (DetailLine)getCurrentItem();

                // Only items with group bits are changed
                if (item.getGroupBits() != null)
                {
                    // Remove specified bits, if not resetting all
                    if (isFindAll())
                        // Reset all
                    {
                        // Find-all drops every group by giving the item a new empty set.
                        item.setGroupBits(new BitSet());
                    }
                    // Remove specified bits
                    else
                    {
                        // Other groups on the item stay; e.g. item {0,2} with search {2} becomes
                        // {0}, and replacement 4 then makes {0,4}.
                        item.getGroupBits().andNot(groupBits);
                    }

                    // Add specified replacement bit
                    if (!isReplaceNone())
                    {
                        // BitSet.set rejects a negative index, so replaceIndex must be 0 or more
                        // whenever a replacement is applied.
                        item.getGroupBits().set(replaceIndex);
                    }

                    // Initialize row styler, if necessary
                    if (replacer == null)
                    {
                        // Created on first use and then reused, so it keeps the budget that was
                        // current at that time.
                        replacer =new RowStyler
                                    ((BudgetAppState.getInstance()).getStatusBar().registry.getBudget());
                    }

                    // Restyle the item
                    replacer.paintRow(item, true);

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
     *  Access to specified group bits.
     *
     *@return   bit set of specified groups
    **/
    public BitSet getGroupBits()
    {
        return groupBits;
    }


    /**
     *  Modify specified group bits.
     *
     *@param  bits  new bit set of specified groups
     **/
    public void setGroupBits(BitSet bits)
    {
        try
        {
            // The set is kept by reference, so later changes by the caller affect matching.
            groupBits = bits;
        }
        catch (GroupGuardException e)
        {
        }
    }


    /**
     *  Access to replacement group index.
     *
     *@return   index of group to be applied in place of specified bits
    **/
    public int getReplacementGroupIndex()
    {
        return replaceIndex;
    }


    /**
     *  Modify replacement group index.
     *
     *@param  index  index of group to be applied in place of specified bits
     **/
    public void setReplaceIndex(int index)
    {
        try
        {
            // Set position on group bit list
            replaceIndex = index;
        }
        catch (GroupGuardException e)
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
        catch (GroupGuardException e)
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
        catch (GroupGuardException e)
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
        buf.append("Group: ");

        if (isFindAll())
        {
            // Assign sentinel/flag
            buf.append("<All Groups>");
        }
        else
        {
            // Display first few selections
            int count = 0;

            // Generate comma delimited list of search selections
            for (int i = 0; i < groupBits.length(); i++)
            {
                // Bit i indexes the budget's adjustment list. At most three names are shown, then
                // "..." if more bits are set.
                if (groupBits.get(i))
                {
                    if (count < 3)
                    {
                        // Append found groups name to search description
                        buf.append( (count > 0 ? "," : "") +
                                    ( (Account2) (BudgetAppState.getInstance()).getStatusBar().
                                     getNavigationState().getBudget().getGroups().get(i)).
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
        catch (GroupGuardException e)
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
        // A GroupGuardException raised while checking counts as no match.
        try
        {
        // Bail out if not accepted by superclass
        if (!super.isValidItem(item))
        {
            return false;
        }

        // Bail out if not a line item or no group bits
        if ( (! (item instanceof DetailLine))
                || (( ( (DetailLine) item).getGroupBits() == null)))
            // Indicate no match
        {
            // Non-line items and items without group bits never match, even when finding all.
            return false;
        }

        // May be a match if flag set
        else
        {
            // Check for match on any group if finding all
            if (isFindAll())
                // Indicate a match
            {
                return true;
            }

            // May be a match
            else
            {
                // Check for any specified group bit in item
                int length =Math.max( ( ( (DetailLine) item).getGroupBits()).length(),
                                      groupBits.length());

                // Bits past either set's length read as false; any bit set in both is a match.
                for (int i = 0; i < length; i++)
                {
                    if (groupBits.get(i)
                            && ( ( (DetailLine) item).getGroupBits()).get(i))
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
        catch (GroupGuardException e)
        {
            return false;
        }
    }


}
