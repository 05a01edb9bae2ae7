package ln.ui_x.dialog;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import com.calnolio.lisa.ui.UIContext;

import ln.base_data.Data;
import ln.ui_data.geom.Bounds;
import ln.ui_data.geom.Size;
import ln.ui_x.XWindow;

/**
 * Stands in for the framework type {@code ln.ui_x.dialog.DialogBuilder}: configures and creates a Swing dialog.
 * {@link #forOKCancel} builds a dialog with OK and cancel buttons, {@link #forSimple} one with the content only.
 * Dialogs are modal unless told otherwise; Escape and the window decoration cancel them.
 *
 * @param <B> the builder's own type, returned by every setter
 * @param <D> the dialog type that {@link #create()} returns
 */
public abstract class DialogBuilder<B extends DialogBuilder<B, D>, D extends XDialog> {
	/** Decides about a commit, cancel or show request: runs {@code proceed} to let it happen, or doesn't. */
	@FunctionalInterface
	public interface Handler {
		Handler PROCEED = Runnable::run;

		void handle(Runnable proceed);
	}

	protected final UIContext context;
	protected XWindow owner;
	protected UIContext ownerContext;
	protected Data title;
	protected JComponent content;
	protected Dialog.ModalityType modality = Dialog.ModalityType.DOCUMENT_MODAL;
	protected Handler commitHandler = Handler.PROCEED;
	protected Handler cancelHandler = Handler.PROCEED;
	protected Handler showHandler = Handler.PROCEED;
	protected Runnable closeHandler;
	protected Runnable focusGainedHandler;
	protected Consumer<? super XDialog> specialUIInitialization;
	protected Dimension minimumSize;
	protected Function<? super XDialog, Size> minimumSizeFunction;
	protected Dimension preferredSize;
	protected boolean closeByDeco = true;
	protected boolean cancelOnEscape = true;
	protected boolean undecorated;

	protected DialogBuilder(UIContext context) {
		this.context = context;
	}

	/** A builder for a dialog with OK and cancel buttons. */
	public static OKCancelDialogBuilder forOKCancel(UIContext context) {
		return new OKCancelDialogBuilder(context);
	}

	/** A builder for a dialog that shows its content only, without buttons. */
	public static SimpleDialogBuilder forSimple(UIContext context) {
		return new SimpleDialogBuilder(context);
	}

	@SuppressWarnings("unchecked")
	protected final B self() {
		return (B) this;
	}

	/** The window that owns the dialog; {@code null} for none. */
	public B owner(XWindow owner) {
		this.owner = owner;
		this.ownerContext = null;
		return self();
	}

	/** The dialog is owned by the window of the given context. */
	public B owner(UIContext context) {
		this.ownerContext = context;
		this.owner = null;
		return self();
	}

	public B title(Data title) {
		this.title = title;
		return self();
	}

	public B content(JComponent content) {
		this.content = content;
		return self();
	}

	public B modal(boolean modal) {
		this.modality = modal ? Dialog.ModalityType.DOCUMENT_MODAL : Dialog.ModalityType.MODELESS;
		return self();
	}

	public B notModal() {
		return modal(false);
	}

	/** Blocks all windows of the application while the dialog is open. */
	public B applicationModal() {
		this.modality = Dialog.ModalityType.APPLICATION_MODAL;
		return self();
	}

	/** Called with the commit to carry out; the dialog stays open unless the handler runs it. */
	public B onCommit(Handler handler) {
		this.commitHandler = handler;
		return self();
	}

	/** Called with the cancel to carry out; the dialog stays open unless the handler runs it. */
	public B onCancel(Handler handler) {
		this.cancelHandler = handler;
		return self();
	}

	/** Called with the showing of the dialog, which the handler runs. */
	public B onShow(Handler handler) {
		this.showHandler = handler;
		return self();
	}

	/** Runs once when the dialog has closed, committed or not. */
	public B onClose(Runnable handler) {
		this.closeHandler = handler;
		return self();
	}

	/** Runs whenever the dialog gains the focus. */
	public B onFocusGained(Runnable handler) {
		this.focusGainedHandler = handler;
		return self();
	}

	/** A further set-up of the created dialog (for example restoring its stored bounds). */
	public B setSpecialUIInitialization(Consumer<? super XDialog> initialization) {
		this.specialUIInitialization = initialization;
		return self();
	}

	public B minimumSize(int width, int height) {
		this.minimumSize = new Dimension(width, height);
		return self();
	}

