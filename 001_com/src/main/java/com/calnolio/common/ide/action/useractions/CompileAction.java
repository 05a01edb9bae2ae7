/*
 * Provides the IDE command that compiles the open project. It commits pending edits in the IDE
 * panel, then runs the compilation inside a please-wait wrapper. The compilation first starts the
 * Java environment compilation of the project and then compiles the RQL schema nodes, and both
 * steps report to one shared notification helper built from the context. A compiler error from the
 * schema step is shown in an error dialog instead of being thrown. The enabled state is set only
 * in the constructor, from the context's editability.
 */
package com.calnolio.common.ide.action.useractions;

import static ln.base_data.i18n.UIText.DE;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.rest.schema.RQLJavaEnvironment;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.LNKeyStroke;
import com.calnolio.lisa.widgets.LNOptionPane;
import com.calnolio.lisa.widgets.dialogs.pleasewait.PleaseWaitFactory;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;
import com.calnolio.sarah.base.customerprogram.CustomerProgramFileManagerBase;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

/**
 * The Class CompileAction compiles the current project.
 */
public class CompileAction extends AbstractIDEActionListener {

	/** The action key. */
	public static final String ACTION_KEY = "ACTION_COMPILE_PROJECT";

	/**
	 * Creates a new CompileAction
	 * 
	 * @param context
	 *            The context in which this action works.
	 */
	public CompileAction(IDEContext context) {
		super(context, ACTION_KEY, Symbol.MEMORY_16);
		// Enablement is taken once from the context's editability, so a read-only context leaves
		// the command disabled.
		setEnabled(context.isEditable());
	}

	@NotNull
	@Override
	public AcceleratorCategory getAcceleratorCategory() {
		return AcceleratorCategory.GENERAL;
	}

	@Override
	@NotNull
	public UIText getSubCategoryName() {
		return DE("Ausführen");
	}

	@NotNull
	@Override
	public UIText getShortDescription() {
		return DE("Kompilieren");
	}

	@Override
	public UIText getLongDescription() {
		return DE("Kompiliert das aktuelle Project für die Ausführung.");
	}

	@NotNull
	@Override
	public List<LNKeyStroke> getDefaultAccelerators() {
		return Collections.singletonList(LNKeyStroke.COMPILE_PROJECT);
	}

	@Override
	protected final void execute(ActionEvent e) {
		IDEContext context = getIDEContext();
		// Committing first makes a value still being edited in a panel field part of the project
		// before it is compiled; otherwise the compile would see the older input.
		LNSwingUtilities.commitChanges(context.getIDEPanel());
		Runnable r = () -> compile(context);
		// Hands the compile runnable and the progress message to the please-wait factory; the last
		// argument is passed as null.
		PleaseWaitFactory.showIfNecessary(context, DE("Kompiliere Projekt..."), r, null);
	}

	/**
	 * Compiles the current java code and the RQL schema nodes of the project.
	 * 
	 * @param context
	 *            The context for the actual ide
	 */
	public static void compile(IDEContext context) {
		// One helper instance is shared by both compilation steps below, so each step reports its
		// end to the same context.
		JavaSourceCodeHolder.IDEContextNotificationHelper compilationEndListener = new JavaSourceCodeHolder.IDEContextNotificationHelper(
				context);
		IDERootNode rootNode = context.getIDEPanel().propRootNode().get();
		// Starts the Java compilation with the customer program files taken from the file manager
		// singleton; the final true flag is passed as given.
		rootNode.getJavaEnvironment().initiateCompilation(compilationEndListener, context.getExternalAccessManager(),
				CustomerProgramFileManagerBase.getInstance().getCustomerProgramFilesForCompilation(), true);
		// Only CompilerException from the schema step is caught; any exception from
		// initiateCompilation above reaches the caller.
		try {
			RQLJavaEnvironment.compileRQLSchemaNodes(rootNode, context.getExternalAccessManager(), null,
					compilationEndListener, getUserNameOrDefault(context));
		} catch (CompilerException e) {
			LNOptionPane.showErrorMessage(context.getXWindow(), DE("Fehler beim Kompilieren"), e.getMessageData());
		}
	}

	/**
	 * Returns the user name of the environment configuration, or "UNKNOWN" if none is set.
	 */
	private static String getUserNameOrDefault(IDEContext context) {
		String userName = context.getExternalAccessManager().getEnvironmentConfiguration().getUserName();
		// Only null is replaced; an empty user name is passed on unchanged.
		if (userName == null) {
			userName = "UNKNOWN";
		}
		return userName;
	}
}
