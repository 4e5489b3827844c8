/*
 * Runs a JALROTRA WCET computation for a task as an Eclipse background job and reports its
 * progress in a dedicated console. run builds a workspace from the program's workspace and
 * installs the task's flow facts and special-control properties on instructions. It then runs
 * either the IPET processor or the script processor, reads the WCET from the workspace and removes
 * those properties again. All processor output goes through the inner JalrotraReader, which echoes
 * lines to the console, feeds a log parser, collects loops reported without a bound and notifies
 * listeners of unresolved indirect branches. onEnd hands the results, any failure message and the
 * new loops to the UI thread.
 */
package adtree.views.task;

import adtree.ADTREEPlugin;
import adtree.Monitor;
import adtree.SpecialControl;
import adtree.SymAddress;
import adtree.ViewItems.TaskCellItem;
import adtree.ViewItems.TaskCellListener;
import adtree.flowfacts.FlowFact;
import adtree.flowfacts.Loop;
import adtree.scripts.Script;
import adtree.util.Log;
import adtree.util.JalrotraParser;
import adtree.util.Spy;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Vector;

import jalvilia.ConsoleStream;
import jalvilia.Identifier;
import jalvilia.Inst;
import jalvilia.Jalrotra;
import jalvilia.JalrotraException;
import jalvilia.Processor;
import jalvilia.PropList;
import jalvilia.Registration;
import jalvilia.Registry;
import jalvilia.WorkSpace;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * Job for the WCET computation of the task.
 */
public class WCETJob extends Job implements Monitor
{
	/**
	 * Colours for the bold prefix written by error, warn and info; they are read from the
	 * display's system colours in the constructor.
	 */
	Color error_color;
	Color warn_color;
	Color info_color;
	Spy.Client spy;
	
	/**
	 * Static, so a new run can find and remove the console left by the previous run.
	 */
	static MessageConsole console;
	/**
	 * Looked up lazily on the first successful processing and reused by every later job.
	 */
	static Identifier wcet_id;
	TaskCell cell;
	ViewTask view;
	TaskCellItem item;
	WorkSpace wcet_ws;
	/**
	 * Read from the workspace after processing; -1 is taken to mean an unbounded WCET.
	 */
	long wcet;
	/**
	 * Holds the latest failure text set during run; when non-null, onEnd shows it in an error
	 * dialog instead of loading statistics.
	 */
	String message;
	MessageConsoleStream out;
	/**
	 * Filled by the reader from "no limit" warnings and drained on the UI thread in onEnd.
	 */
	Vector<Loop> missing_loops = new Vector<Loop>();
	JalrotraReader reader;
	Writer writer;
	
