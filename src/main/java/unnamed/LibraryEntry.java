package unnamed;

import java.util.List;

/**
 * One budget template of a library: a titled list of
 * categories, with the project data their lines refer to.
 * @see FileBudgetLibrary
 */
public class LibraryEntry
	extends ChangeNotifier
{
	/** The categories of the template */
	private List fringePools;
	
	/** The project data the categories refer to */
	private ProjectData project;
	
	/** The title of the entry */
	private String title = "";
	
	/** The library holding the entry, or null */
	private FileBudgetLibrary library;
	
	/**
	 * Constructs an entry of the specified categories.
	 * @param fringePools the categories of the template
	 * @param project the project data the categories refer to
	 */
	public LibraryEntry(List fringePools, ProjectData project)
	{
		this.fringePools = fringePools;
		this.project = project;
	}
	
	/** Returns the title of the entry */
	public String getName()
	{
		return title;
	}
	
	/** Assigns the title of the entry and tells the listeners */
	public void setTitle(String title)
	{
		this.title = title;
		fireStateChanged();
	}
	
	/** Returns the categories of the template */
	public List getFringePools()
	{
		return fringePools;
	}
	
	/** Returns the project data the categories refer to */
	public ProjectData getProject()
	{
		return project;
	}
	
	/** Assigns the project data the categories refer to */
	public void setProject(ProjectData project)
	{
		this.project = project;
	}
	
	/** Returns the library holding the entry, or null */
	public FileBudgetLibrary getLibrary()
	{
		return library;
	}
	
	/** Assigns the library holding the entry; null when it
	 * is removed */
	public void setLibrary(FileBudgetLibrary library)
	{
		this.library = library;
	}
}
