package adtree.actions;

import adtree.ADTREEPlugin;
import adtree.Prog;
import adtree.binary.configuration.BinaryConfiguration;
import adtree.binary.configuration.BinaryConfigurationWizard;
import adtree.binary.configuration.ConfigurationItem;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import jalvilia.Identifier;
import jalvilia.Manager;
import jalvilia.JalrotraException;
import jalvilia.PropList;
import jalvilia.WorkSpace;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * This class is used to simulate a common architecture between the Pull down
 * Open Action and the Action required for opening the context menu of the
 * "Opening the File" Action in the application.
 * 
 */
public abstract class OpenAbstractAction
{
	/**
	 * The current IWorkbenchWindow required to open the
	 * JALROTRA perspective if necessary
	 */
	protected IWorkbenchWindow window;
	/**
	 * The IFile which is parsed by JALROTRA
	 */
	protected IFile file;
	
	/**
	 * The current workspace analyzed by JALROTRA.
	 */
	private WorkSpace m_workSpace = null;
	/**
	 * Path of the file parsed by JALROTRA
	 */
	private String m_path;
	/**
	 * Binary configuration
	 */
	private BinaryConfiguration m_binaryConfiguration;
	/**
	 * Wizard for the binary configuration
	 */
	private BinaryConfigurationWizard m_wizard;
	/**
	 * Shell hosting the configuration wizard
	 */
	private Shell m_shell;
	/**
	 * The memento object used to save and load the configuration.
	 */
	private XMLMemento m_memento;
	/**
	 * Boolean used to know if the jalrotra.xml file exist.
	 */
	private boolean m_XMLFileExist;
	
	/**
	 * For the current file, tries to open the
	 * file with JALROTRA and load it.
	 * If the file need a configuration, we display the configuration dialog
	 */
	protected void load() {
		// Reset on each load. It becomes false only when jalrotra.xml is missing; saveXMLConfig then
		// does not carry over the old sections.
		m_XMLFileExist = true;
		try
		{
			//get the path of the opened file
			IPath path = file.getLocation();
			// getLocation is null for a file outside the local file system, so the workspace path
			// is used instead.
			if (path == null)
				path = file.getFullPath();
			m_path = path.toOSString();
	
			//check if the program is already opened in the workbench
			for(Prog prog : ADTREEPlugin.getDefault().getPrograms())
			{
				// Paths are compared as OS strings, so the same binary cannot be opened twice.
				if(prog.getOSPath().equals(m_path))
				{
					error("This program is already loaded !");
					return;
				}
			}
			
			//get the path of the file containing the configuration of the program
			String conf;
			if (file.getProject() != null && file.getProject().exists()) {
				conf = Manager.DEFAULT.getConfig(file.getLocation().toOSString());
			}
			else {
				conf = Manager.DEFAULT.getConfig(file.getFullPath().toOSString());
			}
			// A fresh configuration for each load, so items from an earlier file do not carry
			// over.
			m_binaryConfiguration = new BinaryConfiguration();
			//If this path is different from the empty path, the program needs a configuration
			if(conf.length() != 0)
			{
				//if the jalrotra.xml file exists and contains a description of this
				//program, we take this configuration and we try to load the
				//program without displaying the wizard dialog
				IPath jalrotraPath = path.removeLastSegments(1);
				// jalrotra.xml is looked for in the same folder as the binary.
				IPath xmlCfgPath =  jalrotraPath.append("jalrotra.xml");
				FileReader fileReader = null;
				try
				{
					fileReader = new FileReader(xmlCfgPath.toFile());
					m_memento = XMLMemento.createReadRoot(fileReader);
					parseXMLSavedConfig();
				}catch (FileNotFoundException e)
				{
					m_XMLFileExist = false;
				}
				catch (Exception e)
				{
					// A parse error leaves the configuration invalid, so the wizard opens below.
					ADTREEPlugin.logError("bad configuration file", e);
				}
				finally
				{
					if(fileReader != null)
						try { fileReader.close(); } catch(IOException e) { }
				}
				
				// The wizard opens when there is no saved configuration: the file is missing,
				// unreadable, or has no <binary> tag.
				if(!m_binaryConfiguration.isValid())
				{
					openConfigurationWizard(conf);
				}
				else
				{
					//we have a valid configuration of the program, we try to
					//load the program
					if(m_path != null)
						loadProgram(true);
				}	
			}
			//the program does not need configuration step, we try to open it
			else
			{
				loadProgram(false);
			}
		}
		catch(JalrotraException e)
		{
			error("ERROR: cannot load the file: " + e.getMessage());
		}
	}
	
	/**
	 * Displays the error message in an error dialog
	 * @param message to print
	 */
	protected void error(String message)
	{
		ADTREEPlugin.getDefault().doErrorDialog(message);
	}
	

	/**
	 * Parse the stored configuration thanks to the associated memento object.
	 */
	public void parseXMLSavedConfig()
	{
		// A missing <binary> tag leaves the configuration invalid. Otherwise it becomes valid,
		// even with zero items or when every item was skipped as malformed. A repeated name keeps
		// the last one.
		IMemento mementoBinary;
		//retrieve the binary xml tag in jalrotra.xml
		if((mementoBinary = m_memento.getChild("binary")) == null)
		{
			//Empty file.
			return;
		}
		
		//retieve an array containing the children of the <binary> tag
		IMemento[] itemArray = mementoBinary.getChildren("item");
		for(IMemento m: itemArray)
		{
			//iterate over the item of the binary tag to retieve the property name, type and value
			String name = m.getString("name");
			String type = m.getString("type");
			String value = m.getString("value");
			
			if(type == null || name == null || value == null)
			{
				ADTREEPlugin.logWarning("bad formatted binary config in the JALROTRA configuration file.");
			}
			else
			{		
				//add the ConfigurationItem
				m_binaryConfiguration.getItems().put(name, new ConfigurationItem(name, type, "", value, ""));
			}
		}
		m_binaryConfiguration.setValid(true);
	}
	
