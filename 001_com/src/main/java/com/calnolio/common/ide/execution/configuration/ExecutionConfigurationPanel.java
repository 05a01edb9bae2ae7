package com.calnolio.common.ide.execution.configuration;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNTitle;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;
import com.calnolio.lisa.widgets.tabbedpane.DefaultLNTabbedPaneModel;
import com.calnolio.lisa.widgets.tabbedpane.LNTabbedPane;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * A panel for editing, displaying and storing the settings of multiple {@link IDEExecutionConfiguration}s. Based on the
 * configuration type (VM, Server or Client) and the properties that this configuration type supports, it displays the
 * correct set of tabs.
 */
public class ExecutionConfigurationPanel extends InnerFormPanel {
	private final LNTitle titleLabel = LNTitle.createPrimary();
	private final DefaultLNTabbedPaneModel tabbedPaneModel;
	private final LNTabbedPane tabbedPane;
	private final SystemSettingsPanel systemVariablePanel;
	private final IDEContext context;
	private AbstractConfigureExecutionConfigurationTab configurationTab;
	private Runnable commitCallback;
	private IDEExecutionConfiguration configuration;
	private PanelModel panelModel;

	ExecutionConfigurationPanel(IDEContext context) {
		this.context = context;
		systemVariablePanel = new SystemSettingsPanel(context);
		tabbedPaneModel = new DefaultLNTabbedPaneModel();
		tabbedPane = new LNTabbedPane(tabbedPaneModel, 1);
		buildLayout();
	}

	/**
	 * Commits the changes of the current configuration to extract user-entered properties
	 *
	 * @return true if commit successful
	 */
	public boolean commitChanges() {
		// Fails if no configuration has been set yet, because configuration and panelModel are
		// both null until setConfiguration runs.
		return configuration.commitChanges(panelModel, context);
	}

	void setCommitCallback(Runnable commitCallback) {
		this.commitCallback = commitCallback;
	}

	/**
	 * Sets the configuration of this panel to the specified ExecutionConfiguration. The panel re-creates its layout
	 * based on the supported properties of the configuration type, and re-binds its properties accordingly.
	 *
	 * @param configuration the configuration this panel should show the properties of
	 */
	void setConfiguration(@NotNull IDEExecutionConfiguration configuration) {
		// The tab index is read before the old tabs are removed so the same tab can be reselected;
		// -1 means no tab is selected yet and falls back to the first tab.
		int tabIndex = tabbedPaneModel.getCurrentTabIndex() == -1 ? 0 : tabbedPaneModel.getCurrentTabIndex();
		if (this.configuration != null) {
			// The outgoing configuration is committed before its tab is deactivated, because
			// deactivating detaches the model from the fields. Its listeners are removed before
			// the tabs are rebuilt, so the old model no longer triggers the apply action.
			commitChanges();
			configurationTab.deactivate();
			tabbedPaneModel.removeAllTabs();
		}
		titleLabel.setTitle(Text.safeValueOf(configuration.getName().toString()));
		IDEExecutionConfigurationType type = configuration.getType();
		this.configuration = configuration;
		panelModel = configuration.createPanelModel(context.getExternalAccessManager().getNodeResolver());
		// Each change reported by the tab is committed first, and the callback runs only if that
		// commit succeeds. commitCallback must therefore be set before any edit fires.
		configurationTab = type.createPanel(context, e -> {
			if (commitChanges()) {
				commitCallback.run();
			}
		});
		configurationTab.setModel(panelModel);
		configurationTab.activate();
		tabbedPaneModel.addTab(configurationTab, UIText.DE("Konfiguration"));
		if (type.equals(IDEExecutionConfigurationType.VM)) {
			systemVariablePanel.bindModel(panelModel);
			tabbedPaneModel.addTab(systemVariablePanel, UIText.DE("Systemvariablen"));
			// Only VM configurations have a second tab, so the remembered index is restored only
			// here. Index 1 is valid because two tabs were just added.
			tabbedPaneModel.setCurrentTab(tabbedPaneModel.getTabAt(tabIndex));
		} else
			tabbedPaneModel.setCurrentTab(configurationTab);
	}

	private void buildLayout() {
		VerticalFormFlowLayout layout = VerticalFormFlowLayout.createEmbeddedDefault(this);
		layout.addRow(titleLabel, FormAlignment.HORIZONTAL_FILL);
		layout.addFillableRow(tabbedPane, 1.0, FormAlignment.BOTH_FILL);
	}
}
