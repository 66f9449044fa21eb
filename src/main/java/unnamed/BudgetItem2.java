package unnamed;

import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Description: BudgetItem implementation that adds user credit items, a budget report flag
 * and a credit cap.</p>
 */
public class BudgetItem2 extends BudgetItem {

    private double discount = 0;
    private double creditCap = 0;
    private boolean generateReport = false;
    /**
     * Starts non-null and setExcludedFringes ignores null, so this field is never null. Its set
     * bits mark the amount positions that sumSelectedAmounts adds up.
     */
    private BitSet excludedFringes = new BitSet();
    // track for line items
    private HashMap <Integer, RateTriple> includedBudgetLines = new HashMap <Integer, RateTriple>();
    /**
     * Keys are account numbers for budget lines and adjustment ids for group lines. A key being
     * present is what marks a line as included.
     */
    private HashMap <Integer, RateTripleCopy> includedGroupLines = new HashMap <Integer, RateTripleCopy>();

   public BudgetItem2() {
      super();
   }

   @Override
   public Object clone() {
      // super.clone copies field by field, so the BitSet and both maps are replaced with copies
      // holding cloned triples. Without this, the clone would share and change the original's
      // data.
      BudgetItem2 o = (BudgetItem2) super.clone();
      if (this.excludedFringes != null) {
         o.excludedFringes = (BitSet) this.excludedFringes.clone();
      }
      HashMap<Integer, RateTriple> tempMap = new HashMap <Integer, RateTriple>();
      for (int i : this.includedBudgetLines.keySet()) {
         RateTriple rt = this.includedBudgetLines.get(i).clone();
         tempMap.put(i, rt);
      }
      o.includedBudgetLines = tempMap;

      HashMap<Integer, RateTripleCopy> tempMap2 = new HashMap <Integer, RateTripleCopy>();
      for (int i : this.includedGroupLines.keySet()) {
         RateTripleCopy rt = this.includedGroupLines.get(i).clone();
         tempMap2.put(i, rt);
      }
      o.includedGroupLines = tempMap2;

      return o;
   }

   /**
    * Signals if system should generate budget report for this cost center and category.
    * 
    * @return true if we should generate report
    */
   public boolean getGenerateReport() {
      return generateReport;
   }

   /**
    * Returns the total number of included lines in this item.
    * 
    * @return total included lines
    */
   public int countLines() {
      // Counts included budget lines, group lines and stored excluded amounts together.
      return includedBudgetLines.size() + includedGroupLines.size() + this.getExcludedAmounts().size();
   }

   /**
    * Set flag to generate budget report for this cost center and category.
    * 
    * @param generateReport
    */
   public void setGenerateReport(boolean generateReport) {
      this.generateReport = generateReport;
   }

   /**
    * Method to return indirect cost discount amount.
    * 
    * @return indirect cost discount
    */
   public double getDiscount() {
      return discount;
   }

   /**
    * Method to set discount amount; also called indirect cost discount.
    * 
    * @param discount
    */
   public void setDiscount(double discount) {
      this.discount = discount;
   }

   /**
    * Returns credit limit amount.
    * 
    * @return credit limit amount
    */
   public double getCreditCap() {
      return creditCap;
   }

   /**
    * Sets a credit limit amount.
    * 
    * @param creditSubtotal
    */
   public void setCreditCap(double creditSubtotal) {
      this.creditCap = creditSubtotal;
   }

   /**
    * Supplied by calling code to indicate which fringe types were not included for a particular indirect package.
    * 
    * @param excludedFringes
    */
   public void setExcludedFringes(BitSet excludedFringes) {
      // Stores the caller's BitSet itself, so later changes the caller makes to it show up here.
      if (excludedFringes != null) {this.excludedFringes = excludedFringes;}
   }

   /**
    * @return fringe types not included in indirect budget item subtotal
    */
   public BitSet getExcludedFringes() {
      return excludedFringes;
   }

   /**
    * Set meta-data for included fringe types to default values.
    */
   public void clearExcludedFringes() {
      excludedFringes.clear();
   }

   /**
    * Returns the included rate, CAP amount, and cap type for the budget line with the supplied id.
    * 
    * @param accountNumber
    * @return the user data for this account
    */
   public RateTriple getIncludedBudgetLine(int accountNumber) {
      return includedBudgetLines.get(accountNumber);
   }

