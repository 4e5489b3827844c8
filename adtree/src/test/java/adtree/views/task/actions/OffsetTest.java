/*
 * Checks Offset against editors built from dynamic proxies that answer only getDocumentProvider
 * and getDocument and return null for any other method. A label found gives its character offset,
 * and a missing one gives -1.
 */
package adtree.views.task.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;

import org.eclipse.jface.text.Document;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

/**
 * Offsets of labels in an editor's text.
 */
class OffsetTest {

	@Test
	void labelsAreFoundAcrossBlankLinesOrNotAtAll() {
		// "a", "\n" and "\n" come before "main:", so the label starts at character 3.
		Offset offset = new Offset(editor("a\n\nmain:\nx"));
		assertEquals(3, offset.getOffset("main"));
		assertEquals(-1, new Offset(editor("a\nb")).getOffset("c"));
	}

	/** @return	An editor showing the text. */
	private static ITextEditor editor(String text) {
		Document doc = new Document(text);
		// Each proxy returns a value for one method name only, so Offset is expected to reach the
		// text through these two calls alone.
		IDocumentProvider provider = (IDocumentProvider) Proxy.newProxyInstance(OffsetTest.class.getClassLoader(),
			new Class<?>[] { IDocumentProvider.class }, (p, m, a) -> m.getName().equals("getDocument") ? doc : null);
		return (ITextEditor) Proxy.newProxyInstance(OffsetTest.class.getClassLoader(),
			new Class<?>[] { ITextEditor.class }, (p, m, a) -> m.getName().equals("getDocumentProvider") ? provider : null);
	}
}
