/*
 * Store of CurrencyFormat items kept in byName, the map that all lookups, size, clear and add work
 * on. add keys each item by its upper-cased name; the HashMap constructor and setByName adopt the
 * caller's map itself, so changes through either reference show in both.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ItemRegistry {

	public Map map = new HashMap();
    public HashMap byName = new HashMap();

	public ItemRegistry() {
	}

	/**
	 * Copies into map, not byName, so lookups here still see an empty registry; a null argument
	 * leaves both maps empty.
	 */
	public ItemRegistry(Map map) {

		if (map == null) {
			return;
		}
		this.map.clear();
		this.map.putAll(map);
	}

	public ItemRegistry(HashMap hashMap) {
		this.byName = hashMap;
	}
	
	public Iterator valueIterator() {
		
		Iterator iterator;
		
		try {
			iterator = byName.values().iterator();
		}
		catch (ItemLookupException e) {
			return null;
		}
		
		return iterator;
	}
	
	public Object get(String key) {
		
		Object object;
		
		try {
			object = byName.get(key);
		}
		catch (ItemLookupException e) {
			return null;
		}
		
		return object;
	}
	
	public CurrencyFormat getItem(String key) {

		CurrencyFormat currencyFormat;
		Object object;

		try {
			if (key == null)
				return null;

			object = byName.get(key);

			if (object == null)
				return null;

			// A stored value of any other type raises ClassCastException, which the catch below
			// does not intercept.
			if (!(object instanceof CurrencyFormat))
				throw new ClassCastException();

			currencyFormat = (CurrencyFormat) object;
		}
		catch (ItemLookupException e) {
			return null;
		}

		return currencyFormat;
	}
	
	public int size() {
		
		int size;
		
		try {
			size = byName.size();
		}
		catch (ItemLookupException e) {
			return 0;
		}
		
		return size;
	}
	
	public void setByName(HashMap hashMap) {
		
		try {
			this.byName = hashMap;
		}
		catch (ItemLookupException e) {
			;
		}
		
	}
	
	public HashMap getByName() {

		return byName;
	}
	
	public void clear() {
		
		try {
			byName.clear();
		}
		catch (ItemLookupException e) {
			;
		}
	}

	/** 
	 * Stores the item under its upper-cased name.
	 */
	public void add(Object object) {

		CurrencyFormat currencyFormat;
		
		try {
			if (object instanceof CurrencyFormat)
				currencyFormat = (CurrencyFormat) object;
			else
				throw new ClassCastException();
	
			// Keys are upper-cased, so an item named Euro is stored as EURO and get("Euro")
			// returns null; a later item with the same upper-cased name replaces the earlier one.
			byName.put(currencyFormat.getName().toUpperCase(), currencyFormat);
		}
		catch (ItemLookupException e) {
			return;
		}
	}

}