	/**
	 * The view must already belong to a workbench window, because the three colours are taken from
	 * its shell's display here.
	 */
	public WCETJob(String name, ViewTask view, TaskCellItem item, Spy _spy) {
		super(name);
		this.view = view;
		this.item = item;
		setPriority(Job.BUILD);
		spy = new Spy.Client(_spy, ADTREEPlugin.SPY_TASK);
		setUser(true);
		error_color = view.getViewSite().getWorkbenchWindow()
			.getShell().getDisplay().getSystemColor(SWT.COLOR_RED);
		info_color = view.getViewSite().getWorkbenchWindow()
			.getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE);
		warn_color = view.getViewSite().getWorkbenchWindow()
			.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
	}
	
	/**
	 * Always returns OK_STATUS; failures are reported through message and the console instead of
	 * the returned status.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		if(spy.spying())
			spy.spy("starting WCET job for " + item.getTask().getName());
		cell = (TaskCell)item.getObject();
		WorkSpace prog_ws = item.getTask().getProgram().getWorkSpace();
		
		Identifier id = Identifier.get("jalrotra::MAX_ITERATION");
		
		// prepare the console
		ConsolePlugin plugin = ConsolePlugin.getDefault();
		IConsoleManager conMan = plugin.getConsoleManager();
		// Only one "JALROTRA Computation" console is kept: the one from the previous job, held in the
		// static field, is removed first.
		if(console != null) conMan.removeConsoles(new IConsole[] {console});
		console = new MessageConsole("JALROTRA Computation", null);		
		conMan.addConsoles(new IConsole[] {console});
		out = console.newMessageStream();
		reader = new JalrotraReader(out, missing_loops);
		// listeners (LogView) attach to the log parser, which exists from here on
		view.getCompositeParent().getDisplay().syncExec(() -> item.getTask().fireWCETCompute(this));
				
		// initialize the workspace
		String name = item.getTask().getName();
		wcet_ws = new WorkSpace(prog_ws);
		ConsoleStream stream = new ConsoleStream(reader);
		// Flow-fact messages go through the same reader as the JALROTRA output, so they reach both
		// the console and the log parser.
		writer = new OutputStreamWriter(reader);
		display("Starting jalrotra::InstallFlowFacts (1.0.0)\n");
		// This job is passed as the Monitor, so messages from installing flow facts appear as
		// coloured ERROR, INFO or WARNING lines in the console.
		item.getTask().install(wcet_ws, this);
		display("Ending jalrotra::InstallFlowFacts\n");
		
		// initialize the parameters
		PropList pl = new PropList();
		pl.setStringProp(Jalrotra.ENTRY_TASK, name);
		pl.setBoolProp(Processor.VERBOSE, true);
		
		// One stream handle serves as both OUTPUT and LOG, so results and log lines reach the
		// reader interleaved in order; deleteStream frees it at the end of run.
		long ostream = WorkSpace.newStream(stream);
		Identifier output_id = Identifier.get("jalrotra::OUTPUT");
		pl.setPtrProp(output_id, ostream);
		Identifier log_id = Identifier.get("jalrotra::LOG");
		pl.setPtrProp(log_id, ostream);
		
		// if necessary, initialize the script
		if(item.getTask().getScript() != null) {
			Identifier path_id = Identifier.get("jalrotra::script::PATH");
			pl.setStringProp(path_id, item.getTask().getScript().getPath());
			for(Script.Item it : item.getTask().getScript().getItems()) {
				Identifier param_id = Identifier.get("jalrotra::script::PARAM");
				pl.addStringPairProp(param_id, it.getRealName(), it.getRealValue());
			}
		}
		
		// prepare the control
		if(item.getTask().getControls() != null)
			for(SpecialControl control : item.getTask().getControls()) {
				// Each control marks the instruction at its address: CALL and BRANCH add one
				// address property per target, while RETURN and IGNORE set a flag. A target that
				// cannot be resolved is skipped and only its reason is stored in message, so the
				// computation still runs and the dialog appears at the end.
				Inst inst = wcet_ws.getProcess().findInstAt(control.getAddress());
				switch(control.getKind()) {
				case SpecialControl.CALL: 
					id = Identifier.get("jalrotra::CALL_TARGET");
					for(SymAddress target : control.getTargets()) {
						try {
							inst.addAddressProp(id, target.getRealAddress(wcet_ws));
						}
						catch(SymAddress.BadAddressException e) {
							message = "can not resolve a call address: " + e.getMessage();
						}
					}
					break;
				case SpecialControl.BRANCH:
					id = Identifier.get("jalrotra::BRANCH_TARGET");
					for(SymAddress target : control.getTargets()) {
						try {
							inst.addAddressProp(id, target.getRealAddress(wcet_ws));
						}
						catch(SymAddress.BadAddressException e) {
							message = "can not resolve a branch address: " + e.getMessage();
						}
					}
					break;
				case SpecialControl.RETURN:
					id = Identifier.get("jalrotra::IS_RETURN");
					inst.setBoolProp(id, true);
					break;
				case SpecialControl.IGNORE:
					id = Identifier.get("jalrotra::IGNORE_CONTROL");
					inst.setBoolProp(id, true);
					break;
				default:
					break;
				}
			}
		
		// prepare the processor
		String proc_name;
		// Without a script the IPET computation runs directly; with one, the script processor uses
		// the PATH and PARAM properties set above.
		if(item.getTask().getScript() == null) {
			proc_name = "jalrotra::ipet::WCETComputation";
		}
		else {
			proc_name = "jalrotra::script::Script";
		}
		Registration reg = Registry.find(proc_name);
		if(reg == null) {
			message = "Internal error: can not find the processor " + proc_name;
		}
		else {
			Processor process = reg.make();
			assert(process != null);
			try {
				
				// compute the WCET
				pl.setBoolProp(Identifier.get("jalrotra::Processor::COLLECT_STATS"), true);
				process.process(wcet_ws, pl);
				wcet_ws.count();
				if(wcet_id == null) {
					wcet_id = Identifier.get("jalrotra::ipet::WCET");
					assert(wcet_id != null);
				}
				wcet = wcet_ws.getLong(wcet_id);
				// For example, a loop with no bound yields -1, which sets message so that onEnd
				// reveals the problems and opens the error dialog.
				if(wcet == -1) {
					message = "unbounded WCET due to unbounded loop";
					if(spy.spying())
						spy.spy("end of WCET job: failed");
				}
				else if(spy.spying())
					spy.spy("end of WCET job: " + wcet);
			}
			catch (JalrotraException e) {
				message = e.getMessage();
				try {
					// Written straight to the console stream rather than through the reader, so
					// this line is shown but is not parsed.
					out.write("ERROR: " + message + "\n");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}

		// uninstall the task
		item.getTask().uninstall(wcet_ws);
		
		// free the space
		if(item.getTask().getControls() != null)
			for(SpecialControl control : item.getTask().getControls()) {
				Inst inst = wcet_ws.getProcess().findInstAt(control.getAddress());
				switch(control.getKind()) {
				case SpecialControl.CALL: 
					id = Identifier.get("jalrotra::CALL_TARGET");
					inst.removeAllProps(id);
					break;
				case SpecialControl.BRANCH:
					id = Identifier.get("jalrotra::BRANCH_TARGET");
					inst.removeAllProps(id);
					break;
				case SpecialControl.RETURN:
					id = Identifier.get("jalrotra::IS_RETURN");
					inst.removeProp(id);
					break;
				case SpecialControl.IGNORE:
					id = Identifier.get("jalrotra::IGNORE_CONTROL");
					inst.removeProp(id);
					break;
				default:
					break;
				}
			}
		WorkSpace.deleteStream(ostream);
		
		// job is over
		onEnd();
		return Status.OK_STATUS;
	}
	
	/**
	 * Eclipse calls this when the user cancels the job; the workspace is told so that the running
	 * processor can stop.
	 */
	protected void canceling() {
		wcet_ws.cancel();
	}
	
	/**
	 * Runs asynchronously on the UI thread. It stores the parsed log and the WCET on the task and
	 * adds each reported unbounded loop that has no flow fact yet at its address. Clearing the
	 * list stops the same loops from being added again by a later run of this job.
	 */
	private void onEnd() {
				
		view.getCompositeParent().getDisplay()
			.asyncExec(new Runnable() {
				@Override
				public void run() {
					item.getTask().setLog(reader.parser.getLog());
					item.getTask().setWCET(wcet_ws, wcet);
					for(Loop loop : missing_loops) {
						FlowFact ff = item.getTask().lookup(loop.getSymAddress());
						if(ff == null)
							item.getTask().add(loop);
					}
					missing_loops.clear();
					view.reveal(item, 1);
					view.refresh(item);	
					if(message != null) {
						item.revealProblems();
						ADTREEPlugin.getDefault().doErrorDialog(message);
					}
					else
						item.getTask().setStatsList();
				}
			});
	}

	public Log.Parser getLogParser() {
		return reader.getLogParser();
	}

	/**
	 * Writes the prefix in bold and colour, then resets the stream to the default colour and
	 * normal style for the body. Because everything goes through writer, these lines are also
	 * parsed.
	 */
	private void display(String head, String message, Color color) {
		out.setColor(color);
		out.setFontStyle(SWT.BOLD);
		display(head);
		out.setColor(null);
		out.setFontStyle(SWT.NORMAL);
		display(message + "\n");
	}
	
	/**
	 * Flushing after each message pushes the bytes through the writer into the reader at once, so
	 * console order follows call order.
	 */
	private void display(String message) {
		try {
			writer.write(message);
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
		
	@Override
	public void error(String message) {
		display("ERROR: ", message, error_color);
	}

	@Override
	public void info(String message) {
		display("INFO: ", message, info_color);
	}

	@Override
	public void warn(String message) {
		display("WARNING: ", message, warn_color);		
	}
	
	/**
	 * Splits the JALROTRA output into lines, echoes each one to the console, feeds it to the parser
	 * and watches for unbounded-loop and unresolved-branch warnings.
	 */
	private class JalrotraReader extends OutputStream {
		/**
		 * Matched only at the start of a complete line; the text after the prefix goes to the
		 * matching handler.
		 */
		public static final String NO_LIMIT = "WARNING:jalrotra::ipet::FlowFactLoader 1.1.1:no limit for the loop at ";
		public static final String UNRESOLVED = "WARNING:jalrotra::CFGChecker 1.0.0:";
		MessageConsoleStream out;
		/**
		 * Characters of the current line that has not yet ended.
		 */
		StringBuffer buf = new StringBuffer();
		JalrotraParser parser = new JalrotraParser();
		Collection<Loop> unbounded;
		
		public JalrotraReader(MessageConsoleStream out, Collection<Loop> unbounded) {
			this.out = out;
			this.unbounded = unbounded;
		}
			
		public Log.Parser getLogParser() {
			return parser;
		}
		
		/**
		 * The console receives the line with its newline, and the parser and matchers receive it
		 * without one. newLine is only called right after a '\n' is appended, so the last
		 * character is always that newline.
		 */
		private void newLine() throws IOException {
			String line = buf.toString();
			buf.setLength(0);
			out.write(line);
			line = line.substring(0, line.length() - 1);
			parser.add(line);
			if(line.startsWith(NO_LIMIT))
				onUnboundLoop(line.substring(NO_LIMIT.length()));
			else if(line.startsWith(UNRESOLVED))
				onUnresolvedControl(line.substring(UNRESOLVED.length()));
		}
		
		private static final String UNRESOLVED_MIDDLE = " contains an unresolved indirect branch (";
		
		/**
		 * For example, the argument "f contains an unresolved indirect branch (main (0x100))"
		 * gives the name "main" and the address "0x100". If any of the three markers is missing,
		 * the line is ignored.
		 */
		private void onUnresolvedControl(String arg) {
			// expected form: ... contains an unresolved indirect branch (NAME (ADDRESS))
			int p = arg.indexOf(UNRESOLVED_MIDDLE);
			if(p < 0)
				return;
			arg = arg.substring(p + UNRESOLVED_MIDDLE.length());

			p = arg.indexOf(" (");
			if(p < 0)
				return;
			
			String name = arg.substring(0, p);
			int q = arg.indexOf("))", p);
			if(q < 0)
				return;
			String address = arg.substring(p + 2, q);
			
			for(TaskCellListener listener : cell.itemListener)
				listener.unresolvedFound(name, address);
		}
		
		/**
		 * For example, "0x8000 (main:3)." loses its final '.' and everything from the last '(',
		 * which leaves "0x8000 " for SymAddress.make. An address that cannot be parsed is logged
		 * and not added.
		 */
		private void onUnboundLoop(String arg) {
			if(arg.endsWith("."))
				arg = arg.substring(0, arg.length() - 1);
			int i = arg.lastIndexOf('(');
			if(i >= 0)
				arg = arg.substring(0, i);
			try {
				SymAddress addr = SymAddress.make(arg);
				unbounded.add(new Loop("loop at " + addr.toString(), addr));
			}
			catch(IOException e) {
				ADTREEPlugin.logError("unsupported address: " + arg, e);
			}
		}

		@Override
		public void write(int c) throws IOException {
			// Each byte becomes one char, and a '\n' completes the buffered line.
			buf.append((char)c);
			if(c == '\n')
				newLine();
		}
		
		@Override
		public void write(byte[] b, int o, int l) throws IOException {
			for(int e = o + l; o < e; o++) {
				buf.append((char)b[o]);
				if(b[o] == '\n')
					newLine();
			}
		}
		
		@Override
		public void write(byte[] b) throws IOException {
			write(b, 0, b.length);
		}
	}

}
