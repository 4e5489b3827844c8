package jalrotra.swing;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Status bar showing a message and, during a process, its progress.
 */
public class StatusBar extends JPanel {
	private static final long serialVersionUID = 1L;
	JLabel label = new JLabel(" ");
	JProgressBar progress = new JProgressBar();

	/**
	 * Build an empty status bar.
	 */
	public StatusBar() {
		super(new BorderLayout());
		add(label, BorderLayout.CENTER);
		add(progress, BorderLayout.EAST);
		progress.setVisible(false);
	}

	/**
	 * Show an information message.
	 * @param msg	Message.
	 */
	public void setMessage(String msg) {
		label.setText(msg);
	}

	/**
	 * Show the message of a running operation.
	 * @param msg	Message.
	 */
	public void setBlockingMessage(String msg) {
		setMessage(msg);
	}

	/**
	 * Start showing the progress of a process.
	 * @param msg	Message.
	 * @param steps	Count of steps.
	 */
	public void startProcess(String msg, int steps) {
		label.setText(msg);
		progress.setMaximum(steps);
		progress.setValue(0);
		progress.setVisible(true);
	}

	/**
	 * Advance the process by one step.
	 * @param msg	Message of the step.
	 */
	public void nextStep(String msg) {
		label.setText(msg);
		progress.setValue(progress.getValue() + 1);
	}

	/**
	 * End the process: hide the progress.
	 * @param msg	Message.
	 */
	public void endProcess(String msg) {
		progress.setVisible(false);
		label.setText(msg);
	}
}
