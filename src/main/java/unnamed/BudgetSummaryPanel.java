/*
 * Shows a one-row summary of budget figures. The left sub-panel holds budget, category and account
 * labels. The right sub-panel holds a message, session and change labels and a Reset button.
 * applySessionEvent (totals from a given internal frame) and refreshTotals (totals from the
 * application's active frame) branch on the frame type, copy totals into fields, rebuild the label
 * texts and set which labels are visible. Session and change figures are differences from the
 * sessionStart and lastTotal baselines, which resetSessionTotals re-seeds from the current budget,
 * and the currency number format is built lazily on the first refresh.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class BudgetSummaryPanel extends JPanel
{
 // Member fields	
 private LabeledPanel	budgetLabel;
 /**
  * The label fields get no value here: BudgetTotalsPanel and ResetPanel assign them through the
  * static setters while this panel's constructor runs, so they stay null until then.
  */
 private LabeledPanel	categoryLabel;
 private LabeledPanel	accountLabel;
 private LabeledPanel 	sessionLabel;
 private LabeledPanel  	changeLabel;
 /**
  * Created by ResetPanel, so setMessage, getMessage and getMessageColor only work after
  * construction has finished.
  */
 private TextLabel     	messageLabel;
 
 /**
  * Cached totals from the latest refresh; the label texts are rebuilt from these fields, not read
  * again from the budget.
  */
 private double		budgetTotal;
 private double 	categoryTotal;
 private double		accountTotal;
 /**
  * Current budget total minus sessionStart, recomputed on every updateSessionTotals call.
  */
 private double		sessionTotal;
 private double		changeTotal; 		// Change since the previous change calculation

 private double		lastTotal;  		// Budget total at the previous change calculation
 private double		sessionStart;		// Budget total at session start

 /**
  * Null until refreshNumberFormat runs; each refresh entry point checks it first, and only the
  * budget, category and account labels use it.
  */
 private FormatPattern numberFormat = null;
 /**
  * Fallback when the base currency has no symbol, and always used for the session and change
  * labels; the pattern has a positive section, a parenthesized negative section and a zero
  * section, with ',' grouping and no symbol.
  */
 private FormatPattern defaultFormat = FormatPattern.getInstance("#,##0;(#,##0);0", ',', '.', "");
				
 // Logging
 private static LoggerManager.LoggerWrapper logger;

 /**
  * Looks up the class logger once, when the class is initialized.
  */
 static 
 {
  try 
  {
   LoggerManager logManager = LoggerManager.getInstance();
   logger = logManager.getLogger(BudgetSummaryPanel.class.getName());
  }
  catch (DataException4 e) {}
 }

/*
 * Constructor
 */
public BudgetSummaryPanel()
{
 setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 2));
 setLayout(new BorderLayout(0,0));
 // The sub-panels must be added before the setBackground calls below, because their constructors
 // create the label objects those calls use; reversing the order would dereference null fields.
 add(new BudgetTotalsPanel(), BorderLayout.WEST);
 add(new ResetPanel(), BorderLayout.EAST);
 
 Color	bgColor = new Color(255, 255, 255);
 
 budgetLabel.setBackground(bgColor);
 categoryLabel.setBackground(bgColor);
 accountLabel.setBackground(bgColor);
 sessionLabel.setBackground(bgColor);
 changeLabel.setBackground(bgColor);
}

/**
 * Returns the difference recorded by the latest change calculation; it is 0.0 right after
 * resetSessionTotals.
 */
public double getChange()
{
 return changeTotal;
}

public void refreshNumberFormat()
{
 // Reads the base currency from the settings behind the status bar summary.
 CurrencyFormat cf = 	BudgetAppState.getInstance().getStatusBar().getSummary().getSettings().getBaseCurrency();
 
 if(cf != null && cf.getSymbol() != null)
 {
  // When the currency is active the '$' position in the pattern sits before the digits, otherwise
  // after them; the separator and symbol come from the currency and the decimal mark is always
  // '.'.
  if (cf.getActive()) numberFormat = FormatPattern.getInstance("$#,##0;($#,##0);0",	cf.getSeparator(),  '.', cf.getSymbol());
  else		 numberFormat = FormatPattern.getInstance("#,##0$;(#,##0$);0",  cf.getSeparator(),  '.', cf.getSymbol());
  // testing
  if(EPBudgeting.verbose) System.out.println("symbol : " + cf.getSymbol());
  if(EPBudgeting.verbose) System.out.println(numberFormat.toPatternString());
 }
 else
 {
  // With no currency or no symbol the grouped, symbol-free default pattern is used.
  numberFormat = defaultFormat;
 }
 
}

