/*
 * Copies a Property's display data into plain fields: name, value and type come from its
 * Identifier, and the handler from PropHandler.getHandler. The setters change only these cached
 * strings, not the Property.
 */
package adtree.views.property;

import adtree.PropHandler;

import jalvilia.Identifier;
import jalvilia.Property;

public class PropertyCell {

	private String name;
	private String value;
	private String type;
	private PropHandler propHandler;
	private Identifier id;

	public PropertyCell(Property prop) {

		setProperty(prop);

	}

	private void setProperty(Property prop) {
		id = prop.getIdentifier();
		name = id.getName();
		// The value is read through the identifier, which is given the property itself.
		value = id.getValue(prop);
		type = id.getType().toString();
		propHandler = PropHandler.getHandler(id);
	}

	public void setName(String newName) {
		name = newName;

	}

	public void setValue(String newValue) {
		value = newValue;
	}

	public String getName() {
		return name;
	}

	public String getValue() {

		return value;

	}

	public String getType() {
		return type;
	}

	public PropHandler getPropHandler() {
		return propHandler;
	}

	public Identifier getIdentifier() {
		return id;
	}

}
