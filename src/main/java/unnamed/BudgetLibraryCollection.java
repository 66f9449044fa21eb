package unnamed;

import java.io.File;

/**
 * The collection of budget libraries in the application's libraries
 * directory; creates and validates library files in this location.
 */
public class BudgetLibraryCollection
	extends LibraryCollection
{
	/** The file extension of library files */
	public static final String FILE_EXTENSION = ".mbl";
	/** The name of the default library */
	public static final String DEFAULT_NAME = "General";
	/** The location of the library collection on the local machine */
	public static final File DIRECTORY = new File(AppDataSetup
		.librariesDir);
	/** The single shared instance of this class */
	private static final BudgetLibraryCollection INSTANCE =
		new BudgetLibraryCollection();
	
	/** Strips the library file extension from a file name if
	 * present */
	public static String stripExtension(File file)
	{
		String filename = file.getName();
		// The match is exact and case-sensitive. "General.mbl" becomes "General", while "x.MBL" is
		// left unchanged.
		if(filename.endsWith(FILE_EXTENSION))
		{
			int extensionLength = FILE_EXTENSION.length();
			filename = filename.substring(0,
				filename.length() - extensionLength);
		}
		
		return filename;
	}
	
	/** Retrieves the file denoted by the default name */
	public static File getDefaultFile()
	{
		try {
		// For example, this gives the file General.mbl inside DIRECTORY.
		return new File(DIRECTORY, DEFAULT_NAME + FILE_EXTENSION);
		} catch(LibrariesException e) {
			return null;
		}
	}
	
	/** Returns whether the default library file exists and is
	 * a valid library file */
	public static boolean hasDefaultLibrary()
	{
		try {
		File file = getDefaultFile();
		// The existence check runs first, so the signature is read only from a file that exists.
		return file.exists() && FileBudgetLibrary.isValidFile(file);
		} catch(LibrariesException e) {
			return false;
		}
	}
	
	/** Retrieves the single application instance of the library collection */
	public static BudgetLibraryCollection getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 * Initializes the budget library collection.
	 */
	public BudgetLibraryCollection()
	{
		super("BudgetLibraries");
	}
	
	/** Opens the default library, creating it if it is not available */
	public void openDefault()
	{
		try {
		openOrCreate(getDefaultFile(), true);
		} catch(LibrariesException e) {}
	}
	
	public FileBudgetLibrary createLibrary(File file)
	{
		try {
		// The library name is the file name without the .mbl extension.
		return new FileBudgetLibrary(file, stripExtension(file));
		} catch(LibrariesException e) {
			return null;
		}
	}
	
	@Override
	public boolean isValidFile(File file)
	{
		return FileBudgetLibrary.isValidFile(file);
	}
	
	@Override
	public BudgetLibrary openLibrary(File file)
	{
		try {
		// The library is only constructed here; its data is not loaded in this method.
		return createLibrary(file);
		} catch(LibrariesException e) {
			return null;
		}
	}
}
