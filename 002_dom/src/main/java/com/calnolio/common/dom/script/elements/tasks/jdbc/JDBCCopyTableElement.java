/*
 * Holds the settings for a task that copies one or more tables from a source JDBC connection to a
 * target connection, and builds the task that runs those copies in list order. The table
 * configurations are read from child XML elements when the element is built from XML, written back
 * the same way, checked by validateNode and exposed as a live list to the edit controller. At run
 * time both connections are opened through the execution context. If the target is in auto-commit
 * mode, auto-commit is switched off for the copy and switched back on afterwards.
 */
package com.calnolio.common.dom.script.elements.tasks.jdbc;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.script.elements.ScriptExecutionContext;
import com.calnolio.common.dom.script.elements.tasks.Task;
import com.calnolio.common.dom.script.sections.tasks.jdbc.JDBCCopyTableElementDPSection;
import com.calnolio.lisa.connections.jdbc.JDBCConnection;
import com.calnolio.lisa.util.interrupt.UserAbortedException;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.StringUtil;
import ln.source.api.ScriptExecutionAbortedException;
import ln.source.api.ScriptExecutionException;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class JDBCCopyTableElement extends AbstractJDBCCopyElement {

	/**
	 * Mutable and shared: getTableConfigurationList hands out this same list, so edits made
	 * through it change what is validated, saved and copied.
	 */
	private final List<CopyTableConfiguration> tableConfigurations = new ArrayList<CopyTableConfiguration>();

	private DOMEditController editController;

	public JDBCCopyTableElement() {
	}

	public JDBCCopyTableElement(DOMImportExportHandler importExportHandler, LNElement element) {
		super(importExportHandler, element);
		loadConfigurations(element);
	}

	@Override
	public @NotNull
	Data getTypeName() {
		return UIText.DE("SQL-Tabelle kopieren");
	}

	@Override
	public void validateNode(List<Data> errors) {
		super.validateNode(errors);
		// Each configuration can add up to two errors, and both name the source table, so a
		// configuration missing both query and target name yields two messages.
		for (CopyTableConfiguration tableConfiguration : tableConfigurations) {
			if (StringUtil.isEmpty(tableConfiguration.getSqlQuery())) {
				errors.add(UIText.textDE("Bitte geben Sie f\u00fcr '%1' eine SQL-Abfrage an!").param("%1", Text.safeValueOf(tableConfiguration.getSourceTableName()))
						.build());
			}
			if (StringUtil.isEmpty(tableConfiguration.getTargetTableName())) {
				errors.add(UIText.textDE("Bitte geben Sie f\u00fcr '%1' den Namen im Ziel an!").param("%1", Text.safeValueOf(tableConfiguration.getSourceTableName()))
						.build());
			}
		}
	}

	@Override
	public DOMEditController getEditController() {
		// Created on first request and reused afterwards, so all callers share one controller and
		// its registered operations.
		if (editController == null) {
			editController = new JDBCCopyTableEditController(this);
		}
		return editController;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext uiContext, DOMDPSectionModel sectionModel, boolean tabbed, DOMGUIController.Mode dpMode, DOMGUIController.Options... options) {
		return new JDBCCopyTableElementDPSection(uiContext, sectionModel, dpMode, options);
	}

	/**
	 * Returns the internal list itself, not a copy.
	 */
	public List<CopyTableConfiguration> getTableConfigurationList() {
		return tableConfigurations;
	}

	@Override
	protected DOMVersion doGetLeastAvailableElementVersion() {
		return DOMVersion.V8_0;
	}

	@Override
	protected Symbol doGetSymbol() {
		return Symbol.TABLES;
	}

	@Override
	protected Task doCreateTask(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
		// The task's doExecute reads tableConfigurations when it runs, not when the task is
		// created, so list changes made in between are included.
		return new Task(processLogger, toString()) {
			@Override
			public void doExecute(ScriptExecutionContext scriptExecutionContext) throws ScriptExecutionException {
				try {
					JDBCConnection from = (JDBCConnection) scriptExecutionContext.openConnection(this,
							getConnectionElement().getElementID());
					JDBCConnection to = (JDBCConnection) scriptExecutionContext.openConnection(this,
							getTargetConnectionElement().getElementID());

					// The original mode is remembered so it is only restored when it was on; a
					// target already in manual-commit mode is never rolled back or changed here.
					boolean autoCommit = to.isAutoCommit();
					try {
						if (autoCommit) {
							to.setAutoCommit(false);
						}
					} catch (IOException e) {
						throw unwrapIOException(e);
					}

					// If a table fails, its rows since the last commit are rolled back and
					// auto-commit is restored before the failure is passed on.
					try {
						for (CopyTableConfiguration tableConfiguration : tableConfigurations) {
							copyTable(this, scriptExecutionContext, tableConfiguration, from, to);
						}
					} catch (SQLException | UserAbortedException | ScriptExecutionException e) {
						// Rollback and the restore happen only when this task turned auto-commit
						// off; the original exception is then rethrown unchanged.
						if (autoCommit) {
							to.rollback();
							to.setAutoCommit(true);
						}
						throw e;
					}

					try {
						if (autoCommit) {
							to.setAutoCommit(true);
						}
					} catch (IOException e) {
						throw unwrapIOException(e);
					}

				} catch (IOException | SQLException e) {
					throw new ScriptExecutionException(e);
				} catch (UserAbortedException e) {
					throw new ScriptExecutionAbortedException(e);
				}
			}

			private static IOException unwrapIOException(IOException e) {
				return e;
			}
		};
	}

	@Override
	protected void doFillXMLElement(LNElement element) {
		super.doFillXMLElement(element);
		// Each configuration becomes a child named "CopyTableConfiguration" in list order, which
		// is the name loadConfigurations looks for, so the order survives a save and reload.
		for (CopyTableConfiguration tableConfiguration : tableConfigurations) {
			element.addChild(tableConfiguration.toElement("CopyTableConfiguration"));
		}
	}

	private void loadConfigurations(LNElement element) {
		// Collects every child with the configuration element name; an element without such
		// children leaves the list empty.
		List<LNElement> configElements = (List<LNElement>) (List) element.getChildren("CopyTableConfiguration");

		for (LNElement configElement : configElements) {
			tableConfigurations.add(new CopyTableConfiguration(configElement));
		}
	}

	private static class TableConfigurationListOperation extends AbstractDOMEditController.AbstractForcedPropertyEditControllerOperation<JDBCCopyTableElement, List<CopyTableConfiguration>> {

		@Override
		protected List<String> setValue(final DOMUIContext context, final JDBCCopyTableElement node, final List<CopyTableConfiguration> value) {
			node.nodeChanged(context);
			return Collections.singletonList(JDBCCopyTableEditController.TABLE_CONFIGURATION_LIST);
		}

		@Override
		protected List<CopyTableConfiguration> getValue(final DOMUIContext context, final JDBCCopyTableElement node) {
			return node.getTableConfigurationList();
		}
	}

	public static class JDBCCopyTableEditController extends JDBCCopyTableElement.JDBCCopyEditController<JDBCCopyTableElement> {

		public static final String TABLE_CONFIGURATION_LIST = "tableConfigurationList";

		public JDBCCopyTableEditController(final JDBCCopyTableElement node) {
			super(node);
			registerEditControllerOperation(TABLE_CONFIGURATION_LIST, new TableConfigurationListOperation());
		}
	}
}
