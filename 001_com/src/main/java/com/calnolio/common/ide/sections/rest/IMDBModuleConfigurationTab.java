/*
 * Provides the "Konfiguration" tab for an IMDB module, with an alias row and an IMDB schema
 * reference restricted to REST_SCHEMA and RQL_SCHEMA nodes. The alias row puts a Bool check-box
 * field bound to "propAliasEnabledKey" beside a name field bound to "propAliasKey". The name field
 * is visible only while the Bool value is true. The constructor sets visibility once; activate
 * adds the listener that keeps it in step, and deactivate removes that same listener.
 */
package com.calnolio.common.ide.sections.rest;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FirstLineSize;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.layout.IndividualFirstLineOwner;

import java.awt.Dimension;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

public class IMDBModuleConfigurationTab extends AbstractIDEDetailPanelTab {

	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = IMDBModuleConfigurationTab::new;

	private final PanelDataField aliasField;

	/**
	 * Kept as a field so deactivate can remove the exact instance that activate registered.
	 */
	private final PropertyChangeListener aliasListener = event -> updateAliasVisibility();

	@SuppressWarnings("WeakerAccess")
	public IMDBModuleConfigurationTab(IDEContext context, IDEDPSectionModel model) {
		super(context, model, UIText.DE("Konfiguration"));

		PanelDataField aliasCheckBoxField = new PanelDataField(context,
				UserDefinedDataType.valueOf(Bool.TYPE));
		aliasCheckBoxField.setModelAndKey(model, "propAliasEnabledKey");

		aliasField = new PanelDataField(context, UserDefinedDataType.valueOf(Name.TYPE));
		aliasField.setModelAndKey(model, "propAliasKey");

		NodeReferencePanel imdbModuleSelection = NodeReferencePanel.createPanel(context, model,
				"propSchemaNodeReferenceKey", Arrays.asList(NodeClassType.REST_SCHEMA, NodeClassType.RQL_SCHEMA));

		AliasFieldPanel panel = new AliasFieldPanel(UIText.DE("Alias:"), aliasField, aliasCheckBoxField);

		addRow(panel.getLabel(), panel, FormAlignment.HORIZONTAL_FILL);
		addRow(UIText.DE("IMDB-Schema:"), imdbModuleSelection, FormAlignment.WEST);
		// Initial sync, because the listener is only registered later in activate.
		updateAliasVisibility();
	}

	@Override
	public void activate() {
		getDPSectionModel().registerAndExecutePropertyChangeListener("propAliasEnabledKey", aliasListener);
	}

	@Override
	public void deactivate() {
		// Removes by instance, so it relies on aliasListener being the object registered in
		// activate.
		getDPSectionModel().getPropertyChangeFacade().removePropertyChangeListener(aliasListener);
	}

	private void updateAliasVisibility() {
		// The model value must be a Bool; any other type raises ClassCastException. Only the name
		// field is hidden, and the check box stays visible.
		boolean visible = ((Bool) getDPSectionModel().get("propAliasEnabledKey")).isTrue();
		aliasField.setVisible(visible);
	}

	private static class AliasFieldPanel extends InnerFormPanel implements IndividualFirstLineOwner {

		private final PanelDataField aliasNameField;
		private final LNLabel aliasLabel;

		private AliasFieldPanel(@NotNull Data label, PanelDataField aliasNameField, PanelDataField aliasCheckBoxField) {
			this.aliasNameField = aliasNameField;

			aliasLabel = LNLabel.createCaption(label);

			HorizontalFormFlowLayout horizontalFormFlowLayout = HorizontalFormFlowLayout.createEmbeddedDefault(this);
			horizontalFormFlowLayout.addColumn(aliasCheckBoxField);
			horizontalFormFlowLayout.addColumn(aliasNameField);

			// Keeps the computed preferred width but forces the height to the name field's
			// preferred height.
			setPreferredSize(new Dimension(getPreferredSize().width, aliasNameField.getPreferredSize().height));
		}

		@Override
		public FirstLineSize getFirstLineSize() {
			// aliasLabel is not added to this panel; it provides the caption text for getLabel and
			// the line height here.
			int lineHeight = aliasLabel.getHeight();
			// Centers the line in the field: a field height of 24 and a label height of 16 give
			// (24 - 16) / 2 = 4; a label taller than the field gives a negative value, clamped to
			// 0.
			int linesBefore = Math.max(0, (aliasNameField.getPreferredSize().height - lineHeight) / 2);
			return new FirstLineSize(linesBefore, lineHeight);
		}

		@NotNull
		public Data getLabel() {
			return aliasLabel.getTextAsData();
		}
	}
}
