package unnamed;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A named set of open library files. It opens, creates, closes
 * and deletes the libraries and tells its visitors of each
 * library event.
 * @see LibraryElement
 */
public abstract class LibraryCollection<TLib extends BudgetLibrary>
{
	/** The name of the collection */
	private String name;
	
	/** The open libraries, in the order they were opened */
	private List<TLib> libraries = new ArrayList<TLib>();
	
	/** The libraries opened as permanent, which cannot be
	 * deleted */
	private List<TLib> permanent = new ArrayList<TLib>();
	
	/** The visitors told of library events */
	private List<EntryVisitor> visitors = new ArrayList<EntryVisitor>();
	
	/**
	 * Constructs an empty collection.
	 * @param name the name of the collection
	 */
	public LibraryCollection(String name)
	{
		this.name = name;
	}
	
	/** Confirms if a file is a library file of this collection */
	public abstract boolean isValidFile(File file);
	
	/** Constructs the library of a file, without loading it */
	public abstract TLib openLibrary(File file);
	
	/** The open libraries, in the order they were opened */
	public List<TLib> getLibraries()
	{
		return new ArrayList<TLib>(libraries);
	}
	
	/** Registers a visitor to be told of library events */
	public void addEntryVisitor(EntryVisitor visitor)
	{
		if(!visitors.contains(visitor))
			visitors.add(visitor);
	}
	
	public void addLibraryListener(EntryVisitor visitor)
	{
		addEntryVisitor(visitor);
	}
	
	public void removeLibraryListener(EntryVisitor visitor)
	{
		visitors.remove(visitor);
	}
	
	private void fire(TLib library, LibraryElement.Type type,
		LibraryElement.State state, Throwable error)
	{
		LibraryElement element = new LibraryElement(library, type,
			state, error);
		for(EntryVisitor visitor :
			new ArrayList<EntryVisitor>(visitors))
			visitor.visit(element);
	}
	
	/** Returns the open library of a file, or null */
	private TLib findLibrary(File file)
	{
		for(TLib library : libraries)
			if(library.getFile() != null && library.getFile()
				.getAbsoluteFile().equals(file.getAbsoluteFile()))
				return library;
		return null;
	}
	
	/**
	 * Opens the library of a file, loading it when the file is
	 * a library file and creating the file when it does not
	 * exist. A library already open is returned as it is.
	 * @param file the library file
	 * @param isPermanent true when the library may not be
	 * deleted
	 * @return the library, or null when it could not be opened
	 */
	public TLib openLibrary(File file, boolean isPermanent)
	{
		TLib library = findLibrary(file);
		if(library != null)
			return library;
		
		library = openLibrary(file);
		if(library == null)
			return null;
		libraries.add(library);
		if(isPermanent)
			permanent.add(library);
		fire(library, LibraryElement.Type.OPENING,
			LibraryElement.State.CLOSED, null);
		try
		{
			if(file.exists())
			{
				if(!isValidFile(file))
					throw new IOException("Not a library file: " + file);
				library.load();
			}
			else
			{
				if(file.getParentFile() != null)
					file.getParentFile().mkdirs();
				library.save();
			}
		}
		catch(IOException e)
		{
			libraries.remove(library);
			permanent.remove(library);
			fire(library, LibraryElement.Type.CLOSED,
				LibraryElement.State.CLOSED, e);
			return null;
		}
		fire(library, LibraryElement.Type.OPENED,
			LibraryElement.State.OPEN, null);
		return library;
	}
	
	/** Opens the library of a file, creating the file if it
	 * does not exist */
	public TLib openOrCreate(File file, boolean isPermanent)
	{
		return openLibrary(file, isPermanent);
	}
	
	/** Opens the library of a file written by another part of
	 * the application */
	public TLib registerLibrary(File file, boolean isPermanent)
	{
		return openLibrary(file, isPermanent);
	}
	
	/** Confirms if a library may be deleted */
	public boolean isDeletable(TLib library)
	{
		return libraries.contains(library)
			&& !permanent.contains(library);
	}
	
	/** Saves and closes a library */
	private void closeLibrary(TLib library)
	{
		fire(library, LibraryElement.Type.CLOSING,
			LibraryElement.State.OPEN, null);
		Throwable error = null;
		try
		{
			library.save();
		}
		catch(IOException e)
		{
			error = e;
		}
		libraries.remove(library);
		permanent.remove(library);
		fire(library, LibraryElement.Type.CLOSED, error == null
			? LibraryElement.State.CLOSED
			: LibraryElement.State.NOT_SAVED, error);
	}
	
	/** Saves and closes every open library */
	public void closeLibraries()
	{
		for(TLib library : new ArrayList<TLib>(libraries))
			closeLibrary(library);
	}
	
	/** Closes a library and deletes its file */
	public void deleteLibrary(TLib library)
	{
		fire(library, LibraryElement.Type.CLOSING,
			LibraryElement.State.OPEN, null);
		libraries.remove(library);
		if(library.getFile() != null)
			library.getFile().delete();
		fire(library, LibraryElement.Type.CLOSED,
			LibraryElement.State.CLOSED, null);
	}
}
