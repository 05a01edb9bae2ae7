package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.pipeline.file.FileConnectionType;
import com.calnolio.common.ide.nodes.pipeline.file.connectionconfigurations.IDEFileConnectionConfiguration;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.sections.rows.components.RowMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.awt.Component;

import ln.base_data.i18n.UIName;
import ln.ui_node.Activatable;

/**
 * Action and value query table rows of a database connection
 */
public class LNConnectionBuilder implements RowBuilder {
    /**
     * Chooses between write and read action lists for the action combo box.
     */
    private final boolean writeAction;
    /**
     * Set through setRowKey; it must be assigned before create, because every binding and row
     * below uses it.
     */
    private Object rowKey;

    public LNConnectionBuilder(final boolean writeAction) {
        this.writeAction = writeAction;
    }
    
    @Override
    public void setRowKey(final Object rowKey) {
        this.rowKey = rowKey;
    }

    @Override
    public void create(final IDERowPanel rowPanel, final IDEContext ctx, final IDEDPSectionModel dpSectionModel) {
        // LNDatabaseActionType
        LNLabel actionLabel = LNLabel.createCaption(UIName.DE("Aktion:"));
        LNLabel lnTableLabel = LNLabel.createCaption(UIName.DE("Wertabfragetabelle:"));
        // The combo model is created without a model key; it is bound later through
        // LateModelBinder.
        PanelComboBoxModel lnActionTypeModel = new PanelComboBoxModel();
        ListSelectionField lnActionSelectionField = new ListSelectionField(lnActionTypeModel);
        lnActionTypeModel.setItemList(writeAction ? IDEFileConnectionConfiguration.LNDatabaseActionType.WRITE_ACTIONS : IDEFileConnectionConfiguration.LNDatabaseActionType.READ_ACTIONS);
        LateModelBinder.bind(this.rowKey, "fileConnectionType", lnActionTypeModel, dpSectionModel,
                "propertyLNActionType", PanelComboBoxModel::setModelAndKey);
        // The action selector activates through ActivatableRowComponent, which defers activation
        // until binding.
        rowPanel.addRow(this.rowKey, actionLabel, new ActivatableRowComponent<>(lnActionSelectionField, rowKey, dpSectionModel), FormAlignment.WEST);

        // LNTable
        NodeReferencePanel referenceTablePanel = NodeReferencePanel.createPanel(ctx, null, null,
                NodeClassType.TABLE);
        LateModelBinder.bind(this.rowKey, "fileConnectionType",
                referenceTablePanel, dpSectionModel, "propertyLNTable",
                NodeReferencePanel::setModelAndKey);
        // Table row only visible when reading cell values
        LateModelBinder.installChangeListener(this.rowKey, "fileConnectionType", dpSectionModel, "propertyLNActionType", modelEvent -> {
            // Table label and reference panel are shown only for READ_CELL_VALUES.
            boolean visible = modelEvent.getNewValue() == IDEFileConnectionConfiguration.LNDatabaseActionType.READ_CELL_VALUES;
            lnTableLabel.setVisible(visible);
            referenceTablePanel.setVisible(visible);
        });
        // The table row also requires connection type CALNOLIO_READ, so a stale action value from
        // another type does not show it.
        IDERowPanel.RowVisibilityCallback readCellValuesRowVisibilityCallback = visibleRespectUsability -> {
            // invisible, if the usability checkbox is unchecked or the action type and
            // connection mode do not match (e.g. if the connection type has changed)
            return visibleRespectUsability
                    && dpSectionModel.get("fileConnectionType") == FileConnectionType.CALNOLIO_READ
                    && dpSectionModel.get("propertyLNActionType") == IDEFileConnectionConfiguration.LNDatabaseActionType.READ_CELL_VALUES;
        };
        rowPanel.addRow(this.rowKey, readCellValuesRowVisibilityCallback, lnTableLabel, new DefaultMainComponent(referenceTablePanel), FormAlignment.WEST);
    }

    /**
     * Forwards {@link Activatable} interface to field supplied via the constructor. The field will be registered
     * in the model when {@link #activate()} is invoked, and when {@link #deactivate()} is called then it is
     * deactivated if it is already registered in the model.
     */
    private static class ActivatableRowComponent<T extends Component & Activatable> implements RowMainComponent {
        private final T component;
        private final Object rowKey;
        private final IDEDPSectionModel model;
        private boolean bound = false;

        private ActivatableRowComponent(final T component, final Object rowKey, final IDEDPSectionModel model) {
            this.component = component;
            this.rowKey = rowKey;
            this.model = model;
        }

        @Override
        public void activate() {
            // Activation happens inside the bind callback, so the field is activated only once it
            // is actually bound; bound records this for deactivate.
            LateModelBinder.bind(this.rowKey, "fileConnectionType", this.component, this.model, "propertyLNActionType", (component, model, pn) -> {
                this.bound = true;
                ((Activatable) component).activate();
            });
        }

        @Override
        public void deactivate() {
            // Skips deactivation when activate never bound the field.
            if (bound) {
                component.deactivate();
            }
        }

        @Override
        public Component getComponent() {
            return component;
        }
    }

}
