package unnamed;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;

/**
 * Extends Component to provide a base class for implementing table cell
 * (content) editors. This class is not interactive or visible; it does
 * not provide a user interface. Subclasses provide the actual editor control.
 */
public abstract class BaseCellEditor extends Component
                                       implements TableCellEditor
{
   // Variables declaration
   public EventListenerList listeners = new EventListenerList();
   /**
    * Created on the first notification and then reused, since its source is always this editor.
    */
   public ChangeEvent changeEvent = null;
   /**
    * By default a mouse edit needs two clicks.
    */
   public int clickCountToStart = 2;
   public Object value;
   public boolean editingStarted = false;
   public boolean cancelPending = false;
   public boolean allowEdit = false;
   /**
    * 0 matches no case in the operator checks, so those checks return false.
    */
   public char triggerChar = 0;
   public boolean enabled = true;
   public String formula;
   /**
    * Consumed by shouldSelectCell, which then resets it.
    */
   public boolean skipNextSelect = false;


   /**
    * Adds a listener to the list that's notified when the editor 
    * stops, or cancels editing.
    *
    * @param listener CellEditorListener
    */
   @Override
   public void addCellEditorListener(CellEditorListener listener)
   {
      try
      {
         listeners.add(CellEditorListener.class, listener);
      }
      catch(CellEditorException e)
      {
      }
   }

   /**
    * Removes a listener from the list that's notified
    *
    * @param listener CellEditorListener
    */
   @Override
   public void removeCellEditorListener(CellEditorListener listener)
   {
      try
      {
         listeners.remove(CellEditorListener.class, listener);
      }
      catch(CellEditorException e)
      {
      }
   }
   
   /**
    * Accessor method for formula variable
    * @param f - the formula text
    */
   public void setFormula(String f)
   {
      try
      {
         formula = f;
      }
      catch(CellEditorException e)
      {
      }
   }
   
   public final void fireEditingStopped()
   {
      try
      {
         System.out.println("*******fireEditingStopped");
         // Guaranteed to return a non-null array
         Object[] listeners = this.listeners.getListenerList();
         // Process the listeners last to first, notifying
         // those that are interested in this event
         for (int i = listeners.length-2; i>=0; i-=2) {
            // The listener list stores class and listener in pairs. Stepping by 2 from length-2
            // visits each pair's class entry, and i+1 is the listener.
            if (listeners[i]==CellEditorListener.class) {
               if (changeEvent == null)
                  changeEvent = new ChangeEvent(this);
               ((CellEditorListener)listeners[i+1]).editingStopped(changeEvent);
            }
         }
      }
      catch(CellEditorException e)
      {
      }
   }

   public final void fireEditingCanceled()
   {
      // Guaranteed to return a non-null array
      Object[] listeners = this.listeners.getListenerList();
      // Process the listeners last to first, notifying
      // those that are interested in this event
      for (int i = listeners.length-2; i>=0; i-=2) {
         // Same pair layout as in fireEditingStopped.
         if (listeners[i]==CellEditorListener.class) {
            if (changeEvent == null)
               changeEvent = new ChangeEvent(this);
            ((CellEditorListener)listeners[i+1]).editingCanceled(changeEvent);
         }
      }
   }

   /**
    * Returns the content value of the cell editor
    *
    * @return Object
    */
   @Override
   public Object getCellEditorValue()
   {
      return value;
   }

   /**
    * Sets the content value of the cell editor
    *
    */
   public void setValue(Object o)
   {
      try
      {
         value = o;
      }
      catch(CellEditorException e)
      {
      }
   }
   
   /**
    * Specifies the number of clicks needed to start editing in double-click mode
    */
   public void setClickCountToStart(int count)
   {
      try
      {
         clickCountToStart = count;
      }
      catch(CellEditorException e)
      {
      }
   }

   /**
    * Retrieves the number of clicks required to start editing in double-click
    * mode.
    */
   public int getClickCountToStart()
   {
      return clickCountToStart;
   }

   /**
    * Returns true if editing should begin for the event. Mouse events
    * need at least the configured click count.
    */
   @Override
   public boolean isCellEditable(EventObject e)
   {
     // editingStarted is set to true before any check, even when too few clicks then return false.
     try
     {
      // Default permits editing
      editingStarted = true;
      // Process mouse events
      if (e instanceof MouseEvent) {
        // Support in-cell editing of buttons/controls.
        if (e.getSource() instanceof SpreadsheetPanel.GridTable) {
          SpreadsheetPanel.GridTable table = (SpreadsheetPanel.GridTable)e.getSource();
          MouseEvent me  = (MouseEvent)e;
          int row = table.rowAtPoint(me.getPoint());
          int col = table.columnAtPoint(me.getPoint());
          // rowAtPoint and columnAtPoint return -1 outside the grid.
          if ((row >= 0) && (col >= 0)) {
            // Cell values are expected to be SpreadsheetCell. A cell that holds a component starts
            // editing regardless of the click count.
            if (table.getValueAt(row, col) != null &&
              ((SpreadsheetCell)table.getValueAt(row, col)).getComponent() != null) {
             // The cell has a component, so editing starts at once
              return true;
            }            
          }         
        }        
         // Check click count
         if (((MouseEvent)e).getClickCount() < clickCountToStart) return false;
      }
       // This test holds for any non-null event. editingStarted is cleared only when the source is
       // an ActionEvent.
       if (e instanceof EventObject) {
          if (e.getSource() instanceof ActionEvent) {
             editingStarted = false;
          }
       }
      return true;
     }
     catch(CellEditorException ex)
     {
        return false;
     }
   }

   /**
    * shouldSelectCell
    *
    * @param anEvent EventObject
    * @return boolean
    */
   @Override
   public boolean shouldSelectCell(EventObject anEvent)
   {
      try
      {
         if (skipNextSelect) {
            // Skip this selection only once
            skipNextSelect = false;
            return false;
         }
         return true;
      }
      catch(CellEditorException e)
      {
         return false;
      }
   }

   /**
    * stopCellEditing
    *
    * @return boolean
    */
   @Override
   public boolean stopCellEditing()
   {
      try
      {
         fireEditingStopped();
         return true;
      }
      catch(CellEditorException e)
      {
         return false;
      }
   }

   /**
    * cancelCellEditing
    *
   */
   @Override
   public void cancelCellEditing()
   {
      try
      {
         // The pending flag is cleared before listeners hear of the cancel.
         cancelPending = false;
         fireEditingCanceled();
      }
      catch(CellEditorException e)
      {
      }
   }
   
   //returns true if no formula is set
   public final boolean isFormulaNull() {
      try
      {
         return (formula == null);
      }
      catch(CellEditorException e)
      {
         return false;
      }
   }
   
   //a check for if operators come before formula
   public boolean isOperatorTrigger() {
     try
     {
      // True only when allowEdit is set and the trigger is one of these operators, including ':'
      // and '!'.
      switch (triggerChar) {
         case '+':
         case '-':
         case '*':
         case '/':
         case '^':
         case '&':
         case ':':
         case ',':
         case '=':
         case '(':
         case '!':
              if(allowEdit)
                return true;
              else
                return false;
         default:
            return false;
      }
     }
     catch(CellEditorException e)
     {
        return false;
     }
   }
   
   //This checks to see if operators come before formula i.e., after an equals sign
   public boolean isFunctionStart() {
     try
     {
      // Reads the text of the active formula editor.
      FormulaCellEditor f=FormulaCellEditor.getActiveEditor();
      char precedingChar;
      String current=f.getCurrentText();
      // An '=' that does not already end the text is treated as if the text were just "=". With
      // text "A1", this returns allowEdit.
      if(triggerChar == '=' && 
        (f.getCurrentText().length()==0 ||
         f.getCurrentText().charAt(f.getCurrentText().length()-1)!='=')){
          precedingChar = '=';
          current="=";
      }
      else if (triggerChar==' '){
          // A space trigger uses the last non-blank character of the text.
          String temp=(f.getCurrentText()).trim();
          current=temp;
          precedingChar=(temp.length()==0) ? '0' : temp.charAt(temp.length()-1);
      }
      else{
          current=f.getCurrentText();
          // A letter trigger counts as the preceding character itself.
          if(FormulaParser.isLetter(triggerChar))
              precedingChar=triggerChar;
          else if (current==null||current.length()==0)
              precedingChar='0';  //placeholder when there is no text
          else
              precedingChar=current.charAt(current.length()-1);
      }
      // For one-character text, + - = ( qualify. For longer text, + - * / ( qualify but '=' does
      // not. "=A1+" gives allowEdit, while "=A1=" with trigger '=' gives false.
      if (current!=null&&current.length()==1)
          switch(precedingChar){
            case '+':
            case '-':
            case '=':
            case '(':
                if(allowEdit)
                    return true;
                return false;

            default:
                return false;
          }
     else      
        switch (precedingChar) {
           case '+':
           case '-':
           case '*':
           case '/':
           case '(':
                    if(allowEdit)
                        return true;
                    return false;
                    
           default:
                return false;
      }
     }
     catch(CellEditorException e)
     {
        return false;
     }
   }
   
   //a check for if spaces come before formula or if operators come before formula
   public final boolean isSpaceOrOperator() {
     try
     {
      // Unlike isOperatorTrigger, a space qualifies here, while ':' and '!' do not.
      switch (triggerChar) {
         case ' ':
         case '+':
         case '-':
         case '*':
         case '/':
         case '^':
         case '&':
         case ',':
         case '(':
         case '=':
          if(allowEdit)
            return true;
          else
            return false;
         default:
            return false;
      }
     }
     catch(CellEditorException e)
     {
        return false;
     }
   }
   
   //a check to see if preceding character is an operator character for regions
    public final boolean isOperatorChar(char followingToken) {
      try
      {
        // Tests the argument, not triggerChar. ')' and a space qualify too.
        switch (followingToken) {
        case '+':
        case '-':
        case '*':
        case '/':
        case '^':
        case '&':
        case ',':        
        case ')':        
        case '(':
        case '!':
        case '=':
         case ' ':
           if(allowEdit)
            return true;
          else
            return false;
         default:
            return false;
        }        
      }
      catch(CellEditorException e)
      {
         return false;
      }
    }
}
