package ln.ui_x.dialog;

/** Stands in for the framework type {@code ln.ui_x.dialog.XDialog}. */
public class XDialog extends javax.swing.JDialog {
}
