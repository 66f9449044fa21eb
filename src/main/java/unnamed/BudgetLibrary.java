package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * The base class of a library with a backing file, a name
 * and a creator version.
 */
public abstract class BudgetLibrary
	extends ChangeNotifier
{
	private File file;
	
	private String name;
	private String creator;
	
	/**
	 * Assigns the specified file, public name, and creator
	 * version of this library.
	 * @param file the file to load library data
	 * from and save library data to
	 * @param name the public name of the library; must not be null
	 * @param creator the creator version of the library
	 */
	public BudgetLibrary(File file, String name,
		String creator)
	{
		// Only the name is checked for null; the file and creator may be null.
		if(name == null)
			throw new NullPointerException();
		
		this.file = file;
		this.name = name;
		this.creator = creator;
	}
	
	/** Returns the backing storage file for this library */
	public File getFile()
	{
		return file;
	}
	
	/** Returns the name for this library */
	public String getName()
	{
		return name;
	}
	
	/** Returns the creator version for this library */
	public String getCreator()
	{
		return creator;
	}
	
	/** Assigns the creator version for this library */
	public void setCreator(String creator)
	{
		try {
		// The creator may be set to null, as happens when a loaded file stores no creator.
		this.creator = creator;
		} catch(CreatorException e) {}
	}
	
	/** Loads the contents for the library from the backing file */
	public abstract void load()
		throws IOException;
	/** Saves the contents of the library to the backing file */
	public abstract void save()
		throws IOException;
}
