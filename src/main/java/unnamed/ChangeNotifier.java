package unnamed;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * The base class of objects that tell their change listeners
 * when their state changes.
 */
public abstract class ChangeNotifier
{
	/** The registered change listeners */
	private EventListenerList listeners = new EventListenerList();
	
	/** Registers a listener to be told of state changes */
	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(ChangeListener.class, listener);
	}
	
	/** Removes a registered listener */
	public void removeChangeListener(ChangeListener listener)
	{
		listeners.remove(ChangeListener.class, listener);
	}
	
	/** Tells every registered listener that the state of this
	 * object changed */
	protected void fireStateChanged()
	{
		ChangeEvent event = new ChangeEvent(this);
		for(ChangeListener listener : listeners.getListeners(
			ChangeListener.class))
			listener.stateChanged(event);
	}
}