public void setMessage(String message, Color foreGroundColor)
{
 String 	text = message;

 // Null or empty text clears the label; other text gets trailing spaces that keep a gap before the
 // session label that follows it in the right-aligned row.
 if (text == null || text.length() <= 0) text = ""; 
 else text = text + "        ";
 
 messageLabel.setText(text);
 
 // A null color keeps the label's current foreground.
 if (foreGroundColor != null) messageLabel.setForeground(foreGroundColor);
}	

/*
 * Updates the totals for the active sheet of the given frame
 */
 public void applySessionEvent(BudgetInternalFrame frameIn)
 {  
  // Unlike refreshTotals, the totals come from the budget of the given frame, and every handled
  // type advances the change baseline.
  BudgetSheetFrame 	selectedFrame;
  
  try
  {
   BudgetAppState.getInstance();
   selectedFrame = frameIn.getActiveSheet();
   
   // Lazily initialize the number format
   if (numberFormat == null)  refreshNumberFormat();
   
   // With no active sheet nothing changes, not even the session labels.
   if (selectedFrame == null) return;

   // The frame type decides which totals are shown
   if (selectedFrame.getFrameType() == 4)
   {
    // The last entry in the category list supplies budgetTotal, so the list must hold at least one
    // category or get(size-1) throws IndexOutOfBoundsException.
    ArrayList 		categories 	= frameIn.getBudget().getCategories();
    BudgetCategory 	budgetCat 	= (BudgetCategory)categories.get(categories.size()-1);
    budgetTotal 	= budgetCat.getTotal();
  
    updateBudgetLabel();
    // Passing true moves lastTotal, so each event's change is measured from the previous event.
    updateSessionTotals(budgetTotal, true);
    budgetLabel.setVisible(true);
    categoryLabel.setVisible(false);
    accountLabel.setVisible(false);
   }
   else if (selectedFrame.getFrameType() == 5)
   {
    ArrayList 		categories = frameIn.getBudget().getCategories();
    ArrayList 		accounts   = selectedFrame.getRows();
    BudgetCategory 	budgetCat = (BudgetCategory)categories.get(categories.size()-1);
    // The category shown comes from the first row's account, so this sheet must have at least one
    // row.
    BudgetCategory 	category = ((Account)accounts.get(0)).getCategory();

    String categoryAbbrName = BudgetDataManager.formatCategoryLabel(category);

    budgetTotal = budgetCat.getTotal();
    categoryTotal = category.getTotal();

    updateBudgetLabel();
    updateCategoryLabel(categoryAbbrName);
    updateSessionTotals(budgetTotal, true);
    budgetLabel.setVisible(true);
    categoryLabel.setVisible(true);
    accountLabel.setVisible(false);
   }	
   else if (selectedFrame.getFrameType() == 6)
   {
    ArrayList 		categories = frameIn.getBudget().getCategories();
    ArrayList 		detailLines = selectedFrame.getRows();
    // The last detail line names the account, and that account's category supplies the category
    // figure.
    DetailLine 		detailLine = (DetailLine) detailLines.get(detailLines.size()-1);  	
    BudgetCategory 	budgetCat = (BudgetCategory)categories.get(categories.size()-1);
    BudgetCategory 	category = detailLine.getAccount().getCategory();
    Account 		account  = detailLine.getAccount();

    String categoryAbbrName    = BudgetDataManager.formatCategoryLabel(category);
    String accountAbbrName     = BudgetDataManager.formatAccountLabel(account);

    budgetTotal = budgetCat.getTotal();
    categoryTotal = category.getTotal();
    accountTotal  = account.getTotal();

    updateBudgetLabel();
    updateCategoryLabel(categoryAbbrName) ;
    updateAccountLabel(accountAbbrName) ;
    updateSessionTotals(budgetTotal, true);
    budgetLabel.setVisible(true);
    categoryLabel.setVisible(true);
    accountLabel.setVisible(true);
   }
   else if (selectedFrame.getFrameType() == 7)
   {
    // This type updates only the session and change figures; the other labels keep their previous
    // text and visibility.
    ArrayList 		categories = frameIn.getBudget().getCategories();
    BudgetCategory 	budgetCat = (BudgetCategory)categories.get(categories.size()-1);
    budgetTotal = budgetCat.getTotal();
    updateSessionTotals(budgetTotal, true);
   }
  }
  catch (DataException4 e) { return; }
 } 