   /**
    * Returns map of budget line included data.
    * 
    * @return a read-only map of budget line current CAP data
    */
   public Map <Integer, RateTriple> getIncludedBudgetLines() {
      // This is a read-only view, not a copy, so it reflects later puts and removes.
      return Collections.unmodifiableMap(includedBudgetLines);
   }

   /**
    * Return map of group line included data.
    * 
    * @return a read only map of group line current CAP data
    */
   public Map<Integer, RateTripleCopy> getIncludedGroupLines() {
      return Collections.unmodifiableMap(includedGroupLines);
   }

   /**
    * Track user's CAP data for the supplied account number.
    * 
    * @param number
    * @param tripleData
    */
   public final void putIncludedBudgetLine(int number, RateTriple tripleData) {
      includedBudgetLines.put(number, tripleData);
   }

   /**
    * Remove CAP data for this budget line.
    * 
    * @param number
    */
   public final void removeIncludedBudgetLine(int number) {
      includedBudgetLines.remove(number);
   }

   /**
    * Returns user subtotal data triple for this id.
    * 
    * @param id
    * @return the user subtotal data triple
    */
   public RateTripleCopy getIncludedGroupLine(int id) {
      return includedGroupLines.get(id);
   }

   /**
    * Reset user's CAP data for this parent item.
    */
   public void clearIncludedLines() {
      includedBudgetLines.clear();
      includedGroupLines.clear();
   }

   /**
    * Track user's CAP data for this account.
    * 
    * @param id
    * @param tripleData will track CAP and rate data, as well as CAP type
    */
   public final void putIncludedGroupLine(int id, RateTripleCopy tripleData) {
      includedGroupLines.put(id, tripleData);
   }

   /**
    * Remove included user data for this group line.
    * 
    * @param id
    */
   public final void removeIncludedGroupLine(int id) {
      includedGroupLines.remove(id);
   }

   /**
    * Returns the amount of the budget line that we include in the cost center's adjusted indirect subtotal calculation.
    * 
    * @param accountNumber
    * @return value of the budget line specified by the id
    */
   public double getBudgetLineAmount(int accountNumber) {
      if (includedBudgetLines.containsKey(accountNumber)) {
         // Only the selected share counts: the line's amounts at positions whose bit is set in
         // excludedFringes.
         return sumSelectedAmounts(super.getLine(accountNumber).getAmounts());
      }
      return 0;
   }

   /**
    * Returns the total of the group line that we include in the cost center's adjusted indirect subtotal calculation.
    * 
    * @param id
    * @return group line total
    */
   public double getGroupLineTotal(int id) {
      if (includedGroupLines.containsKey(id)) {
         Account2 a1 = super.getAdjustment(id);
         if (a1 != null) {
            // Balance plus second total.
            return a1.getBalance() + a1.getAmountsTotal();
         }
      }
      return 0;
   }

   /**
    * Returns the balance of the group line that we include in the calculation of the cost center budget item's adjusted indirect subtotal.
    * 
    * @param id
    * @return group line balance
    */
   public double getGroupLineBalance(int id) {
      if (includedGroupLines.containsKey(id)) {
         Account2 a1 = super.getAdjustment(id);
         if (a1 != null) {
            return sumSelectedAmounts(a1.getAmounts());
         }
      }
      return 0;
   }

   /**
    * Sums amounts in supplied vector according to which fringes are excluded.
    * @param amounts
    * @return the sum
    */
   private final double sumSelectedAmounts(DoubleVector amounts) {
      // Adds the amounts only at positions whose bit is set. For example, bits {0, 2} with amounts
      // [10, 20, 30] give 40. A null vector gives 0.
      double returnValue = 0;
      if (amounts == null) {
         return returnValue;
      }
      if (this.excludedFringes != null) {
         for (int i = 0; i < this.excludedFringes.size(); i++) {
            if (this.excludedFringes.get(i)) {
               returnValue += amounts.get(i);
            }
         }
      }
      return returnValue;
   }

