/*
 * Walks a report's rows as one flat Enumeration over a three-level tree: each category from
 * getRows(), its accounts from getLineItems(), and each account's detail lines from getDetails().
 * Forward order is pre-order, with a parent before its children. Reverse order is its exact
 * mirror, starting from the last category's last detail. Each step stamps the returned item and
 * its parents with their index in the parent list through setEnumRowNo. hasMoreElements does the
 * advancing and nextElement only hands over what it found, so callers must call them alternately.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Enumeration;

public class AllItemsEnumerator
  implements Enumeration
{
  /**
   * Indexes into the categories, into the current category's accounts and into the current
   * account's details.
   */
  private int outerIndex;
  private int innerIndex;
  private int leafIndex;
  private BudgetLine current;
  private ArrayList items;
  private boolean reverse;
  private boolean firstInReverse;
  private boolean firstLeafInReverse;
  /**
   * When set, the next step emits the parent itself rather than descending: before its children
   * going forward, after them in reverse.
   */
  private boolean atNodeBoundary;
  private boolean atLeafBoundary;
  private Object stopNode;
  /**
   * Set when the constructor has already landed on a start item, so the next hasMoreElements
   * reports it without moving.
   */
  private boolean pendingCurrent;
  private boolean exhausted;

  public AllItemsEnumerator(Report paramReport)
  {
    this(paramReport, false, null, null);
  }

  public AllItemsEnumerator(Report paramReport, boolean paramBoolean, Object paramObject1, Object paramObject2)
  {
    this.reverse = paramBoolean;
    this.items = paramReport.getRows();
    this.stopNode = paramObject2;
    // Reverse starts with both boundary flags clear, so children come out before their parent;
    // forward starts with them set, so the first category comes out first.
    if (paramBoolean)
    {
      this.outerIndex = (this.items.size() - 1);
      this.firstInReverse = true;
      this.firstLeafInReverse = true;
      this.atNodeBoundary = false;
      this.atLeafBoundary = false;
    }
    else
    {
      this.atNodeBoundary = true;
      this.atLeafBoundary = true;
    }
    // Skips ahead by identity to the start item and parks it as pending; if it is never found, the
    // walk ends with nothing left.
    if (paramObject1 != null)
      while (hasMoreElements())
        if (paramObject1 == nextElement())
        {
          this.current = ((BudgetLine)paramObject1);
          this.pendingCurrent = true;
          break;
        }
  }

  @Override
  public boolean hasMoreElements()
  {
    if (this.exhausted)
    {
      this.current = null;
      return false;
    }
    if (this.pendingCurrent)
    {
      this.pendingCurrent = false;
      return true;
    }
    boolean bool = this.reverse ? backwardAdvance() : forwardAdvance();
    // With no stop node, a failed advance latches exhausted so that later calls stop at once.
    if ((!bool) && (this.stopNode == null) && (this.current == this.stopNode))
      this.exhausted = true;
    return bool;
  }

  @Override
  public Object nextElement()
  {
    BudgetLine localBudgetLine = null;
    try
    {
      // Clearing current means a second call without hasMoreElements in between returns null.
      localBudgetLine = this.current;
      this.current = null;
    }
    catch (EnumerationStateException localEnumerationStateException)
    {
    }
    return localBudgetLine;
  }

  private final boolean forwardAdvance()
  {
    try
    {
      this.current = null;
      while (this.outerIndex < this.items.size())
      {
        if (!this.atNodeBoundary)
        {
          ArrayList localArrayList1 = ((BudgetCategory)this.items.get(this.outerIndex)).getLineItems();
          while (this.innerIndex < localArrayList1.size())
          {
            if (this.atLeafBoundary)
            {
              this.atLeafBoundary = false;
              this.current = ((BudgetLine)localArrayList1.get(this.innerIndex));
              this.current.setEnumRowNo(this.innerIndex);
              ((Account)this.current).getCategory().setEnumRowNo(this.outerIndex);
              return this.current != null;
            }
            ArrayList localArrayList2 = ((Account)localArrayList1.get(this.innerIndex)).getDetails();
            if (this.leafIndex < localArrayList2.size())
            {
              this.current = ((BudgetLine)localArrayList2.get(this.leafIndex++));
              // leafIndex was already bumped, so leafIndex - 1 is the detail just read; reading
              // detail 1 of account 2 in category 0 stamps 1, 2 and 0.
              this.current.setEnumRowNo(this.leafIndex - 1);
              ((DetailLine)this.current).getAccount().setEnumRowNo(this.innerIndex);
              ((DetailLine)this.current).getAccount().getCategory().setEnumRowNo(this.outerIndex);
              return this.current != null;
            }
            // Details done: rewind the leaf index and move on, and the loop's next pass emits the
            // next account.
            this.leafIndex = 0;
            this.atLeafBoundary = true;
            this.innerIndex += 1;
          }
          this.innerIndex = 0;
          this.atNodeBoundary = true;
          this.outerIndex += 1;
        }
        else
        {
          this.atNodeBoundary = false;
          this.current = ((BudgetLine)this.items.get(this.outerIndex));
          this.current.setEnumRowNo(this.outerIndex);
          return this.current != null;
        }
      }
      return this.current != null;
    }
    catch (EnumerationStateException localEnumerationStateException)
    {
      return false;
    }
  }

  private final boolean backwardAdvance()
  {
    try
    {
      this.current = null;
      while (this.outerIndex >= 0)
      {
        ArrayList localArrayList1 = ((BudgetCategory)this.items.get(this.outerIndex)).getLineItems();
        // A category with no accounts is emitted at once; otherwise it is emitted only after its
        // accounts are done.
        if ((this.atNodeBoundary) || (localArrayList1.size() == 0))
        {
          this.atNodeBoundary = false;
          this.current = ((BudgetLine)this.items.get(this.outerIndex));
          this.current.setEnumRowNo(this.outerIndex);
          this.outerIndex -= 1;
          return this.current != null;
        }
        if (this.firstInReverse)
        {
          this.firstInReverse = false;
          this.innerIndex = (localArrayList1.size() - 1);
        }
        while (this.innerIndex >= 0)
        {
          ArrayList localArrayList2 = ((Account)localArrayList1.get(this.innerIndex)).getDetails();
          if ((this.atLeafBoundary == true) || (localArrayList2.size() == 0))
          {
            this.atLeafBoundary = false;
            this.current = ((BudgetLine)localArrayList1.get(this.innerIndex));
            this.current.setEnumRowNo(this.innerIndex);
            ((Account)this.current).getCategory().setEnumRowNo(this.outerIndex);
            this.innerIndex -= 1;
            return this.current != null;
          }
          if (this.firstLeafInReverse)
          {
            this.firstLeafInReverse = false;
            this.leafIndex = (localArrayList2.size() - 1);
          }
          if (this.leafIndex >= 0)
          {
            this.current = ((DetailLine)localArrayList2.get(this.leafIndex));
            this.current.setEnumRowNo(this.leafIndex);
            ((DetailLine)this.current).getAccount().setEnumRowNo(this.innerIndex);
            ((DetailLine)this.current).getAccount().getCategory().setEnumRowNo(this.outerIndex);
            this.leafIndex -= 1;
            return this.current != null;
          }
          // Details done: the next pass emits their account, and the next account's scan restarts
          // from its end.
          this.firstLeafInReverse = true;
          this.atLeafBoundary = true;
        }
        this.firstInReverse = true;
        this.atNodeBoundary = true;
      }
      return this.current != null;
    }
    catch (EnumerationStateException localEnumerationStateException)
    {
      return false;
    }
  }
}