/*
 * Refreshes the category label from the status bar summary
 */
public void refreshFromAppState()
{
  try 
  {
   BudgetAppState 			appState = BudgetAppState.getInstance();
   // Only the category label is redrawn, with this name and the categoryTotal already stored; no
   // total is read again.
   String 				categoryName = appState.getStatusBar().getSummary().getCategoryName();
   if (numberFormat == null)  refreshNumberFormat();
   updateCategoryLabel(categoryName);
  }
  catch (DataException4 e) { return; }
}	

/*
 * Updates the totals for the active frame of the application
 */
public void refreshTotals(boolean calcChange)
{
 // Same branching as applySessionEvent, but the frame comes from the application state and the
 // categories from the registry's current report; calcChange false updates the session figure
 // without moving the change baseline, and types other than 4, 5 and 6 change nothing.
 ArrayList		categories;
 ArrayList 		accounts;
 ArrayList 		detailLines;
 BudgetCategory 	budgetCat;
 BudgetCategory 	category;
 DetailLine		detailLine;
 Account		account;		
 String			accountAbbrName;
 String			categoryAbbrName;
 
 BudgetAppState 	appState = BudgetAppState.getInstance();
 
 BudgetSheetFrame 	activeFrame =  appState.getActiveConfig();
 
 // Update of status is based on what type of frame is active
 
 if (numberFormat == null)  refreshNumberFormat();
 
 // The format refresh above runs even when there is no active frame.
 if (activeFrame == null) return;
 	  
 if (activeFrame.getFrameType() == 4)
 { 
  categories 	= appState.getStatusBar().registry.getCurrent().getCategories();
  budgetCat 	= (BudgetCategory)categories.get(categories.size()-1);
  budgetTotal 	= budgetCat.getTotal();
  
  updateBudgetLabel();
  updateSessionTotals(budgetTotal, calcChange);
  budgetLabel.setVisible(true);
  categoryLabel.setVisible(false);
  accountLabel.setVisible(false);
 
 }
 else if (activeFrame.getFrameType() == 5)
 {
  categories 	= appState.getStatusBar().registry.getCurrent().getCategories();
  accounts   	= activeFrame.getRows();
  budgetCat 	= (BudgetCategory)categories.get(categories.size()-1);
  // The category comes from the first row's account, so type-5 frames need at least one row.
  category 	= ((Account)accounts.get(0)).getCategory();

  categoryAbbrName = BudgetDataManager.formatCategoryLabel(category);

  budgetTotal = budgetCat.getTotal();
  categoryTotal = category.getTotal();

  updateBudgetLabel();
  updateCategoryLabel(categoryAbbrName);
  updateSessionTotals(budgetTotal, calcChange);
  budgetLabel.setVisible(true);
  categoryLabel.setVisible(true);
  accountLabel.setVisible(false);
 }	
 else if (activeFrame.getFrameType() == 6)
 {
  categories 	= appState.getStatusBar().registry.getCurrent().getCategories();
  detailLines    = activeFrame.getRows();
  // The last detail line decides which account and category are shown.
  detailLine = (DetailLine) detailLines.get(detailLines.size()-1);  	
  budgetCat = (BudgetCategory)categories.get(categories.size()-1);
  category = detailLine.getAccount().getCategory();
  account  = detailLine.getAccount();

  categoryAbbrName = BudgetDataManager.formatCategoryLabel(category);
  accountAbbrName = BudgetDataManager.formatAccountLabel(account);

  budgetTotal   = budgetCat.getTotal();
  categoryTotal = category.getTotal();
  accountTotal  = account.getTotal();

  updateBudgetLabel();
  updateCategoryLabel(categoryAbbrName);
  updateAccountLabel(accountAbbrName);
  updateSessionTotals(budgetTotal, calcChange);
  budgetLabel.setVisible(true);
  categoryLabel.setVisible(true);
  accountLabel.setVisible(true);
 }
}

public void resetSessionTotals()
{
 try
 {
  logger.info("resetSessionChangeTotals() method is called.");
  Report 		budget = BudgetAppState.getInstance().getStatusBar().registry.getCurrent();
  ArrayList 		categories = budget.getCategories();
  BudgetCategory 	budgetCat = (BudgetCategory)categories.get(categories.size()-1);
	
  // Both baselines become the current total. For example, with a total of 1000 here, a later
  // update at 1250 with calcChange shows a session of 250 and a change of 250.
  lastTotal = sessionStart = budgetCat.getTotal();
  // The labels are zeroed directly instead of being recomputed through updateSessionTotals.
  sessionTotal = 0.0;
  changeTotal = 0.0;
  updateSessionLabel();
  updateChangeLabel();
 }
 catch (DataException4 e) {return;}
}

