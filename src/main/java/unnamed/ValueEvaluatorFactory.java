/*
 * Hands out ValueEvaluator objects from a single factory instance created when the class loads.
 * Each evaluator holds a BudgetItem and reports its total as the item's user-excluded plus
 * worksheet-excluded amounts; wrap does not use its workbook argument.
 */
package unnamed;

/**
 * Singleton factory for value evaluators.
 */
public class ValueEvaluatorFactory {
    
    /**
     * This is an inner, non-static class, so each evaluator is tied to the factory instance that
     * created it; outside this class it can only be obtained through wrap.
     */
    public class ValueEvaluator {
    
        public BudgetItem source;
        
        private ValueEvaluator(BudgetItem _source){
            this.source = _source;
        }
        
        /**
         * For example, 12.5 user-excluded and 3 worksheet-excluded give 15.5; source must be
         * non-null.
         */
        public double total() {
            
            try {
    
                double total = 0;
                
                total += source.getUserExcluded() + source.getWorksheetExcluded();
            
                return total;
                
            } catch (FactoryException ex){
            }

            return 0;
        }
    }
    
    /**
     * Assigned only in the static block, so getInstance always returns the same object.
     */
    private static ValueEvaluatorFactory instance = null;
    
    static {
        try {
            instance = new ValueEvaluatorFactory();
        } catch (FactoryException ex){
        }
    }
    
    private ValueEvaluatorFactory(){
    }

    public static ValueEvaluatorFactory getInstance(){
        return instance;
    }
    
    public ValueEvaluator wrap(BudgetItem source, RowListModel workbook) {
        
        try {
            return new ValueEvaluator(source);
        } catch (FactoryException ex){
        }
        
        return null;
    }
    
}
