/*
 * Keeps a named, ordered list of Subclass objects and notifies ArrayChangeListeners. Appending
 * fires contentsChanged, and the removal methods fire contentsReset. writeTo emits an XML element
 * wrapping one element per subclass, and the SAX attribute methods rebuild the array.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.event.EventListenerList;

import org.xml.sax.Attributes;

public class SubclassArray {
	/**
	 * Only Subclass objects are added, and every reader casts to Subclass.
	 */
	public ArrayList subclasses;
	public String name;
	public EventListenerList listeners;
	
	public SubclassArray(String name) {
		this.name = name;
		this.subclasses = new ArrayList();
		this.listeners = new EventListenerList();
	}
	
	public final void addListener(ArrayChangeListener new_listener) {
		try {
			listeners.add(ArrayChangeListener.class, new_listener);
		} catch (SubclassArrayFailure e) {}
	}
	
	public final void removeListener(ArrayChangeListener remove_listener) {
		try {
			listeners.remove(ArrayChangeListener.class, remove_listener);
		} catch (SubclassArrayFailure e) {}
	}
	
	/**
	 * EventListenerList stores class and listener entries alternately, so the loop steps by two
	 * from the last pair. With two listeners the array has four entries and i visits 2 then 0,
	 * which notifies the newest listener first.
	 */
	public final void fireContentsChanged() {
		ArrayChangeEvent event = null;
		
		Object[] listener_list = listeners.getListenerList();
		for (int i = listener_list.length - 2; i >= 0; i -= 2) {
			if (listener_list[i] == ArrayChangeListener.class) {
				event = new ArrayChangeEvent(this);
				((ArrayChangeListener)listener_list[i + 1]).contentsChanged(event);
			}
		}
		event = null;
	}
	
	public final void fireContentsReset() {
		ArrayChangeEvent event = null;
		
		try {
			Object[] listener_list = listeners.getListenerList();
			for (int i = listener_list.length - 2; i >= 0; i -= 2) {
				if (listener_list[i] == ArrayChangeListener.class) {
					event = new ArrayChangeEvent(this);
					((ArrayChangeListener)listener_list[i + 1]).contentsReset(event);
				}
			}
			event = null;
		} catch (SubclassArrayFailure e) {}
	}
	
	public final String getName() {
		return name;
	}
	
	public final Subclass getSubclassFromAttributes(Attributes att) {
		try {
			return getOrAddSubclass(att.getValue("name"));
		} catch (SubclassArrayFailure e) {
			return null;
		}
	}
	
	/**
	 * Returns the first element whose name equals the argument exactly. Otherwise it appends a new
	 * element and notifies listeners, so names added here stay unique. A null name returns null.
	 */
	public final Subclass getOrAddSubclass(String name) {
		if (name == null) {
			return null;
		}
		
		Iterator item_ite = subclasses.iterator();
		while (item_ite.hasNext()) {
			Subclass sc = (Subclass)item_ite.next();
			if (sc.getName().equals(name)) {
				return sc;
			}
		}
		Subclass newsc = new Subclass(name);
		subclasses.add(newsc);
		fireContentsChanged();
		return newsc;
	}
	
	public final int getSubclassCount() {
		try {
			return subclasses.size();
		} catch (SubclassArrayFailure e) {
			return 0;
		}
	}
	
	public final Subclass findSubclass(String name) {
		if (name == null) {
			return null;
		}
		
		Iterator item_ite = subclasses.iterator();
		while (item_ite.hasNext()) {
			Subclass sc = (Subclass)item_ite.next();
			if (sc.getName().equals(name)) {
				return sc;
			}
		}
		return null;
	}
	
	/**
	 * ArrayList.toArray returns a new array, so holders of it cannot change the list.
	 */
	public final Object[] getSubclasses() {
		try {
			return subclasses.toArray();
		} catch (SubclassArrayFailure e) {
			return null;
		}
	}

	/**
	 * Removes only the first element with that name, and fires contentsReset only if one was
	 * removed.
	 */
	public final void removeSubclassNamed(String name) {
		if (name == null) return;
		for (int i=0; i<subclasses.size(); i++) {
			Subclass item = (Subclass)subclasses.get(i);
			if (item.getName().equals(name)) {
				subclasses.remove(i);
				fireContentsReset();
				break;
			}
		}
	}

	/**
	 * Subclass inherits equals from Object, so this removes that same instance. contentsReset
	 * fires whether or not anything was removed.
	 */
	public final void removeSubclass(Object name) {
		if (name == null) return;
		subclasses.remove(name);
		fireContentsReset();
	}
	
	public final void writeTo(OutputStream out) throws IOException {
		XmlUtil.writeLine(out, "<SUBCLASSARRAY");
		XmlUtil.writeAttribute(out, "name", getName(), true, true);
		XmlUtil.writeLine(out, ">\r\n");
		
		Iterator item_ite = subclasses.iterator();
		while (item_ite.hasNext()) {
			Subclass sc = (Subclass)item_ite.next();
			sc.writeTo(out);
		}
		
		XmlUtil.writeLine(out, "</SUBCLASSARRAY>\r\n");
	}
	
	/**
	 * Starts with an empty list; the name is null if the attribute is absent.
	 */
	public static SubclassArray createFromAttributes(Attributes att) {
		try {
			return new SubclassArray(att.getValue("name"));
		} catch (SubclassArrayFailure e) {
			return null;
		}
	}

	public final void dump() {
		try {
			System.out.println("subclass array name: " + getName() + ", size: " + subclasses.size());
			Iterator item_ite = subclasses.iterator();
			while (item_ite.hasNext()) {
				Subclass sc = (Subclass)item_ite.next();
				sc.dump();
			}
		} catch (SubclassArrayFailure e) {}
	}
	
	public String toString() {
		return getName();
	}
}
