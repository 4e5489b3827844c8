/*
 * Colors lines in open text editors by attaching an extra annotation model to each editor's
 * annotation model, holding one annotation per run of consecutive lines that share a ratio level
 * taken from the current task's statistics. enable registers this object as a part listener and
 * attaches a Model to each already created text editor under the shared KEY, partOpened attaches
 * to editors opened later, and disable detaches them all. Each Model computes its runs when built
 * and again on refresh. Models join the shared models list once connected to a document, so
 * changeTask and refresh reach only connected ones.
 */
package adtree.util;

import adtree.ADTREEPlugin;
import adtree.ColorizeListener;
import adtree.Task;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.IAnnotationModelListenerExtension;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IPartService;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Clas providing source code colorization.
 *
 */
public class SourceColorization implements IPartListener, ColorizeListener {

	/**
	 * Identity key for the attached Model inside each editor's annotation model extension; connect
	 * looks it up so a second attach is skipped, disconnect removes by it.
	 */
	private static final Object KEY = new Object();
	IWorkbenchWindow wb;
	boolean colorize = false;
	private Task task;
	/**
	 * Indexed by ratio level, each entry is the annotation type name for that level; grown lazily
	 * and shared by all Models.
	 */
	private Vector<String> colors = new Vector<String>();
	/**
	 * Models currently connected to a document: added in Model.connect, removed in
	 * Model.disconnect, walked by refresh.
	 */
	private LinkedList<Model> models = new LinkedList<Model>(); 
	
	public SourceColorization() {
	}
		
	public void setActivation(boolean activation, IWorkbenchWindow wb) {
		if(activation)
			enable(wb);
		else
			disable(wb);
	}
	
	public void enable(IWorkbenchWindow wb) {
		this.wb = wb;
		colorize  = true;
		// Replaces any task set before, including the one passed to setColorization.
		this.task = ADTREEPlugin.getDefault().getColorizedTask();
		IPartService service = wb.getService(IPartService.class);
		service.addPartListener(this);
		// getEditor(false) returns null for editors not yet created, which are skipped here and
		// picked up by partOpened when opened.
		for(IEditorReference ref: wb.getActivePage().getEditorReferences()) {
			IEditorPart edit = ref.getEditor(false);
			if(edit != null && edit instanceof ITextEditor)
				connect((ITextEditor)edit);
		}
	}
	
	public void disable(IWorkbenchWindow wb) {
		colorize = false;
		IPartService service = wb.getService(IPartService.class);
		service.removePartListener(this);
		for(IEditorReference ref: wb.getActivePage().getEditorReferences()) {
			IEditorPart edit = ref.getEditor(false);
			if(edit != null && edit instanceof ITextEditor)
				disconnect((ITextEditor)edit);
		}
	}
	
