package adtree.views.task.actions;

import java.util.Arrays;
import java.util.Iterator;

import jalvilia.Address;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Computes character offsets of lines in the editor's document, with lines split on '\n'.
 */
public class Offset {
private IDocument idocument;
private ITextEditor textEdit;
	
	// Constructeur
	public Offset(ITextEditor text) { textEdit = text; }
	
	/**
	 * Returns the offset of the first line whose trimmed text equals occurrence plus ":", or -1
	 * when no line matches.
	 */
	public int getOffset(String occurrence) {
		String s = getContext();
		Iterator<String> t = Arrays.asList(s.split("\n", -1)).iterator();
		String chaine;
		int line=1;
		// Recherche du numero de ligne ou se trouve la chaine de caractere
		while (t.hasNext()) {
			chaine=(t.next()).trim();
			if (chaine.equals(occurrence.trim()+":")) {
				break;
			}
			else line++;
		}
		// When no line matches, line ends one past the document's line count, which signals not
		// found.
		if (line==idocument.getNumberOfLines()+1) return -1;
		// Calcul de l'offset
		int offset=0;
		t = Arrays.asList(s.split("\n", -1)).iterator();
		for (int i=0;i<line-1;i++) {
			// The +1 counts the '\n' that the split drops. For lines "ab" and "cde", line 3
			// starts at (2+1)+(3+1)=7.
			int lg= getLineLength(t.next())+1;
			offset+=lg;				
		}
		return offset;
	}

	/**
	 * line is 1-based, so line 1 gives 0.
	 */
	public int getOffset(int line) {
		String s=getContext();
		int offset=0;
		Iterator<String> t = Arrays.asList(s.split("\n", -1)).iterator();
		for (int i=0;i<line-1;i++) {
			int lg= getLineLength(t.next())+1;
			offset+=lg;				
		}
		return offset;
	}
	
	public int getOffset(Address adr) {
		String s=getContext();
		Iterator<String> t = Arrays.asList(s.split("\n", -1)).iterator();
		String chaine;
		int line=0;
		// Recherche du numero de ligne ou se trouve la chaine de caractere
		while (t.hasNext()) {
			chaine=(t.next()).trim();
			try{
				// Compares the first 8 characters of each trimmed line with adr.toString().
				// Shorter lines throw and count as no match.
				if (chaine.substring(0,8).equals(adr.toString())) {
					line++;
					break;
				}
				else line++;
			}
			catch (Exception e) {
				line++;
			}
				
		}
		return getOffset(line);
	}
	
	// Renvoie la longueur d'une ligne
	private int getLineLength(String line) { return line.length(); }
	
	/**
	 * Also sets idocument, which getOffset(String) reads. Returns an empty string when there is no
	 * document.
	 */
	private String getContext() {
		String s ="";
		idocument = textEdit.getDocumentProvider().getDocument(textEdit.getEditorInput());
		if (idocument !=null) s=idocument.get();
		return s;
	}

}
