/*
 * One configuration setting whose kind is stored as a type code from 1 to 5. The constructor turns
 * the type string and default text into that code and a typed value. The wizard page then reads
 * and writes the value through the typed accessors. getValue and getStringType turn the code back
 * into text, and enum items also carry a map from each label to an integer.
 */
package adtree.binary.configuration;

import java.util.Arrays;
import java.util.LinkedHashMap;

public class ConfigurationItem {
	// 1 = bool, 2 = int, 3 = string, 4 = range, 5 = enum
	private int m_type;
	
	private String m_name;
	private String m_label;
	private String m_help;
	private boolean m_boolValue;
	private int m_intValue;
	private int m_maxValue;
	private int m_minValue;
	private String m_stringValue;
	/**
	 * Created only for enum items, so the enum methods throw NullPointerException on any other
	 * type.
	 */
	private LinkedHashMap<String,Integer> m_enumElements;
	
	/**
	 * The type is matched without case; an unrecognised type leaves the type code at 0.
	 */
	public ConfigurationItem(String name, String type, String label, String value, String help){
		m_name = name;
		m_label = label;
		m_help = help;
		if(type.equalsIgnoreCase("bool")){
			m_type = 1;
			if(value.equalsIgnoreCase("true")){
				m_boolValue = true;
			}
			else{
				m_boolValue = false;
			}
		}
		else if(type.equalsIgnoreCase("int")){
			m_type = 2;
			// parseInt throws NumberFormatException on an empty or non-numeric default.
			m_intValue = Integer.parseInt(value);
		}
		else if(type.equalsIgnoreCase("string")){
			m_type = 3;
			m_stringValue = value;
		}
		else if(type.equalsIgnoreCase("range")){
			m_type = 4;
			m_intValue = Integer.parseInt(value);
		}
		else if(type.equalsIgnoreCase("enum")){
			m_type = 5;
			// For enums, the string value holds the default label, while the int value stays 0
			// until setEnumValue runs.
			m_stringValue = value;
			m_enumElements = new LinkedHashMap<String, Integer>();
		}

	}
	
	public void setBoolValue(boolean val){
		m_boolValue = val;
	}
	
	public void setIntValue(int val){
		m_intValue = val;
	}
	
	public void setStringValue(String val){
		m_stringValue = val;
	}
	
	public void setRange(int min, int max){
		m_minValue = min;
		m_maxValue = max;
	}
	
	public void setEnumValue(String label){
		// A label that is not in the map gives null, and unboxing it throws NullPointerException.
		m_intValue = m_enumElements.get(label);
	}
	
	public void addEnumElement(String label, int value){
		m_enumElements.put(label, value);
	}
	
	/**
	 * Enum items report their mapped integer, not the label: if label "Fast" maps to 2, the result
	 * is "2" once setEnumValue("Fast") has run.
	 */
	public String getValue(){
		switch(m_type){
		case 1:
			return ""+m_boolValue;
		case 2:
			return ""+m_intValue;
		case 3:
			return m_stringValue;
		case 4:
			return ""+m_intValue;
		case 5:
			return ""+m_intValue;
		default:
			return null;
		}
	}
	
	public String getStringType(){
		switch(m_type){
		case 1:
			return "bool";
		case 2:
			return "int";
		case 3:
			return "string";
		case 4:
			return "range";
		case 5:
			return "enum";
		default:
			return null;
		}
	}
	
	public String getName(){
		return m_name;
	}
	
	public String getLabel(){
		return m_label;
	}
	
	public int getType(){
		return m_type;
	}
	
	public String getHelp(){
		return m_help;
	}
	
	public boolean getBoolValue(){
		return m_boolValue;
	}
	
	public int getIntValue(){
		return m_intValue;
	}
	
	public String getStringValue(){
		return m_stringValue;
	}
	
	public int getMinValue(){
		return m_minValue;
	}
	
	public int getMaxValue(){
		return m_maxValue;
	}
	
	public boolean isEnumPresent(String label){
		if(m_enumElements.get(label)!=null){
			return true;
		}
		return false;
	}
	
	public int getEnumSize(){
		return m_enumElements.size();
	}
	
	public String[] getEnum(){
		Object[] enumArray = m_enumElements.keySet().toArray();
		// copyOf with String[].class turns the Object[] from toArray into the String[] that
		// Combo.setItems needs.
		return Arrays.copyOf(enumArray, enumArray.length, String[].class);
	}

}
