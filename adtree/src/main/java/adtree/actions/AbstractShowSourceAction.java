package adtree.actions;

import adtree.Prog;

import jalvilia.Address;

import org.eclipse.ui.IWorkbenchWindow;

/**
 * Abstract class for action which need to perform the move to source operation.
 * 
 */
public abstract class AbstractShowSourceAction
{

    protected IWorkbenchWindow window;

    /**
     * Perform the move to source operation associated the code at the address given in parameters.
     * 
     * @param prog
     *  the current opened program.
     * @param addr
     *  the address for the code to show.
     */
    protected void showSource(Prog prog, Address addr)
    {
        // window must be set by the subclass first; it is passed to the source manager to show the
        // code.
        prog.getSourceManager().moveToSource(addr, window);
    }
}