private final void updateSessionTotals(double newTotal, boolean calcChange)
{
 // Example: sessionStart 1000, lastTotal 1200, newTotal 1500 gives sessionTotal 500; with
 // calcChange true, changeTotal becomes 300 and lastTotal 1500.
 sessionTotal = newTotal - sessionStart;
 
 // When false, changeTotal and lastTotal keep their old values, so the change label repeats the
 // previous change.
 if (calcChange)
 {
  changeTotal =  newTotal - lastTotal;
  lastTotal = newTotal;
 }
 
 updateSessionLabel();
 updateChangeLabel();
}

private final void updateBudgetLabel()
{
 try 
 {
 	// numberFormat is non-null here because every caller runs the lazy refreshNumberFormat check
 	// before any label update.
 	budgetLabel.setLabelText("Budget :  " + numberFormat.formatNumber(budgetTotal));
 }
 catch (DataException4 e){ return; }
}

private final void updateCategoryLabel(String oldLabel)
{
 try 
 {
 	// The parameter is the category's display name, placed between the prefix and the formatted
 	// categoryTotal.
 	categoryLabel.setLabelText("Cat " + oldLabel + " :  " + numberFormat.formatNumber(categoryTotal));
 }
 catch (DataException4 e) { return; }
}

private final void updateAccountLabel(String oldLabel)
{
 try 
 {
 	accountLabel.setLabelText("Acct " + oldLabel + " :  " + numberFormat.formatNumber(accountTotal));
 }
 catch (DataException4 e) { return; }
}

private final void updateSessionLabel()
{
 try 
 {
 	// Session and change use defaultFormat, so they never show a currency symbol.
 	sessionLabel.setLabelText("Sess :  " + defaultFormat.formatNumber(sessionTotal));
 }
 catch (DataException4 e) { return; }
}

private final void updateChangeLabel()
{
 try 
 {
 	changeLabel.setLabelText("Chng :  " + defaultFormat.formatNumber(changeTotal));
 }
 catch (DataException4 e) { return; }
}

public String getMessage()
{
 try 
 {
  return messageLabel.getText();
 }
 catch (DataException4 e) {return null;}
}

public Color getMessageColor()
{
 try 
 {
  return messageLabel.getForeground();
 }
 catch (DataException4 e) {return null;}	
}

/*
 * BudgetSummaryPanel inner classes ResetPanel and BudgetTotalsPanel
 */
 private class ResetPanel extends JPanel
 {
  public ResetPanel()
  {
   // Creating the session, change and message labels here fills the outer fields the outer
   // constructor styles right after this panel is built.
   setSessionLabel(BudgetSummaryPanel.this, new LabeledPanel("", true));
   setChangeLabel(BudgetSummaryPanel.this, new LabeledPanel("", true));
   
   // The small font, 35x17 size and zero-inset CompactButton keep the button to the height of the
   // label row.
   CompactButton resetButton   = new CompactButton("Reset");

   resetButton.setFont(new Font("Arial", Font.PLAIN, 9));
   resetButton.setPreferredSize(new Dimension(35, 17));
   resetButton.addActionListener
   (
    new ActionListener()
    {
     public void actionPerformed(ActionEvent e)
     {
      try 
      {
       // Reset re-seeds both baselines from the registry's current report before focus is moved.
       resetSessionTotals();
       BudgetAppState 		appState = BudgetAppState.getInstance();
       
       JInternalFrame 		frame = appState.getSecondDesktopPane().getSelectedFrame();
   
       // Only when the second desktop pane's selected frame is a sheet frame does focus go back to
       // the form pane; instanceof is false for null.
       if (frame != null && frame instanceof BudgetSheetFrame)
       {
        appState.getFormPane().requestFocus();
       }      
      }
      catch (UiException2 ee){return;}
     }
    }
   );

   // Right-aligned flow: message, session, change, then the Reset button.
   setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));
   setMessageLabel(BudgetSummaryPanel.this, new TextLabel());
   add(getMessageLabel(BudgetSummaryPanel.this));
   add(getSessionLabel(BudgetSummaryPanel.this));
   add(getChangeLabel(BudgetSummaryPanel.this));	
   add(resetButton);
  }
 }

 private class BudgetTotalsPanel extends JPanel
 {
  public BudgetTotalsPanel()
  {
   // Builds the three left-hand labels and stores them in the outer panel before adding them in
   // budget, category, account order.
   setBudgetLabel(BudgetSummaryPanel.this, new LabeledPanel("", true));
   setCategoryLabel(BudgetSummaryPanel.this, new LabeledPanel("", true));
   setAccountLabel(BudgetSummaryPanel.this, new LabeledPanel("", true));
   
   setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));
   add(getBudgetLabel(BudgetSummaryPanel.this));
   add(getCategoryLabel(BudgetSummaryPanel.this));
   add(getAccountLabel(BudgetSummaryPanel.this));
  }
 }

