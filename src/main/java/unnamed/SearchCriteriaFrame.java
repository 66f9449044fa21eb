/*
 * Search window over a template tree. It has four criteria lines, each with a field, an operator,
 * a value, a match-case box and a whole-word box, joined by three connector combos. Start Search
 * validates the lines and clears the controller's earlier results. It then walks the tree model
 * depth-first, collects every RateTemplateNode whose Rate satisfies the lines combined top to
 * bottom, and hands each one to the controller. The constructor runs buildCriteriaPanel, which
 * fills every component array before any button or listener can fire.
 */
package unnamed;

import com.bradania.ui.EPUI;
import com.bradania.ui.layout.Column;
import com.bradania.ui.layout.Part;
import com.bradania.ui.layout.Row;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * Frame for entering up to four search criteria lines, joined by logical connectors, and searching the tree for
 * matching nodes.
 */
public class SearchCriteriaFrame extends JFrame {
	//fieldA (oper) valueA -- connectorOne -- fieldB (oper) valueB -- connectorTwo -- fieldC (oper) valueC -- ...
	public JComboBox[] fieldCombos = new JComboBox[4];
	/**
	 * Each operator combo has a WholeWordEnabler that enables the whole-word box on the same line.
	 */
	public JComboBox[] operatorCombos = new JComboBox[4];
	public JComboBox[] connectorCombos = new JComboBox[3];
	public JTextField[] valueFields = new JTextField[4];
	public JCheckBox[] matchCaseBoxes = new JCheckBox[4];
	public JCheckBox[] wholeWordBoxes = new JCheckBox[4];
	
	public DefaultTreeModel treeModel;
	public TemplateTreePanel searchController;
	public SearchCriteria options = new SearchCriteria();
	
	/**
	 * Both panels are built before pack(), which then sizes the window to their preferred size.
	 * The frame becomes visible as soon as it is constructed.
	 */
	public SearchCriteriaFrame(TemplateTreePanel searchController, DefaultTreeModel treeModel) {
		this.treeModel = treeModel;
		this.searchController = searchController;
		
		getContentPane().setLayout(new BorderLayout());
		
		getContentPane().add(buildCriteriaPanel(), BorderLayout.CENTER);
		getContentPane().add(buildButtonPanel(), BorderLayout.SOUTH);
		
		setSize(600, 600);
		pack();
		setVisible(true);
	}
	
	public final JPanel buildCriteriaPanel() {
		Insets zeroInset = new Insets(0,0,0,0);
		
		// Every line gets new combos filled from SearchCriteria's lists. Attaching the enabler to
		// the operator combo means each operator change re-decides whether whole-word matching
		// applies.
		for (int i = 0; i < 4; i++) {
			fieldCombos[i] = new JComboBox(SearchCriteria.getSearchFields());
			operatorCombos[i] = new JComboBox(SearchCriteria.getComparisonOps());
			valueFields[i] = new JTextField(15);
			matchCaseBoxes[i] = new JCheckBox("Match Case");
			wholeWordBoxes[i] = new JCheckBox("Match Whole Word");
			wholeWordBoxes[i].setEnabled(false);
			operatorCombos[i].addActionListener(new WholeWordEnabler(wholeWordBoxes[i]));
		}
		for (int i = 0; i < 3; i++) {
			connectorCombos[i] = new JComboBox(SearchCriteria.getLogicalOps());
		}

		// Six columns sit side by side: labels interleaved with connectors, then fields,
		// operators, values, match-case boxes and whole-word boxes. Each column ends elastic.
		// componentCell(connectorCombos, 3) is past the three connectors, so it yields a 10-unit
		// spacer, which keeps the first column as tall as the rest.
		Row criteriaPart = new Row(
				Row.spacer(20),
				new Column(
						new Row(
								new Column(
										labelCell(SearchCriteria.getCriteriaLabels(), 0),
										componentCell(connectorCombos, 0),
										labelCell(SearchCriteria.getCriteriaLabels(), 1),
										componentCell(connectorCombos, 1),
										labelCell(SearchCriteria.getCriteriaLabels(), 2),
										componentCell(connectorCombos, 2),
										labelCell(SearchCriteria.getCriteriaLabels(), 3),
										componentCell(connectorCombos, 3),
										Column.ELASTIC).setAnchor(Part.LEFT),
								Row.spacer(5),
								new Column(
										componentCell(fieldCombos, 0),
										Column.spacer(10),
										componentCell(fieldCombos, 1),
										Column.spacer(10),
										componentCell(fieldCombos, 2),
										Column.spacer(10),
										componentCell(fieldCombos, 3),
										Column.ELASTIC).setAnchor(Part.LEFT),
								Row.spacer(5),
								new Column(
										componentCell(operatorCombos, 0),
										Column.spacer(10),
										componentCell(operatorCombos, 1),
										Column.spacer(10),
										componentCell(operatorCombos, 2),
										Column.spacer(10),
										componentCell(operatorCombos, 3),
										Column.ELASTIC).setAnchor(Part.LEFT),
								Row.spacer(5),
								new Column(
										componentCell(valueFields, 0),
										Column.spacer(10),
										componentCell(valueFields, 1),
										Column.spacer(10),
										componentCell(valueFields, 2),
										Column.spacer(10),
										componentCell(valueFields, 3),
										Column.ELASTIC).setAnchor(Part.LEFT),
								Row.spacer(5),
								new Column(
										componentCell(matchCaseBoxes, 0),
										Column.spacer(10),
										componentCell(matchCaseBoxes, 1),
										Column.spacer(10),
										componentCell(matchCaseBoxes, 2),
										Column.spacer(10),
										componentCell(matchCaseBoxes, 3),
										Column.ELASTIC).setAnchor(Part.LEFT),
										new Column(
												componentCell(wholeWordBoxes, 0),
												Column.spacer(10),
												componentCell(wholeWordBoxes, 1),
												Column.spacer(10),
												componentCell(wholeWordBoxes, 2),
												Column.spacer(10),
												componentCell(wholeWordBoxes, 3),
												Column.ELASTIC).setAnchor(Part.LEFT)
						)),
				Row.spacer(20),
				Row.ELASTIC
		);
		
		JPanel panel = new JPanel();
		criteriaPart.makePanel(panel);
		panel.setVisible(true);
		panel.setBorder(EPUI.createTitledBorder("Select Search Criteria"));
		
		return panel;
	}
	
