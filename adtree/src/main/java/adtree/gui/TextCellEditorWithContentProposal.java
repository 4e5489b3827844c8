package adtree.gui;

import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.IContentProposalListener2;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Text cell editor with a content proposal pop-up; the pop-up does not end the edition.
 */
public class TextCellEditorWithContentProposal extends TextCellEditor {
	private boolean popupOpen = false;

	/**
	 * Builds the editor.
	 * @param parent				Parent composite.
	 * @param provider				Proposal provider.
	 * @param keyStroke				Key opening the pop-up (null: automatic activation only).
	 * @param autoActivationChars	Characters opening the pop-up (null: any).
	 */
	public TextCellEditorWithContentProposal(Composite parent, IContentProposalProvider provider,
			KeyStroke keyStroke, char[] autoActivationChars) {
		super(parent);
		ContentProposalAdapter adapter = new ContentProposalAdapter(text, new TextContentAdapter(),
				provider, keyStroke, autoActivationChars);
		adapter.setProposalAcceptanceStyle(ContentProposalAdapter.PROPOSAL_REPLACE);
		adapter.addContentProposalListener(new IContentProposalListener2() {
			@Override
			public void proposalPopupOpened(ContentProposalAdapter a) {
				popupOpen = true;
			}

			@Override
			public void proposalPopupClosed(ContentProposalAdapter a) {
				popupOpen = false;
			}
		});
	}

	@Override
	protected void focusLost() {
		if (!popupOpen)
			super.focusLost();
	}

	@Override
	protected boolean dependsOnExternalFocusListener() {
		return false;
	}
}
