package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The class that converts library entries to and from data
 * files: the title, the setup data of the entry (fringes,
 * groups, globals, locations, sets and units) as lists, and
 * the categories of the entry as an object group.
 */
public class ObjectGroupCodec
	extends AbstractNamedCodec
{
	/** The name of the title entry in a data file */
	private static final String TITLE_KEY = "title";
	/** The names of the setup lists in a data file */
	private static final String FRINGES_KEY = "fringes";
	private static final String GROUPS_KEY = "groups";
	private static final String GLOBALS_KEY = "globals";
	private static final String LOCATIONS_KEY = "locations";
	private static final String SETS_KEY = "sets";
	private static final String UNITS_KEY = "units";
	
	/** Returns the entries of a list or a sparse array that are
	 * not null, as a new list */
	private static ArrayList<Object> present(Collection values)
	{
		ArrayList<Object> list = new ArrayList<Object>();
		if(values != null)
			for(Object value : values)
				if(value != null)
					list.add(value);
		return list;
	}
	
	/** Returns the list written under a key, or an empty list */
	private static List listOf(DataWriter reader, String key)
	{
		Object value = reader.getValue(key);
		return value == null ? new ArrayList() : (List)value;
	}
	
	/**
	 * Writes the title, the setup lists and the categories of
	 * the entry.
	 * @param value - the <code>LibraryEntry</code> to save
	 * @param writer - the location to save the data to
	 * @param context - the <code>ProjectData</code> of the library
	 */
	@Override
	public void writeSettings(Object value, DataWriter writer,
		Object context)
		throws CodecFormatException
	{
		LibraryEntry entry = (LibraryEntry)value;
		ProjectData project = entry.getProject();
		writer.putValue(TITLE_KEY, entry.getName());
		
		if(project != null)
		{
			writer.putValue(FRINGES_KEY, present(AbstractNamedSettings
				.toObjectList(project.getFringeList())));
			writer.putValue(GROUPS_KEY, present(AbstractNamedSettings
				.toObjectList(project.getAccountList())));
			writer.putValue(GLOBALS_KEY,
				present(project.getDefinedNameMap().values()));
			writer.putValue(LOCATIONS_KEY,
				present(project.getEntryMap().values()));
			writer.putValue(SETS_KEY,
				present(project.getActMap().values()));
			writer.putValue(UNITS_KEY,
				present(project.getUnitMap().values()));
		}
		
		// save the categories as an object group
		for(Object category : entry.getFringePools())
			writer.add(category);
	}
	
	/**
	 * Creates a new, empty <code>LibraryEntry</code> object.
	 */
	@Override
	public Object unmarshal(DataWriter value, ReadContext context,
		Object copyObject)
		throws CodecFormatException
	{
		return new LibraryEntry(new ArrayList(), null);
	}
	
	/**
	 * Reads the title, the setup lists and the categories of the
	 * entry.
	 */
	@Override
	public void readSettings(Object value, DataWriter reader,
		Object settings)
		throws CodecFormatException
	{
		LibraryEntry entry = (LibraryEntry)value;
		ProjectData project = new ProjectData();
		entry.setTitle((String)reader.getValue(TITLE_KEY));
		
		try
		{
			for(Object fringe : listOf(reader, FRINGES_KEY))
				project.addFringe((Fringe)fringe);
			for(Object global : listOf(reader, GLOBALS_KEY))
				project.addDefinedName(global instanceof DefinedName
					? (DefinedName)global
					: new DefinedName((LineItem2)global));
		}
		catch(DuplicateElementException e)
		{
			throw new CodecFormatException("Duplicate setup entry", e);
		}
		for(Object group : listOf(reader, GROUPS_KEY))
			project.addAccount((Account2)group);
		for(Object location : listOf(reader, LOCATIONS_KEY))
			project.addEntry((LocationLineItemXml)location);
		for(Object set : listOf(reader, SETS_KEY))
			project.addAct((SetLineItemData)set);
		for(Object unit : listOf(reader, UNITS_KEY))
			project.addUnit((UnitItem)unit);
		entry.setProject(project);
		
		for(int i = 0; i < reader.size(); i++)
			entry.getFringePools().add(reader.get(i));
	}
}