   /**
    * Builds a row of amounts that combines the amounts of our budget lines and our adjustments.
    * @return
    */
   private final DoubleVector buildAmounts() {
      Iterator it = super.getLines().iterator();
      DoubleVector aVector = new DoubleVector();
      while (it.hasNext()) {
         BudgetLine a = (BudgetLine) it.next();
         DoubleVector aVector2 = a.getAmounts();
         aVector.addVector(aVector2);
      }
      for (Account2 key : super.getAdjustments()) {
         DoubleVector vec2 = key.getAmounts();
         aVector.addVector(vec2);
      }
      return aVector;
   }

   /**
    * @param rate
    * @return the charge
    */
   @Override
   public double computeCharge(double rate) {
         // The total is rounded to the nearest whole number (ties go to even), reduced by the
         // discount and negated. For example, a total of 1000.5 with a discount of 0.25 gives
         // -(1000 × 0.75) = -750.
         return -(java.lang.Math.rint(this.computeTotal(rate)) * (1 - this.getDiscount()));
   }

   /**
    * Returns total of all lines in indirect subtotal.
    * @param rate
    * @return total of indirect budget lines
    */
   private final double computeTotal(double rate) {
      double total = 0;
      for (int groupLine : this.includedGroupLines.keySet()) {
         double temp = this.getGroupLineTotal(groupLine);
         double adjustment = this.getGroupLineBalance(groupLine);
         RateTripleCopy subcenterData = this.includedGroupLines.get(groupLine);
         // Each group line contributes its total minus the selected-fringe balance, limited by its
         // own cap.
         total += subcenterData.applyCap(temp - adjustment);
      }
      for (int i : this.includedBudgetLines.keySet()) {
         BudgetLine line = this.getLine(i);
         double temp = line.getTotal();
         // Taxable lines add the sum of their amounts to the line total before the selected
         // portion is subtracted.
         if (this.isTaxable(line)) {
            temp += (line.getAmounts() != null ? line.getAmounts().sum() : 0);
         }
         double adjustment = this.getBudgetLineAmount(i);
         RateTriple triple = this.includedBudgetLines.get(i);
         total += triple.applyCap(temp - adjustment);
      }
      for (ExcludedAmountData data : this.getExcludedAmounts()) {
         double temp = data.getAmount();
         // Every excluded amount must be a UserCredit, otherwise ClassCastException.
         UserCredit c = (UserCredit) data;
         total += c.applyCap(temp);
      }
      // Apply credit subtotal.
      if ((this.creditCap > 0) && (this.creditCap < total)) {
         total = this.creditCap;
      }
      return total;
   }

   /**
    * @return total cost of indirect budget line items.
    */
   public double totalCost() {
      // Unrounded and positive, unlike computeCharge.
      return (this.computeTotal(0) * this.getDiscount());
   }

   /**
    * Returns the total amount from the matrix position specified.
    * This implementation returns a combined amount from normal budget lines and user credits.
    * 
    * @param position
    * @return amount at this position
    */
   public double getAmountAt(int position) {
      // The combined vector is rebuilt on every call.
      DoubleVector vect = this.buildAmounts();
      return vect.get(position);
   }

   /**
    * Removes references to stale budget lines in the included budget lines.
    */
   public void removeStaleBudgetLines() {
      // Removal goes through the iterator so the key set can shrink while being walked. Only
      // budget lines are checked; group lines are left as they are.
      for (Iterator i = this.includedBudgetLines.keySet().iterator(); i.hasNext();) {
         Integer accountNumber = (Integer) i.next();
         if (this.getLine(accountNumber) == null) {
            i.remove();
         }
      }
   }

   /**
    * Adds user data to BudgetItem data stream for this implementation.
    * 
    * @return XML fragment representing this indirect line item
    */
   public String toXmlFragment() {
      // Appends this item's elements after the base fragment and then closes the element with
      // "</li>".
      StringBuffer returnValue = new StringBuffer(super.toXml());
      if (this.excludedFringes != null) {
         for (int i = 0; i < this.excludedFringes.size(); i++) {
            if (this.excludedFringes.get(i)) {
               // Each set bit is written as its own element.
               returnValue.append("<p>" + i + "</p>");
            }
         }
      }
      // A zero discount is not written, and loading then leaves the default of 0.
      if (this.discount != 0) {
         returnValue.append("<q>" + discount + "</q>");
      }
      for (int key : this.includedBudgetLines.keySet()) {
         RateTriple triple = this.includedBudgetLines.get(key);
         returnValue.append("<r>" + key + "|" + triple.toString() + "</r>");
      }
      for (int key : this.includedGroupLines.keySet()) {
         RateTripleCopy triple = this.includedGroupLines.get(key);
         returnValue.append("<s>" + key + "|" + triple.toString() + "</s>");
      }
      returnValue.append("<t>" + this.generateReport + "</t>");
      returnValue.append("<u>" + this.creditCap + "</u>");
      returnValue.append("</li>");
      return returnValue.toString();
   }

