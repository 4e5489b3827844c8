package adtree;

import java.util.Collection;
import java.util.Hashtable;

import jalvilia.Identifier;
import jalvilia.PropList;
import jalvilia.Property;
import jalvilia.Type;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Permit to associate a particular display of properties.
 *
 */
public abstract class PropHandler {
	
	// static properties
	private static final Hashtable<Type, PropHandler> type_handlers = new Hashtable<Type, PropHandler>();
	private static final Hashtable<Identifier, PropHandler> id_handlers = new Hashtable<Identifier, PropHandler>();
	private static final DefaultHandler DEFAULT = new DefaultHandler();
	
	static {
		// Handlers for these base types are fixed; any other type goes through the reflective
		// lookup in getHandler.
		type_handlers.put(Type.getBaseType(2), BoolHandler.HANDLER);
		type_handlers.put(Type.getBaseType(8), IntHandler.HANDLER);
		type_handlers.put(Type.getBaseType(17), StringHandler.HANDLER);
	}
	
	/**
	 * Display the content of the property.
	 * @param prop	Property to display.
	 */
	public abstract String display(Property prop);
	
	/**
	 * Get the image of the property.
	 * @param prop	Property to get image of.
	 * @return		Image handle or null if none.
	 */
	public abstract Image getImage(Property prop);
	
	/**
	 * Get the cell editor for this property  or null if no edit is possible.
	 * @param prop		Property to get editor for.
	 * @param parent	Parent widget.
	 * @return			Cell editor or null.
	 */
	public abstract CellEditor edit(Property prop, Composite parent);

	/**
	 * Get the menus for that property or null if no menu is possible.
	 * @param props		Current parent property list.
	 * @param id		Identifier of the managed property.
	 * @return			Menus.
	 */
	public Collection<MenuItem> menus(PropList props, Identifier id) {
		// No menus by default; subclasses override this to add some.
		return null;
	}

	/**
	 * For a given identifier, get its property handler.
	 * @param id	Identifier to get handler for.
	 */
	public static PropHandler getHandler(Identifier id) {
		// Lookup order: identifier handler, type handler, class named after the identifier, class
		// named after the type, then DefaultHandler. Every result is cached, so reflection runs
		// once per identifier or type.
		PropHandler handler;
		
		// specific identifier ?
		handler = id_handlers.get(id);
		if(handler != null)
			return handler;
		
		// get identifier type
		Type type = id.getType();
		handler = type_handlers.get(type);
		if(handler != null)
			return handler;
		
		// Search modeled Property with the name of the identifier
		String name = createName(id.getName());

		//On essaie "adtree."+ id.getName() + "Handler" en premier
		Class<?> classTest = getClass(name);

		if (classTest != null )
		{
			try {
				// Needs a public no-argument constructor; if instantiation fails the next name
				// pattern is tried.
				PropHandler handler1 = (PropHandler) classTest.newInstance();
				id_handlers.put(id, handler1);
				return handler1;

			} catch (InstantiationException e) {
				System.out.println("Error :");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				System.out.println("Error :");
				e.printStackTrace();
			}
		}

		//On essaie d'autres patterns de noms

		name = createName(id.getType().toString());
		classTest = getClass(name);

		if (classTest != null )
		{
			try {
				PropHandler handler1 = (PropHandler) classTest.newInstance();
				// Cached under the type, so other identifiers of this type reuse it.
				type_handlers.put(id.getType(), handler1);
				return handler1;

			} catch (InstantiationException e) {
				System.out.println("Error :");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				System.out.println("Error :");
				e.printStackTrace();
			}
		}

		// it is the end, use the default handler
		id_handlers.put(id, DEFAULT);
		return DEFAULT;

	}
	
	private static Class<?> getClass(String nameClass)
	{
		try {
			// A missing class yields null so the caller moves on to the next pattern.
			return Class.forName(nameClass);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}
	
	//Try to know witch name in id name can be an "adjective"
	private static String createName(String name)
	{
		// Joins the letter runs of the name, each capitalized, and stops once the last run taken
		// ends the name: "jalrotra::LOOP_HEADER" gives "adtree.JalrotraLoopHeaderHandler".
		String word=""; 	// name of an adjective after separation
		String temp="";  	// temp copy of the Name
		String firstLetter = "";
		String suite = "";

		boolean changing = false;

		do
		{

			changing = false;

			if (temp!="")
				temp = name.replaceAll(new StringBuilder(".*").append(temp).append("([^a-z&&[^A-Z]])+").toString(),"");
			else
				temp = name;

			temp = temp.replaceAll("([^a-z&&[^A-Z]])+[a-zA-Z]*","");
			temp = temp.replaceAll("([^a-z&&[^A-Z]])+","");

			if (!temp.equals("")){
				firstLetter = new String(temp.substring(0, 1));
				firstLetter = firstLetter.toUpperCase();

				suite = new String(temp.substring(1));
				suite = suite.toLowerCase();

				word = word.concat(firstLetter).concat(suite);

			}

			if (!name.endsWith(temp))
				changing = true;
				
		} while(changing);
		
		return "adtree.".concat(word).concat("Handler") ;
	}
	
	/**
	 * For a given identifier, get the name of the class used to handle it.
	 */
	public static String getName(Identifier id) {
		
		// specific identifier ?
		PropHandler handler = id_handlers.get(id);
		// Only the two caches are consulted; "" when no handler has been registered or looked up
		// yet.
		if(handler != null)
			return handler.getClass().getName();

		
		// get identifier type
		Type type = id.getType();
		handler = type_handlers.get(type);
		if(handler != null)
			return handler.getClass().getName();
		
		return "";
	}
	
	// DefaultHandler class
	public static class DefaultHandler extends PropHandler {
		/**
		 * Read-only fallback: shows the string value, with no editor and no image.
		 */
		@Override
		public String display(Property prop) {
			return prop.getStringValue();
		}
		
		@Override
		public CellEditor edit(Property prop, Composite parent) {
			return null;
		}
		
		@Override
		public Image getImage(Property prop) {
			return null;
		}
	}


}
