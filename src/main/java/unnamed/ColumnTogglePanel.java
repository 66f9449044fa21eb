/*
 * Builds a left-aligned strip of six icon check boxes, each of which shows or hides one
 * spreadsheet column. initToolbar seeds each box from LayoutSettings and pairs it with a
 * ColumnToggleAction holding a column flag id and a toolbar index. Clicking a box fires an event
 * on the application bus, then flips that column in the selected sheet of every budget frame's
 * inner desktop and stores the new flag. The actions also listen on the bus under
 * ColumnTogglePanel.class, and onCheckChanged sets a box's selection whenever the column index
 * matches its own.
 */
package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

public class ColumnTogglePanel extends PrintButtonBar {

	private static final long	serialVersionUID	= 1L;
	private AbstractAction		aggFringeAction;
	private AbstractAction		fringeAction;
	private AbstractAction		groupAction;
	private AbstractAction		locationAction;
	private AbstractAction		setAction;
	private AbstractAction		currencyAction;
	/**
	 * Style 0 is Font.PLAIN, so this is plain Arial at 9 points.
	 */
	private Font				smallFont			= new Font("Arial", 0, 9);
	public JCheckBox			aggFringeBox;
	public JCheckBox			fringeBox;
	public JCheckBox			groupBox;
	public JCheckBox			locationBox;
	public JCheckBox			setBox;
	public JCheckBox			currencyBox;

	public ColumnTogglePanel() {
		super();
		initToolbar();
	}