	/**
	 * Returns either a Part or a spacer, hence the Object type, so a Column can take both. For
	 * example, with three labels, index 3 gives Column.spacer(10).
	 */
	public final Object labelCell(String[] items, int index) {
		try {
			Insets zeroInsets = new Insets(0,0,0,0);
			if (items.length > index) {
				Part part = new Part(new JLabel(items[index]));
				part.setAnchor(Part.TOP_LEFT);
				part.setInsets(zeroInsets);
				return part;
			} else {
				return Column.spacer(10);
			}
		} catch (SearchFailure e) {
			return null;
		}
	}
	
	/**
	 * Uses the same bounds rule as labelCell. A component in range is stretched horizontally to
	 * the column's width.
	 */
	public final Object componentCell(JComponent[] items, int index) {
		try {
			if (items.length > index) {
				Part part = new Part(items[index]);
				part.setFill(Part.HORIZONTAL);
				return part;
			} else {
				return Column.spacer(10);
			}
		} catch (SearchFailure e) {
			return null;
		}
	}
	
	/**
	 * Exit only hides the frame, so the entered criteria are still there when it is shown again.
	 */
	public final JPanel buildButtonPanel() {
		try {
			JPanel panel = new JPanel();
			
			JButton startButton = new JButton("Start Search");
			startButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						startSearch();
					} catch (SearchFailure e) {}
				}
			});
			panel.add(startButton);
			
			JButton clearButton = new JButton("ClearCriteria");
			clearButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						clearCriteria();
					} catch (SearchFailure e) {}
				}
			});
			panel.add(clearButton);
			
			JButton exitButton = new JButton("Exit");
			exitButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						setVisible(false);
					} catch (SearchFailure e) {}
				}
			});
			panel.add(exitButton);
			
			panel.setVisible(true);
			panel.setBorder(EPUI.createTitledBorder(""));
			
			return panel;
		} catch (SearchFailure e) {
			return null;
		}
	}
	
	/**
	 * Returns every line to its construction-time state. setSelectedIndex(0) requires each
	 * SearchCriteria list to hold at least one item.
	 */
	public final void clearCriteria() {
		try {
			for (int i = 0; i < 4; i++) {
				fieldCombos[i].setSelectedIndex(0);
				operatorCombos[i].setSelectedIndex(0);
				valueFields[i].setText("");
				matchCaseBoxes[i].setSelected(false);
				wholeWordBoxes[i].setSelected(false);
				wholeWordBoxes[i].setEnabled(false);
			}
			for (int i = 0; i < 3; i++) {
				connectorCombos[i].setSelectedIndex(0);
			}
		} catch (SearchFailure e) {}
	}
	
	/**
	 * Old results are cleared only after validation passes, so a rejected attempt leaves the
	 * previous results in place.
	 */
	public final void startSearch() {
		try {
			// validate all the combo boxes and text fields are in the proper form
			if (validateCriteria()) {
			
				MutableTreeNode root = (MutableTreeNode)treeModel.getRoot();
				ArrayList matches = new ArrayList();
			
				searchController.clearSearchResults();
				collectMatches(root, matches);
				
				Iterator matchesIte = matches.iterator();
				while(matchesIte.hasNext()) {
					searchController.addSearchResult(matchesIte.next());
				}
			}
		} catch (SearchFailure e) {}
	}
	
	public final boolean validateCriteria() {
		try {
			boolean blankLineExists = false;
			boolean anyFilledLines = false;
			
			for (int i = 0; i < fieldCombos.length; i++) {
				String value = valueFields[i].getText();
				
				if (fieldCombos[i].getSelectedItem().toString().trim().length() == 0) { // we have a blank line				
					blankLineExists = true;
					
					//if a value was entered for a blank field, prompt the user, else the line can be ignored
					if (value != null && value.trim().length() > 0) {
						JOptionPane.showMessageDialog(this, "You must select a field to search.");
						return false;
					}
				} else { // our line is filled, or partially filled
					anyFilledLines = true;
					
					// blankLineExists can only have been set by an earlier line, so this catches a
					// gap above the current line.
					if (blankLineExists) {
						JOptionPane.showMessageDialog(this, "You cannot leave blank lines above filled lines");
						return false;						
					}
					
					if (value == null || value.trim().length() == 0) {  // its partially filled but we don't have a value -- complain
						JOptionPane.showMessageDialog(this, "You must enter a value to search for.");
						return false;
					}
				}
			}
			
			if (anyFilledLines == false) {
				JOptionPane.showMessageDialog(this, "You must fill at least one line");
				return false;			
			}
			
			return true;
		} catch (SearchFailure e) {
			return false;  // return false so the search will never occur
		}
	}
		
	/**
	 * Post-order walk: a node's children are searched before the node itself, so a matching node
	 * lands after its matching descendants. Nodes other than RateTemplateNode are only passed
	 * through, and a RateTemplateNode's user object must be a Rate.
	 */
	public final void collectMatches(MutableTreeNode node, ArrayList matches) {
		// if we have children, repeat recursively for every child, so that all leaf children have an opportunity to be added
		if (node.getChildCount() > 0) {
			Enumeration children = node.children();
			while (children.hasMoreElements()) {
				collectMatches((MutableTreeNode)children.nextElement(), matches);
			}
		}
		
		if (node instanceof RateTemplateNode) {
			RateTemplateNode rateNode = (RateTemplateNode)node;
			Rate rate = (Rate)rateNode.getUserObject();
			boolean matchesSoFar = true;
			
			for (int i = 0; i < fieldCombos.length; i++) {
				String fieldName = fieldCombos[i].getSelectedItem().toString().trim();

				if (fieldName.length() == 0) { // we have a blank comboBoxes and field -- no need to match anything here, continue to the next line
					// After validation, blank lines can only come after the filled ones, so
					// skipping them leaves the result unchanged.
					continue;
				}

				boolean lineMatches = SearchCriteria.matches(
						rate, fieldName, valueFields[i].getText(),
						operatorCombos[i].getSelectedItem().toString(),
						matchCaseBoxes[i].isSelected(),
						wholeWordBoxes[i].isSelected());
				
				// the first line stands alone; later lines are joined to the result so far by the connector above them
				matchesSoFar = ((i == 0) && lineMatches) || ((i != 0) &&
					SearchCriteria.combineLogical(
							matchesSoFar,
							lineMatches,
							connectorCombos[i-1].getSelectedItem().toString()
					));

			}
			
			//if it matched, add it to the search result 'list'
			if (matchesSoFar) {
				// The tree node is collected rather than its Rate, so the controller receives
				// nodes.
				matches.add(rateNode);
			}
		}
	}
	
	/**
	 * Enables one line's whole-word box exactly when SearchCriteria reports that line's selected
	 * operator as a text-match operator.
	 */
	class WholeWordEnabler implements ActionListener {
		public JCheckBox wholeWordBox;
		
		public WholeWordEnabler(JCheckBox wholeWordBox) {
			this.wholeWordBox = wholeWordBox;
		}
		
		public void actionPerformed(ActionEvent evt) {
			try {
				// The event source is the operator combo this listener was added to.
				String operatorType = ((JComboBox)(evt.getSource())).getSelectedItem().toString();
				wholeWordBox.setEnabled(SearchCriteria.isTextMatchOperator(operatorType));
			} catch (SearchFailure e) {}
		}
	}
}
