/*
 * Shows a modal About dialog with the plug-in version in its title, a logo, and a styled credits
 * text. Both images are loaded on the first run and then reused. dispose releases them. The
 * credits are written through small helpers that append to the styled text, with headings in bold.
 */
package adtree.actions;

import adtree.ADTREEPlugin;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class AboutAction implements IWorkbenchWindowActionDelegate
{
    IWorkbenchWindow window;
    Image icon;
    Image logo;
    StyledText stext;

    public void init(IWorkbenchWindow window)
    {
        this.window = window;
    }

    public void run(IAction action)
    {
        // Each image is created only once, on the first run. Later runs reuse the same Image, and
        // dispose frees it.
        if (icon == null) icon = ImageDescriptor.createFromFile(ADTREEPlugin.class, "/intro/css/graphics/gettingstarted.gif").createImage();
        if (logo == null) logo = ImageDescriptor.createFromFile(ADTREEPlugin.class, "/icons/logo.png").createImage();

        final org.eclipse.jface.dialogs.TitleAreaDialog dialog = new TitleAreaDialog(window.getShell())
        {
            protected Control createDialogArea(Composite parent)
            {
                // The superclass area is returned to JFace, while the two-column container for the
                // logo and text is added to the same parent.
                final Composite area = (Composite) super.createDialogArea(parent);
                final Composite cont = new Composite(parent, SWT.NONE);
                final GridLayout layout = new GridLayout(2, false);
                cont.setLayout(layout);

                // The version is read from the bundle manifest's Bundle-Version header at the time
                // the dialog is built.
                setTitle("About JALROTRA plug-in V" + ADTREEPlugin.getDefault().getBundle().getHeaders().get(org.osgi.framework.Constants.BUNDLE_VERSION));

                final Label lab = new Label(cont, SWT.NONE);
                lab.setImage(logo);
                lab.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));

                stext = new StyledText(cont, SWT.BORDER);
                stext.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
                // Removing the caret keeps the read-only credits from showing a text cursor.
                stext.setCaret(null);

                printBold("JALROTRA:\n");
                print("\t A. Martin <amartin@lab.example>,\n" + "\tB. Dupont <bdupont@lab.example>,\n" + "\tC. Lefevre <clefevre@lab.example>\n\n");
                printBold("Plugin: \n");
                print("\tD. Moreau <dmoreau@lab.example>\n\n");
                printBold("Other contributors:\n");
                print("\tE. Laurent,\n\tG. Bernard,\n\tJ. Petit,\n\tK. Roux,\n\tL. Fournier,\n\tM. Girard,\n\tN. Bonnet");
                return area;
            }
        };
        // Set once the bounds are computed: a smaller title image set while building would shrink them.
        dialog.create();
        dialog.setTitleImage(icon);
        dialog.open();
    }

    /**
     * Appends at the end of the styled text. printBold relies on this when it computes its range
     * from the count before the text is appended.
     */
    private void print(String text)
    {
        stext.append(text);
    }

    /**
     * The range starts at the current character count, so it covers exactly the appended text.
     * With 10 characters present, "JALROTRA:\n" (7) gets start 10, length 7. It is applied after
     * appending because the range must lie inside the existing text.
     */
    private void printBold(String text)
    {
        final int pos = stext.getCharCount();
        final StyleRange style = new StyleRange();
        style.start = pos;
        style.length = text.length();
        style.fontStyle = SWT.BOLD;
        print(text);
        stext.setStyleRange(style);
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    /**
     * The null checks are needed because the images exist only after run has been called once.
     */
    public void dispose()
    {
        if (icon != null) icon.dispose();
        if (logo != null) logo.dispose();
    }
}
