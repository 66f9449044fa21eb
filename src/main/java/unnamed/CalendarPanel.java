/*
 * Shows a month grid with year and month combo boxes, lets the user pick a day, and writes it as a
 * ddMMyyyy string into a text field. The constructor builds the boxes and a 6x7 table. The table's
 * model rewrites the grid whenever a box changes, padding the first and last rows with days from
 * the neighbouring months. Mouse clicks and the Enter, Space, Tab and Escape keys on the table
 * lead either to commitSelection or to focus and removal steps. commitSelection maps a padding
 * cell back to its real month and year before acting. The static year and month-name arrays are
 * shared by all panels.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;

/**
 * This class displays a calendar panel.
 */
public class CalendarPanel extends JPanel {

    /**
     * Default panel size; resizeTable divides the 145-pixel height over the six table rows.
     */
    private static int width;

    private static int height;

    private static final int MIN_YEAR = 1900;

    private static final int MAX_YEAR = 2100;

    /**
     * Holds one entry per year, 201 for 1900 to 2100, and every constructor refills it, so all
     * panels share the same contents; index i stands for year MIN_YEAR + i.
     */
    private static String[] years;

    /**
     * Each panel has its own year box.
     */
    private JComboBox yearBox;

    private static String[] monthNames;


    /**
     * Index 0 is January, matching Calendar.MONTH and the month argument of fillMonth; monthNames
     * is already set by the static block when this runs.
     */
    private JComboBox monthBox = new JComboBox(monthNames);


    private CalendarTableModel tableModel = new CalendarTableModel();



    private JTable table = new JTable();


    /**
     * Receives the chosen date and gets focus after a commit, Tab or Escape.
     */
    private JTextField dateField;

    /**
     * Always this panel; it is what commitSelection and the Escape key take out of layeredPane.
     */
    private JPanel calendarPanel;

    private JLayeredPane layeredPane;

    private JScrollPane scrollPane;


    static {
        try {

            width = 218;
            height = 145;
            // Sized MAX_YEAR - MIN_YEAR + 1 = 201; the entries are written by the constructor.
            years = new String[MAX_YEAR - MIN_YEAR + 1];

            monthNames = new String[]
                    {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};


        } catch (ComponentException e) {
        }
    }

    /**
     * Shows a calendar panel in a frame.
     */
    public static void main(String[] args) {
        try {
            JFrame f = new JFrame("JCalendar");
            f.getContentPane().add(new CalendarPanel());
            f.pack();
            f.setVisible(true);
        } catch (ComponentException e) {
        }
    }

    /**
     * Initializes a newly created calendar panel.
     */
    public CalendarPanel() {

        JTextField field = new JTextField();
        JLayeredPane pane = new JLayeredPane();
        this.calendarPanel = this;
        for (int i = MIN_YEAR; i <= MAX_YEAR; i++) {
            years[i - MIN_YEAR] = Integer.toString(i);
        }

        // The box is built after the year strings are written, so it lists all 201 years.
        yearBox = new JComboBox(years);
        this.layeredPane = pane;
        this.dateField = field;

        this.setBorder(BorderFactory.createEtchedBorder());
        table.setModel(tableModel);
        layoutComponents();
        // layoutComponents must run first because it creates scrollPane, which resizeTable sizes.
        this.setSize(width, height);
        resizeTable(width, height);
    }


    public void resizeTable(int w, int h) {

        try {
            // With the default 145 height and the model's fixed six rows, 145 / 6 = 24, so rows
            // are set to 12 pixels.
            int rowHeight = h / table.getRowCount();
            table.setRowHeight(rowHeight - 12);

            table.setSize(w, h);
            scrollPane.setSize(w, h);
        } catch (ComponentException e) {
        }

    }

