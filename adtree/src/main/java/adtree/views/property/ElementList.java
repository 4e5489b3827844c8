/*
 * Holds an untyped list of elements under a type string that also serves as its name.
 * containSavingElement treats every entry as a SaveObject and matches on the underlying objects of
 * the wrapped view items.
 */
package adtree.views.property;

import adtree.ViewItems.ViewItem;

import java.util.ArrayList;
import java.util.Iterator;

public class ElementList {

	public static String selectList = "Element Selected";
	public static String saveList = "Elements Saved";

	private ArrayList<Object> elementPropertyList = new ArrayList<Object>();
	private String type;

	public ElementList(String type) {
		this.type = type;
	}

	public ArrayList<Object> getAllElements() {
		return elementPropertyList;
	}

	public String getName() {
		return type;
	}

	public void clearList() {
		elementPropertyList.clear();
	}

	public void removeElement(Object elt) {

		elementPropertyList.remove(elt);
	}

	public void addElement(Object elt) {

		elementPropertyList.add(elt);
	}

	public String getType() {
		return type;
	}

	/**
	 * Compares by equals on each ViewItem's getObject(), not by ViewItem identity, and stops at
	 * the first match. An empty list returns false, and any entry that is not a SaveObject makes
	 * the cast throw ClassCastException.
	 */
	public Boolean containSavingElement(ViewItem item) {

		Iterator<Object> iterator = getAllElements().iterator();
		while (iterator.hasNext()) {

			SaveObject saveObject = ((SaveObject) iterator.next());
			ViewItem savedItem = saveObject.getObject();

			if (savedItem.getObject().equals(item.getObject())) {
				return true;
			}
		}

		return false;
	}

}
