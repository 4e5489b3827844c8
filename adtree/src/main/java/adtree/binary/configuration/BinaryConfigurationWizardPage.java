/*
 * Builds a wizard page from an XML loader description. createControl first calls
 * parseXMLDefaultConfig, which reads the file at the config path into the shared
 * BinaryConfiguration (name, description, items). It then lays out one labelled widget per item,
 * chosen by the item's type code. Every widget change fires handleEvent, which copies all widget
 * values back into their items. The page is marked complete only if all numbers parse and every
 * range value is within its bounds. Widgets are looked up by item name in two maps filled in
 * createControl, so handleEvent relies on createControl having run.
 */
package adtree.binary.configuration;

import adtree.util.NodeException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BinaryConfigurationWizardPage extends WizardPage implements Listener{

	/**
	 * Path of the XML file that parseXMLDefaultConfig reads.
	 */
	private String m_configPath;
	/**
	 * The order matters: index 0 is selected for true and index 1 for false, and handleEvent maps
	 * the text back by comparing it with "true".
	 */
	private String[] m_boolOptions = {"True","False"};
	private LinkedHashMap<String,ConfigurationItem> m_binaryConfigurationItems;
	/**
	 * Bool and enum widgets, keyed by item name.
	 */
	private HashMap<String,Combo> m_comboBoxes;
	/**
	 * Int, string and range widgets, keyed by item name.
	 */
	private HashMap<String,Text> m_textBoxes;
	private BinaryConfiguration m_binaryConfiguration;

	public BinaryConfigurationWizardPage(String pageName, String configPath, BinaryConfiguration binConfig) {
		super(pageName);
		m_comboBoxes = new HashMap<String, Combo>();
		m_textBoxes = new HashMap<String, Text>();
		m_configPath = configPath;
		m_binaryConfiguration = binConfig;
		m_binaryConfigurationItems = m_binaryConfiguration.getItems();
	}

	public void createControl(Composite parent) {
		// One column holds the label and one the widget; the description and help rows span both
		// columns.
		final int ncol = 2;

		//Creation of the help font
		Font font= JFaceResources.getDialogFont();
		FontData[] data= font.getFontData();
		data[0].setStyle(SWT.ITALIC);
		// The help font is the dialog font in italics at 5/6 size, using integer division: a
		// height of 12 becomes 10, and 10 becomes 8.
		data[0].setHeight(data[0].getHeight() * 5 / 6);
		Font helpFont= new Font(getShell().getDisplay(), data);


		//Composite UI
		GridLayout compositeGridLayout = new GridLayout();
		compositeGridLayout.numColumns=ncol;

		GridData descGridData = new GridData(GridData.FILL_HORIZONTAL);
		descGridData.horizontalSpan = ncol;

		// Parsing must come before the widget loop, because it fills the item map and the
		// description that the loop reads; if parsing stops early, only the items read up to that
		// point appear.
		parseXMLDefaultConfig();
		ScrolledComposite scrollComposite = new ScrolledComposite(parent,SWT.V_SCROLL|SWT.H_SCROLL|SWT.BORDER);

		scrollComposite.setExpandHorizontal(true);
		scrollComposite.setExpandVertical(true);

		Composite composite = new Composite(scrollComposite, SWT.NULL);
		composite.setLayout(compositeGridLayout);

		scrollComposite.setContent(composite);

		setImageDescriptor(ImageDescriptor.createFromFile(
				BinaryConfigurationWizardPage.class,
				"/icons/binaryConfiguration.png"
		));
		setTitle("Binary configuration");
		setDescription("Settings for the selected binary");

		Browser descriptionBrowser = new Browser(composite,SWT.READ_ONLY|SWT.BORDER);
		// The description is shown in a Browser, so any markup in the desc text is rendered.
		descriptionBrowser.setText(m_binaryConfiguration.getDescription());
		descriptionBrowser.setLayoutData(descGridData);
		// Rows follow the insertion order of the parsed items.
		for(ConfigurationItem cfgItem : m_binaryConfigurationItems.values()){
			GridData textGridData = new GridData(GridData.FILL_HORIZONTAL);
			switch(cfgItem.getType()){
			//Item of boolean type
			case 1:
				new Label(composite,SWT.NONE).setText(cfgItem.getLabel());
				Combo boolCombo = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
				boolCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				boolCombo.setItems(m_boolOptions);
				boolCombo.setLayoutData(textGridData);
				// True selects item 0 and false selects item 1 of m_boolOptions.
				if(cfgItem.getBoolValue())
					boolCombo.setText(boolCombo.getItem(0));
				else
					boolCombo.setText(boolCombo.getItem(1));
				m_comboBoxes.put(cfgItem.getName(),boolCombo);
				boolCombo.addListener(SWT.Selection, this);
				break;
			//Item of int type
			case 2:
				new Label(composite,SWT.NONE).setText(cfgItem.getLabel());
				Text intText = new Text(composite, SWT.BORDER);
				intText.setText(""+cfgItem.getIntValue());
				m_textBoxes.put(cfgItem.getName(), intText);
				intText.addListener(SWT.KeyUp, this);
				intText.setLayoutData(textGridData);
				break;
				//Item of string type
			case 3:
				new Label(composite,SWT.NONE).setText(cfgItem.getLabel());
				Text stringText = new Text(composite, SWT.BORDER);
				stringText.setText(""+cfgItem.getStringValue());
				m_textBoxes.put(cfgItem.getName(), stringText);
				stringText.addListener(SWT.KeyUp, this);
				stringText.setLayoutData(textGridData);
				break;
				//Item of range type
			case 4:
				// The bounds are shown in the label, for example "Depth (min: 1 - max: 8)".
				new Label(composite,SWT.NONE).setText(cfgItem.getLabel()+
						" (min: "+cfgItem.getMinValue()+
						" - max: "+cfgItem.getMaxValue()+")");
				Text rangeText = new Text(composite, SWT.BORDER);
				rangeText.setText(""+cfgItem.getIntValue());
				m_textBoxes.put(cfgItem.getName(), rangeText);
				rangeText.addListener(SWT.KeyUp, this);
				rangeText.setLayoutData(textGridData);
				break;
				//Item of enum type
			case 5:
				new Label(composite,SWT.NONE).setText(cfgItem.getLabel());
				String[] enumList = cfgItem.getEnum();
				Combo enumCombo = new Combo(composite, SWT.READ_ONLY|SWT.BORDER);
				enumCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				// The combo lists the enum labels; the integer that each label maps to stays
				// inside the item.
				enumCombo.setItems(enumList);
				enumCombo.setText(cfgItem.getStringValue());
				m_comboBoxes.put(cfgItem.getName(),enumCombo);
				enumCombo.addListener(SWT.Selection, this);
				enumCombo.setLayoutData(textGridData);
			}
			// Help defaults to an empty string in the parser, so the equals call never sees null;
			// a help row spans both columns under its widget.
			if(!cfgItem.getHelp().equals("")){
				GridData helpGridData = new GridData(GridData.FILL_HORIZONTAL);
				helpGridData.horizontalSpan = ncol;
				Label help = new Label(composite,SWT.NONE);
				help.setText(cfgItem.getHelp());
				help.setFont(helpFont);
				help.setLayoutData(helpGridData);
			}

		}

		// Setting the minimum size to the content's natural size makes the scrolled composite show
		// scroll bars when the page is smaller than the content.
		scrollComposite.setMinSize(composite.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		setControl(scrollComposite);
	}

	/**
	 * There is only one page, so Next stays disabled.
	 */
	public boolean canFlipToNextPage(){
		return false;
	}

	/**
	 * Every event re-reads all widgets, not just the one that changed, so each item always matches
	 * what is on screen.
	 */
	public void handleEvent(Event event) {
		boolean completed;
		try{
		// The page stays complete unless a range value is out of bounds; a number that fails to
		// parse jumps to the catch block instead.
		completed = true;
		for(ConfigurationItem cfgItem : m_binaryConfigurationItems.values()){
			switch(cfgItem.getType()){
			//Item of boolean type
			case 1:		
				String stringVal = m_comboBoxes.get(cfgItem.getName()).getText();
				// Compared without case; any other text stores false.
				if(stringVal.equalsIgnoreCase("true")){
					cfgItem.setBoolValue(true);
				}
				else{
					cfgItem.setBoolValue(false);
				}
				break;
				//Item of int type
			case 2:	
				// parseInt throws NumberFormatException on empty or non-numeric text such as
				// "12a", and the catch block then marks the page incomplete.
				int intVal = Integer.parseInt(m_textBoxes.get(cfgItem.getName()).getText());
				cfgItem.setIntValue(intVal);
				setPageComplete(true);
				break;
				//Item of string type
			case 3:
				stringVal = m_textBoxes.get(cfgItem.getName()).getText();
				cfgItem.setStringValue(stringVal);
				break;
				//Item of range type
			case 4:
				intVal = Integer.parseInt(m_textBoxes.get(cfgItem.getName()).getText());
				// Bounds are inclusive: with min 1 and max 8, the value 8 is stored, while 9 keeps
				// the old value and blocks Finish.
				if(intVal>=cfgItem.getMinValue() && intVal<=cfgItem.getMaxValue()){
					cfgItem.setIntValue(intVal);
				}
				else{
					completed = false;
				}
				break;
				//Item of enum type
			case 5:
				stringVal = m_comboBoxes.get(cfgItem.getName()).getText();
				// setEnumValue looks up the selected label and stores its integer as the item's
				// int value.
				cfgItem.setEnumValue(stringVal);
			}
		}
		setPageComplete(completed);
		}catch(Exception e){
			//If we are unable to parse the values to the field corresponding to the type,
			//the wizard is not completed
			setPageComplete(false);
		}
		// Refreshes the Finish button to match the new completion state.
		getWizard().getContainer().updateButtons();
	}

	/**
	 * Reads the loader XML into m_binaryConfiguration. Any exception prints a stack trace and
	 * stops parsing, and items already added stay in the map.
	 */
	public void parseXMLDefaultConfig(){
		File file = new File(m_configPath);
		Document document;
		DocumentBuilder constructeur;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name is specific to Xerces; if the parser does not support it,
			// setFeature throws, and parsing is abandoned through the outer catch.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			constructeur = factory.newDocumentBuilder();
			document = constructeur.parse(file);				
			// The document's first child must be the jalrotra-loader element itself; a leading
			// comment or processing instruction would be the first child instead and fail the
			// check.
			Node elt = document.getFirstChild();

			if(!elt.getNodeName().equals("jalrotra-loader"))
				throw new IOException("bad top element");

			if(elt.hasAttributes()){
				// Only the first entry of the attribute map is tested, so name is read only when
				// it appears in that position.
				if(elt.getAttributes().item(0).getNodeName().equals("name"))
					m_binaryConfiguration.setName(elt.getAttributes().item(0).getNodeValue());
			}

			//Extraction of the description node
			Node descriptionNode = document.getElementsByTagName("desc").item(0);
			m_binaryConfiguration.setDescription(descriptionNode.getTextContent());

			//Extraction of the configuration node
			Node configurationNode = document.getElementsByTagName("configuration").item(0);

			//Extraction of the items
			for (int indexItem = 0;indexItem<configurationNode.getChildNodes().getLength();indexItem++){
				// The children include whitespace text nodes, which the name check below skips.
				Node itemNode = configurationNode.getChildNodes().item(indexItem);
				if(itemNode.getNodeName().equals("item")){
					// Missing attributes stay as empty strings rather than null.
					String name = "";
					String type = "";
					String defaultValue = "";
					String label = "";
					String help = "";

					//Retrieval of the item's attributes
					if(itemNode.hasAttributes()){
						for(int indexAttributes = 0;indexAttributes<itemNode.getAttributes().getLength();indexAttributes++){
							String nodeName = itemNode.getAttributes().item(indexAttributes).getNodeName();
							if(nodeName.equals("name"))
								name = itemNode.getAttributes().item(indexAttributes).getNodeValue();
							else if(nodeName.equals("type"))
								type = itemNode.getAttributes().item(indexAttributes).getNodeValue();
							else if(nodeName.equals("default"))
								defaultValue = itemNode.getAttributes().item(indexAttributes).getNodeValue();
							else if(nodeName.equals("label"))
								label = itemNode.getAttributes().item(indexAttributes).getNodeValue();
						}
						if(name==null)
							throw new IOException("no name given: " + itemNode);
						if(type==null)
							throw new IOException("no type given: " + itemNode);
					}

					//Help
					for(int index2 = 0;index2<itemNode.getChildNodes().getLength();index2++){
						// If several help children exist, the last one wins.
						if(itemNode.getChildNodes().item(index2).getNodeName().equals("help"))
							help = itemNode.getChildNodes().item(index2).getTextContent();
					}




					// For int and range items, the constructor parses the default with parseInt,
					// so a missing or non-numeric default throws and stops parsing at this item.
					ConfigurationItem cfgItem = new ConfigurationItem(name, type, label, defaultValue, help);

					//Retrieving specific attributes of enum item type
					if(type.equals("enum")) {
						// Only element children named value count; text and other elements are
						// skipped.
						for (int i = 0; i < itemNode.getChildNodes().getLength(); i++) {
							Node c = itemNode.getChildNodes().item(i);
							if (c.getNodeType() != Node.ELEMENT_NODE
									|| !c.getNodeName().equals("value"))
								continue;
							Element elt2 = (Element)c;

							// get the attributes of the enumeration
							String enumValue  = elt2.getAttribute("value");
							if(enumValue.equals(""))
								throw new NodeException(c, "enum item without value");

							String enumLabel = elt2.getAttribute("label");
							if(enumLabel.equals(""))
								throw new NodeException(c, "enum item without label");

							// make the enumeration
							cfgItem.addEnumElement(enumLabel, Integer.parseInt(enumValue));
						}

						// empty enumeration
						if(cfgItem.getEnumSize() == 0)
							throw new NodeException(itemNode, "enumeration without any value");

						// An enum item is added only after all of its values have been validated.
						m_binaryConfigurationItems.put(cfgItem.getName(), cfgItem);

					}

					//Retrieving specific attributes of range item type
					else if(type.equals("range")) {
						String low = null;
						String high = null;
						for(int indexRange = 0;indexRange<itemNode.getAttributes().getLength();indexRange++){
							String attributName = itemNode.getAttributes().item(indexRange).getNodeName();
							if(attributName.equals("low")){
								// For an attribute node, getTextContent returns the attribute
								// value.
								low = itemNode.getAttributes().item(indexRange).getTextContent();
							}
							else if(attributName.equals("high")){
								high = itemNode.getAttributes().item(indexRange).getTextContent();
							}
						}
						// If either bound is missing, the range item is left out without any
						// error.
						if(low!=null && high!=null){
							try{
								cfgItem.setRange(Integer.parseInt(low), Integer.parseInt(high));
								m_binaryConfigurationItems.put(cfgItem.getName(), cfgItem);
							}catch(Exception e){
								// Any failure to parse a bound ends parsing here, through the
								// outer catch.
								throw new IOException(e);
							}
						}
					}
					else{
						// Bool, int and string items, plus items of an unrecognised type; an
						// unrecognised type gets type code 0, so createControl and handleEvent
						// give it no widget.
						m_binaryConfigurationItems.put(cfgItem.getName(), cfgItem);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
