/*
 * Text editor that shows a segment's instruction listing and links the cursor to program
 * instructions. When the cursor moves, the editor parses the hexadecimal token at the start of the
 * current line and looks up that instruction in the workspace process. It then publishes the
 * instruction through a private selection provider registered with the site. A Colorizer painter
 * shades lines by the current task's statistics ratio while colorization is on, and makeStyles
 * marks comment and label lines. Program reloads and display changes rebuild the input, then try
 * to put the cursor back on the same address, label or line number.
 */
package adtree.editor.instEditor;

import adtree.ADTREEPlugin;
import adtree.ColorizeListener;
import adtree.Prog;
import adtree.Task;
import adtree.preferences.ADTREEPreferencesListener;
import adtree.statistics.Path;

import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jalvilia.Address;
import jalvilia.File;
import jalvilia.Inst;
import jalvilia.Segment;
import jalvilia.WorkSpace;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.CursorLinePainter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineBackgroundEvent;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;

public class InstEditorPart extends TextEditor 
	implements ISelectionListener, ColorizeListener, Prog.Listener, ADTREEPreferencesListener{

	/**
	 * These patterns match the indented "#" comment lines and "name:" label lines that InstStorage
	 * writes after its padding. makeStyles uses them to pick italic dark green or bold blue.
	 */
	private static Pattern
		COMMENT_PAT = Pattern.compile("^\\s+#.*"),
		LABEL_PAT = Pattern.compile("^\\s+\\S+:$");
	
	private static final String CURRENT_LINE_COLOR_ID = "currentLineColor";

	/**
	 * Used by reload to pull a label name off the cursor line. For example, "          main:"
	 * gives group 1 "main", because the leading \s* takes the spaces and (.*) gives back the
	 * colon.
	 */
	private static final Pattern
		label_re = Pattern.compile("\\s*(.*)\\s*:\\s*");
	
	private IDocument idocument;
	/**
	 * This is the last instruction found under the cursor. It is not cleared when the cursor lands
	 * on a line without an address, so that instruction is published again.
	 */
	private Inst inst = null;
	/**
	 * The task and the colorize flag are set only through changeTask and setColorization, and
	 * Colorizer reads them on each repaint.
	 */
	private Task task;
	private boolean colorize = false;
	private Color current_line_color;
	private InstEditorInput input;
	private SelectionProvider provider = new SelectionProvider();

	/**
	 * The editor registers with the plugin's colorize and preference listener lists here, and
	 * dispose removes it from both.
	 */
	public InstEditorPart(){
		super();
		ADTREEPlugin.getDefault().addColorizeListener(this);
		ADTREEPlugin.controler.addPrefrenceListener(this);
	}

	/**
	 * @see AbstractTextEditor#handleCursorPositionChanged()
	 */
	protected void handleCursorPositionChanged(){
		super.handleCursorPositionChanged();

		// The cursor line is 1-based, so getLineString advances that many lines to reach the text
		// under the cursor.
		String s = getContext();
		int line = getCursorLine();
		s = getLineString(s, line);
		// Lines whose first token is not hexadecimal give null. Comment lines start with "#" and
		// label lines end with ":", so neither yields an address.
		Address adr = getAddress(s);
		if(adr != null){
			InstEditorInput input = (InstEditorInput) getEditorInput();
			assert input != null;
			WorkSpace ws = input.getWorkSpace();
			inst = ws.getProcess().findInstAt(adr);
		}
		if(inst != null && getSourceViewer() != null)
			provider.setSelection(new StructuredSelection(inst));
	}

	private String getLineString(String s, int line) {
		StringTokenizer t = new StringTokenizer(s, "\n");
		for(int i = 0; i < line; i++)
			if(t.hasMoreTokens()) s = t.nextToken();
		return s;
	}

	/**
	 * Also refreshes the idocument field. If the provider has no document, it shows a message box
	 * and returns "", which later gives no address.
	 */
	private String getContext(){
		String s = "";
		idocument = getDocumentProvider().getDocument(super.getEditorInput());
		if(idocument != null)
			s = idocument.get();
		else{
			MessageBox messageBox = new MessageBox(new Shell());
			messageBox.setMessage("Idocument null");
			messageBox.open();
		}
		return s;
	}

	/**
	 * Reads the leading number of the editor's cursor position text, for example "12 : 5" gives
	 * 12. If the text is empty it returns -1.
	 */
	private int getCursorLine(){
		String pos = getCursorPosition();
		StringTokenizer t = new StringTokenizer(pos);
		int l = -1;
		if(t.hasMoreTokens())
			l = Integer.valueOf(t.nextToken());
		return l;
	}

	/**
	 * Parses the first whitespace-separated token as hexadecimal. An empty line
	 * (NoSuchElementException) or a non-hex token (NumberFormatException) gives null instead of an
	 * exception.
	 */
	private Address getAddress(String s){
		StringTokenizer t = new StringTokenizer(s);		
		try{
			return new Address(Integer.parseInt(t.nextToken(), 16));
		}
		catch(NoSuchElementException e){ return null; }
		catch(NumberFormatException e){ return null; }
	}

	/**
	 * @see ISelectionListener#selectionChanged(IWorkbenchPart, ISelection)
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection){ }


	/**
	 * @see AbstractTextEditor#init(IEditorSite, IEditorInput)
	 */
	public void init(IEditorSite site, IEditorInput input)
	throws PartInitException{
		// The cast assumes the part is only opened on an InstEditorInput. Registering with the
		// program delivers the onClose and onReload calls, and dispose removes that registration.
		super.init(site, input);
		this.input = (InstEditorInput)input;
		this.input.getProgram().addListener(this);
	}

	/**
	 * @see AbstractTextEditor#createPartControl(Composite)
	 */
	public void createPartControl(Composite parent){
		super.createPartControl(parent);

		// The Color is created here, so this editor owns it and disposes it in dispose.
		RGB rgb = PreferenceConverter.getColor(getPreferenceStore(),
				CURRENT_LINE_COLOR_ID
		);
		current_line_color = new Color(null, rgb);
		SourceViewer viewer = (SourceViewer)getSourceViewer();
		// Colorizer replaces a plain CursorLinePainter, so one painter handles both the
		// cursor-line highlight and the ratio shading.
		Colorizer colorizer = new Colorizer(viewer);
		colorizer.setHighlightColor(current_line_color);
		viewer.addPainter(colorizer);
		
		// Installing the provider on the site lets other workbench views receive the instruction
		// selections published from handleCursorPositionChanged.
		getSite().setSelectionProvider(provider);
		makeStyles();
	}
	
	/**
	 * Applies style ranges to the text widget, line by line, over the whole document. Lines that
	 * match neither pattern keep the default style. reload calls it again after setting a new
	 * input, so styles match the regenerated text.
	 */
	private void makeStyles() {
		IDocument doc = getSourceViewer().getDocument();
		StyledText text = getSourceViewer().getTextWidget();
		Color comment_color = getSite().getWorkbenchWindow().getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN);
		Color label_color = getSite().getWorkbenchWindow().getShell().getDisplay().getSystemColor(SWT.COLOR_BLUE);
		for(int i = 0; i < doc.getNumberOfLines(); i++){
			String line = text.getLine(i);
			Color color = null;
			int style = SWT.NORMAL;
			Matcher matcher = COMMENT_PAT.matcher(line);
			if (matcher.matches()) {
				color = comment_color;
				style = SWT.ITALIC;
			}
			else {
				matcher = LABEL_PAT.matcher(line);
				if (matcher.matches()) {
					color = label_color;
					style = SWT.BOLD;
				}
			}
			// The pattern branches always set color and style together, so this test only
			// separates matched lines from unmatched ones.
			if((color != null) || (style != SWT.NORMAL)) {
				try {
					IRegion region = doc.getLineInformation(i);
					text.setStyleRange(new StyleRange(region.getOffset(), region.getLength(), color, null, style));
				} 
				catch (BadLocationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * This class specializes the default cursor line painter
	 * to also colorize the lines according to the ratio
	 * of the current task statistics.
	 */
	class Colorizer extends CursorLinePainter{
		
		public Colorizer(ITextViewer textViewer){ super(textViewer); }

		/**
		 * The superclass paints the cursor-line highlight first. If it changed the background, the
		 * highlight wins and no ratio color is applied. Otherwise the first eight characters are
		 * read as a hex address, and the program maps the current task statistic's ratio for that
		 * address (with Path.EMPTY) to a color. Short lines and lines with a non-hex prefix, such
		 * as padded comments and labels, keep the default background.
		 */
		@Override
		public void lineGetBackground(LineBackgroundEvent event) {
			Color before = event.lineBackground;
			super.lineGetBackground(event);
			if((event.lineBackground != null)
				&& !event.lineBackground.equals(before))
				return;
			if(!colorize)
				return;
			if(task == null)
				return;
			if(event.lineText.length() < 8)
				return;
			try {
				int off = Integer.parseInt(event.lineText.substring(0, 8), 16);
				Color color = task.getProgram().getRatioColor(
					task.getCurrentStat().getRatio(new Address(off), Path.EMPTY));
				if(color != null)
					event.lineBackground = color;
			} catch (NumberFormatException e) { }			
		}
	}
	
	/**
	 * @see AbstractTextEditor#dispose()
	 */
	public void dispose() {
		// Undoes the registrations made in the constructor and in init, and releases the Color
		// created in createPartControl.
		ADTREEPlugin.getDefault().removeColorizeListener(this);
		ADTREEPlugin.controler.removePrefrenceListener(this);
		getSite().getPage().removeSelectionListener(this);
		if(current_line_color != null)
			current_line_color.dispose();
		input.getProgram().removeListener(this);
		super.dispose();
	}
	
	/**
	 * Get the address of the current position.
	 * @return	Current address or null.
	 */
	public Address getCurrentAddress() {
		String s = getContext();
		int line = getCursorLine();
		s = getLineString(s, line);
		return getAddress(s);
	}
	
	/**
	 * Before swapping the input, it records the cursor line, the first visible line, and the
	 * address under the cursor, or a label name if there is no address. Afterwards it restyles the
	 * text and restores the scroll. It then tries the address, then the label, and finally falls
	 * back to the old line number.
	 */
	private void reload(InstEditorInput input) {
		int line = getCursorLine();
		int top = getSourceViewer().getTopIndex();
		String label = null;
		Address addr = null;
		addr = getCurrentAddress();
		if (addr == null) {
			Matcher m = label_re.matcher(getLineString(getContext(), line));
			if (m.matches())
				label = m.group(1);			
		}
		setInputWithNotify(input);
		makeStyles();
		// The old top line is restored before the cursor is moved, so selectAndReveal scrolls only
		// if the target line is not visible.
		getSourceViewer().setTopIndex(top);
		boolean done = false;
		if (addr != null)
			done = moveCursor(addr);
		else if (label != null)
			done = moveCursor(label);
		if (!done)
			moveCursor(line);
	}
	
	/**
	 * line is 1-based, like getCursorLine. Out-of-range values, including -1, raise
	 * BadLocationException and return false.
	 */
	public boolean moveCursor(int line) {
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		try {
			selectAndReveal(document.getLineOffset(line - 1), 0);
			return true;
		} catch (BadLocationException e) {
			return false;
		}
	}
	
	/**
	 * Checks each occurrence of the address text and takes the first one that starts a line, so
	 * the same digits inside an operand or a comment are skipped. For example, in "jmp 8000\n8000
	 * ..." the hit at offset 4 is not at a line start, so the search goes on from offset 5.
	 */
	public boolean moveCursor(Address addr) {
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		String text = document.get();
		String text_addr = addr.toString();
		int offset;
		for (offset = text.indexOf(text_addr); offset >= 0; offset = text.indexOf(text_addr, offset + 1)) {
			try {
				IRegion region = document.getLineInformationOfOffset(offset);
				if (offset != region.getOffset())
					continue;
				selectAndReveal(offset, 0);
				return true;
			} catch (BadLocationException e) {
			}
		}
		return false;
	}
	
	/**
	 * The label is quoted so regex characters in it match literally. The first match of the label
	 * followed by optional spaces and ":" anywhere in the text is used.
	 */
	public boolean moveCursor(String label) {
		IDocument document = getDocumentProvider().getDocument(getEditorInput());
		String str = Pattern.quote(label) + "\\s*:";
		Pattern pat = Pattern.compile(str);
		Matcher m = pat.matcher(document.get());
		if (m.find()) {
			selectAndReveal(m.start(), 0);
			return true;
		}
		return false;
	}

	@Override
	public void onChange(Prog prog) { }

	/**
	 * The editor is closed without saving, since the listing is generated.
	 */
	@Override
	public void onClose(Prog prog) {
		getSite().getPage().closeEditor(this, false);
	}

	/**
	 * Looks up the file and then the segment with the same names in the reloaded program, and
	 * reloads from a new input for the first match. If either is missing, the editor closes.
	 */
	@Override
	public void onReload(Prog prog) {
		for (File file: prog.getWorkSpace().getProcess().getFiles())
			if (file.getName().equals(input.file.getName()))
				for (Segment segment: file.getSegments())
					if (segment.getName().equals(input.getSegment().getName())) {
						reload(new InstEditorInput(prog, file, segment));
						return;
					}
		getSite().getPage().closeEditor(this, false);
	}

	@Override
	public void onTaskAdd(Task task) { }

	/**
	 * Redrawing calls lineGetBackground again, so new task or colorization settings show at once.
	 * Before the control exists, it does nothing.
	 */
	@Override
	public void refresh() {
		if(getSourceViewer() != null && getSourceViewer().getTextWidget() != null)
			getSourceViewer().getTextWidget().redraw();
	}

	@Override
	public void changeTask(Task task) {
		this.task = task;
		refresh();
	}

	@Override
	public void setColorization(boolean enabled, Task task) {
		colorize = enabled;
		this.task = task;
		refresh();		
	}
	
	/**
	 * Listeners are notified in the order they were added. getSelection returns null until the
	 * first setSelection.
	 */
	private class SelectionProvider implements ISelectionProvider{
		
		LinkedList<ISelectionChangedListener> listeners = new LinkedList<ISelectionChangedListener>();
		ISelection selection;

		@Override
		public void addSelectionChangedListener(
				ISelectionChangedListener listener) {
			listeners.add(listener);
		}

		@Override
		public ISelection getSelection() {
			return selection;
		}

		@Override
		public void removeSelectionChangedListener(
				ISelectionChangedListener listener) {
			listeners.remove(listener);
		}

		@Override
		public void setSelection(ISelection selection) {
			this.selection = selection;
			SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
			for(ISelectionChangedListener listener : listeners)
				listener.selectionChanged(event);
		}		
	}

	@Override
	public void BlockLOADColorChange() { }
	@Override
	public void BlockWCETColorChange() { }
	@Override
	public void EdgeTypeColorChange() { }
	@Override
	public void fontColorChange() { }

	/**
	 * needReload compares the storage's display flags with the current preferences and resets the
	 * storage when they differ. Only then is the listing regenerated through reload.
	 */
	@Override
	public void onDisplayChange() { 
		InstEditorInput input = (InstEditorInput) getEditorInput();
		try {
			if(((InstStorage)input.getStorage()).needReload())
				reload(input);
		} catch (CoreException e) {
			ADTREEPlugin.logError("inst editor reload", e);
		}
	}

}
