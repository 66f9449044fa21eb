package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The value converters and class aliases of the budget data
 * files, and the saving and loading of a value with the project
 * data its objects refer to.
 * @see EncryptedFileStore
 */
public class ElementCodecs
{
	/** The pairs of an alias and the class it names, for the
	 * classes the default converters handle */
	private static final Object[] DEFAULT_TYPE_MAP = new Object[]
	{
		"List", ArrayList.class,
		"Map", HashMap.class,
		"Category", BudgetCategory.class,
		"Line", LineItemData.class,
		"Group", Account2.class,
		"Location", LocationLineItemXml.class,
		"Unit", UnitItem.class,
		"Set", SetLineItemData.class,
		"Fringe", Fringe.class,
		"PercentFringe", PercentFringeEntry.class,
		"Global", LineItem2.class,
	};
	
	/** Returns a new map of the converters of the collections,
	 * the lines and the setup entries of a budget */
	public static Map<Class, ValueConverter> defaultCodecs()
	{
		Map<Class, ValueConverter> codecs =
			new HashMap<Class, ValueConverter>();
		
		codecs.put(Collection.class, CollectionSerializer.INSTANCE);
		codecs.put(Map.class, MapConverter.INSTANCE);
		codecs.put(Object[].class, ArraySerializer.INSTANCE);
		codecs.put(BudgetCategory.class, new BudgetEntryConverter());
		// Accounts and detail lines are written with the settings
		// every line has.
		codecs.put(LineItemData.class, new AbstractNamedSettings() {});
		codecs.put(Account2.class, new GroupSettings());
		codecs.put(LocationLineItemXml.class, new DefaultConverter());
		codecs.put(UnitItem.class, new LabelConverter());
		codecs.put(SetLineItemData.class, new ActConverter());
		codecs.put(Fringe.class, new AbstractFrgSettings() {});
		codecs.put(PercentFringeEntry.class, new PercentageSettings());
		codecs.put(LineItem2.class, new AbstractCalcSettings() {});
		
		return codecs;
	}
	
	/**
	 * Adds to a map of class aliases the pairs of a table; a
	 * null table adds the default aliases.
	 * @param map the map to add to, or null for a new map
	 * @param table pairs of an alias followed by its class
	 */
	public static Map<Class, String> mapClassNames(
		Map<Class, String> map, Object[] table)
	{
		return EncryptedFileStore.classNameMap(map,
			table == null ? DEFAULT_TYPE_MAP : table);
	}
	
	/**
	 * Adds to a map of the classes named by aliases the pairs of
	 * a table; a null table adds the default aliases.
	 * @param map the map to add to, or null for a new map
	 * @param table pairs of an alias followed by its class
	 */
	public static Map<String, Class> mapNameClasses(
		Map<String, Class> map, Object[] table)
	{
		return EncryptedFileStore.classByNameMap(map,
			table == null ? DEFAULT_TYPE_MAP : table);
	}
	
	/**
	 * Saves a value to a file, encrypted under a generated
	 * password; the project data is the context its objects are
	 * written in.
	 */
	public static void save(DocumentSource source, Object value,
		ProjectData project, File file, long signature,
		Map<Class, ValueConverter> writers, Map<Class, String> aliases)
		throws IOException
	{
		EncryptedFileStore.save(source, value, file, project,
			signature, null, writers, aliases);
	}
	
	/**
	 * Loads a value saved by <code>save</code>, with the project
	 * data its objects were read into.
	 */
	public static ValuePair load(DocumentSource source, File file,
		long signature, Map<Class, ValueConverter> writers,
		Map<String, Class> readers)
		throws IOException
	{
		ProjectData project = new ProjectData();
		Object value = EncryptedFileStore.load(source, file, project,
			signature, null, writers, readers);
		
		return new ValuePair(value, project);
	}
}
