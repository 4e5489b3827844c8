/*
 * Keeps the PropertyCells for one named object under a parent ElementList. fillList rebuilds the
 * cells from a PropList, one per property, in iteration order.
 */
package adtree.views.property;

import java.util.ArrayList;

import jalvilia.PropList;
import jalvilia.Property;

public class PropertyList {

	private ArrayList<PropertyCell> propertyList = new ArrayList<PropertyCell>();
	private ElementList parent;
	String objectName;
	public Object pl;

	public PropertyList(ElementList parent, String objectName, Object pl) {
		this.parent = parent;
		this.objectName = objectName;
		this.pl = pl;

	}

	private void addProperty(Property prop) {

		PropertyCell propCell = new PropertyCell(prop);
		propertyList.add(propCell);

	}

	public ArrayList<PropertyCell> getPropertyList() {

		return propertyList;
	}

	/**
	 * The parameter pl shadows the public field pl. Only the parameter is read here.
	 */
	public void fillList(PropList pl) {
		// Clearing first means that repeated calls replace the cells rather than appending to
		// them.
		propertyList.clear();
		for (Property prop : pl) {
			addProperty(prop);
		}

	}

	/**
	 * @return the parent
	 */
	public ElementList getParent() {
		return parent;
	}

	public String getNameObject() {

		return objectName;

	}

	public void setParent(ElementList elementList) {
		this.parent = elementList;

	}

}