    /**
     * Layout the components in panel.
     */
    private final void layoutComponents() {

        try {
            // The current month and year give the initial selection.
            Calendar cal = Calendar.getInstance();
            int m = cal.get(Calendar.MONTH);
            int y = cal.get(Calendar.YEAR);

            this.setLayout(null);
            yearBox.setBounds(2, 2, 75, 20);
            // The index is the year's offset from 1900, so 2024 gives 124; the current year must
            // lie in 1900–2100 for this index to exist.
            yearBox.setSelectedIndex(y - MIN_YEAR);
            // Listeners are added after the initial selections, so those selections start no fill;
            // the fill below does it directly.
            yearBox.addItemListener(new ItemChangeListener());

            monthBox.setBounds(79, 2, 119, 20);
            monthBox.setSelectedIndex(m);
            monthBox.addItemListener(new ItemChangeListener());

            // Only single cells can be selected, so getSelectedRow and getSelectedColumn together
            // identify one day.
            table.setCellSelectionEnabled(true);
            table.setRowSelectionAllowed(false);
            table.setColumnSelectionAllowed(false);
            table.getTableHeader().setReorderingAllowed(false);
            CalendarTableModel.fillMonthFor(tableModel, yearBox.getSelectedIndex() + MIN_YEAR, monthBox.getSelectedIndex());

            add(yearBox);
            add(monthBox);

            scrollPane = new JScrollPane(table);
            // Placed under the boxes, which span y 2 to 22.
            scrollPane.setBounds(4, 24, 210, 122);
            add(scrollPane);

            table.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    try {
                        boolean commit = false;
                        // commit is true only for a click count below 1; a single or double click
                        // gives false, which commitSelection treats as writing the date and
                        // removing the panel.
                        if (1 > e.getClickCount()) {
                            commit = true;
                        } else {
                            commit = false;
                        }

                        commitFor(CalendarPanel.this, commit);
                    } catch (ComponentException f) {
                    }
                }
            });


            //add action listener for enter, space, tab and esc

            KeyActionListener keyActionListener = new KeyActionListener();
            KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
            KeyStroke space = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
            KeyStroke tab = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
            KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

            // The bindings act only while the table has focus; the command strings given here are
            // what KeyActionListener compares.
            table.registerKeyboardAction(keyActionListener, "tab", tab, JComponent.WHEN_FOCUSED);
            table.registerKeyboardAction(keyActionListener, "enter", enter, JComponent.WHEN_FOCUSED);
            table.registerKeyboardAction(keyActionListener, "space", space, JComponent.WHEN_FOCUSED);
            table.registerKeyboardAction(keyActionListener, "escape", esc, JComponent.WHEN_FOCUSED);
        } catch (ComponentException e) {
        }
    }

    /**
     * Commit the users selection when called from the calendar panel.
     *
     * @param close if true only move the month and year boxes to the selected day's month;
     *              if false put the date into the text field and remove the panel.
     */
    private final void commitSelection(boolean close) {

        // Without a selected cell nothing happens. Its text is a day of the previous, current or
        // next month, padded below to two digits.
        int row = table.getSelectedRow();
        int col = table.getSelectedColumn();
        if (row < 0 || col < 0) {
            return;
        }
        // After fillMonth every cell holds a day number as text.
        String day = new String((String) table.getValueAt(row, col));
        String year = new String((String) yearBox.getSelectedItem());
        String month = new String(Integer.toString(monthBox.getSelectedIndex() + 1));

        if (1 == day.length()) {
            day = "0" + day;
        }

        //if first day is greater 7 and row is 0

        int newMonth;

        // Row 0 values above 7 belong to the previous month, because the current month's row-0
        // days are at most 7 while padding days there are at least 23.
        if ((7 < Integer.parseInt(day)) && (0 == row)) {
            // For example, January with day 28 in row 0 gives month 12, and the year drops by one
            // below.
            if (1 == Integer.parseInt(month)) {
                newMonth = 12;
            } else {
                newMonth = Integer.parseInt(month) - 1;
            }


            // The boxes move back unless they already show January 1900, the first entries.
            // Changing monthBox refills the table through ItemChangeListener before the year box
            // changes.
            if (close && ((0 != yearBox.getSelectedIndex()) || (0 != monthBox.getSelectedIndex()))) {
                monthBox.setSelectedIndex(newMonth - 1);
            }

            month = Integer.toString(newMonth);

            if (12 == Integer.parseInt(month)) {
                year = Integer.toString(Integer.parseInt(year) - 1);
            }

            // The year box stays put at 1900 since it has no earlier entry.
            if (close && (0 != yearBox.getSelectedIndex())) {
                yearBox.setSelectedIndex(Integer.parseInt(year) - MIN_YEAR);
            }
        }//end if first row & first day > 7

        //if last day is less 15 and row is 4 or 5

        else if ((15 > Integer.parseInt(day)) && ((4 == row) || (5 == row))) {

            // Rows 4 and 5 hold current-month days of 23 and up, so a day below 15 there is
            // next-month padding. A 28-day February starting on Sunday pads up to 14.
            newMonth = Integer.parseInt(month);

            if (close && ((MAX_YEAR != Integer.parseInt((String) yearBox.getSelectedItem())) || (11 != monthBox.getSelectedIndex()))) {
                // newMonth is the 1-based current month, so newMonth % 12 is the next month's
                // 0-based index; December (12) wraps to 0.
                monthBox.setSelectedIndex(newMonth % 12);
            }

            // December gives "1", and the year rises by one below.
            month = Integer.toString(newMonth % 12 + 1);

            if (1 == Integer.parseInt(month)) {
                year = Integer.toString(Integer.parseInt(year) + 1);
            }

            // At 2100 the year box has no later entry and stays.
            if (close && (MAX_YEAR != Integer.parseInt((String) yearBox.getSelectedItem()))) {
                yearBox.setSelectedIndex(Integer.parseInt(year) - MIN_YEAR);
            }
        }

        if (1 == month.length()) {
            month = "0" + month;
        }

        try {

            if (!close) {
                // Day, month and year are joined, so "05", "03" and "2024" give "05032024".
                String d = new String(day + month + year);
                dateField.setText(d);
                dateField.selectAll();

                // Focus is requested only if the field lacks it, and requests are enabled first if
                // they were turned off.
                if (!dateField.hasFocus()) {
                    if (!dateField.isRequestFocusEnabled()) {
                        dateField.setRequestFocusEnabled(true);
                    }

                    dateField.requestFocus();
                }

                layeredPane.remove(calendarPanel);
            }

            layeredPane.repaint();
        } catch (NullPointerException e) {
        }
    }

    /**
     * Static entry point used by the mouse and key listeners.
     */
    public static void commitFor(CalendarPanel object, boolean close) {
        try {
            object.commitSelection(close);
        } catch (ComponentException e) {
        }
    }

    /**
     * Static accessors through which the inner listener classes reach this panel's parts.
     */
    public static JComboBox getYearBox(CalendarPanel object) {
        return object.yearBox;
    }

    public static JComboBox getMonthBox(CalendarPanel object) {
        return object.monthBox;
    }

    public static CalendarTableModel getTableModel(CalendarPanel object) {
        return object.tableModel;
    }

    public static JTable getTable(CalendarPanel object) {
        return object.table;
    }

    public static JTextField getDateField(CalendarPanel object) {
        return object.dateField;
    }

    public static JPanel getCalendarPanel(CalendarPanel object) {
        return object.calendarPanel;
    }

    public static JLayeredPane getLayeredPane(CalendarPanel object) {
        return object.layeredPane;
    }

    /**
     * This class implements action listener for key handling.
     */
    private class KeyActionListener implements ActionListener {
        /**
         * Invoked when a key has been pressed.
         */
        public void actionPerformed(ActionEvent e) {
            // Enter writes the date and removes the panel; Space only moves the boxes to the
            // selected day's month.
            if ("enter".equals(e.getActionCommand())) {
                commitFor(CalendarPanel.this, false);
            } else if ("space".equals(e.getActionCommand())) {
                commitFor(CalendarPanel.this, true);
            } else if ("tab".equals(e.getActionCommand())) {
                // Tab moves focus to the date field without committing anything.
                if (!getDateField(CalendarPanel.this).hasFocus()) {
                    if (!getDateField(CalendarPanel.this).isRequestFocusEnabled()) {
                        getDateField(CalendarPanel.this).setRequestFocusEnabled(true);
                    }

                    getDateField(CalendarPanel.this).requestFocus();
                }
            }// cancel
            else if ("escape".equals(e.getActionCommand())) {
                try {
                    // Escape drops the panel without writing a date, then gives focus back to the
                    // field.
                    getLayeredPane(CalendarPanel.this).remove(getCalendarPanel(CalendarPanel.this));
                    getLayeredPane(CalendarPanel.this).repaint();

                    if (!getDateField(CalendarPanel.this).hasFocus()) {
                        if (!getDateField(CalendarPanel.this).isRequestFocusEnabled()) {
                            getDateField(CalendarPanel.this).setRequestFocusEnabled(true);
                        }

                        getDateField(CalendarPanel.this).requestFocus();
                    }
                } catch (NullPointerException f) {
                }
            }
        }//end actionPerformed
    }//end class KeyActionListener


    /**
     * This class implements a Item Listener for combo boxes.
     */
    private class ItemChangeListener implements ItemListener {
        /**
         * Invoked when an item has been selected.
         */

        public void itemStateChanged(ItemEvent e) {
            // JComboBox reports both the deselected and the newly selected item, so one change
            // refills the table twice, with the same result each time.
            try {
                // The year and month come from this panel's own boxes.
                CalendarTableModel.fillMonthFor(getTableModel(CalendarPanel.this), getYearBox(CalendarPanel.this).getSelectedIndex() + MIN_YEAR, getMonthBox(CalendarPanel.this).getSelectedIndex());
                // fillMonth writes straight into the cell array and fires no model event, so the
                // repaint is what shows the new days.
                getTable(CalendarPanel.this).repaint();
            } catch (ComponentException f) {
            }
        }
    }

    /**
     * A AbstractTableModel for the JCalendar.
     */
    class CalendarTableModel extends AbstractTableModel {
        /**
         * Months are 0-based; daysInMonth adds one to February's 28 in leap years.
         */
        public int[] daysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        /**
         * Six weeks of seven days, Sunday first; a month uses at most 37 of these 42 cells (6
         * leading plus 31).
         */
        public String[][] cells = new String[6][7];

        /**
         * Cells stay blank until the first fill.
         */
        private CalendarTableModel() {
            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 7; col++) {
                    cells[row][col] = " ";
                }
            }

        }


        public int getRowCount() {
            return 6;
        }

        public int getColumnCount() {
            return 7;
        }

        public Object getValueAt(int row, int col) {

            try {
                return cells[row][col];
            } catch (ComponentException e) {
            }

            return null;
        }

        public void setValueAt(Object value, int row, int col) {

            try {
                cells[row][col] = (String) value;
            } catch (ComponentException e) {
            }
        }

        /**
         * Column 0 is Sunday, matching the DAY_OF_WEEK - 1 column used by fillMonth.
         */
        public String getColumnName(int column) {
            try {
                String name = "";
                switch (column) {
                    case 0:
                        name = "Sun";
                        break;
                    case 1:
                        name = "Mon";
                        break;
                    case 2:
                        name = "Tue";
                        break;
                    case 3:
                        name = "Wed";
                        break;
                    case 4:
                        name = "Thu";
                        break;
                    case 5:
                        name = "Fri";
                        break;
                    case 6:
                        name = "Sat";
                        break;
                } // end switch

                return name;
            } catch (ComponentException e) {
            }

            return null;
        }// end getColumnName


        /**
         * Fills the Calendar table for the specified month of the specified year.
         *
         * @param year  The year.
         * @param month The month of the year.
         */
        private final void fillMonth(int year, int month) {

            for (int row = 0; row < 6; row++) {
                for (int col = 0; col < 7; col++) {
                    cells[row][col] = " ";
                }
            }

            GregorianCalendar calendar = new GregorianCalendar();
            // month is 0-based as in Calendar. DAY_OF_WEEK runs from 1 (Sunday) to 7, so
            // subtracting one gives day 1's column.
            calendar.set(year, month, 1);

            //day of week of the first day of the month
            int currentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;

            //number of days of the previous month

            int daysPMonth;
            // January's previous month is December with 31 days; for months 1 to 11, (month - 1) %
            // 11 is just month - 1.
            if (0 == month) {
                daysPMonth = 31;
            } else {
                daysPMonth = daysInMonth(year, (month - 1) % 11);
            }

            int firstDay = daysPMonth;

            //set values in the cell for the days of the previous month

            for (int i = currentDay - 1; i >= 0; i--) {
                // Counts down leftward from the column before day 1. March 2024 starts Friday,
                // column 5, so February's 29 days fill columns 4 to 0 with 29 down to 25.
                cells[0][i] = Integer.toString(firstDay);
                firstDay--;
            }


            // For January, month becomes 11; December's entry, 31, equals January's, so the day
            // count below stays the same.
            if (0 == month) {
                month = 11;
            }

            //calculate the daysPerMonth and set the correct february value

            int days = daysInMonth(year, month);

            //set values in the cell for the days in the current month

            for (int i = 0; i < days; i++) {
                // currentDay is a running cell index from 0 to 41: /7 gives the row and %7 the
                // column. March 2024 fills cells 5 to 35 and leaves currentDay at 36.
                cells[currentDay / 7][currentDay % 7] = Integer.toString(i + 1);
                currentDay++;
            }


            //set the values in the cell for the days in the next month

            int n = 0;

            while (true) {
                // The loop stops after writing cell 41 (row 5, column 6), so March 2024 gets 1 to
                // 6 in cells 36 to 41. A month ends by cell 36, so this cell is always reached.
                if ((currentDay / 7 == 5) && (currentDay % 7 == 6)) {
                    //set last cell value
                    cells[5][6] = Integer.toString(n + 1);
                    break;
                } // end if ((currentDay

                else {
                    //insert a number right next to the last date of current month
                    cells[currentDay / 7][currentDay % 7] = Integer.toString(n + 1);
                    currentDay++;
                } // end else
                n++;
            }// end while

        }// end fillMonth


        private final boolean isLeapYear(int year) {
            try {
                // && binds before ||, so a year is leap if divisible by 4 but not by 100, or by
                // 400: 2024 and 2000 are leap, 1900 is not.
                return (0 == year % 4) && (0 != year % 100) || (0 == year % 400);
            } catch (ComponentException e) {
            }

            return false;
        }

        private final int daysInMonth(int year, int month) {
            // Index 1 is February, the only month adjusted for leap years.
            int days = daysPerMonth[month];
            if (1 == month && isLeapYear(year)) {
                days++;
            }

            return days;
        }


        /**
         * Static wrapper the panel and its item listener call to refill a given model.
         */
        public static void fillMonthFor(CalendarTableModel object, int year, int month) {
            try {
                object.fillMonth(year, month);
            } catch (ComponentException e) {
            }
        }

    }//end of CalendarTableModel class
}
