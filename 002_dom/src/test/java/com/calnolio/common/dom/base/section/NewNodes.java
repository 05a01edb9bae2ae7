package com.calnolio.common.dom.base.section;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.SwingUtilities;

import ln.base_reflection.ReflectionUtil;

/**
 * What the tests share: a document opened through {@link DOMMain} on the event thread, and new nodes made as
 * {@link DOMUserActions.NewNodeUserAction} makes them (the name given as the user gives it in its dialog).
 */
public final class NewNodes {

	private NewNodes() {
	}

	/** Opens a new document of the kind in the editor and runs the job with its section; closes the editor after. */
	public static <T> T withEditor(DOMMain.Kind kind, EditorJob<T> job) throws Exception {
		// The job and the closing both run on the event thread.
		return onEventThread(() -> {
			DOMMain editor = DOMMain.open(kind, null, false);
			try {
				return job.run(editor.getSection());
			} finally {
				// The flag is cleared before closing, so the edits the job made are not held as
				// unsaved changes when the editor closes.
				editor.getSection().clearChangeFlag();
				editor.close();
			}
		});
	}

	/** A new node of the configuration below the parent, named as in the new node dialog. */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractDOMNode> T add(DOMUIContext context, AbstractDOMNode parent,
			DOMUserActions.NewNodeConfiguration<?> configuration, String name) throws Exception {
		Object[] params = configuration.getParams();
		// A null parameter array means the constructor is called with no arguments.
		AbstractDOMNode node = (AbstractDOMNode) ReflectionUtil.newInstanceForClass(configuration.getNodeClass(),
				params == null ? new Object[0] : params);
		((DOMUserActions.NewNodeConfiguration<AbstractDOMNode>) configuration).configureNewNode(node, parent);
		node.getEditController().setValue(context, AbstractDOMEditController.ELEMENT_NAME, name);
		// The steps keep the order of the new node dialog: configured, named, added under the
		// parent, then the post-creation setup with the node in place.
		node.removeFutureParent();
		parent.addChild(context, node);
		node.configurePostCreation(context);
		return (T) node;
	}

	/** Runs the job on the event thread; what it throws is thrown here. */
	public static <T> T onEventThread(Callable<T> job) throws Exception {
		FutureTask<T> task = new FutureTask<>(job);
		// Must not be called on the event thread: the task would queue behind the current event
		// while get() blocks that thread, so it would never run.
		SwingUtilities.invokeLater(task);
		try {
			return task.get();
		} catch (ExecutionException e) {
			// An IOException from the job is rethrown as itself; an AssertionError is not an
			// Exception and comes out wrapped in the ExecutionException.
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	public interface EditorJob<T> {
		T run(DOMExplorerDetailSection section) throws Exception;
	}
}