	public void partActivated(IWorkbenchPart part) {
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	public void partClosed(IWorkbenchPart part) {
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
		if(part instanceof ITextEditor)
			connect((ITextEditor)part);
	}
	
	public void changeTask(Task task) {
		this.task = task;
		refresh();
	}
	
	public void refresh() {
		for(Model model: models)
			model.refresh();
	}
	
	/**
	 * Since enable reloads the task from the plugin, the task given here is kept only on
	 * deactivation.
	 */
	public void setColorization(boolean activation, Task task) {
		this.task = task;
		setActivation(activation, ADTREEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow());
	}
	
	/**
	 * Editors without a provider, or whose annotation model cannot hold attached models, get no
	 * coloring.
	 */
	private void connect(ITextEditor editor) {
		IDocumentProvider provider = editor.getDocumentProvider();
		if (provider == null)
			return;
		IAnnotationModel model = provider.getAnnotationModel(editor.getEditorInput()); 
		if (!(model instanceof IAnnotationModelExtension))
			return;
		IAnnotationModelExtension modelex = (IAnnotationModelExtension) model;
		IDocument document = provider.getDocument(editor.getEditorInput());
		Model cur_model = (Model)modelex.getAnnotationModel(KEY);
		if(cur_model == null) {
			cur_model = new Model(editor, document);
			modelex.addAnnotationModel(KEY, cur_model);
		}
	}
	
	private void disconnect(ITextEditor editor) {
		IDocumentProvider provider = editor.getDocumentProvider();
		if (provider == null)
			return;
		IAnnotationModel model = provider.getAnnotationModel(editor.getEditorInput()); 
		if (!(model instanceof IAnnotationModelExtension))
			return;
		IAnnotationModelExtension modelex = (IAnnotationModelExtension) model;
		modelex.removeAnnotationModel(KEY);
	}
	

	
	private class Model implements IAnnotationModel {

		/**
		 * Maps each run annotation to its character range in the document.
		 */
		Hashtable<Annotation, Position> poss = new Hashtable<Annotation, Position>();
		LinkedList<IAnnotationModelListener> listeners = new LinkedList<IAnnotationModelListener>();
		private ITextEditor editor;
		private IDocument document;
		private String path;
		
		public Model(ITextEditor editor, IDocument document) {
			this.editor = editor;
			this.document = document;
			update();
		}
		
		private void clean() {
			poss.clear();
		}
		
		/**
		 * A negative level marks "no run" and adds nothing. With colors of size 2 and level 3,
		 * setSize(4) pads with nulls and entry 3 becomes "adtree.color3".
		 */
		private void addAnnotation(int off, int len, int level) {
			if(level < 0)
				return;
			if(level >= colors.size())
				colors.setSize(level + 1);
			String color = colors.get(level);
			if(color == null) {
				color = "adtree.color" + level;
				colors.set(level, color);
			}
			Annotation annotation = new Annotation(color, false, null);
			Position position = new Position(off, len);
			poss.put(annotation, position);
		}
		
		/**
		 * Clears runs first, so a null task, non-file input or unmapped path leaves the editor
		 * uncolored.
		 */
		private void update() {
			clean();
			if(task == null)
				return;
			IEditorInput input = editor.getEditorInput();
			if(!(input instanceof FileEditorInput))
				return;
			FileEditorInput file = (FileEditorInput)input;
			int lines_cnt = document.getNumberOfLines();
			path = task.getProgram().getSourceManager().toExePath(file, lines_cnt);
			if(path == null)
				return;
			try {
				int off = 0, len = 0;
				int last_level = -1;
				for(int i = 0; i < lines_cnt; i++) {
					double ratio = task.getCurrentStat().getGlobalRelativeRatio(path, i + 1);
					int level = -1;
					if(ratio != 0)
						level = task.getProgram().getRatioLevel(ratio);
					if(level != last_level)
						addAnnotation(off, len, last_level);
					if(level >= 0) {
						IRegion region = document.getLineInformation(i);
						if(last_level == level)
							len = (region.getOffset() - off + region.getLength());
						else {
							off = region.getOffset();
							len = region.getLength();
						}
					}
					last_level = level;
				}
				// Emits the final run; dropped if the last line had level -1.
				addAnnotation(off, len, last_level);
			}
			catch(BadLocationException e) {
				// Runs collected before the failing line stay in poss.
				return;
			}
		}
		
		/**
		 * Extension listeners receive the detailed event; others are only told this model changed.
		 */
		private void fireChanged(AnnotationModelEvent event) {
			for(IAnnotationModelListener listener: listeners)
				if(listener instanceof IAnnotationModelListenerExtension)
					((IAnnotationModelListenerExtension)listener).modelChanged(event);
				else
					listener.modelChanged(this);
		}

		public void addAnnotation(Annotation annotation, Position position) {
		}
		
		/**
		 * The new listener, and all others, get a whole-model change event.
		 */
		public void addAnnotationModelListener(IAnnotationModelListener listener) {
			listeners.add(listener);
			fireChanged(new AnnotationModelEvent(this, true));			
		}

		/**
		 * Old positions are removed from the document before update clears poss, since afterwards
		 * they could no longer be reached; new ones are added so the document shifts them as text
		 * is edited.
		 */
		public void refresh() {
			AnnotationModelEvent event = new AnnotationModelEvent(this, true);
			for(Annotation annotation: poss.keySet()) {
				document.removePosition(poss.get(annotation));
				event.annotationRemoved(annotation);
			}
			update();
			for(Annotation annotation: poss.keySet()) {
				try {
					document.addPosition(poss.get(annotation));
				} 
				catch (BadLocationException e) {
					e.printStackTrace();
				}
				event.annotationAdded(annotation);					
			}
			fireChanged(event);
		}

		/**
		 * Registers all current positions with the document, notifies listeners, then joins models
		 * so later refreshes reach this model.
		 */
		public void connect(IDocument document) {
			AnnotationModelEvent event = new AnnotationModelEvent(this, true);
			for(Annotation annotation: poss.keySet()) {
				try {
					document.addPosition(poss.get(annotation));
				} 
				catch (BadLocationException e) {
					e.printStackTrace();
				}
				event.annotationAdded(annotation);					
			}
			fireChanged(event);	
			models.add(this);
		}

		/**
		 * Undoes connect: positions leave the document and the model leaves models.
		 */
		public void disconnect(IDocument document) {
			AnnotationModelEvent event = new AnnotationModelEvent(this, true);
			for(Annotation annotation: poss.keySet()) {
				document.removePosition(poss.get(annotation));
				event.annotationRemoved(annotation);					
			}
			fireChanged(event);
			models.remove(this);
		}

		public Iterator<Annotation> getAnnotationIterator() {
			return  poss.keySet().iterator();
		}

		public Position getPosition(Annotation annotation) {
			return poss.get(annotation);
		}

		public void removeAnnotation(Annotation annotation) {
		}

		public void removeAnnotationModelListener(IAnnotationModelListener listener) {
			listeners.remove(listener);
		}
	
	}

}