   /**
    * Restores state of this cost center's indirect costs line item from a stored attribute.
    * 
    * @param data
    * @param loadOption
    */
   @Override
   public void setField(int data, String loadOption) {
      switch (data) {
         case 0:
         case 1:
         case 2:
         case 5:
         case 6:
         case 9:
         case 12: {
            // These codes are handled by the base class. Any code not listed in this switch is
            // ignored.
            super.setField(data, loadOption);
            break;
         }
         case 11: {
            // NullValueReporter.isNull decides whether the value is usable. A null value is
            // reported and nothing is changed.
            if (!NullValueReporter.isNull(loadOption)) {
               UserCredit c = new UserCredit();
               // split takes a regex, so the pipe is escaped. It expects five parts (amount,
               // label, rate, cap and cap type), and fewer parts throw
               // ArrayIndexOutOfBoundsException.
               String[] ra = loadOption.split("\\|");
               c.setAmount(Double.parseDouble(ra[0]));
               c.setLabel(ra[1]);
               c.setRate(Double.parseDouble(ra[2]));
               c.setLimit(Double.parseDouble(ra[3]));
               c.setCapType(UserCredit.CapType.fromString(ra[4]));
               this.getExcludedAmounts().add(c);
            } else {
               // getClass called through super still returns the runtime class, so the reported
               // name is this object's own class.
               NullValueReporter.recordNull(data, "Include amount", super.getClass().getSimpleName());
            }
            break;
         }
         case 15: {
            if (!NullValueReporter.isNull(loadOption)) {
               // Sets one bit per call and never clears any, so repeated loads accumulate.
               this.excludedFringes.set(Integer.parseInt(loadOption));
            } else {
               NullValueReporter.recordNull(data, "Excluded fringes", super.getClass().getSimpleName());
            }
            break;
         }
         case 16: {
            if (!NullValueReporter.isNull(loadOption)) {
               this.discount = Double.parseDouble(loadOption);
            } else {
               NullValueReporter.recordNull(data, "Discount", super.getClass().getSimpleName());
            }
            break;
         }
         case 17: {
            if (!NullValueReporter.isNull(loadOption)) {
               String[] ra = loadOption.split("\\|");
               int accountNumber = Integer.parseInt(ra[0]);
               // Expects id|number|cap type|number. A repeated id replaces the earlier entry.
               RateTriple triple = new RateTriple(Double.parseDouble(ra[1]), UserCredit.CapType.fromString(ra[2]), Double.parseDouble(ra[3]));
               this.includedBudgetLines.put(accountNumber, triple);
            } else {
               NullValueReporter.recordNull(data, "Budget Line Included Data", super.getClass().getSimpleName());
            }
            break;
         }
         case 18: {
            if (!NullValueReporter.isNull(loadOption)) {
               String[] ra = loadOption.split("\\|");
               int accountNumber = Integer.parseInt(ra[0]);
               RateTripleCopy triple = new RateTripleCopy(Double.parseDouble(ra[1]), UserCredit.CapType.fromString(ra[2]), Double.parseDouble(ra[3]));
               this.includedGroupLines.put(accountNumber, triple);
            } else {
               NullValueReporter.recordNull(data, "Group Line Included Data", super.getClass().getSimpleName());
            }
            break;
         }
         case 19: {
            if (!NullValueReporter.isNull(loadOption)) {
               // parseBoolean gives false for any text other than "true" in any letter case.
               this.generateReport = Boolean.parseBoolean(loadOption);
            } else {
               NullValueReporter.recordNull(data, "Generate Report", super.getClass().getSimpleName());
            }
            break;
         }
         case 20: {
            if (!NullValueReporter.isNull(loadOption)) {
               this.creditCap = Double.parseDouble(loadOption);
            } else {
               NullValueReporter.recordNull(data, "Applied Credit Cap", super.getClass().getSimpleName());
            }
            break;
         }
      }
   }
}
