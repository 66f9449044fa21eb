/*
 * Shows a modal checklist of a budget's fringes so the user can choose which ones to leave out of
 * applied credit, and writes the choice back to the budget on OK. The constructor builds the
 * layout and wraps each non-null fringe in a FringeEntry holding its name, index, amount and
 * starting checked state. It then shows the dialog, which blocks until the dialog is disposed.
 * Clicks on the list flip an entry's flag. OK turns the entries into a BitSet keyed by fringe
 * index and stores it only if it differs from the BitSet read at construction, while Cancel asks
 * first when there are pending changes. Callers read isChanged after the constructor returns.
 */
package unnamed;

import com.bradania.ui.EPUI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.border.EmptyBorder;

/**
 * <p>Title: ExcludeFringesDialog</p>
 * <p>Description: A dialog that allows users to select fringes to be
 * excluded from applied credit.
 * </p>
 */
public class 
ExcludeFringesDialog
	extends JDialog {
	
	public  BudgetItem2 budget;
	/**
	 * Excluded-fringe bits read from the budget at construction; both OK and Cancel compare the
	 * current checkboxes against this set to decide whether anything changed.
	 */
	private BitSet selectedIndices;
	/**
	 * One entry per non-null fringe, in array order; it holds the checked state the renderer
	 * draws, and list row i maps to entries.get(i).
	 */
	private List<FringeEntry> entries;					// wraps the fringes
	private final JList entryList = new JList( );//JList used to display entries..
	private ButtonBarPanel buttons = new ButtonBarPanel();
	/**
	 * Set to true only by applySelection, and only when the new BitSet differs from
	 * selectedIndices; stays false on Cancel, on the close box, or when OK is pressed with no
	 * change.
	 */
	private boolean changed = false;					// record selection changed
	
	public 
	ExcludeFringesDialog(JDialog parent  , BudgetItem budget, Object[] fringes) {
		
			super(parent);
			// The budget argument must be a BudgetItem2, since it is cast to that type here and on
			// the next line.
			this.budget = (BudgetItem2)budget;
			this.selectedIndices = ((BudgetItem2)budget).getExcludedFringes();//BitSet of excluded fringes..
			// Layout runs before loading so the list already has its renderer and click listener
			// when its data is set.
			layoutComponents();
			loadEntries(fringes); 
			this.setSize(new Dimension(285,300));
			this.setTitle("Exclude Fringes");
			this.setModal(true);
			EPUI.center(this);
			// Because the dialog is modal, this call blocks until OK, a confirmed Cancel or the
			// close box disposes it, so the selection is settled by the time the constructor
			// returns.
			this.setVisible(true);
		}
		
		/* Build the entry list from the non-null fringes in the array. */
		
		private final void loadEntries (Object[] items) {
			try {
				entries = new ArrayList<FringeEntry>();
				for (int vector = 0; vector < items.length; vector++) { 
				  // Null slots are skipped, so entries can be shorter than items and a list row
				  // number need not equal the array position.
				  if ( items[vector] == null) continue;
				  Fringe fringe = (Fringe) items[vector];
				  // The amount is looked up on the budget by the fringe's own index, which is also
				  // the bit position currentSelection later writes for this entry.
				  entries.add(new FringeEntry
				  (fringe.getName(), fringe.getIndex(), budget.getAmountAt(fringe.getIndex()),
							  selectedIndices.get(vector)));
				  }
				// The list holds the FringeEntry objects themselves, so flipping an entry and
				// repainting updates the display without setting the data again.
				entryList.setListData(entries.toArray());
			} catch (FringeDialogException e) {
			}
		}
		
		/*
		 * Lay out the list of fringes and the dialog buttons.
		*/
	
		private final void layoutComponents () {
		  try {
		    Box listPanel = new Box (BoxLayout.Y_AXIS);
		
		    JScrollPane scroller = new JScrollPane(  );
		    scroller.setViewportView (entryList);
		    entryList.setCellRenderer(new FringeCellRenderer());
		
		    // Checking is driven by mouse clicks, not by the JList selection model; a double-click
		    // delivers two click events and so flips the box twice.
		    entryList.addMouseListener( new MouseAdapter () {
		      @Override
		      public 
					void mouseClicked( MouseEvent e ) {
						try {
							// locationToIndex returns the nearest cell, so a click in blank space
							// below the last row toggles that last row.
							int index = entryList.locationToIndex (e.getPoint());
							toggleEntry (index);
						} catch (FringeDialogException ex) {
						}
			}
		    } );	
		
		    JPanel listContentPanel = new JPanel();
		    listContentPanel.setLayout(new BorderLayout());
		
		    Box infoPanel = new Box (BoxLayout.Y_AXIS);
		    Box labelPanel = new Box (BoxLayout.X_AXIS);
		    
		    labelPanel.add(new JLabel("Select Fringes to exclude from Applied Credit:"));
		    labelPanel.add(Box.createHorizontalGlue());
		    
		    infoPanel.add(labelPanel);
		    infoPanel.add (Box.createVerticalStrut (3));
		    infoPanel.add (scroller);
		    infoPanel.add (Box.createVerticalGlue ());
		    
		    listContentPanel.add (infoPanel, BorderLayout.NORTH);
		    listPanel.add(listContentPanel);
		    
		    Container surface = this.getContentPane ();
		
		    JPanel workArea = new JPanel ();
		    workArea.setLayout (new BorderLayout ());
		    workArea.setBorder(new EmptyBorder(10, 10, 10, 10));
		    workArea.add (listPanel, BorderLayout.NORTH);
		
		    surface.setLayout (new BorderLayout ());
		    surface.add(workArea, BorderLayout.NORTH);
		
		    //* Set up the Dialog buttons *//
		
		    buttons.getOkButton ().addActionListener (new ActionListener () {
		      @Override
		      public 
					void actionPerformed (ActionEvent e) { 
						try {
							applySelection();
						} catch (FringeDialogException ex) {
						}
			} 
		    });
		
		    buttons.getCancelButton ().addActionListener (new ActionListener () {
		      @Override
		      public 
					void actionPerformed (ActionEvent e) { 
						try {
							confirmCancel ();
						} catch (FringeDialogException ex) {
						}
			} 
		    });
		
		    surface.add (buttons, BorderLayout.SOUTH);
		    // Closing with the title-bar button disposes the dialog without the confirmation
		    // prompt and without applying the selection.
		    setDefaultCloseOperation (DISPOSE_ON_CLOSE);
		  } catch (FringeDialogException e) {
		  }
		  }
		
		  
		  /**
		   * BitSets compare by their set bits, so a box toggled twice counts as no change and
		   * leaves the budget untouched; the dialog closes either way.
		   */
		  private final void applySelection(){
			BitSet newSelectedIndices = currentSelection();
		  	if (!newSelectedIndices.equals(selectedIndices)) {
		  		budget.setExcludedFringes(newSelectedIndices);
		  		changed = true;
		  	}
		  	dispose();			
		  }
		  private final void confirmCancel () {
			  
		  	boolean cancel = false;
		  	// With no pending change the dialog closes at once; otherwise it closes only on Yes,
		  	// and No leaves it open with the edits intact.
		  	if (currentSelection().equals(selectedIndices)) cancel = true;
		  	else
		  		cancel = (JOptionPane.showConfirmDialog(this,
		  		  "Your selection will be lost if you cancel. Are you sure you want to cancel?",
		  		  "Cancel fringe Exclusions",
		  		  JOptionPane.YES_NO_OPTION)	== JOptionPane.YES_OPTION);
		  	if (cancel) this.dispose();
		  	
		  }
		
		  /**
		   * Builds a fresh BitSet from the entries, with bit i set for each checked entry whose
		   * fringe index is i; for example, index 2 checked and index 5 unchecked give {2}.
		   */
		  private final BitSet currentSelection () {
			try {
				BitSet current = new BitSet();
			  	for (int vector=0; vector < entries.size(); vector++) {
			  		current.set(entries.get(vector).getIndex(),entries.get(vector).isSelected());
			  	}
			  	return current;
			} catch (FringeDialogException e) {
				return null;
			}
		  }
		  
		  private final void toggleEntry (int entryIndex) {
			try {
				// locationToIndex gives -1 when the list is empty
				if (entryIndex < 0) {
					return;
				}
				// The renderer reads the entry's flag, so a repaint is needed before the flipped
				// checkbox shows.
				entries.get(entryIndex).toggleSelected();
				entryList.repaint();
			} catch (FringeDialogException e) {
			}
		  }
		
		  public boolean isChanged () {
		  	return changed; 
			
		  }
		  /* Inner classes */
		
		  private class FringeCellRenderer implements ListCellRenderer {
		    private FringeCellRenderer () {}
		    @Override
		    public Component getListCellRendererComponent (JList list, Object obj,
			int index, boolean isSelected, boolean hasFocus) {
			try {
				// New components are created on every call; nothing is cached between rows.
				JPanel subPanel = new JPanel();
				subPanel.setBackground(Color.WHITE);
				Box nominalPanel = new Box (BoxLayout.X_AXIS);
				FringeEntry entry = (FringeEntry) obj;
				JCheckBox selCheckBox = new JCheckBox();
				selCheckBox.setSelected(entry.isSelected());
				selCheckBox.setBackground(Color.WHITE);
				nominalPanel.add(selCheckBox);			
				
				nominalPanel.add (Box.createHorizontalStrut (3));
				nominalPanel.add (new JLabel (entry.getLabel ()));
				nominalPanel.add (Box.createHorizontalGlue ());
				// The amount is rounded to a whole number with no grouping, e.g. 1234.5 shows as
				// 1235 and 1234.4 as 1234.
				nominalPanel.add(new JLabel (Long.toString (Math.round(entry.getAmount()))));
				nominalPanel.add (Box.createHorizontalStrut (5));
		
				subPanel.setLayout(new BorderLayout());
				subPanel.add(nominalPanel, BorderLayout.NORTH);

				return subPanel;
			} catch (FringeDialogException e) {
				return null;
			}
		    }
		  } 
		
		  /**
		   * Per-row state for the dialog: index is the fringe's own index, used as the bit
		   * position in currentSelection, and selected is the only field that changes after
		   * construction.
		   */
		  private class FringeEntry {
		    private String label;
		    private int index;
		    private double amount = 0.0;
		    private boolean selected;
		
		    public FringeEntry (String label, int index, double amount, boolean selected) {
			this.label = label;
			this.index = index;
			this.amount = amount;
			this.selected = selected;
		    }
		
		    public String getLabel () {
			return label;
		    }
		
		    public int getIndex () {
			return index;
		    }
		
		    public double getAmount () {
			return amount;
		    }
		    
		    public boolean isSelected() {
		    	return selected;
		    }
		    
		    public void toggleSelected() {
		    	selected = !selected;
		    }

		  }
		
}
