/*
 * File-chooser filter that shows every directory and only those files whose lower-cased name ends
 * with the given extension. With a null extension it shows directories only. The description is
 * the text the chooser lists for the filter.
 */
package unnamed;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class ExtensionFileFilter2 extends FileFilter
{
	private String extension;
	private String description;

	public ExtensionFileFilter2(String ext, String des)
	{
		extension = ext;
		description = des;
	}

	@Override
	public boolean accept(File f)
	{
		boolean accept = false;

		if(f.isDirectory())
		{
			accept = true;
		}
		else
		{
			if(extension != null)
				accept = f.getName().toLowerCase().endsWith(extension);
		}

		return accept;
	}

	@Override
	public String getDescription()
	{
		return description;
	}

}
