/*
 * DetailLine holds one budget line: four rates with their formulas and units, multiplied into a
 * total that is converted to a report currency, plus fringe and group selections kept as bit sets
 * and the location, set and currency it points to. evaluateRate runs a rate's formula in a
 * WorkBook and keeps per-rate bit flags (global, external reference, invalid formula), and
 * computeTotal multiplies the scaled rates into the total. The defined names a formula uses are
 * tracked in three places: groupLists holds their ids per rate, the ChangeRegistry entryList
 * registers the names, and spec records them as text; applyRateFormulas and applyRateList fill all
 * three. toXmlFragment and appendXml write the line out, setAttribute and applyAttribute read it
 * back one element id at a time, and combine copies the line into another ProjectData, remapping
 * each reference.
 */
package unnamed;

import com.bradania.util.EPMath;

import java.awt.Color;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * Implements RegistryListener by handing addEntry, addIndexedEntry and notifyChanged to its own
 * ChangeRegistry. Many accessors here catch SafeAccessException and return a default (false, 0 or
 * null) instead of passing it on, so a caller sees a quiet default rather than an error.
 */
public class DetailLine extends BudgetLine
    implements RegistryListener, Serializable, Cloneable
{
private static final long serialVersionUID = 4078593277205434516L;
/**
 * The values resetRates restores: 1, 1, 0 and 1, so a reset line's product is 1*1*0*1 = 0, and its
 * total stays 0 until rate 2 is given a value.
 */
public static final double DEFAULT_RATE_0 = 1;
public static final double DEFAULT_RATE_1 = 1;
public static final double DEFAULT_RATE_2 = 0;
public static final double DEFAULT_RATE_3 = 1;
/**
 * The formula texts resetRates writes, one for each default rate above.
 */
public static final String DEFAULT_FORMULA_0 = "1";
public static final String DEFAULT_FORMULA_1 = "1";
public static final String DEFAULT_FORMULA_2 = "0";
public static final String DEFAULT_FORMULA_3 = "1";
/**
 * Read from element 40 and written as the h1 tag whenever it is not null, even when empty;
 * setRateBookLink ignores null, so that setter cannot clear it.
 */
public String rateBookLink;/*
=== h1
*/
public String aggregate;/*
=== m
*/
public byte fringeRange; /*
    === n
   A bitmap of fringe flags, tested by isFringeRangeStart, isFringeRangeMiddle and
   isFringeRangeEnd.
*/
public BitSet fringeBits; /*
            === b1
            the indices of the fringes selected for this item.
            */
public BitSet groupBits; /*
            === c1
            the indices of the groups selected for this item.
            */
public LocationLineItemXml location;/*
=== v
*/
public CurrencyFormat currency;/*
=== w
*/
public SetLineItemData set;/*
=== x
*/
public double nativeAmount;/*
=== d1
*/
public double[] rates = new double[4];/*
=== y
0=amount,1=x,2=rate,3=four rate
*/
public Object[] units = new Object[4];/*
=== a1
either String or UnitItem corresponding to rates array
*/
public String[] rateFormulas = new String[4];/*
=== z
Raw rate formulas
*/
public Object[] optionValues = new Object[4]; /*
not written to XML
*/
public String spec = ";;;;";/*
=== e1
Identifiers of each rate formula delimited by colons, one group per rate
terminated by a semicolon
*/

public int rowIndex;
/**
 * Set only through setAccount, which ignores null; combine clears it on the copy it makes.
 */
public Account account;
/**
 * Free text read from element 14 and written as the o tag only when not blank; it is kept apart
 * from fringeBits and not derived from it.
 */
public String fringeList;
public String groupList;
/**
 * An RGB int, black from the constructor, read from element 16 and always written as the q tag.
 */
public int color;
/**
 * Element 17 sets it to true whatever its text, matching toXmlFragment, which writes the r tag
 * only for a marked line; in setAttributeWithReport a marked line's total is left out of its
 * account's balance.
 */
public boolean marked;
/**
 * evaluateRate sets bit i when rate formula i yields identifiers, and evaluateChangedRates
 * re-evaluates only the rates that have this bit, the external reference bit or the invalid
 * formula bit set.
 */
public byte globalFlags; /*
    === s
    A bitmap with one bit per rate.
*/
public byte extRefFlags;  /*
    === t
    A bitmap with one bit per rate.
*/
public byte invFormulaFlags; /*
    === u
    A bitmap with one bit per rate, set when the rate formula is invalid.
*/
public boolean checked = false;
/** The total the last calculation pass settled on, after rounding. */
private double base;
/** True while the line's account is out of the budget (deleted, or its insert undone). */
private boolean deleted;
/** A subtotal line (type 5) shows its amount subtotal, kept in rate 0, when this is set. */
private boolean amountSubtotalShown;
/**
 * setEntryList replaces it only with a non-null registry; clone gives each copy a clone of this
 * registry, and combine clears the copy's entries.
 */
private ChangeRegistry entryList = null;
/**
 * One list of defined-name id strings for each rate, index 0 to 3; applyRateList maps the registry
 * codes 7, 9, 12 and 14 to those indices.
 */
private ArrayList[] groupLists = new ArrayList[] {
	new ArrayList(0), new ArrayList(0), new ArrayList(0), new ArrayList(0) };

  /**
   * A new line gets a black color and an empty registry; its rates start at 0 and its formulas and
   * units at null, not at the defaults that resetRates writes.
   */
  public DetailLine() {
        super();
  	this.color = Color.black.getRGB();
		this.entryList = new ChangeRegistry();
  }

  @Override
  public Object clone() {
        // After the superclass copy, the rate, unit and formula arrays are replaced with new
        // arrays, so changing a rate on the copy leaves this line unchanged.
        DetailLine item = (DetailLine)super.clone();
        if (this.fringeBits != null) {
          item.fringeBits = (BitSet) this.fringeBits.clone();
        }
        if (this.groupBits != null) {
          item.groupBits = (BitSet) this.groupBits.clone();
        }
        item.rates = new double[this.rates.length];
        System.arraycopy(this.rates,0,item.rates,0,this.rates.length);
        item.units = new Object[this.units.length];
        System.arraycopy(this.units,0,item.units,0,this.units.length);
        item.rateFormulas = new String[this.rateFormulas.length];
        System.arraycopy(this.rateFormulas,0,item.rateFormulas,0,this.rateFormulas.length);
        item.note = this.note;
	// The copy gets a clone of the registry instead of sharing this line's registry.
	item.entryList = (ChangeRegistry)this.entryList.clone();

	// The set and location are looked up again by upper-cased name in the current project data so
	// the copy points at that project's objects; when a name has no match, setSet or setLocation
	// is not called.
	if (this.set != null) {
	  SetLineItemData newSet = (SetLineItemData)BudgetAppState.getInstance()
            .getStatusBar().projectData.getCurrent()
            .getSets().get(this.set.getName().toUpperCase());
	  if (newSet != null) item.setSet(newSet);
	}
	if (this.location != null) {
            LocationLineItemXml newGroup = (LocationLineItemXml)BudgetAppState.getInstance()
            .getStatusBar().projectData.getCurrent()
            .getLocations().get(this.location.getName().toUpperCase());
	  if (newGroup != null) item.setLocation(newGroup);
	}

        return item;
  }

/** Creates a copy of this item for the target, remapping its locations, sets,
currencies, fringes, groups and defined names from the source to the target.
*/

@Override
public Expression combine(ProjectData source, ProjectData target)
    throws DuplicateElementException
  {
        // The arrays are cloned after the superclass copy so the target line shares no rates or
        // formulas with this one, and the account is cleared because it belongs to the source.
        DetailLine dest = (DetailLine)super.combine(source, target);
        dest.rates = this.rates.clone();
        dest.rateFormulas = this.rateFormulas.clone();
        dest.account = null;
        // Before a Report target takes them, the source's location, set and currency are each
        // numbered with the current size of the target's matching map.
        if (location != null && target instanceof Report) {
            location.setSeqNo(target.getEntryMap().size());
        }
        if (set != null && target instanceof Report) {
            set.setSeqNo(target.getActMap().size());
        }
        if (currency != null && target instanceof Report) {
            currency.setSeqNo(target.getCurrencyFormatMap().size());
        }
        // The copy keeps whatever addEntry, addAct and addCurrencyFormat return for the target,
        // not the source's objects.
        dest.location = target.addEntry(this.location);
        dest.set = target.addAct(this.set);
        dest.currency = target.addCurrencyFormat(this.currency);

        // A source with no fringe range gets 5, which is bits 1 and 4. So isFringeRangeStart and
        // isFringeRangeEnd hold and isFringeRangeMiddle does not.
        if (this.fringeRange == 0) {
            dest.fringeRange = 5;
        }
        // Fringe bits are indices into the source's fringes; each selected fringe is matched in
        // the target and the target's index is set, so bit positions can differ: source bit 2 may
        // become target bit 5.
        if (this.fringeBits != null) {
            dest.fringeBits = new BitSet();
            for (Fringe e : source.getFringes(this.fringeBits)) {
            // take the matching fringe of the target
            Fringe existing = target.addFringe(e);
            dest.fringeBits.set(existing.getIndex());
          }
        }
        // Group bits are remapped the same way, through the target's matching Account2 and its
        // index.
        if (this.groupBits != null) {
            dest.groupBits = new BitSet();
            for (Account2 o : source.getAccounts(this.groupBits)) {
                Account2 ad = target.addAccount(o);
                dest.groupBits.set(ad.getIndex());
            }
        }
        // Cloning the array copies only the references to the four lists; the loop below gives
        // each rate that has a formula a new list of its own.
        dest.groupLists = this.groupLists.clone();

        // For each formula, every identifier that is a defined name in the source is propagated to
        // the target, added there, and recorded by its target id; identifiers that are not defined
        // names are dropped from the rate's list.
        if (this.rateFormulas != null) {
            for (int i=0; i<this.rateFormulas.length; ++i) {
                if (this.rateFormulas[i] == null) {
                    continue;
                }
                ArrayList identifiers = BudgetUtil.findIdentifiers(this.rateFormulas[i]);
                ArrayList newItems = new ArrayList(identifiers.size());
                dest.groupLists[i] = newItems;
                for (Iterator it=identifiers.iterator(); it.hasNext();) {
                String id = (String)it.next();
                DefinedName ao = source.findDefinedName(id);
                if (ao != null) {
                    ao.propagate(source, target);
                    ao = target.addDefinedName(ao);
                    newItems.add(String.valueOf(ao.getId()));
                }
                } //for
            }
        }
        // remove all previous entries
        dest.entryList.clear(true);
        return dest;
  }

/**
 * Returns true if at least one fringe is selected.
 */
  public boolean hasFringeSelected() {
        // A null set means nothing is selected; setFringeFlag sets the field to null once its last
        // bit is cleared.
        if (this.fringeBits == null) {
            return false;
        }
        // size() is the bit capacity, not the count of set bits, so this loop reaches every bit
        // that can be set.
        for (int i=0; i<this.fringeBits.size(); ++i) {
            if (this.fringeBits.get(i) == true) {
                return true;
            }
        }
        return false;
    }

  /**
   * Returns the status of the fringe flag at position i where the leftmost
   * position is 0.
   * @param i position index beginning with 0.
   * @return true if the fringe flag is set.
   */
  public boolean isFringeSelected(int i) {try{
      if (this.fringeBits == null) {
          return false;
      }
      return this.fringeBits.get(i);
  } catch (SafeAccessException sae) {return false;}
  }

  /**
   * Sets or clears the specified bit. If all the bits in the fringe list are
   * empty, then the fringe list is set to null; otherwise the BitSet is not
   * disturbed.
   */
  public void setFringeFlag(int i, boolean b) {
      // Creating the set first lets a clear on a null set go through; the check below sets the
      // field back to null.
      if (this.fringeBits == null) {
          this.fringeBits = new BitSet();
      }
      if (b) {
          this.fringeBits.set(i);
      }
      else { // if false, then delete
          this.fringeBits.clear(i);
      }
      // check if all fringes are empty; if so, delete the whole list
      boolean allClear = true;
      // One set bit keeps the set: clearing bit 3 of {3} leaves it empty, so the field becomes
      // null and callers must read null as none selected.
      for (int j=0; j<this.fringeBits.size(); ++j) {
          if (this.fringeBits.get(j) == true) {
              allClear = false;
              break;
          }
      }
      if (allClear) {
          this.fringeBits = null;
      }
      return;
  }

/**
 * Same rule as hasFringeSelected, applied to groupBits.
 */
public boolean hasGroupSelected() {try{
    if (this.groupBits == null) {
        return false;
    }
    for (int i=0; i<this.groupBits.size(); ++i) {
        if (this.groupBits.get(i) == true) {
            return true;
        }
    }
    return false;
} catch (SafeAccessException sae) {return false;}
}

  /**
   * Returns the status of the group flag at position i where the leftmost
   * position is 0.
   * @param i position index beginning with 0.
   * @return true if the group flag is set.
   */
  public boolean isGroupSelected(int i) {try{
      if (this.groupBits == null) {
          return false;
      }
      return this.groupBits.get(i);
  } catch (SafeAccessException sae) {return false;}
  }

  /**
   * Sets or clears the specified bit. If all the bits in the group list are
   * empty, then the group list is set to null; otherwise the BitSet is not
   * disturbed.
   */
public void setGroupFlag(int i, boolean b) {
      // Same as setFringeFlag: the set is created when needed and set back to null when its last
      // bit is cleared.
      try{if (this.groupBits == null) {
          this.groupBits = new BitSet();
      }
      if (b) {
          this.groupBits.set(i);
      }
      else { // if false, then delete
          this.groupBits.clear(i);
      }
      // check if all groups are empty; if so, delete the whole list
      boolean allClear = true;
      for (int j=0; j<this.groupBits.size(); ++j) {
          if (this.groupBits.get(j) == true) {
              allClear = false;
              break;
          }
      }
      if (allClear) {
          this.groupBits = null;
      }
      return;
      } catch (SafeAccessException sae) {return;}
  }

/**
 * A String unit is returned as stored. A UnitItem gives its singular form only when the rate is
 * exactly 1 and its plural otherwise, so 2 or 0.5 read plural. The result is null when the rate
 * has no unit.
 */
public String getUnitLabel(int i) {
      String s = null;
      if (this.units[i] != null) {
          if (this.units[i] instanceof String) {
              s = (String) this.units[i];
          }
          else if (this.units[i] instanceof UnitItem) {
              UnitItem unit = (UnitItem)this.units[i];
              // choose plural unless the rate for it is 1
              s = (this.rates[i] == 1)
                  ? unit.getSingular()
                  : unit.getPlural();
          }
      }
      return s;
}

    /** Adds the entries for the key to the entry registry. */
@Override
public void addEntry(Object key, ArrayList entries, boolean changedObjectOnly)
    {try{
        this.entryList.addEntry(key, entries, changedObjectOnly);
    } catch (SafeAccessException sae) {return;}
    }
@Override
public void addIndexedEntry(int key, ArrayList entries,
      boolean changedObjectOnly)
  {try{
  	// Boxes the int key so indexed entries go into the same registry, under an Integer key.
  	addEntry(new Integer(key), entries, changedObjectOnly);
      } catch (SafeAccessException sae) {return;}
  }

@Override
public void notifyChanged(boolean byUser) {try{
    this.entryList.notifyChanged(byUser);
       } catch (SafeAccessException sae) {return;}
}
/**
 * flushEntries, commitEntries and clearEntries pass straight to the registry; applyRateFormulas
 * calls flushEntries before it adds a rate's names and notifyChanged after.
 */
public void flushEntries() {try{
    this.entryList.flush();
 } catch (SafeAccessException sae) {return;}
}
public void commitEntries() {try{
    this.entryList.commit();
 } catch (SafeAccessException sae) {return;}
}
public void clearEntries() {try{
    this.entryList.clear(true);
 } catch (SafeAccessException sae) {return;}
}
/**
 * i is a rate index from 0 to 3, and id is a defined name's id as a String.
 */
public void addToGroup(int i, String id) {try{
    this.groupLists[i].add(id);
    } catch (SafeAccessException sae) {return;}
}

public void clearGroups() {try{
    for (int i=0; i<this.groupLists.length; ++i) {
        this.groupLists[i].clear();
    }
    } catch (SafeAccessException sae) {return;}
}

/**
 * Ids are compared as Strings, matching the String.valueOf(id) and the ""+id forms stored by
 * combine and applyRateList.
 */
public boolean isInGroup(int i, String id) {try{
    return this.groupLists[i].contains(id);
    } catch (SafeAccessException sae) {return false;}
}

/**
 * Returns a new array, so changing it leaves the rate's list as it was.
 */
public String[] getGroupItems(int i) {try{
    ArrayList al = this.groupLists[i];
    return (String[])al.toArray(new String[al.size()]);
    } catch (SafeAccessException sae) {return null;}
}

/**
 * A null argument is ignored, so this setter never makes spec null.
 */
public void setSpec(String spec) {
    if (spec != null) {
        this.spec = spec;
    }
}

public String getSpec() {
    return this.spec;
}

public String[] splitSpecItems(int i) {
      // spec is cut at each semicolon into at most four per-rate groups; text after the last
      // semicolon is not kept.
      String[] idStr = new String[4];
      int lastIndex = 0;
      int counter = 0;
      int k = 0;
      if (this.spec != null && this.spec.length() > 0) {
          while (true) {
              k = spec.indexOf(';', lastIndex);
              if (k <= -1) {
                  break;
              }
              if (lastIndex < k) {
                  idStr[counter] = this.spec.substring(lastIndex, k);
              }
              else {
                  idStr[counter] = "";
              }
              ++counter;
              lastIndex = k + 1;
          }
      }
      // A rate with no group, or an empty group as in the default ";;;;", gives null.
      if (idStr[i] == null || idStr.length == 0) {
          return null;
      }
      // size the array based on the number of colons
      int numTokens = 0;
      String s = idStr[i];
      for (int j=0; j<s.length(); ++j) {
          if (s.charAt(j) == ':') {
              ++numTokens;
          }
      }
      if (numTokens == 0) {
          return null;
      }
      // A group has the form :A:B:, one more colon than names, so three colons give two names.
      --numTokens; // number of tokens - 1
      String[] st = new String[numTokens];
      // start looping at position 1 to skip the first colon
      for (int j=0,n=1,z=0; n<s.length(); n=z+1) {
          //z points to the position where we need to split
          z = s.indexOf(":", n);
          if (z == -1) break;
          // Each name lies between colon n-1 and the next colon z: for ":A:B:" this takes "A" from
          // 1 to 2 and "B" from 3 to 4, and it stops when n reaches the length.
          st[j++] = s.substring(n,z);
      }
      return st;
}


/**
 * Only rates flagged global, external reference or invalid are evaluated again; the other rates
 * keep their stored values. A false result from evaluateRate stops the loop, and evaluateRate
 * returns true whenever it returns normally.
 */
public boolean evaluateChangedRates(WorkBook workbook,SpreadsheetPanel sheet)
      throws InvalidException, NumberFormatException
  {try{
      boolean allOK = true;
      for (int i=0; i<4; ++i) {
	  if (this.isGlobalFlagSet(i) || this.isExtRefFlagSet(i) ||
              this.isInvFormulaFlagSet(i)) {
            allOK = evaluateRate(workbook, sheet, i);
            if (!allOK) {
                break;
            }
	  }
      }
      return allOK;
      } catch (SafeAccessException sae) {return false;}
  }

/**
 * Evaluates the four rates in order 0 to 3, with the same stop rule as evaluateChangedRates.
 */
public boolean evaluateAllRates(WorkBook workbook,SpreadsheetPanel sheet)
      throws InvalidException, NumberFormatException
  {try{
      boolean allOK = true;
      for (int i=0; i<4; ++i) {
          allOK = evaluateRate(workbook, sheet, i);
          if (!allOK) {
              break;
          }
      }
      return allOK;
      } catch (SafeAccessException sae) {return false;}
  }

/**
 * Evaluates the formula in a new basic workbook rather than the budget's and returns the number,
 * or 0 when evaluation or parsing fails; the stored rate is not changed, but the global flag of
 * rate i is cleared.
 */
public double evaluateRateValue(int i) {
    double val = 0.0;
    WorkBook wb = WorkBook.createWorkBook(WorkBook.TYPE_BASIC);
    wb.insertSheetWithSize(4, "0", 1, 7);
    String ev = "";
    try {
        this.setGlobalFlag(i, false);
        ev = wb.evaluateLocalFormula(this.getRateFormula(i));
        val = Double.parseDouble(ev);
    } catch (InvalidException iex) {
    } catch (NumberFormatException nfe) {
    }
    return val;
}


/**
 * The sheet argument is not read here. Rate i is set from the formula's value in the given
 * workbook, and the rate's flags are updated along the way.
 */
public boolean evaluateRate(WorkBook workbook, SpreadsheetPanel sheet, int i) {
  	HashMap getDefinedNames = BudgetAppState.getInstance()
          .getStatusBar()
          .getCurrentState().getReport().getDefinedNames();
 	// The rate book is an outside library (BudgetUtil.getRateInfo) that the budget does not
 	// hold, so no rate book list is found for a name.
 	HashMap getRateBooks = new HashMap();
      try {
      // Clearing the flag first means a formula that no longer names anything loses it; it is set
      // again below only when identifiers are found.
      this.setGlobalFlag(i, false); // false
      String ev = workbook.evaluateLocalFormula(this.getRateFormula(i));
      // A null or empty result stores 0 instead of failing the parse.
      if (ev == null || "".equals(ev)) {
          this.setRate(i, 0);
      }
      else {
	  this.setRate(i, Double.parseDouble(ev));
      }
      // The identifiers are read from the same formula; only the first, trimmed and upper-cased,
      // is looked up in the report's defined names.
      String[] ids = workbook.evaluateArrayFormula(this.getRateFormula(i));
      if (ids == null) ids = new String[0];
      if (ids.length > 0) {
	this.setGlobalFlag(i, true);
        // check if id is in defined names map
        DefinedName ao = (DefinedName)getDefinedNames.get(ids[0].trim().toUpperCase());
        if (ao != null) {
            // check if key is in rates book
            ArrayList al = (ArrayList)getRateBooks.get(ao.getName());
            if (al != null && al.size() > 0 && al.get(0).equals(al.get(al.size()-1))) {
        	// set the units if value is compatible
        	// first check if part of the string is already a UnitItem
        	String theUnit = ao.getUnit().trim();
        	if (theUnit != null && theUnit.length() > 0) {
            	    UnitItem unit = (UnitItem)BudgetAppState.getInstance()
                        .getStatusBar().getCurrentState()
                        .getReport().getUnitMap().get(theUnit.substring(0,1).toUpperCase());
            	    if (unit != null) {
                	if (theUnit.length() == 1) {
                    	    this.setUnit(i, unit);
                	}
                	else {
                    	    if (theUnit.equalsIgnoreCase(unit.getSingular())
                        	|| theUnit.equalsIgnoreCase(unit.getPlural())) {
                        	this.setUnit(i, unit);
                    	    }
                    	    else {
				this.setUnit(i, theUnit);
                    	    }
                	}
            	    }
            	    else {
			this.setUnit(i, theUnit);
            	    }
        	}
            }
        }
      }

	// Reached only after evaluation and parsing succeeded, so only a formula that worked clears
	// its invalid flag.
	this.setInvFormulaFlag(i, false);
      } catch (InvalidException iex) {
	if (!iex.isCompatible(iex)) {
 	}
    	// Both failures mark the formula invalid and set the rate and the line's total to 0.
    	this.resetRate(i);
      } catch (NumberFormatException nfe) {
  	this.resetRate(i);
      }
      // The result is true even after a failure; a failure shows only through
      // isInvFormulaFlagSet(i).
      return true;
  }

/**
 * Setting the total to 0 as well keeps the line's old total from standing after its formula
 * failed.
 */
private final void resetRate(int i) {
      try {
      // mark the formula invalid and set the rate and the total to 0
      this.setInvFormulaFlag(i, true);
      this.setRate(i, 0);
      this.setTotal(0.0);
      } catch (SafeAccessException sae) {return;}
  }

/**
 * Computes the subtotal from the scaled rates, using the fourth rate only if
 * it is enabled, and converts it to the report currency. The unconverted
 * amount is kept as the native amount.
 */
public boolean computeTotal(boolean fourRateEnabled,
      CurrencyFormat reportCurrencyFormat, CurrencyFormat currencyJBox)
  {try{
    // Each rate is scaled first, so 10 * 3 * 25 with a % unit on rate 2 gives 10 * 3 * 0.25 = 7.5;
    // with the fourth rate off, rate 3 is left out of the product.
    if (fourRateEnabled) {
        this.total = this.getScaledRate(0)*this.getScaledRate(1)*this.getScaledRate(2)*this.getScaledRate(3);
    }
    else {
        this.total = this.getScaledRate(0)*this.getScaledRate(1)*this.getScaledRate(2);
    }
    // Rounded to two places both before and after the conversion, so nativeAmount and total are
    // each kept to two decimals.
    this.total = EPMath.round(this.total, 2);
    // remember the native amount
    this.nativeAmount = this.total;
    // The line's currency is converted into the third argument's; for example, native 100 with
    // getTotal 1.5 on the line currency and 1 on the third argument gives 150.
    this.total = DetailLine.convertAmount(this.nativeAmount, this.currency, reportCurrencyFormat,
    	currencyJBox);

    this.total = EPMath.round(this.total, 2);
    return true;

    } catch (SafeAccessException sae) {return false;}
}

/**
 * The factor by which computeTotal converted this line's own amount into its total; 0 when the
 * line has no amount of its own.
 */
public double getExchangeRate() {
    // For total 150 and native 100 this gives 1.5; because both amounts were rounded, the ratio
    // can differ slightly from the currency factors themselves.
    return this.nativeAmount == 0 ? 0 : this.total/this.nativeAmount;
}

/**
 * Evaluates the amount formula again in the open budget's workbook and returns the product of the
 * four scaled rates, rounded to places decimals and not converted.
 */
public double calculate(int places) {
    // Only rate 0 is evaluated again, in the open budget's first workbook, with the usual side
    // effects on flags and, on failure, on the total; rates 1 to 3 are used as stored, and all
    // four are multiplied, unlike computeTotal with the fourth rate off.
    this.evaluateRate(BudgetAppState.getInstance().getFirstPanel(), null, 0);
    return EPMath.round(this.getScaledRate(0)*this.getScaledRate(1)*this.getScaledRate(2)*this.getScaledRate(3), places);
}

/** Converts the value x from the currency u1 to the currency u3.
 * Without u1 the value is divided by the factor of u3 unless u2 is u3. With
 * u1 the value is multiplied by the factor of u1 and divided by the factor of
 * u3 unless u1 is u3.
 */
public static double convertAmount(double x, CurrencyFormat u1, CurrencyFormat u2,
    CurrencyFormat u3) {try{
    double result = x;
    // Currencies are compared by reference. With no u1 and u2 different from u3, 200 with getTotal
    // 2 on u3 gives 100. With u1 set and different from u3, the value is scaled by u1 over u3. In
    // every other case x is returned unchanged.
    if (u1 == null && u2 != u3) {
        result = x/u3.getTotal();
    }
    else
    if (u1 != null && u1 != u3) {
        result = x*u1.getTotal()/u3.getTotal();
    }
    return result;
    } catch (SafeAccessException sae) {return 0;}
}

/**
 * A rate whose unit is % is divided by 100, so 25 becomes 0.25; a UnitItem named % and a plain "%"
 * String both count, and surrounding spaces are trimmed off.
 */
private final double getScaledRate(int i) {
      // divide the rates that are percentages
      double rate = this.getRate(i);
      Object o = this.getUnit(i);
      if (o != null) {
          if (o instanceof UnitItem) {
              if (((UnitItem)o).getName().trim().equals("%")) {
                  rate = rate/100;
              }
          }
          else {
              if (((String)o).trim().equals("%")) {
                  rate = rate/100;
              }
          }
      }
      return rate;
}
public String toDelimited(char tab)
  {try{
    // Three empty leading fields, then the name (empty when null), the description passed through
    // quoteIfNeeded with the separator, the total, two empty fields and a CRLF line end.
    return String.valueOf(tab) +
        tab +
        tab +
        BudgetUtil.emptyIfNull(this.name) +
        tab +
        BudgetUtil.quoteIfNeeded(this.description, tab) +
        tab +
        this.total+
        tab+
        tab+"\r\n";
   } catch (SafeAccessException sae) {return null;}
}


public void appendXml(StringBuffer sb, int accountID) {
    // Writes only lines of TYPE_PLAIN; a line of any other type appends nothing.
    if (getType() == TYPE_PLAIN) {
        sb.append("<detail>");
	sb.append("<accountID>"+accountID+"</accountID>");
	sb.append("<dAggPercent>"+
        	WorkBook.escapeXml(this.aggregate)+
			"</dAggPercent>");
            /* get the location */
            if (location != null) {
		// Names are written upper-cased, and a missing location, set or currency writes an empty
		// element, so each of these tags always appears.
		sb.append("<dLocation>"+
                	WorkBook.escapeXml(this.location.getName().toUpperCase())+
			"</dLocation>");
            }
            else {
                sb.append("<dLocation></dLocation>");
	    }
            /* get the set */
            if (this.set != null) {
		sb.append("<dSet>"+
                	WorkBook.escapeXml(this.set.getName().toUpperCase())+
			"</dSet>");
            }
            else {
                sb.append("<dSet></dSet>");
	    }
		sb.append("<dDescription>"+
                WorkBook.escapeXml(this.description)+
			"</dDescription>");

                // The amount goes out as Java's plain double text, while dX, dRate and the fourth
                // rate go through buildPlainFormat.
                sb.append("<dAmount>"+
                (this.rates[0])+
			"</dAmount>");
                
		// Each unit element follows the rule of getUnitLabel: a String as stored, or a UnitItem's
		// singular for a rate of exactly 1 and its plural otherwise.
		if (this.units[0] != null) {
        	    if (this.units[0] instanceof String) {
                    sb.append("<dUnit>"+
                	WorkBook.escapeXml((String)this.units[0])+
			"</dUnit>");
		    }
		    else {
                    sb.append("<dUnit>"+
                    	WorkBook.escapeXml(
        	                (rates[0] == 1)?((UnitItem)this.units[0]).getSingular():((UnitItem)this.units[0]).getPlural())+
			"</dUnit>");
		    }
		}
		else {
		    sb.append("<dUnit></dUnit>");
		}
                sb.append("<dX>"+
                BudgetUtil.buildPlainFormat(false, 0).format(this.rates[1])+
			"</dX>");
		if (this.units[1] != null) {
        	    if (this.units[1] instanceof String) {
                    sb.append("<dUnit2>"+
                	WorkBook.escapeXml((String)this.units[1])+
			"</dUnit2>");                                     
		    }
		    else {
                    sb.append("<dUnit2>"+
                    	WorkBook.escapeXml(
        	                (rates[1] == 1)?((UnitItem)this.units[1]).getSingular():((UnitItem)this.units[1]).getPlural())+
			"</dUnit2>");                                     
		    }
		}
		else {
		    sb.append("<dUnit2></dUnit2>");
		}
            if (this.currency != null) {
		sb.append("<dCurrency>"+
                	WorkBook.escapeXml(this.currency.getName().toUpperCase())+
			"</dCurrency>");
            }
            else {
                sb.append("<dCurrency></dCurrency>");
	    }
                sb.append("<dRate>"+
                 BudgetUtil.buildPlainFormat(false, 0).format(this.rates[2])+
			"</dRate>");
		if (this.units[2] != null) {
        	    if (this.units[2] instanceof String) {
                    sb.append("<dUnit3>"+
                	WorkBook.escapeXml((String)this.units[2])+
			"</dUnit3>");
		    }
		    else {
                    sb.append("<dUnit3>"+
                    	WorkBook.escapeXml(
        	                (rates[2] == 1)?((UnitItem)this.units[2]).getSingular():((UnitItem)this.units[2]).getPlural())+
			"</dUnit3>");                                     
		    }
		}
		else {
		    sb.append("<dUnit3></dUnit3>");
		}
		// With fringes shown, rate 3 is written here as dfourthMlt; otherwise it is written after
		// the subtotal as hiddenDFourthMlt, so one of the two tags appears for each line.
		if (BudgetAppState.getInstance()
          	    .getStatusBar().getCurrentState().getReport().getSettings().getShowFringe()
            	) {
                sb.append("<dfourthMlt>"+
                	 BudgetUtil.buildPlainFormat(false, 0).format(this.rates[3])+
			"</dfourthMlt>");
		}
		if (this.units[3] != null) {
        	    if (this.units[3] instanceof String) {
                    sb.append("<dUnit4>"+
                	WorkBook.escapeXml((String)this.units[3])+
			"</dUnit4>");
		    }
		    else {
                    sb.append("<dUnit4>"+
                    	WorkBook.escapeXml(
        	                (rates[3] == 1)?((UnitItem)this.units[3]).getSingular():((UnitItem)this.units[3]).getPlural())+
			"</dUnit4>");                                     
		    }
		}
		else {
		    sb.append("<dUnit4></dUnit4>");
		}
                // The subtotal is the converted total, not nativeAmount.
                sb.append("<dSubtotal>"+
                BudgetUtil.buildPlainFormat(false, 0).format(this.total)+
			"</dSubtotal>");
		if (!BudgetAppState.getInstance()
          	    .getStatusBar().getCurrentState().getReport().getSettings().getShowFringe()
            	) {
                sb.append("<hiddenDFourthMlt>"+
                		BudgetUtil.buildPlainFormat(false, 0).format(this.rates[3])+
			"</hiddenDFourthMlt>");                                     
		}
        sb.append("</detail>");
    }
}


@Override
public String toXmlFragment() {
    // Tags follow the superclass fragment in a fixed order from m to h1; most are left out when
    // empty, zero or null, so a reader keeps its default for a missing tag.
    StringBuffer sb = new StringBuffer();
    sb.append("<li id='2'>");
    sb.append(super.toXmlFragment());
    if (this.aggregate != null && this.aggregate.trim().length() > 0)
        sb.append("<m>"+WorkBook.escapeXml(this.aggregate)+"</m>");
    // The fringe range is always written, even when it is 0.
    sb.append("<n>"+this.fringeRange+"</n>");
    if (this.fringeList != null && this.fringeList.trim().length() > 0)
        sb.append("<o>"+WorkBook.escapeXml(this.fringeList)+"</o>");
    if (this.groupList != null && this.groupList.trim().length() > 0)
        sb.append("<p>"+WorkBook.escapeXml(this.groupList)+"</p>");
    sb.append("<q>"+this.color+"</q>");
    if (marked) sb.append("<r>t</r>");
    // The per-rate setters use only bits 0 to 3, so a value from 1 to 15 is written when any rate
    // has the flag.
    if (this.globalFlags > 0)
        sb.append("<s>"+this.globalFlags+"</s>");
    if (this.extRefFlags > 0)
        sb.append("<t>"+this.extRefFlags+"</t>");
    if (this.invFormulaFlags > 0)
        sb.append("<u>"+this.invFormulaFlags+"</u>");
    if (this.location != null)
        sb.append("<v>"+WorkBook.escapeXml(this.location.getName().toUpperCase())+"</v>");
    // A TYPE_SUBTOTAL_ADJUSTMENT line never writes its currency.
    if (this.currency != null && this.type != TYPE_SUBTOTAL_ADJUSTMENT)
        sb.append("<w>"+WorkBook.escapeXml(this.currency.getName().toUpperCase())+"</w>");
    if (this.set != null)
        sb.append("<x>"+WorkBook.escapeXml(this.set.getName().toUpperCase())+"</x>");
    // Each non-zero rate is written as its index digit followed by the value: rate 2 of 25.0 gives
    // <y>225.0</y>, and element 24 reads the first character back as the index.
    for (int i=0; i<Array.getLength(this.rates); i++) {
        if (this.rates[i] != 0) {
            sb.append("<y>"+i+this.rates[i]+"</y>");
        }
    }
    // Formulas use the same index-digit prefix and are left out when null or blank.
    for (int i=0; i<Array.getLength(this.rateFormulas); i++) {
        if (this.rateFormulas[i] != null && this.rateFormulas[i].trim().length() > 0) {
            sb.append("<z>"+i+WorkBook.escapeXml(this.rateFormulas[i])+"</z>");
        }
    }
    // A UnitItem is written by its name and a String as it stands; element 26 looks the name up
    // again and keeps the text when the lookup finds nothing.
    for (int i=0; i<Array.getLength(this.units); i++) {
        if (this.units[i] != null) {
            if (this.units[i] instanceof UnitItem) {
                sb.append("<a1>"+i+WorkBook.escapeXml(((UnitItem)this.units[i]).getName())+"</a1>");
            }
            else {
                sb.append("<a1>"+i+WorkBook.escapeXml(((String)this.units[i]))+"</a1>");
            }
        }
    }
    // One b1 tag for each selected fringe index, and one c1 tag for each group index below.
    if (this.fringeBits != null) {
        for (int i=0; i<this.fringeBits.size(); i++) {
            if (this.fringeBits.get(i) == true) {
                sb.append("<b1>"+i+"</b1>");
            }
        }
    }
    if (this.groupBits != null) {
        for (int i=0; i<this.groupBits.size(); i++) {
            if (this.groupBits.get(i) == true) {
                sb.append("<c1>"+i+"</c1>");
            }
        }
    }
    if (this.nativeAmount != 0)
        sb.append("<d1>"+this.nativeAmount+"</d1>");
    if (this.spec != null && this.spec.length() > 0) {
        // The field itself briefly holds the comma form, then is changed back to colons from it,
        // so the line keeps its colon form after writing.
        spec = this.spec.replace(':', ',');
        sb.append("<e1>"+ WorkBook.escapeXml(spec)+"</e1>");
        spec = this.spec.replace(',', ':');
    }
    if (this.rateBookLink != null )
        sb.append("<h1>"+WorkBook.escapeXml(this.rateBookLink)+"</h1>");
    sb.append("</li>");
    return sb.toString();
}
public void setAttributeWithReport(int eleID, String text,
    Report budget) {try{
    // Unlike setAttribute, this loads through the superclass's setFieldValue; then the shared
    // fields are applied, and element 30 also adds this line to its account.
    super.setFieldValue(eleID, text);
    this.applyAttribute(eleID, text, budget);

    switch (eleID) {
    case 30: // group
	if (! NullValueReporter.isNull(text)) {
            // Only while getDataLoadedState is false: the account always receives this line's
            // amounts, but its balance gets the total only when the line is not marked.
            if (! BudgetAppState.getInstance().getDataLoadedState()) {
                Account2 ad = budget.getAccount(Integer.parseInt(text));
                if (ad != null) {
                    ItemDispatcher.getInstance().applyToList(this, budget.getGroups(), ad);
                    ad.addAmounts(this.getAmounts());
                    // add the base amounts only (do not add in marked items)
                    if (!this.marked) {
                        ad.setBalance(ad.getBalance() + this.total);
                    }
                }
            }
    	}
	else {
            // A null group value is recorded through NullValueReporter instead of failing the
            // load.
            NullValueReporter.recordNull(eleID, "Group Detail Line Exclusions", super.getClass().getSimpleName());
	}
        break;
    default:
        break;
    } // end switch
    } catch (SafeAccessException sae) {return;}
}


    /**
     * Sets the field identified by eleID from the text read from the file.
     */

public void setAttribute(int eleID, String text, ProjectData budget) {try{
    // Loads through the superclass's loadAttribute and, unlike setAttributeWithReport, never
    // touches accounts.
    super.loadAttribute(eleID, text);
    this.applyAttribute(eleID, text, budget);
    } catch (SafeAccessException sae) {return;}
}

private final void applyAttribute(int eleID, String text,
    ProjectData budget) {
    // Each case with text that NullValueReporter.isNull accepts records it and leaves the field
    // unchanged, so a missing value keeps the constructor's default.
    switch (eleID) {
    case 12: // aggregate
	if (! NullValueReporter.isNull(text)) {
            this.aggregate = text;
    	}
	else {
            NullValueReporter.recordNull(eleID, "Aggregate %", super.getClass().getSimpleName());
	}
        break;
    case 13: // fringeRange
	if (! NullValueReporter.isNull(text)) {
	    this.fringeRange = Byte.parseByte(text);
    	}
	else {
            NullValueReporter.recordNull(eleID, "Fringe range", super.getClass().getSimpleName());
	}
        break;
    case 14: // fringeList
	if (! NullValueReporter.isNull(text)) {
            this.fringeList = text;
    	}
	else {
            NullValueReporter.recordNull(eleID, "Fringe list", super.getClass().getSimpleName());
	}
        break;
    case 15: // groupList
	if (! NullValueReporter.isNull(text)) {
            this.groupList = text;
    	}
	else {
            NullValueReporter.recordNull(eleID, "Group list", super.getClass().getSimpleName());
	}
        break;
    case 16: // color
	if (! NullValueReporter.isNull(text)) {
            this.color = Integer.parseInt(text);
    	}
	else {
            NullValueReporter.recordNull(eleID, "FGColor", super.getClass().getSimpleName());
	}
        break;
    case 17: // marked
            this.marked = true;
        break;
    case 18: // globalFlags
	if (! NullValueReporter.isNull(text)) {
            this.globalFlags = Byte.parseByte(text);
    	}
	else {
            NullValueReporter.recordNull(eleID, "hasGlobal", super.getClass().getSimpleName());
	}
        break;
    case 19: // extRefFlags
	if (! NullValueReporter.isNull(text)) {
            this.extRefFlags = Byte.parseByte(text);
    	}
	else {
            NullValueReporter.recordNull(eleID, "HasExtRef", super.getClass().getSimpleName());
	}
        break;
    case 20: // invFormulaFlags
	if (! NullValueReporter.isNull(text)) {
            this.invFormulaFlags = Byte.parseByte(text);
    	}
	else {
            NullValueReporter.recordNull(eleID, "HasInvFrm", super.getClass().getSimpleName());
	}
        break;
    case 21: // location
	if (! NullValueReporter.isNull(text)) {
            // The location is replaced with whatever findEntry returns for the text.
            LocationLineItemXml location = budget.findEntry(text);
            this.location = location;
    	}
	else {
            NullValueReporter.recordNull(eleID, "Location", super.getClass().getSimpleName());
	}
        break;
    case 22: // currency
	if (! NullValueReporter.isNull(text)) {
            this.currency = budget.findCurrencyFormat(text);
    	}
	else {
            NullValueReporter.recordNull(eleID, "Currency", super.getClass().getSimpleName());
	}
        break;
    case 23: // set
	if (! NullValueReporter.isNull(text)) {
            this.set = budget.findAct(text);
    	}
	else {
            NullValueReporter.recordNull(eleID, "Set", super.getClass().getSimpleName());
	}
        break;
    case 24: // rate[]
	// The text is the index digit followed by the value, as toXmlFragment writes it: "225.0" sets
	// rate 2 to 25.0, and only a one-digit index is read.
	if (! NullValueReporter.isNull(text)) {
            // get the dimension
            this.rates[Integer.parseInt(text.substring(0,1))] = Double.parseDouble(text.substring(1));
    	}
	else {
            NullValueReporter.recordNull(eleID, "Rate", super.getClass().getSimpleName());
	}
        break;
    case 25: // rateFormula[]
	if (! NullValueReporter.isNull(text)) {
            // get the dimension
            int dim = Integer.parseInt(text.substring(0,1));
            this.rateFormulas[dim] = text.substring(1);


            // Formulas arrive one at a time, and spec is rebuilt only when formula 3, the last
            // index, is read.
            if (dim == this.rateFormulas.length-1) {
                // apply the spec by parsing each rate formula
                this.applyRateFormulas(budget);
            }
            }
            else {
                NullValueReporter.recordNull(eleID, "Rate formula", super.getClass().getSimpleName());
            }
        break;
    case 26: // unit[]
	if (! NullValueReporter.isNull(text)) {
            String key = text.substring(1);
            // A unit name the budget does not know is kept as the text itself, which is why units
            // hold either a UnitItem or a String.
            Object o = budget.findUnit(key);
            if (o == null) o = key;
            this.units[Integer.parseInt(text.substring(0,1))] = o;
    	}
	else {
            NullValueReporter.recordNull(eleID, "Unit", super.getClass().getSimpleName());
	}
        break;
    case 28: // fringe[]
            if (! NullValueReporter.isNull(text)) {
                // setFringeFlag creates the bit set on first use, so no setup is needed before the
                // first fringe index.
                this.setFringeFlag(Integer.parseInt(text), true);
            }
            else {
                NullValueReporter.recordNull(eleID, "Fringe", super.getClass().getSimpleName());
            }
        break;
    case 30: // group[]
            if (! NullValueReporter.isNull(text)) {
                this.setGroupFlag(Integer.parseInt(text), true);
            }
            else {
                NullValueReporter.recordNull(eleID, "Group", super.getClass().getSimpleName());
            }
        break;
    case 32: // nativeAmount
        if (! NullValueReporter.isNull(text)) {
            this.nativeAmount = Double.parseDouble(text);
    	}
	else {
            NullValueReporter.recordNull(eleID, "Native amount", super.getClass().getSimpleName());
	}
        break;
    case 40: // rateBookLink
	if (! NullValueReporter.isNull(text)) {
            this.rateBookLink = text;
    	}
	else {
            NullValueReporter.recordNull(eleID, "RateBookLink", super.getClass().getSimpleName());
	}
        break;
    default:
        break;
    } // end switch
}
/**
 * Only lines of TYPE_PLAIN or TYPE_SUBTOTAL_ADJUSTMENT rebuild spec, and they rebuild it from
 * scratch with one semicolon-ended group per rate.
 */
public void applyRateFormulas(ProjectData budget) {
      if (this.type == TYPE_PLAIN || this.type == TYPE_SUBTOTAL_ADJUSTMENT) {
          this.spec = "";
          for (int i=0; i<this.rateFormulas.length; ++i) {
              String s = this.rateFormulas[i];
              String delim = "";
              // A rate without a formula, as a loaded line may have, has no identifiers.
              ArrayList identifiers = BudgetUtil.findIdentifiers(s == null || s.length() == 0 ? "" : s.substring(1));
	      for (int k=0; k<identifiers.size(); k++) {
	          // Identifiers A and B give ":A:B:", the form splitSpecItems reads back.
	          delim = delim + ":" + identifiers.get(k);
                  // close the last identifier with a colon
	          if (k == identifiers.size()-1) {
                      delim = delim + ":";
	          }
	      }
              // Rates 0 to 3 register their names under the codes 7, 9, 12 and 14, the same codes
              // applyRateList maps back to a rate index.
              int[] assocGroups = new int[] {7,9,12,14};
              boolean isLoadingReport = BudgetAppState.getInstance().getDataLoaded();
              // Names are registered, and the group added to spec, only when the formula has
              // identifiers and neither getDataLoaded nor getDataLoadedState is true; otherwise
              // the rate's group stays empty, as in ";;;;".
              if (delim.length() != 0 && (!isLoadingReport && !BudgetAppState.getInstance().getDataLoadedState())) {
                  // add the identifiers specified in the formula
                  this.flushEntries();
                  // Passing true makes applyRateList split on colons, matching the delim built
                  // above.
                  this.applyRateList(assocGroups[i], delim, true, isLoadingReport, budget);
                  this.notifyChanged(false);
                  this.spec = this.spec.concat(delim);
              }

              // The semicolon is always added, so spec always ends with four groups, one per rate.
              this.spec = this.spec.concat(";");
	  }
      }
    }

/**
 * With isLoading the ids are split on colons, otherwise on commas. Each id that names a defined
 * name adds its id to the rate's list; then, while loading, names used in another listed name's
 * formula are dropped, and the rest are registered under objectType.
 */
public void applyRateList(int objectType, String value, boolean isLoading, boolean vo, ProjectData budget) {
    // defined names
    int[] assocGroups = new int[] {7,9,12,14};
    String delim = ",";
    if (isLoading) {
	delim = ":";
    }
    StringTokenizer st = new StringTokenizer(value, delim);
    ArrayList returnList = new ArrayList();

    ArrayList al = new ArrayList();
    ArrayList al2 = new ArrayList();
    while (st.hasMoreTokens()) {
        String id = st.nextToken();
        // add ids to put in the spec string
        al.add(id);
        // add ids to lookup in the defined names hashtable
        al2.add(id);
        // add identifiers if needed
        if (budget != null)
        {
            DefinedName ao = budget.findDefinedName(id);
            if (ao != null) {
                // binarySearch on the sorted codes turns 7, 9, 12 and 14 into rate indices 0 to 3.
                this.addToGroup(Arrays.binarySearch(assocGroups,objectType),
			""+(ao.getId()));
            }
        }
    }
    if (isLoading && budget != null) {
        for (int i=0; i<al.size(); ++i) {
            DefinedName ao = budget.findDefinedName(al.get(i).toString());
	    if (ao != null) {
	        String formula = ao.getFormulaText();
		// remove the identifiers referenced by a formula that contains letters
	        boolean validID = false;
		// The test is the character range 'A' to 'z'; a formula of digits and operators alone
		// removes nothing.
		for (int j=0; j<formula.length() && validID == false; j++) {
	            if (((int)formula.charAt(j)) >= 'A' &&
		      ((int)formula.charAt(j)) <= 'z') {
			validID = true;
	            }
	        }
		if (validID) {
		    ArrayList identifiers = BudgetUtil.findIdentifiers(formula);
		    for (int j=0; j<identifiers.size(); j++) {
	                // remove drops only the first equal entry, so an id listed twice stays once.
	                al2.remove(identifiers.get(j));
	            }
	        }
	    }
	}
    }
    for (int i=0; i<al2.size(); i++) {
        if (budget != null)
        {
            DefinedName ao = budget.findDefinedName(al2.get(i).toString());
	    if (ao != null) {
            	returnList.add(ao);
	    }
        }
    }

    this.entryList.addEntry(objectType, returnList, false);
}

public void setOptionValue(int i, Object val)
{
try{
  this.optionValues[i] = val;

} catch (SafeAccessException sae) {return;}
}

public Object getOptionValue(int i) {try{
  return this.optionValues[i];

  } catch (SafeAccessException sae) {return null;}
}

/**
 * Returns the related location.
 */
public LocationLineItemXml getLocation() {
  return this.location;

}
public void setLocation(LocationLineItemXml g) {try{
  this.location = g;

  } catch (SafeAccessException sae) {return;}
}

/**
 * Returns the related currency.
 */
public CurrencyFormat getCurrency() {
  return this.currency;

}
public void setCurrency(CurrencyFormat u) {try{
  this.currency = u;

} catch (SafeAccessException sae) {return;}
}
public SetLineItemData getSet() {
  return set;

}
public void setSet(SetLineItemData x) {try{
  this.set = x;

} catch (SafeAccessException sae) {return;}
}

public int getColor() {
  return color;

}
public void setColor(int c) {try{
  this.color = c;

} catch (SafeAccessException sae) {return;}
}

public boolean isMarked() {
  return marked;

}
public void setMarked(boolean m) {try{
  this.marked = m;

} catch (SafeAccessException sae) {return;}
}

public void setGlobalFlags(byte val) {try{
  this.globalFlags = val;

  } catch (SafeAccessException sae) {return;}
}
  /**
   * Bit i stands for rate i: setting the flags of rates 0 and 2 gives 5.
   */
  public void setGlobalFlag(int i, boolean f) {try{
  if (f) this.globalFlags |= (1<<i);
  else this.globalFlags &= ~(1<<i);
  } catch (SafeAccessException sae) {return;}
}
  public boolean hasGlobalFlags() {
      return (this.globalFlags != 0);
  }
  public boolean isGlobalFlagSet(int i) {
      return (this.globalFlags&(1<<i)) != 0;
  }

public void setExtRefFlag(int i, boolean f) {try{
  if (f) this.extRefFlags |= (1<<i);
  else this.extRefFlags &= ~(1<<i);
  } catch (SafeAccessException sae) {return;}
}
  public boolean hasExtRefFlags() {
      return (this.extRefFlags != 0);
  }
  public boolean isExtRefFlagSet(int i) {
      return (this.extRefFlags&(1<<i)) != 0;
  }

public void setInvFormulaFlag(int i, boolean f) {try{
  if (f) this.invFormulaFlags |= (1<<i);
  else this.invFormulaFlags &= ~(1<<i);
  } catch (SafeAccessException sae) {return;}
}
public boolean hasInvFormulaFlags() {try{
  return (this.invFormulaFlags != 0);
  } catch (SafeAccessException sae) {return false;}
}
  public boolean isInvFormulaFlagSet(int i) {
      return (this.invFormulaFlags&(1<<i)) != 0;
  }
  public Account getAccount() {
      return this.account;
  }
/**
 * A null account is ignored, so this setter cannot clear the account.
 */
public void setAccount(Account ad) {
    if (ad != null) {
      this.account = ad;
    }
}
public String getFringeList() {
      return fringeList;

}
public void setFringeList(String sb) {
      if (sb != null) {
        this.fringeList = sb;
      }
}

public String getGroupList() {
      return groupList;

}
public void setGroupList(String sb) {
      if (sb != null) {
        this.groupList = sb;
      }
}


public void setRowIndex(int w) {try{
      this.rowIndex = w;

      } catch (SafeAccessException sae) {return;}
}

public int getRowIndex() {
      return rowIndex;
}

public double getNativeAmount() {
      return nativeAmount;
}

public void setNativeAmount(double q) {try{
      this.nativeAmount= q;
      } catch (SafeAccessException sae) {return;}
}

/**
 * Returns the indices of the groups selected for this line item.
 */
 public BitSet getGroupBits() {
      return groupBits;
}
public void setGroupBits(BitSet m) {try{
      this.groupBits = m;
      } catch (SafeAccessException sae) {return;}
}

public String getRateBookLink() {
      return rateBookLink;

}
public void setRateBookLink(String rb) {
      if (rb != null) {
        this.rateBookLink = rb;
      }
}

public byte getExtRefFlags() {
    return extRefFlags;
}

public byte getGlobalFlags() {
    return globalFlags;
}

public byte getInvFormulaFlags() {
    return invFormulaFlags;
}

public void setExtRefFlags(byte ac) {try{
    this.extRefFlags = ac;
    } catch (SafeAccessException sae) {return;}
}
public void setInvFormulaFlags(byte ad) {try{
    this.invFormulaFlags = ad;
    } catch (SafeAccessException sae) {return;}
}

/**
 * Returns the unit of each rate, either a String or a UnitItem.
 */
 public Object[] getUnits() {
      return units;
}
public void setUnits(Object[] s) {try{
      this.units = s;
      } catch (SafeAccessException sae) {return;}
}

/**
 * Returns the raw formula of each rate.
 */
 public String[] getRateFormulas() {
      return rateFormulas;
}
public void setRateFormulas(String[] t) {
      if (t != null) {
        this.rateFormulas = t;
      }
}

public String getAggregate() {
      return aggregate;
}

public void setAggregate(String j) {try{
      this.aggregate = j;
      } catch (SafeAccessException sae) {return;}
}

public byte getFringeRange() {
      return fringeRange;
}

public void setFringeRange(byte k) {try{
      this.fringeRange = k;
      } catch (SafeAccessException sae) {return;}
}

    /**
     * Returns true if bit 0 of the fringe range is set.
     */
public boolean isFringeRangeStart() {try{
      return (this.fringeRange & 1) != 0;
      } catch (SafeAccessException sae) {return false;}
}
/**
 * The middle flag is the bit with value 2 and the end flag the bit with value 4, so the 5 that
 * combine sets means start and end.
 */
public boolean isFringeRangeMiddle() {
      return (this.fringeRange & 2) != 0;
}
public boolean isFringeRangeEnd() {
      return (this.fringeRange & 4) != 0;
}

public BitSet getFringeBits() {
      return fringeBits;
}

/** Detail lines (type 1) and subtotal lines (type 4) are the ones that take part in fringe ranges. */
public static boolean isRangeLine(int type) {
      return type == TYPE_PLAIN || type == TYPE_SUBTOTAL_ADJUSTMENT;
}

/**
 * The indent level of the line in a printed detail report with Indent Detail Lines on: a detail
 * line (type 1) sits one level under its account, other lines at the account's level.
 */
public int getIndentCode() {
      return this.type == TYPE_PLAIN ? 1 : 0;
}

/** The amount of fringe index charged on this line; the amounts vector holds one per fringe. */
public void setFringeAmount(int index, double value) {
      // The amounts vector is created on first use, so the caller need not create it before the
      // first fringe amount.
      if (this.getAmounts() == null) {
          this.setAmounts(new DoubleVector());
      }
      this.getAmounts().set(index, value);
}

/** The part of this line's total that fringe index was charged on. */
public void setFringeBase(int index, double value) {
      // Created on first use, as in setFringeAmount.
      if (this.getAppliedFringes() == null) {
          this.setAppliedFringes(new DoubleVector());
      }
      this.getAppliedFringes().set(index, value);
}

public void setFringeBits(BitSet l) {try{
      this.fringeBits = l;
      } catch (SafeAccessException sae) {return;}
}

public ChangeRegistry getEntryList() {
      return entryList;

}
public void setEntryList(ChangeRegistry registry) {
      if (registry != null) {
        this.entryList = registry;
      }
}

/**
 * This is 4 unless setUnits replaced the array with one of another length.
 */
public int getUnitCount() {try{
      return this.units.length;
      } catch (SafeAccessException sae) {return 0;}
}
public Object getUnit(int i) {try{
      // Indices 4 and above give null instead of an index error.
      if (i < 4) {
        return this.units[i];
      }
      return null;
      } catch (SafeAccessException sae) {return null;}
}

public Object getUnit0() {try{
      return this.units[0];
      } catch (SafeAccessException sae) {return null;}
}
public Object getUnit1() {try{
      return this.units[1];
      } catch (SafeAccessException sae) {return null;}
}
public Object getUnit2() {try{
      return this.units[2];
      } catch (SafeAccessException sae) {return null;}
}
public Object getUnit3() {try{
      return this.units[3];
      } catch (SafeAccessException sae) {return null;}
}

public void setUnit(int i, Object u) {try{
      this.units[i] = u;
      } catch (SafeAccessException sae) {return;}
}

public void setUnit0(Object u) {try{
      this.units[0] = u;
      } catch (SafeAccessException sae) {return;}
}
public void setUnit1(Object u) {try{
      this.units[1] = u;
      } catch (SafeAccessException sae) {return;}
}
public void setUnit2(Object u) {try{
      this.units[2] = u;
      } catch (SafeAccessException sae) {return;}
}
public void setUnit3(Object u) {try{
      this.units[3] = u;
      } catch (SafeAccessException sae) {return;}
}

public double getRate(int i) {try{
      return this.rates[i];
      } catch (SafeAccessException sae) {return 0;}
}
public double getRate0() {try{
      return this.rates[0];
      } catch (SafeAccessException sae) {return 0;}
}
public double getRate1() {try{
      return this.rates[1];
      } catch (SafeAccessException sae) {return 0;}
}
public double getRate2() {try{
      return this.rates[2];
      } catch (SafeAccessException sae) {return 0;}
}
public double getRate3() {try{
      return this.rates[3];
      } catch (SafeAccessException sae) {return 0;}
}

public void setRate(int i, double x) {try{
      this.rates[i] = x;
      } catch (SafeAccessException sae) {return;}
}
public void setRate0(double x) {try{
      this.rates[0] = x;
      } catch (SafeAccessException sae) {return;}
}
public void setRate1(double x) {try{
      this.rates[1] = x;
      } catch (SafeAccessException sae) {return;}
}
public void setRate2(double x) {try{
      this.rates[2] = x;
      } catch (SafeAccessException sae) {return;}
}
public void setRate3(double x) {try{
      this.rates[3] = x;
      } catch (SafeAccessException sae) {return;}
}


public String getRateFormula(int i) {try{
  return this.rateFormulas[i];
  } catch (SafeAccessException sae) {return null;}
}

public String getRateFormula0() {try{
  return this.rateFormulas[0];
  } catch (SafeAccessException sae) {return null;}
}
public String getRateFormula1() {try{
  return this.rateFormulas[1];
  } catch (SafeAccessException sae) {return null;}
}
public String getRateFormula2() {try{
  return this.rateFormulas[2];
  } catch (SafeAccessException sae) {return null;}
}
public String getRateFormula3() {try{
  return this.rateFormulas[3];
  } catch (SafeAccessException sae) {return null;}
}

/**
 * A null formula is ignored by this and the four setters that follow, so a formula cannot be set
 * back to null this way; resetRates writes the default formulas.
 */
public void setRateFormula(int i, String x) {
  if (x != null) {
    this.rateFormulas[i] = x;
  }
}
public void setRateFormula0(String x) {
  if (x != null) {
    this.rateFormulas[0] = x;
  }
}
public void setRateFormula1(String x) {
  if (x != null) {
    this.rateFormulas[1] = x;
  }
}
public void setRateFormula2(String x) {
  if (x != null) {
    this.rateFormulas[2] = x;
  }
}
public void setRateFormula3(String x) {
  if (x != null) {
    this.rateFormulas[3] = x;
  }
}

/**
 * Units and flags are left unchanged, and the total becomes 0 only when computeTotal runs on the
 * default rates.
 */
public void resetRates() {try{
  this.rates[0] = DEFAULT_RATE_0;
  this.rates[1] = DEFAULT_RATE_1;
  this.rates[2] = DEFAULT_RATE_2;
  this.rates[3] = DEFAULT_RATE_3;
  this.rateFormulas[0] = DEFAULT_FORMULA_0;
  this.rateFormulas[1] = DEFAULT_FORMULA_1;
  this.rateFormulas[2] = DEFAULT_FORMULA_2;
  this.rateFormulas[3] = DEFAULT_FORMULA_3;
  } catch (SafeAccessException sae) {return;}
}

public void setBase(double base) {
  this.base = base;
}

public boolean isDeleted() {
  return deleted;
}

/**
 * deleted holds the opposite of linked, so setLinked(false) and unlink both mark the line as out
 * of the budget.
 */
public void setLinked(boolean linked) {
  this.deleted = !linked;
}

public void unlink() {
  this.deleted = true;
}

public boolean isAmountSubtotalShown() {
  return amountSubtotalShown;
}

public void setAmountSubtotalShown(boolean shown) {
  this.amountSubtotalShown = shown;
}

public void setChecked(boolean c) {try{
  checked = c;
  } catch (SafeAccessException sae) {return;}
  }

public boolean isChecked() {
      return checked;
  }
}