	/**
	 * Save the binary configuration in the jalrotra.xml file
	 */
	public void saveXMLConfig()
	{
		// The file is rewritten from scratch under a "wcet" root. Only <program> and
		// <source-manager> are copied over, and only if the file existed at load.
		IMemento program = null;
		IMemento sourceManager = null;
		
		//if the XML file existed when we open it, we have to retrieve the mementos of <program> and <sourcre-manager> tag
		if(m_XMLFileExist && m_memento != null)
		{
			program = m_memento.getChild("program");
			sourceManager = m_memento.getChild("source-manager");
		}
		
		//get the path of the jalrotra.xml
		IPath path = file.getLocation();
		if (path == null)
			path = file.getFullPath();
		IPath jalrotraPath = path.removeLastSegments(1);
		IPath xmlCfgPath =  jalrotraPath.append("jalrotra.xml");
		
		//write the new xml file with the same organisation
		XMLMemento createWriteRoot = XMLMemento.createWriteRoot("wcet");
		IMemento binary = createWriteRoot.createChild("binary");
		IProject p = file.getProject();
		if(p != null)
			binary.putString("project", p.getName());
		
		//store the configuration items of the binary tag
		for(ConfigurationItem item : m_binaryConfiguration.getItems().values())
		{
			IMemento config = binary.createChild("item");
			// The +"" turns a null name or value into the text "null".
			config.putString("name", item.getName()+"");
			config.putString("type", item.getStringType());
			config.putString("value", item.getValue()+"");
		}
		
		//if the <program> or <source-manager> tags where present before creating new XML file, we have to create it again
		if(program != null)
		{
			IMemento createProgram = createWriteRoot.createChild("program");
			createProgram.putMemento(program);
		}
		
		if(sourceManager != null)
		{
			IMemento createSourceManager = createWriteRoot.createChild("source-manager");
			createSourceManager.putMemento(sourceManager);
		}
		
		
		FileWriter fileWriter = null;
		
		try
		{
			// Replaces any existing jalrotra.xml.
			fileWriter = new FileWriter(xmlCfgPath.toFile());
			createWriteRoot.save(fileWriter);
			
		}
		catch (IOException e)
		{
			ADTREEPlugin.logError("cannot save the configuration", e);
		}
		finally
		{
			try
			{
				if (fileWriter != null)
					fileWriter.close();
			}
			catch (IOException e)
			{
				ADTREEPlugin.logError("cannot close configuration", e);
			}
		}
	}
	
	
	/**
	 * Displays the configuration wizard dialog. This method uses the 
	 * BinaryConfigurationWizard class
	 * @param conf path of the configuration file with the content of the
	 * WizardDialog
	 */
	public void openConfigurationWizard(String conf) {
		final Display display = PlatformUI.getWorkbench().getDisplay();
		m_wizard = new BinaryConfigurationWizard(m_binaryConfiguration);
		// The wizard gets this action and the conf path; any later call to openWorkSpace is left
		// to it.
		m_wizard.setWizard(conf, this);
		m_shell = new Shell(display);
		final WizardDialog dialog = new WizardDialog(m_shell, m_wizard);
		dialog.create();
		dialog.open();
	}
	
	/**
	 * Open the WorkSpace using the configuration choosen in the wizard dialog
	 */
	public void openWorkSpace() {
		// An invalid configuration, as when the wizard is closed, ends the open without saving or
		// loading.
		if(!m_binaryConfiguration.isValid())
		{
			//considère que si je ferme le wizard alors je laisse tomber l'ouverture du fichier dans JALROTRA
			return;
		}
		// Saved before loading, so the chosen configuration is kept even if the load fails.
		saveXMLConfig();
		loadProgram(true);
	}

	public void loadProgram(boolean isConfig)
	{
		try
		{
			/*
			 * First create the property object containing the configuration.
			 * If this is not a configuration program, the property is empty
			 */
			PropList props = new PropList();
			if(isConfig)
			{				
				for(ConfigurationItem item : m_binaryConfiguration.getItems().values())
				{
					// Each item becomes a "name=value" load parameter; item "x" with value 3 gives
					// "x=3".
					props.setStringProp(Identifier.get("jalrotra::LOAD_PARAM"), item.getName()+"="+item.getValue()+"");
				}
				m_workSpace = Manager.DEFAULT.load(m_path, props);
			}
			else
			{
				m_workSpace = Manager.DEFAULT.load(m_path, props);
			}
			
			// The program is registered and added to the recent files only after a successful
			// load.
			Prog prog = new Prog(file, m_workSpace);
			prog.setLoadParams(props);
			ADTREEPlugin.getDefault().addProgram(prog);
			ADTREEPlugin.getDefault().addRecentFile(m_path);
		}
		catch(JalrotraException e)
		{
			error("ERROR: cannot load the file: " + e.getMessage());
			return;
		}
		
		//open the JALROTRA Perspective
		try
		{
			// A failure here only reports an error; the program stays loaded.
			window.getWorkbench().showPerspective("adtree.perspective1", window);
		}
		catch (WorkbenchException e)
		{
			error("ERROR: cannot open the JALROTRA perspective: "
					+ e.getMessage());
		}
	}
}
