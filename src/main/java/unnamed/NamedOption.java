package unnamed;

import java.io.Serializable;

/**
 * NamedOption provides a wrapper class that stores the id, name and
 * description of an option.
 */

public class NamedOption implements Serializable {

	/**
	 * The id of the associated option.
	 */
	private int id;

	/**
	 * The name of the associated option.
	 */
	private String name = "";

	/**
	 * The description of the asssociated option.
	 */
	private String description = "";

	/**
	 * Constructs a <code>NamedOption</code>.
	 * 
	 * @param id
	 *            The option id.
	 */
	public NamedOption(int id) {
		// Name and description start as empty strings, not null.
		this.id = id;
	}

	/**
	 * @return The id of the option.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set the name of the option.
	 * 
	 * @param name
	 *            New name of the option.
	 */
	public void setName(String name) {
		// A null name is ignored and the previous value is kept, so getName never returns null.
		if (name != null) {
			this.name = name;
		}
	}

	/**
	 * Set the description of the option.
	 * 
	 * @param description
	 *            New description of the option.
	 */
	public void setDescription(String description) {
		// A null description is ignored, so getDescription never returns null.
		if (description != null) {
			this.description = description;
		}
	}

	/**
	 * Set the optionId.
	 * 
	 * @param optionId
	 *            New value of property optionId.
	 */
	public void setId(int optionId) {
                try{
		this.id = optionId;}catch(EmptyMarkerExceptionJ e){}
	}

	/**
	 * @return The value of the name property.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return The value of the description property.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Clones the NamedOption. The clone is completely independent of the original.
	 * 
	 * @return The cloned object.
	 */
	@Override
	public Object clone() {
		try{
		// The copy is built through the constructor rather than Object.clone. The strings are
		// shared, which is harmless because String is immutable.
		NamedOption result = new NamedOption(getId());
		result.id = id;
		result.name = name;
		result.description = description;
		return result;
                }catch(EmptyMarkerExceptionJ e){
                return null;}
	}
}
