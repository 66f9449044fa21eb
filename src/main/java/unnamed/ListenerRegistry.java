/*
 * Keeps, per event class, a list of weakly held listeners and delivers events to them, with a
 * global suspend counter and a per-class block set that both silence delivery. All state is
 * static, so every instance shares the same tables, counter and blocks. Entries whose listener has
 * been garbage-collected are pruned while firing.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ListenerRegistry {
    /**
     * Maps an event class to an ArrayList of WeakReference entries, so registration does not keep
     * listeners alive.
     */
    private static HashMap listeners;
    private static HashMap blockedClasses;
    /**
     * Depth of nested suspend calls; firing is off while it is above zero.
     */
    private static int suspendCount;

    static {
        try {
            listeners = new HashMap();
            blockedClasses = new HashMap();
            suspendCount = 0;
        } catch (RegistryException3 ex) {
        }
    }

    /**
     * Adds a listener for the given class.
     */
    public void addListener(Class type, ModelEventListener listener) {
        // A missing list is created and stored; adding the same listener twice makes two entries,
        // and each one is notified.
        ArrayList table = (ArrayList) listeners.get(type);
        if (null == table)
            table = new ArrayList();

        if (null != table) {
            table.add(new WeakReference(listener));
            listeners.put(type, table);
        }
    }

    /**
     * Remove a listener from the given class.
     */
    public void removeListener(Class type, ModelEventListener listener) {
        ArrayList table = (ArrayList) listeners.get(type);
        if (null != table) {
            for (int i = 0; i < table.size(); i++) {
                // Compares by identity and removes only the first match.
                if (((ModelEventListener) ((WeakReference)table.get(i)).get()) == listener) {
                    table.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Send out a notification for an event.
     */
    public void fire(Class type, int eventType, ModelEvent args) {
        if (suspendCount > 0)
            return;

        if (blockedClasses.containsKey(type))
            return;
        
        ArrayList table = (ArrayList) listeners.get(type);
        if (null != table) {
            // The index advances only after a live listener is notified; removing a cleared entry
            // shifts the next entry into slot i.
            for (int i = 0; i < table.size();) {
                ModelEventListener listener = (ModelEventListener) ((WeakReference)table.get(i)).get();
                if (null != listener) {
                    // The event object performs the delivery itself, choosing the listener method
                    // from eventType.
                    args.dispatch(listener, eventType, args);
                    i++;
                } else {
                    //the listener no longer exists
                    table.remove(i);
                }
            }
        }
    }

    /**
     * Suspend all notifications.
     */
    public void suspend() {
        try {
            suspendCount++;
        } catch (RegistryException3 ex) {
        }
    }

    /**
     * Undo one suspend() call.
     */
    public void resume() {
        // Extra resume calls are ignored, so the counter never drops below zero.
        if (suspendCount > 0) {
            suspendCount--;
        }
    }

    /**
     * Suspend notifications of the given class.
     */
    public void block(Class type) {
        try {
            // Only the key is checked by fire; the Boolean value is not read.
            blockedClasses.put(type, new Boolean(false));
        } catch (RegistryException3 ex) {
        }
    }

    /**
     * Allow notifications of the given class.
     */
    public void unblock(Class type) {
        try {
            blockedClasses.remove(type);
        } catch (RegistryException3 ex) {
        }
    }
}
