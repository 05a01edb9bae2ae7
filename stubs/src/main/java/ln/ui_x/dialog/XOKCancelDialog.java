package ln.ui_x.dialog;

/** Stands in for the framework type {@code ln.ui_x.dialog.XOKCancelDialog}. */
public class XOKCancelDialog extends ln.ui_x.dialog.XDialog {
}
