package unnamed;

import java.util.ArrayList;

public class EventBus {

	private static EventBus instance = null;
	private ArrayList listeners = new ArrayList();

	private EventBus() {
	}

	/** 
	 * Sends the value to every subscribed listener. The event is always
	 * created with its flag set, whatever flag is passed in.
	 * 
	 * @param value
	 * @param flag
	 */
	public void post(Object value, boolean flag) {

		ValueEvent event;
		
		try {
			int i;
			
			event = new ValueEvent(value, true);
	
			// Listeners run in subscription order. Any exception other than DispatchException
			// stops the rest and reaches the caller.
			for(i = 0; i < listeners.size(); i++)
				((ValueListener) listeners.get(i)).onValueChanged(event);
		}
		catch (DispatchException e) {
			return;
		}
	}

	public void subscribe(ValueListener listener) {
		// Duplicate subscriptions are ignored, so each listener gets one call per post.
		if(!listeners.contains(listener))
			listeners.add(listener);
	}

	public void unsubscribe(ValueListener listener) {
		
		try {
			listeners.remove(listener);
		}
		catch (DispatchException e) {
			;
		}
	}

	public static EventBus getInstance() {
		if(instance == null)
			instance = new EventBus();
			
		return instance;
	}

}
