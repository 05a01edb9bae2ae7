package ln.ui_x.dialog;

/** Stands in for the framework type {@code ln.ui_x.dialog.OKCancelDialogBuilder}. */
public class OKCancelDialogBuilder {
}
