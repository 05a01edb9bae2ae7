/*
 * Runs or debugs the execution configuration currently selected in the IDE's shared configuration
 * model. The constructor subscribes to that model, so every add, remove or change re-evaluates
 * whether the action is enabled. When triggered, execute reads the same selection. In debug mode
 * it first checks that the JDI API can be loaded and shows an error dialog on failure, then gets a
 * console perspective from findOrCreatePerspective and starts it. Task-based run actions use that
 * static helper too.
 */
package com.calnolio.common.ide.perspective.console;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.AbstractIDEActionListener;
import com.calnolio.common.ide.debug.DebugUtils;
import com.calnolio.common.ide.execution.configuration.IDEExecutionConfiguration;
import com.calnolio.common.ide.shortcuts.AcceleratorCategory;
import com.calnolio.lisa.widgets.dialogs.LNExceptionDialogCreator;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import lombok.SneakyThrows;
import ln.base_data.Data;
import ln.base_data.exception.LNException;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ConfigurationRunAction extends AbstractIDEActionListener {
	
	/**
	 * Passed to start on the console perspective; true also adds the JDI load check before
	 * starting.
	 */
	private final boolean debugMode;
	
	public ConfigurationRunAction(IDEContext context, String menuItemCode, Symbol icon, boolean debugMode) {
		super(context, menuItemCode, icon);
		this.debugMode=debugMode;
		
		context.getModelManager().getExecutionConfigurationModel().addListDataListener(new ListDataListener() {
			@Override
			public void intervalAdded(ListDataEvent e) {
				refreshEnabledState();
			}
			
			@Override
			public void intervalRemoved(ListDataEvent e) {
				refreshEnabledState();
			}
			
			@Override
			public void contentsChanged(ListDataEvent e) {
				refreshEnabledState();
			}
		});
		
		// The listener only reacts to later model events, so the initial enabled state is set
		// here.
		refreshEnabledState();
	}
	
	@Override
	@NotNull
	public AcceleratorCategory getAcceleratorCategory() {
		return AcceleratorCategory.GENERAL;
	}
	
	@Override
	@NotNull
	public UIText getSubCategoryName() {
		return UIText.DE("Ausführen");
	}
	
	@Override
	@SneakyThrows
	protected void execute(ActionEvent e) {
		IDEExecutionConfiguration config = getSelectedConfiguration();
		// An empty selection, or one that is not a configuration, makes the action do nothing.
		if (config == null) {
			return;
		}
		
		if (debugMode) {
			try {
				DebugUtils.ensureJdiApiIsLoadable();
			} catch (IOException exc) {
				LNExceptionDialogCreator.newDialog(getIDEContext())
						.withTitle(UIText.DE("Debug"))
						.withMessage(LNException.getMessageDataFrom(exc))
						.withThrowable(exc)
						.show();
			}
		}
		
		findOrCreatePerspective(getIDEContext(), config).start(debugMode);
	}
	
	@Nullable
	private IDEExecutionConfiguration getSelectedConfiguration() {
		Object o = getIDEContext().getModelManager().getExecutionConfigurationModel().getSelectedItem();
		// Any other item, including null when nothing is selected, yields null, which disables the
		// action and makes execute return early.
		return o instanceof IDEExecutionConfiguration ? (IDEExecutionConfiguration) o : null;
	}
	
	@Override
	protected Data getMenuItemText() {
		return super.getMenuItemText();
	}
	
	static IDEConsolePerspective findOrCreatePerspective(IDEContext context, IDEExecutionConfiguration config) {
		// Walks the registered perspectives and keeps only console perspectives, then only those
		// that match the configuration and are idle. The first such one is reused. A running
		// perspective is never reused, so starting the same configuration again while it runs
		// registers a second perspective at its default location.
		Iterator<IDEConsolePerspective> it = new IteratorUtil.ClassFilterIterator<>(context.getIDEPanel().getPerspectiveIterator(), IDEConsolePerspective.class);
		it = new IteratorUtil.FilterIterator<IDEConsolePerspective>(it) {
			@Override
			public boolean accept(IDEConsolePerspective object) {
				return object.matchesConfiguration(config) && !object.isRunning();
			}
		};
		
		if (it.hasNext()) {
			return it.next();
		} else {
			IDEConsolePerspective perspective = new IDEConsolePerspective(context, config);
			context.getIDEPanel().registerIDEPerspective(perspective, perspective.getDefaultLocation());
			
			return perspective;
		}
	}
	
	private void refreshEnabledState() {
		IDEExecutionConfiguration c = getSelectedConfiguration();
		// Enabled only for a selected configuration that reports itself valid.
		setEnabled(c != null && c.isValid());
		updateComponents();
	}
}
