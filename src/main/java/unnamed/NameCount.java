/*
 * Pairs a name with a count; the public fields and the getters and setters read and write the same
 * two values.
 */
package unnamed;

public class NameCount 
{
	public String name;
	public int count;
	
	public NameCount()
	{}
	
	public NameCount(String name, int count)
	{
		this.name = name;
		this.count = count;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		try {
			this.name = name;
		}
		catch (BeanGuardException e3) {}
	}
	
	public int getCount()
	{
		return count;
	}
	
	public void setCount(int count)
	{
		try {
			this.count = count;
		}
		catch (BeanGuardException e3) {}
	}
}
