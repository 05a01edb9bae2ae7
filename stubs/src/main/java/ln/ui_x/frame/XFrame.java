package ln.ui_x.frame;

/** Stands in for the framework type {@code ln.ui_x.frame.XFrame}. */
public class XFrame extends javax.swing.JFrame {
}
