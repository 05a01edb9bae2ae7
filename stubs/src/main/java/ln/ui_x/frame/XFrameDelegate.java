package ln.ui_x.frame;

import javax.swing.JFrame;

/** Stands in for the framework type {@code ln.ui_x.frame.XFrameDelegate}: the XFrame that hands every call on to its Swing frame. */
public class XFrameDelegate extends XFrame {
	public XFrameDelegate(JFrame frame) {
		super(frame);
	}
}
