/*
 * Gives painting code the task, the program and an SWT color for each basic block.
 */
package adtree.ograph;

import adtree.Prog;
import adtree.Task;

import jalvilia.BasicBlock;

import org.eclipse.swt.graphics.Color;

public interface WCETProvider {
		public Task getTask();
		public Prog getProgram();
		public Color getColor(BasicBlock obj);
	}
