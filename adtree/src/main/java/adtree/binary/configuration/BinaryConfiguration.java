/*
 * Holds one binary's configuration: a name, an HTML description, a validity flag and an ordered
 * map of items keyed by item name. The wizard page fills the name, description and items while
 * parsing, and the wizard sets the validity flag on finish or cancel.
 */
package adtree.binary.configuration;

import java.util.LinkedHashMap;

public class BinaryConfiguration {
	/**
	 * Insertion order is kept, so the page shows its rows in the order the XML listed the items;
	 * getItems exposes this live map, which the page fills directly.
	 */
	private LinkedHashMap<String, ConfigurationItem> m_configurationItems;
	private String m_description;
	private String m_name;
	private boolean m_valid;
	
	public BinaryConfiguration(){
		// A configuration stays invalid until the wizard is finished.
		m_valid = false;
		m_configurationItems = new LinkedHashMap<String, ConfigurationItem>();
	}
	
	public void setValid(boolean bool){
		m_valid = bool;
	}
	public void setName(String name){
		m_name = name;
	}
	public void setDescription(String description){
		m_description = description;
	}
	
	public boolean isValid(){
		return m_valid;
	}
	
	public String getName(){
		return m_name;
	}

	public String getDescription(){
		return m_description;
	}
	
	public LinkedHashMap<String, ConfigurationItem> getItems(){
		return m_configurationItems;
	}
	
	
}