	/** The minimum size, worked out from the dialog once its content is laid out (applied again when it is shown). */
	public B minimumSizeFunction(Function<? super XDialog, Size> function) {
		this.minimumSizeFunction = function;
		return self();
	}

	public B preferredSize(int width, int height) {
		this.preferredSize = new Dimension(width, height);
		return self();
	}

	/** The close button of the window decoration does nothing. */
	public B disableCloseByDeco() {
		this.closeByDeco = false;
		return self();
	}

	/** Escape does not cancel the dialog. */
	public B disableCancelOnEscape() {
		this.cancelOnEscape = false;
		return self();
	}

	/** The dialog has no window decoration. */
	public B undecorated() {
		this.undecorated = true;
		return self();
	}

	/** Creates the dialog; {@link XDialog#show()} shows it. */
	public abstract D create();

	/** The owner window: the one set, that of the owner context, that of the builder's context, or the active window. */
	protected Window resolveOwnerWindow() {
		if (owner != null) {
			return owner.getWindow();
		}
		for (UIContext c : new UIContext[] { ownerContext, context }) {
			XWindow window = windowOf(c);
			if (window != null && window.getWindow() != null) {
				return window.getWindow();
			}
		}
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}

	private static XWindow windowOf(UIContext c) {
		try {
			return c == null ? null : c.getXWindow();
		} catch (RuntimeException e) {
			// a context without a window yet (being built) leaves the choice to the next one
			return null;
		}
	}

	protected JDialog createDelegate() {
		JDialog dialog = new JDialog(resolveOwnerWindow(), title == null ? "" : title.toString(), modality);
		dialog.setUndecorated(undecorated);
		dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dialog.getContentPane().setLayout(new BorderLayout());
		if (content != null) {
			dialog.getContentPane().add(content, BorderLayout.CENTER);
		}
		return dialog;
	}

	/** Wires the handlers, sizes and keys into the created dialog. */
	protected D finish(D dialog) {
		JDialog delegate = dialog.getDelegate();
		dialog.setHandlers(commitHandler, cancelHandler, showHandler, closeHandler);
		delegate.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				if (closeByDeco) {
					dialog.cancel();
				}
			}
		});
		if (focusGainedHandler != null) {
			delegate.addWindowFocusListener(new WindowAdapter() {
				@Override
				public void windowGainedFocus(WindowEvent e) {
					focusGainedHandler.run();
				}
			});
		}
		if (cancelOnEscape) {
			delegate.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
					.put(KeyStroke.getKeyStroke("ESCAPE"), "XDialog.cancel");
			delegate.getRootPane().getActionMap().put("XDialog.cancel", new AbstractAction() {
				@Override
				public void actionPerformed(ActionEvent e) {
					dialog.cancel();
				}
			});
		}
		if (preferredSize != null) {
			delegate.getContentPane().setPreferredSize(preferredSize);
		}
		delegate.pack();
		// no bigger than the screen: the content gives up space where its layout lets it
		Bounds screen = dialog.getEffectiveScreenBounds();
		delegate.setSize(Math.min(delegate.getWidth(), screen.width), Math.min(delegate.getHeight(), screen.height));
		if (minimumSize != null) {
			delegate.setMinimumSize(minimumSize);
			delegate.setSize(Math.max(delegate.getWidth(), minimumSize.width), Math.max(delegate.getHeight(), minimumSize.height));
		}
		if (minimumSizeFunction != null) {
			applyMinimumSize(dialog);
			delegate.addComponentListener(new java.awt.event.ComponentAdapter() {
				@Override
				public void componentShown(java.awt.event.ComponentEvent e) {
					applyMinimumSize(dialog);
				}
			});
		}
		delegate.setLocationRelativeTo(delegate.getOwner());
		if (specialUIInitialization != null) {
			specialUIInitialization.accept(dialog);
		}
		return dialog;
	}

	private void applyMinimumSize(D dialog) {
		Size size = minimumSizeFunction.apply(dialog);
		if (size != null && !size.isNIL()) {
			JDialog delegate = dialog.getDelegate();
			delegate.setMinimumSize(new Dimension(size.width, size.height));
			delegate.setSize(Math.max(delegate.getWidth(), size.width), Math.max(delegate.getHeight(), size.height));
		}
	}

	/** The builder of a dialog without buttons. */
	public static class SimpleDialogBuilder extends DialogBuilder<SimpleDialogBuilder, XDialog> {
		protected SimpleDialogBuilder(UIContext context) {
			super(context);
		}

		@Override
		public XDialog create() {
			return finish(new XDialog(createDelegate()));
		}
	}
}
