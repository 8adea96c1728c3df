/*
 * Holds one preference's name, value and type strings, which start empty; only the value can be
 * read back, and clear() sets all three to null.
 */
package unnamed;

/**
 * Class for preference entry
 */
public class PreferenceEntry
{
	private String name = "";
	private String value = "";
	private String type = "";
	
	public String getValue()
	{
		return value;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void clear() {
		name = null;
		value = null;
		type = null;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setType(String type) {
		this.type = type;
	}
	
}
