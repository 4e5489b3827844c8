/*
 * Wraps one ViewItem so that ElementList can store and compare it.
 */
package adtree.views.property;

import adtree.ViewItems.ViewItem;

public class SaveObject {

	ViewItem saveObject;

	public SaveObject(ViewItem obj) {

		this.saveObject = obj;

	}

	public ViewItem getObject() {

		return this.saveObject;
	}

}