/**
 * @return Returns the accountLabel.
 */
public static LabeledPanel setAccountLabel(BudgetSummaryPanel budgetSummaryPanel, LabeledPanel accountLabel) {
	// Each static setter stores the label in the given panel's field and returns the same label.
	try 
	{
		budgetSummaryPanel.accountLabel = accountLabel;
		return accountLabel;
	}
	catch (DataException4 e) {return null;}
}
/**
 * @return Returns the budgetLabel.
 */
public static LabeledPanel setBudgetLabel(BudgetSummaryPanel budgetSummaryPanel, LabeledPanel budgetLabel) {
	try 
	{
		budgetSummaryPanel.budgetLabel = budgetLabel;
		return budgetLabel;
	}
	catch (DataException4 e) {return null;}
}
/**
 * @return Returns the categoryLabel.
 */
public static LabeledPanel setCategoryLabel(BudgetSummaryPanel budgetSummaryPanel, LabeledPanel categoryLabel) {
	try 
	{
		budgetSummaryPanel.categoryLabel = categoryLabel;
		return categoryLabel;
	}
	catch (DataException4 e) {return null;}
}

/**
 * @return Returns the accountLabel.
 */
public static LabeledPanel getAccountLabel(BudgetSummaryPanel budgetSummaryPanel) {
	// Static getters read the field of the panel passed in, so they return null before the inner
	// panels have been constructed.
	return budgetSummaryPanel.accountLabel;

}

/**
 * @return Returns the budgetLabel.
 */
public static LabeledPanel getBudgetLabel(BudgetSummaryPanel budgetSummaryPanel) {
	return budgetSummaryPanel.budgetLabel;
	
}

/**
 * @return Returns the categoryLabel.
 */
public static LabeledPanel getCategoryLabel(BudgetSummaryPanel budgetSummaryPanel) {
	return budgetSummaryPanel.categoryLabel;
}

/**
 * @return Returns the changeLabel.
 */
public static LabeledPanel setChangeLabel(BudgetSummaryPanel budgetSummaryPanel, LabeledPanel changeLabel) {
	try 
	{
		budgetSummaryPanel.changeLabel = changeLabel;
		return changeLabel;
	}
	catch (DataException4 e) {return null;}
}

/**
 * @return Returns the messageLabel.
 */
public static TextLabel setMessageLabel(BudgetSummaryPanel budgetSummaryPanel, TextLabel messageLabel) {
	try 
	{
		budgetSummaryPanel.messageLabel = messageLabel;
		return messageLabel;
	}
	catch (DataException4 e) {return null;}
}

/**
 * @return Returns the messageLabel.
 */
public static TextLabel getMessageLabel(BudgetSummaryPanel budgetSummaryPanel) {
	return budgetSummaryPanel.messageLabel;
}

/**
 * @return Returns the sessionLabel.
 */
public static LabeledPanel getSessionLabel(BudgetSummaryPanel budgetSummaryPanel) {
	return budgetSummaryPanel.sessionLabel;
}

/**
 * @return Returns the changeLabel.
 */
public static LabeledPanel getChangeLabel(BudgetSummaryPanel budgetSummaryPanel) {
	return budgetSummaryPanel.changeLabel;
}

/**
 * @param sessionLabel The sessionLabel to set.
 */
public static LabeledPanel setSessionLabel(BudgetSummaryPanel budgetSummaryPanel, LabeledPanel sessionLabel) {
	try 
	{
		budgetSummaryPanel.sessionLabel = sessionLabel;
		return sessionLabel;
	}
	catch (DataException4 e) {return null;}
}

/**
 * JButton whose getInsets always reports zero margins, so its text fits inside a small preferred
 * size.
 */
private class  CompactButton extends JButton
{
	public CompactButton(String text)
	{
	 super(text);
	}


	public Insets getInsets()
	{
	 try 
	 {
	  return new Insets(0,0,0,0);
	  
	 }
	 catch (DataException4 e) {return null;}
	}
}

}
