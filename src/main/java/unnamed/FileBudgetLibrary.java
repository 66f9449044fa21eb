package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A budget library stored in a file; holds a list of library entries
 * and the project data that is saved and loaded with them.
 * @see EncryptedFileStore
 */
public class FileBudgetLibrary
	extends BudgetLibrary
{
	/** The creator name assigned to libraries upon their
	 * construction */
	private static final String DEFAULT_CREATOR = "MMB";
	
	/** The name of the creator version entry in a data file. */
	private static final String CREATOR_KEY = "creator";
	/** The name of the list of entries in a data file. */
	private static final String ENTRIES_KEY = "entries";
	
	private static final boolean ENABLED_FLAG = false;
	
	private static final long SERIAL_VERSION = 5642250855310254641L;
	/**
	 * This is the one signature used by isValidFile, save and load. Changing it means existing
	 * files no longer match.
	 */
	private static final long SERIAL_VERSION_2 = 5642250855310254642L;
	private static final long SERIAL_VERSION_3 = SERIAL_VERSION_2;
	
	private static final Object[] ENTRY_TYPE_MAP;
	
	private static final DocumentSource SERIALIZER_FACTORY;
	
	static {
		// The pairs are an alias name followed by its class. Both the aliases and the readers are
		// built from this table, so renaming "Entry" stops existing files from mapping back to
		// LibraryEntry.
		ENTRY_TYPE_MAP = new Object[]
		{
			"Entry", LibraryEntry.class,
		};
		
		SERIALIZER_FACTORY = new TextStreamFactory();
	}
	
	/** Confirms if a file is a valid library file */
	public static boolean isValidFile(File file)
	{
		try {
		// Only the file signature is checked; the contents are not parsed.
		return EncryptedFileStore.matchesSignature(file,
			SERIAL_VERSION_2);
		} catch(FileBudgetLibraryException e) {
			return false;
		}
	}
	
	/** The list of entries comprising the library */
	private ArrayList<LibraryEntry> entries;
	
	/**
	 * The project data saved and loaded with the library.
	 */
	private ProjectData library;
	
	/** Receives events that affect the entries of the library */
	private ChangeListener changeListener =
		new ChangeListener()
	{
		/** Notifies the listeners of the library when an entry changes */
		public void stateChanged(ChangeEvent e)
		{
			try {
			fireStateChanged();
			} catch(FileBudgetLibraryException ex) {}
		}
	};
	
	/**
	 * Constructs a library with the specified file and name.
	 * The creator ID of the library is initialized to the
	 * default creator.
	 * @param file a file to either 1.) load the library
	 * from or 2.) define as the location
	 * to save data to when the library is first saved
	 * @param name the public name of the library
	 * @see #DEFAULT_CREATOR
	 */
	public FileBudgetLibrary(File file, String name)
	{
		this(file, name, DEFAULT_CREATOR);
	}
	
	/**
	 * Constructs a library with the specified file and name.
	 * The creator ID of the library is initialized to the
	 * default creator.
	 * @param file a file to either 1.) load the library
	 * from or 2.) define as the location
	 * to save data to when the library is first saved
	 * @param name the public name of the library
	 * @param creator not used
	 */
	public FileBudgetLibrary(File file, String name,
		String creator)
	{
		// The creator argument is ignored. The creator is always DEFAULT_CREATOR until load
		// replaces it.
		super(file, name, DEFAULT_CREATOR);
		
		entries = new ArrayList<LibraryEntry>();
		
		library = new ProjectData();
	}
	
	/** Retrieves the project data of the instance */
	public ProjectData getLibrary() {
		return library;
	}

	public void addEntry(LibraryEntry entry)
		throws DuplicateElementException
	{
		try {
		// The entry learns its library before it is listed. Nothing here rejects an entry that was
		// already added.
		entry.setLibrary(this);
		entries.add(entry);
		
		entry.addChangeListener(changeListener);
		
		fireStateChanged();
		} catch(FileBudgetLibraryException e) {}
	}
	
	/**
	 * A linear search that returns the first entry with an equal name, or null when none matches.
	 */
	public LibraryEntry findEntry(String entryName)
	{
		try {
		int size = entries.size();
		for(int i = 0; i < size; i++)
		{
			LibraryEntry entry = entries.get(i);
			if(entry.getName().equals(entryName))
				return entry;
		}
		
		return null;
		} catch(FileBudgetLibraryException e) {
			return null;
		}
	}
	
	public void removeEntry(LibraryEntry entry)
		throws DuplicateElementException
	{
		// Nothing happens if the entry is absent. Listeners are notified before the entry's
		// library is cleared.
		if(entries.remove(entry))
		{
			entry.removeChangeListener(changeListener);
			fireStateChanged();
			
			entry.setLibrary(null);
		}
	}
	
	public List<LibraryEntry> getEntries()
	{
		try {
		// A copy is returned, so callers cannot change the library's own list.
		return new ArrayList<LibraryEntry>(entries);
		} catch(FileBudgetLibraryException e) {
			return null;
		}
	}
	
	/**
	 * Saves the entries, creator and project data of this
	 * object to the assigned file.
	 */
	public void save() throws IOException
	{
		try {
		HashMap<String, Object> settings =
			new HashMap<String, Object>();
		
		// The live list is stored in the map, not a copy.
		settings.put(ENTRIES_KEY, entries);
		settings.put(CREATOR_KEY, getCreator());
		
		ElementCodecs.save(SERIALIZER_FACTORY, settings,
			library, getFile(), SERIAL_VERSION_2, createWriters(),
			createAliases());
		} catch(FileBudgetLibraryException e) {}
	}
	
	/**
	 * Loads the entries, creator and project data of this
	 * object from the assigned file.
	 */
	public void load() throws IOException
	{
		try {
		// The signature and converters must match those used by save, or the stored data cannot be
		// read back.
		ValuePair collected = ElementCodecs.load(
			SERIALIZER_FACTORY, getFile(), SERIAL_VERSION_2,
			createWriters(), createReaders());
		
		@SuppressWarnings("unchecked")
		HashMap<String, Object> settings =
			(HashMap<String, Object>)collected.value;
		
		@SuppressWarnings("unchecked")
		ArrayList<LibraryEntry> newEntries =
			(ArrayList<LibraryEntry>)settings.get(ENTRIES_KEY);
		
		String creator = (String)settings
			.get(CREATOR_KEY);
		
		// The loaded list replaces the old one as a whole. Loaded entries are given the change
		// listener and this library here.
		entries = newEntries;
		for(LibraryEntry entry : entries)
		{
			entry.setLibrary(this);
			entry.addChangeListener(changeListener);
		}
		setCreator(creator);
		
		// The project data is replaced by the one read from the file.
		library = collected.settings;
		} catch(FileBudgetLibraryException e) {}
	}
	
	/**
	 * The collection of value codecs that serialize the
	 * entries of the library.
	 */
	private static Map<Class, ValueConverter> createWriters()
	{
		try {
		Map<Class, ValueConverter> writers =
			ElementCodecs.defaultCodecs();
		
		// LibraryEntry values are written with ObjectGroupCodec on top of the default converters.
		writers.put(LibraryEntry.class,
			new ObjectGroupCodec());
		
		return writers;
		} catch(FileBudgetLibraryException e) {
			return null;
		}
	}
	
	/** The collection of strings that alias classnames in a data
	 * file. */
	private static Map<Class, String> createAliases()
	{
		try {
		Map<Class, String> aliases = ElementCodecs
			.mapClassNames(null, null);
		
		// The default class aliases are built first, and ENTRY_TYPE_MAP is added on top of them.
		ElementCodecs.mapClassNames(aliases, ENTRY_TYPE_MAP);
		
		return aliases;
		} catch(FileBudgetLibraryException e) {
			return null;
		}
	}
	
	/** The collection of classes for the aliases in a data
	 * file. */
	private static Map<String, Class> createReaders()
	{
		try {
		Map<String, Class> classes = ElementCodecs
			.mapNameClasses(null, null);
		
		// This is the reverse of createAliases and is built from the same table.
		ElementCodecs.mapNameClasses(classes, ENTRY_TYPE_MAP);
		
		return classes;
		} catch(FileBudgetLibraryException e) {
			return null;
		}
	}
}
