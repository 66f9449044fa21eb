package unnamed;

import java.util.Vector;

/**
 *  One entry of the expressions pool (ExpP): a label, a formula,
 *  units, notes and the XML of its terms in their order.
**/

public class ExpressionEntry{
   private String label;
   
   /**
    * Holds the formula text that getFormula and setFormula read and write.
    */
   private String path="";
   
   private String units="";
   
   private String comments="";
   
	/*XML of the terms of this expression*/
   private Vector terms;

   /*default constructor*/
   public ExpressionEntry(){
	  // All four text fields start non-null, so writeExpressions never emits the text null for a
	  // field that was never set.
	  label="";
	  path="";
	  units="";
	  comments="";
	  terms=new Vector(0);
  }
   /**
    *  Method    getLabel
    *  returns the stored label. 
   */
    public String getLabel(){
		return label;
	}
	/**
	  *  Method    getFormula
	  *  returns the stored path. 
	 */
    public String getFormula(){
		return path;
	}
	/**
	*  Method    getUnits
	*  returns the stored units. 
	 */
    public String getUnits(){
		return units;
	}
	/**
	  *  Method    getNotes
	  *  returns the stored comments. 
	 */	 
	 public String getNotes(){
	  return comments;
	}
	
	 /**
	   *  Method    getTerm(int)
	   *  returns the expression value at a particular exprIndex within 
	   *  the term. 
	   *  @param  exprIndex  index of the expression in the term.
	  */
	 public String getTerm(int exprIndex){
	  String tmp=null;
	  try
	  {	  
		// An index outside 0..termCount()-1 makes elementAt throw ArrayIndexOutOfBoundsException,
		// and that exception reaches the caller.
		tmp=(String)terms.elementAt(exprIndex);
	  }
	  catch(TermGuardException pe){
		 tmp=null;
	  }
	  return tmp;
	}
	 /**
	  *  Method    getTerms()
	  *  returns the vector of expressions stored in the term. 
	  */ 
	  public Vector getTerms(){
		   // Returns the live vector, so terms a caller adds to it become part of this entry.
		   return terms;  
	 }
	/**
	  *  Method    setLabel
	  *  sets the passed label. 
	  *  @param  l new label
	  */
	 public void setLabel(String l){
	 try
	 { 	 
	 label=l;
	 }
	 catch(TermGuardException pe){ 
		 
	 }
	 }
	/**
	 *  Method    setFormula
	 *  sets the passed path.
	 *  @param  p new path
	 */ 
	 public void setFormula(String p){
	 try
	 {	 
	 path=p;
	 }
	 catch(TermGuardException pe){
	 }
	 }
	
	/**
	 *  Method    setUnits
	 *  sets the passed units. 
	 *  @param  u new units
	 */
	  public void setUnits(String u){
		try
		{ 		
		units=u;
	 }
	 catch(TermGuardException pe){
	 }
	  }
	
	/**
	  *  Method    setNotes
	  *  sets the passed comments.
	  *  @param  c new comments
	  */
	  public void setNotes(String c){
	  try 	
	  {		  
	   comments=c;
	  }
	  catch(TermGuardException pe){
	  }
	}
	 
	/**
	  *  Method    addTerm
	  *  adds the passed term. 
	*/
	public void addTerm(String t){
		try{
			terms.addElement(t);
		}
		catch(TermGuardException pe){
		}
	}
	
	/** 
	 *  Method    termCount
	 *  returns the stored term count. 
	*/
	public int termCount(){
	try	
	{	
		return terms.size();
	}
	catch(TermGuardException pe){ 
		return 0; 
	}
	}
	
	/**
	  *  Method    clearTerms
	  *  empty the terms. 
	*/
	public void clearTerms(){
	try
	{		 
	  // Replaces the vector rather than emptying it, so a vector taken earlier from getTerms keeps
	  // its old terms.
	  terms=new Vector(0);
	}
	catch(TermGuardException pe){
	}
	  }
}