	private final void initToolbar() {
		try {
			Insets margin = new Insets(0, 0, 0, 0);
			// Each box shows the "off" icon by default and the "on" icon when pressed or selected,
			// so the box needs no text.
			JCheckBox aggFringeCheck = new JCheckBox(IconCache.getInstance().loadIcon("common/colaggoff24.png"));
			aggFringeCheck.setPressedIcon(IconCache.getInstance().loadIcon("common/colaggon24.png"));
			aggFringeCheck.setSelectedIcon(IconCache.getInstance().loadIcon("common/colaggon24.png"));
			aggFringeCheck.setMargin(margin);			
			aggFringeCheck.setMnemonic('A');
			aggFringeCheck.setFont(smallFont);
			aggFringeCheck.setToolTipText("Hide/Display Agg Fringe % col");
			// The first argument is the flag id given to the sheet's column calls. The second is
			// the toolbar index used by LayoutSettings and matched in onCheckChanged.
			aggFringeAction = new ColumnToggleAction(1, 0, aggFringeCheck);
			aggFringeCheck.addActionListener(aggFringeAction);
			aggFringeCheck.setIconTextGap(0);
			// setSelected does not fire action events, so seeding the saved state here does not
			// run the toggle action.
			aggFringeCheck.setSelected(LayoutSettings.isToolbarAggFringe());

			JCheckBox fringeCheck = new JCheckBox(IconCache.getInstance().loadIcon("common/colfrinoff24.png"));
			fringeCheck.setPressedIcon(IconCache.getInstance().loadIcon("common/colfrinon24.png"));
			fringeCheck.setSelectedIcon(IconCache.getInstance().loadIcon("common/colfrinon24.png"));
			fringeCheck.setMargin(margin);			
			fringeCheck.setMnemonic('I');
			fringeCheck.setFont(smallFont);
			fringeCheck.setToolTipText("Hide/Display Fringe col");
			fringeAction = new ColumnToggleAction(2, 1, fringeCheck);
			fringeCheck.addActionListener(fringeAction);
			fringeCheck.setIconTextGap(0);
			fringeCheck.setSelected(LayoutSettings.isToolbarFringe());

			JCheckBox groupCheck = new JCheckBox(IconCache.getInstance().loadIcon("common/colgrpoff24.png"));
			groupCheck.setPressedIcon(IconCache.getInstance().loadIcon("common/colgrpon24.png"));
			groupCheck.setSelectedIcon(IconCache.getInstance().loadIcon("common/colgrpon24.png"));
			groupCheck.setMargin(margin);			
			groupCheck.setMnemonic('R');
			groupCheck.setFont(smallFont);
			groupCheck.setToolTipText("Hide/Display Group col");
			groupAction = new ColumnToggleAction(3, 2, groupCheck);
			groupCheck.addActionListener(groupAction);
			groupCheck.setIconTextGap(0);
			groupCheck.setSelected(LayoutSettings.isToolbarGroup());

			JCheckBox locationCheck = new JCheckBox(IconCache.getInstance().loadIcon("common/collocoff24.png"));
			locationCheck.setPressedIcon(IconCache.getInstance().loadIcon("common/collocon24.png"));
			locationCheck.setSelectedIcon(IconCache.getInstance().loadIcon("common/collocon24.png"));
			locationCheck.setMargin(margin);
			locationCheck.setMnemonic('L');
			locationCheck.setFont(smallFont);
			locationCheck.setToolTipText("Hide/Display Location col");
			locationAction = new ColumnToggleAction(4, 3, locationCheck);
			locationCheck.addActionListener(locationAction);
			locationCheck.setIconTextGap(0);
			locationCheck.setSelected(LayoutSettings.isToolbarLocation());

			JCheckBox setCheck = new JCheckBox(IconCache.getInstance().loadIcon("common/colsetoff24.png"));
			setCheck.setPressedIcon(IconCache.getInstance().loadIcon("common/colseton24.png"));
			setCheck.setSelectedIcon(IconCache.getInstance().loadIcon("common/colseton24.png"));
			setCheck.setMargin(margin);
			setCheck.setMnemonic('S');
			setCheck.setFont(smallFont);
			setCheck.setToolTipText("Hide/Display Set col");
			setAction = new ColumnToggleAction(5, 4, setCheck);
			setCheck.addActionListener(setAction);
			setCheck.setIconTextGap(0);
			setCheck.setSelected(LayoutSettings.isToolbarSet());

			JCheckBox currencyCheck = new JCheckBox(IconCache.getInstance().loadIcon("common/colcuroff24.png"));
			currencyCheck.setPressedIcon(IconCache.getInstance().loadIcon("common/colcuron24.png"));
			currencyCheck.setSelectedIcon(IconCache.getInstance().loadIcon("common/colcuron24.png"));
			currencyCheck.setMargin(margin);
			currencyCheck.setMnemonic('C');
			currencyCheck.setFont(smallFont);
			currencyCheck.setToolTipText("Hide/Display Currency col");
			// Flag ids and toolbar indexes are separate numbering schemes: currency uses flag 11
			// but toolbar index 5.
			currencyAction = new ColumnToggleAction(11, 5, currencyCheck);
			currencyCheck.addActionListener(currencyAction);
			currencyCheck.setIconTextGap(0);
			currencyCheck.setSelected(LayoutSettings.isToolbarCurrency());

			aggFringeCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			fringeCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			groupCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			locationCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			setCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
			currencyCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));			
			// Non-focusable boxes leave keyboard focus where it was when clicked.
			aggFringeCheck.setFocusable(false);
			fringeCheck.setFocusable(false);
			groupCheck.setFocusable(false);
			locationCheck.setFocusable(false);
			setCheck.setFocusable(false);
			currencyCheck.setFocusable(false);
			int width= 24;
			int height= 24;

