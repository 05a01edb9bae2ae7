package ln.ui_x.frame;

import javax.swing.JFrame;

import ln.ui_x.XWindow;

/** Stands in for the framework type {@code ln.ui_x.frame.XFrame}: an application's main window, a {@link JFrame}. */
public class XFrame extends XWindow {
	private final JFrame frame;

	protected XFrame(JFrame frame) {
		super(frame);
		this.frame = frame;
	}

	/** The XFrame of a Swing frame, created on first use. */
	public static XFrame of(JFrame frame) {
		return (XFrame) XWindow.of(frame);
	}

	public JFrame getFrame() {
		return frame;
	}

	public void setTitle(String title) {
		frame.setTitle(title);
	}
}
