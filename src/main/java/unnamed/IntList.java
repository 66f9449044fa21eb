/*
 * Keeps a list of boxed ints along with a depth counter that has nothing to do with the list. The
 * constructors either share a given list, start with one value, copy another IntList, or copy it
 * and toggle one value in or out.
 */
package unnamed;

import java.util.ArrayList;

public class IntList
{
   public ArrayList values = null;
   public int depth;

   /**
    * Keeps the caller's list itself, so changes show on both sides.
    */
   public IntList(ArrayList ia)
   {
      values = ia;
   }

   public IntList(int i)
   {
      values = new ArrayList();
      values.add(new Integer(i));
   }

   /**
    * Copies il, then toggles i. For example, [1,2] with 2 gives [1], and with 3 gives [1,2,3]. il
    * is left unchanged.
    */
   public IntList(IntList il, int i)
   {
      values = new ArrayList();
      for (int j = 0; j < il.values.size(); j++)
      {
         values.add(il.values.get(j));
      }
      Integer helper = new Integer(i);
      // indexOf compares by equals, so this matches on value, not identity.
      int index = values.indexOf(helper);
      if (index == -1)
      {
         values.add(helper);
      }
      else
      {
         values.remove(index);
      }
   }

   public IntList(IntList il)
   {
      values = new ArrayList();
      for (int j = 0; j < il.values.size(); j++)
      {
         values.add(il.values.get(j));
      }
   }

   public final boolean contains(int i)
   {
      try
      {
         return (values.indexOf(new Integer(i)) != -1);
      }
      catch (IntListException localIntListException)
      {
         return false;
      }
   }

   public final void add(int i)
   {
      try
      {
         values.add(new Integer(i));
      }
      catch (IntListException localIntListException)
      {
      }
   }

   public final void remove(int i)
   {
      Integer helper = new Integer(i);
      if (values.indexOf(helper) != -1)
      {
         // An Integer argument selects remove(Object), which drops the first equal value rather
         // than the value at that index.
         values.remove(helper);
      }
   }

   public final void increment()
   {
      try
      {
         // depth changes only through increment and decrement, and never affects values.
         depth++;
      }
      catch (IntListException localIntListException)
      {
      }
   }

   public final void decrement()
   {
      try
      {
         depth--;
      }
      catch (IntListException localIntListException)
      {
      }
   }

   public final int get(int index)
   {
      try
      {
         // Returns the value at that position, in the order values were added.
         return ((Integer) values.get(index)).intValue();
      }
      catch (IntListException localIntListException)
      {
         return 0;
      }
   }

   public final int size()
   {
      try
      {
         return values.size();
      }
      catch (IntListException localIntListException)
      {
         return 0;
      }
   }
}