			aggFringeCheck.setPreferredSize(new Dimension(width, height));
			fringeCheck.setPreferredSize(new Dimension(width, height));
			groupCheck.setPreferredSize(new Dimension(width, height));
			locationCheck.setPreferredSize(new Dimension(width, height));
			setCheck.setPreferredSize(new Dimension(width, height));
			currencyCheck.setPreferredSize(new Dimension(width, height));
			FlowLayout layout = new FlowLayout();
			layout.setHgap(0);
			layout.setVgap(0);
			// Alignment 0 is FlowLayout.LEFT; with the zero gaps above, the 24 by 24 boxes sit
			// edge to edge from the left.
			layout.setAlignment(0);			
			this.setLayout(layout);
			add(aggFringeCheck);
			add(fringeCheck);
			add(groupCheck);
			add(locationCheck);
			add(setCheck);
			add(currencyCheck);
		} catch (ToolbarInitException tie) {
			return;
		}
	}

	/**
	 * One instance exists per box and holds that box's flag id, toolbar index and check box.
	 */
	class ColumnToggleAction extends AbstractAction implements CheckBoxListener {

		private int			flagId;
		private int			columnIndex;
		private JCheckBox	checkBox;

		public ColumnToggleAction(int fid, int ci, JCheckBox cb) {
			flagId = fid;
			columnIndex = ci;
			checkBox = cb;
			// Every action registers under the same key, so each of the six receives the bus
			// callbacks and filters them by column index.
			EPBudgeting.getEventBus().addListener(ColumnTogglePanel.class, this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			JInternalFrame[] frames = BudgetAppState.getInstance().getDesktopPane().getAllFrames();
			// The state is read before the event fires and before the frames change, so it is the
			// state the click produced.
			boolean check = checkBox.isSelected();
			// Event type 1 carries the toolbar index and the box in a CheckBoxCell.
			EPBudgeting.getEventBus().fire(ColumnTogglePanel.class, 1, new CheckBoxCell(columnIndex, checkBox));
			for (int i = 0; i < frames.length; i++) {
				// Only BudgetInternalFrame windows are handled; each contains its own desktop
				// whose selected frame gets the toggle.
				if (frames[i] instanceof BudgetInternalFrame) {
					applyToFrame(((BudgetInternalFrame) frames[i]).getDesktop());
				}
			}
			// applyToFrame changes columns only when a DetailSheetFrame is the active config, so
			// otherwise the click is undone. For example, an unticked box becomes ticked on click
			// (check is true) and is set back to false here, matching the unchanged columns.
			if ((BudgetAppState.getInstance().getActiveConfig() instanceof DetailSheetFrame) == false) {
				checkBox.setSelected(!check);
			}
			
			// Re-select the current sheet's selected frame to refresh its selection
			BudgetInternalFrame budgetSheet = BudgetAppState.getInstance().getStatusBar().getSheetTracker().getCurrentSheet();
			if(budgetSheet!= null && budgetSheet.isSelected()){
				try {
					// The current sheet's selected frame is deselected and then reselected so
					// selection listeners run again. A veto on either call is ignored, and the
					// frame keeps whatever state the veto left.
					if(frames.length > 1){
						JInternalFrame currentFrame = BudgetAppState.getInstance().getStatusBar().getSheetTracker().getCurrentSheet().getDesktop().getSelectedFrame();
						if(currentFrame != null){
							currentFrame.setSelected(false);
							currentFrame.setSelected(true);
						}
					}
				} catch (PropertyVetoException pve) {					
				}	
			}
		}

		@Override
		public void onCheckChanged(int column, boolean check) {
			if (columnIndex == column) {		
				checkBox.setSelected(check);
			}
		}

		/**
		 * Receives one budget frame's inner desktop and acts on that desktop's selected frame.
		 */
		private final void applyToFrame(JDesktopPane pane) {
			JInternalFrame activeFrame = pane.getSelectedFrame();
			// The desktop's selected frame is cast to BudgetSheetFrame. A desktop with no selected
			// frame is skipped.
			if (activeFrame == null) {
				return;
			}
			SpreadsheetPanel sheet = ((BudgetSheetFrame) activeFrame).getSheet();
			if (BudgetAppState.getInstance().getActiveConfig() instanceof DetailSheetFrame) {
				// The new state comes from the sheet, not from the box. Each sheet flips on its
				// own: if one desktop shows the column and another hides it, a click swaps both.
				// Each flip also writes the toolbar flag, so the last desktop handled decides the
				// stored value.
				if (sheet.isColumnShown(flagId)) {
					sheet.setColumnShown(false, flagId);
					LayoutSettings.setToolbarFlag(columnIndex, false);
				} else {
					sheet.setColumnShown(true, flagId);
					LayoutSettings.setToolbarFlag(columnIndex, true);					
				}
				// Column widths are stored after the show or hide so that the saved widths match
				// the visible columns.
				if (activeFrame instanceof DetailSheetFrame) {
					((DetailSheetFrame) activeFrame).storeColumnWidths();
				}
			}
			// Re-select the frame to refresh its selection
			try {
				// This runs whatever the active config is. It reselects the desktop's frame when
				// the tracked current sheet is selected, and a veto is ignored.
				BudgetInternalFrame currentSheet = BudgetAppState.getInstance().getStatusBar().getSheetTracker().getCurrentSheet();
				if (currentSheet != null && currentSheet.isSelected() && activeFrame != null) {
					activeFrame.setSelected(true);
				}
			} catch (PropertyVetoException pve) {
			}		
		}
	}
}
