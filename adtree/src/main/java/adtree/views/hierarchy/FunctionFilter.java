package adtree.views.hierarchy;

/**
 * Matches function names against a text. The type selects the kind of match, and isFiltered never
 * reads the active flag.
 */
public class FunctionFilter
{

	private String m_filter;
	private int m_type;
	private boolean m_active;

	public FunctionFilter(String filter, int type, boolean active)
	{
		m_filter = filter;
		m_type = type;
		m_active = active;
	}

	/**
	 * @return the type
	 */
	public int getType()
	{
		return m_type;
	}

	/**
	 * @return the filter
	 */
	public String getFilter()
	{
		return m_filter;
	}

	/**
	 * @return the active
	 */
	public boolean isActive()
	{
		return m_active;
	}

	/**
	 * @param func the function name
	 * @return if function name matches the filter
	 */
	public boolean isFiltered(String func)
	{
		// Matching is case-sensitive, for example type 0 with "get" matches "getX" but not "GetX".
		// An unknown type never matches, and a null func throws NullPointerException.
		switch (m_type)
		{
		case 0:
			if (func.startsWith(m_filter))
				return true;
			return false;
		case 1:
			if (func.contains(m_filter))
				return true;
			return false;
		case 2:
			if (func.equals(m_filter))
				return true;
			return false;
		case 3:
			if (func.endsWith(m_filter))
				return true;
			return false;
		}
		return false;
	}

	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active)
	{
		m_active = active;
	}



}
