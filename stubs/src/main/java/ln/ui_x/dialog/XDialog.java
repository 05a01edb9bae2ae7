package ln.ui_x.dialog;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

import ln.base_data.Data;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code ln.ui_x.dialog.XDialog}: a Swing dialog that ends either committed or
 * cancelled. {@link #show()} blocks while a modal dialog is open. Handlers set by the {@link DialogBuilder} decide
 * whether a commit or cancel request goes through.
 */
public class XDialog extends XWindow {
	private final JDialog delegate;
	private DialogBuilder.Handler commitHandler = DialogBuilder.Handler.PROCEED;
	private DialogBuilder.Handler cancelHandler = DialogBuilder.Handler.PROCEED;
	private DialogBuilder.Handler showHandler = DialogBuilder.Handler.PROCEED;
	private Runnable closeHandler;
	private boolean committed;
	private boolean finished;

	public XDialog(JDialog delegate) {
		super(delegate);
		this.delegate = delegate;
		delegate.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				finish(committed);
			}
		});
	}

	void setHandlers(DialogBuilder.Handler commit, DialogBuilder.Handler cancel, DialogBuilder.Handler show, Runnable close) {
		this.commitHandler = commit;
		this.cancelHandler = cancel;
		this.showHandler = show;
		this.closeHandler = close;
	}

	/** The Swing dialog. */
	public JDialog getDelegate() {
		return delegate;
	}

	/** The window that owns this dialog, or {@code null}. */
	public XWindow getOwner() {
		Window owner = delegate.getOwner();
		return owner == null ? null : XWindow.of(owner);
	}

	/** Shows the dialog; returns when a modal dialog has been closed. */
	public void show() {
		committed = false;
		finished = false;
		showHandler.handle(() -> delegate.setVisible(true));
	}

	/** Asks to commit: the commit handler decides, and the dialog closes as committed when it lets it. */
	public void commit() {
		commitHandler.handle(() -> finish(true));
	}

	/** Asks to cancel: the cancel handler decides, and the dialog closes as cancelled when it lets it. */
	public void cancel() {
		cancelHandler.handle(() -> finish(false));
	}

	/** Closes the dialog at once, without commit. */
	@Override
	public void close() {
		finish(false);
	}

	/** The title of the dialog. */
	public Data getTitleData() {
		return Text.safeValueOf(delegate.getTitle());
	}

	/** {@code true} while the dialog is shown. */
	public boolean isVisible() {
		return delegate.isVisible();
	}

	/** {@code true} unless the dialog was closed by a commit. */
	public boolean isCanceled() {
		return !committed;
	}

	private void finish(boolean commit) {
		if (finished) {
			return;
		}
		finished = true;
		committed = commit;
		delegate.setVisible(false);
		delegate.dispose();
		if (closeHandler != null) {
			closeHandler.run();
		}
	}
}
