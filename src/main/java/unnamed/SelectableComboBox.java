package unnamed;

import com.bradania.apps.epbudgeting.EPBudgeting;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Combo box whose items can be disabled. Choosing a disabled item restores the previous choice.
 * Listeners added through addActionListener hear only accepted choices.
 */
public class SelectableComboBox
	extends JComboBox
{

	private class SelectionListener
		implements ActionListener
	{

		private JComboBox combo = null;
		private Object lastSelected = null;

		/**
		 * Built after the items are added and before this listener is registered, so selecting
		 * index 0 notifies nobody. An empty item array makes setSelectedIndex(0) throw, so at
		 * least one item is required.
		 */
		public SelectionListener( JComboBox combo )
		{
			// create listener
			this.combo = combo;

			// make sure initial selection in a selected item
			combo.setSelectedIndex( 0 );
			lastSelected = combo.getSelectedItem();
		}

		// handle action performed
		public void actionPerformed( ActionEvent e )
		{
			try
			{

				Object item = combo.getSelectedItem();
				// A disabled pick is undone by reselecting the last accepted item, and outside
				// listeners are not told of it.
				if( ! (( SelectableItem )item ).getSelected() )
					combo.setSelectedItem( lastSelected ); // reselect old item
				else
				{

					// save new selection
					lastSelected = item;

					// notify listeners if enabled and any registered
					if( SelectableComboBox.getNotifyEnabled( SelectableComboBox.this ) && SelectableComboBox.getListeners( SelectableComboBox.this ).size() > 0 )
					{
						// The combo's own event is passed on, so its source is this box.
						for( int ii=0; ii<SelectableComboBox.getListeners( SelectableComboBox.this ).size(); ii++ )
							(( ActionListener )SelectableComboBox.getListeners( SelectableComboBox.this ).get( ii )).actionPerformed( e );
					}
				}
			}
			catch( ComboException ex )
			{
			}
		}
	}

	/**
	 * selected marks whether the item may be chosen, not whether it is the current choice. New
	 * items start enabled.
	 */
	private class SelectableItem
	{

		private Object item;
		private boolean selected = true;

		public SelectableItem( Object item, boolean selected )
		{
			this.item = item;
			this.selected = selected;
		}

		public SelectableItem( Object item )
		{
			this( item, true );
		}

		public boolean getSelected()
		{
			return selected;
		}
		public void setSelected( boolean selected )
		{
			try
			{
				this.selected = selected;
			}
			catch( ComboException ex )
			{
			}
		}

		public String toString()
		{
			try
			{
				return this.item.toString();
			}
			catch( ComboException ex )
			{
			}
			return null;
		}
	}

	private class ItemRenderer
		extends TextLabel
		implements ListCellRenderer
	{

		public ItemRenderer()
		{
			// Set opaque for the label to show the background-color
			setOpaque( true );
			setBorder( new EmptyBorder( 1, 1, 1, 1 ));
		}

		public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus )
		{
			try
			{

				if( isSelected )
				{
					setBackground( list.getSelectionBackground());
					setForeground( list.getSelectionForeground());
				}
				else
				{
					setBackground( list.getBackground());
					setForeground( list.getForeground());
				}

				// Set the background and foreground for non enabled
				if( ! (( SelectableItem )value ).getSelected() )
				{
					// Disabled items drop the highlight colours and use the look-and-feel's
					// disabled label colour.
					setBackground( list.getBackground());
					setForeground( UIManager.getColor( "Label.disabledForeground" ));
				}

				// Set the font, text, and return the Component
				setFont( list.getFont());
				setText(( value == null ) ?"" :value.toString());
				return this;

			}
			catch( ComboException ex )
			{
				return null;
			}
		}
	}

	/* ACCESSOR METHODS FOR SelectableComboBox ATTRIBUTES IN getNotifyEnabled */
	public static boolean getNotifyEnabled( SelectableComboBox obj ) // Read access for private attributes in this class
	{
		return obj.notifyEnabled;
	}

	private ArrayList listeners = null;
	private boolean notifyEnabled = true;

	public SelectableComboBox( Object[] items )
	{
		// create combo and populate items
		for( int ii=0; ii<items.length; ii++ )
			addItem( new SelectableItem( items[ ii ] ));
		listeners = new ArrayList();

		// Set the renderer and listeners
		setRenderer( new ItemRenderer());
		// Registered on the superclass to bypass the override below. It is the only listener this
		// class registers with JComboBox.
		super.addActionListener( new SelectionListener( this ));
	}

	/* ACCESSOR METHODS FOR SelectableComboBox ATTRIBUTES IN getListeners */
	public static ArrayList getListeners( SelectableComboBox obj ) // Read access for private attributes in this class
	{
		return obj.listeners;
	}

	// Override to support multiple action listeners
	public void addActionListener( ActionListener listener )
	{
		try
		{
			// Listeners go into this class's own list. SelectionListener calls them only for
			// enabled picks and only while notification is on.
			listeners.add( listener );
		}
		catch( ComboException ex )
		{
		}
	}

	// Override to support multiple action listeners
	public void removeActionListener( ActionListener listener )
	{
		// Only the first matching registration is removed. The internal SelectionListener is never
		// in this list and cannot be removed here.
		int ndx = listeners.indexOf( listener );
		if( ndx >= 0 )
			listeners.remove( ndx );
	}

	// Select index, optionally without action notification
	public void selectSilently( int index, boolean notify )
	{
		try
		{
			// Notification is off only during this call and is set back to true afterwards.
			// Picking a disabled index still reverts, even with notify false.
			notifyEnabled = notify;
			super.setSelectedIndex( index );
			notifyEnabled = true;
		}
		catch( ComboException ex )
		{
		}

	}

	// Enable/disable combo item
	public void setItemEnabled( int ndx, boolean flag )
	{
		// An out-of-range index gives null from getItemAt and changes nothing. The change affects
		// later picks only; the current choice stays.
		SelectableItem item = ( SelectableItem )getItemAt( ndx );
		if( item != null )
			item.setSelected( flag );
	}

	// Show demo
	public static void showDemo( String[] args )
	{
		try
		{

			// create test combo
			final SelectableComboBox combo = new SelectableComboBox( new String[]
					{"Zero", "One", "Two", "Three", "Four", "Five"} );
			combo.addActionListener( new ActionListener()
			{

				public void actionPerformed( ActionEvent e )
				{
					int index = (( JComboBox )e.getSource()).getSelectedIndex();
					if( EPBudgeting.verbose) System.out.println( "selected index=" + index );
					// Choosing Zero disables Two and Four. Choosing One disables Three and Five,
					// so the buttons below are refused after One.
					if( index == 0 )
					{
						combo.setItemEnabled( 2, false );
						combo.setItemEnabled( 3, true );
						combo.setItemEnabled( 4, false );
						combo.setItemEnabled( 5, true );
					}
					else if( index == 1 )
					{
						combo.setItemEnabled( 2, true );
						combo.setItemEnabled( 3, false );
						combo.setItemEnabled( 4, true );
						combo.setItemEnabled( 5, false );
					}
				}
			});

			// Create button for triggering action
			JButton button = new JButton( "Set Index to 5 with action" );
			button.addActionListener( new ActionListener()
			{

				public void actionPerformed( ActionEvent e )
				{
					try
					{
						// With notify true the listener above runs. If Five is disabled, the
						// choice reverts.
						combo.selectSilently( 5, true );
					}
					catch( ComboException ex )
					{
					}
				}
			});

			// Create button to set selected index without triggering action
			JButton button2 = new JButton( "Set Index to 5 without action" );
			button2.addActionListener( new ActionListener()
			{

				public void actionPerformed( ActionEvent e )
				{
					try
					{
						combo.selectSilently( 5, false );
					}
					catch( ComboException ex )
					{
					}
				}
			});

			// show combo in sized frame
			JFrame frame = new JFrame( "Test" );
			frame.addWindowListener( new WindowAdapter()
			{
				public void windowClosing( WindowEvent e )
				{
					System.exit( 0 );
				}
			});
			frame.getContentPane().setLayout( new FlowLayout());
			frame.getContentPane().add( combo );
			frame.getContentPane().add( button );
			frame.getContentPane().add( button2 );
			frame.setSize( 300, 100 );
			frame.setVisible( true );

		}
		catch( ComboException ex )
		{
		}
	}
}
