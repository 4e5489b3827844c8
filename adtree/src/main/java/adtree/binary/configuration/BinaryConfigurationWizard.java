/*
 * A one-page wizard that edits a BinaryConfiguration. addPages builds the single page from the
 * stored config path and configuration. Finish marks the configuration valid and cancel marks it
 * invalid, and both then call openWorkSpace on the stored action. setWizard must therefore run
 * before the pages are added and before the wizard closes; otherwise the page gets a null path and
 * finishing throws a NullPointerException.
 */
package adtree.binary.configuration;

import adtree.actions.OpenAbstractAction;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class BinaryConfigurationWizard extends Wizard implements INewWizard {
	protected IStructuredSelection m_selection;
	protected IWorkbench m_workbench;
	private String m_configPath;
	private OpenAbstractAction m_openAbstractAction;
	private BinaryConfiguration m_binaryConfiguration;
	private BinaryConfigurationWizardPage m_wizardPage;
	
	public BinaryConfigurationWizard(BinaryConfiguration binConf){
		m_binaryConfiguration = binConf;
	}
	
	public void setWizard(String configPath, OpenAbstractAction opn){
		m_configPath = configPath;
		m_openAbstractAction = opn;
	}
	
	@Override
	public void addPages() {
		// The page reads the XML file only when its control is created, not here.
		m_wizardPage = new BinaryConfigurationWizardPage("",m_configPath,m_binaryConfiguration);
		addPage(m_wizardPage);
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		m_workbench = workbench;
		m_selection = selection;
	}
	
	@Override
	public boolean performFinish() {
		m_binaryConfiguration.setValid(true);
		// Finish and cancel both reopen the workspace; only the validity flag set beforehand
		// differs.
		m_openAbstractAction.openWorkSpace();
		return true;
	}
	@Override
	public boolean performCancel() {
		m_binaryConfiguration.setValid(false);
		m_openAbstractAction.openWorkSpace();
		return true;
	}
}
