package com.calnolio.common.ide.sections.rest.service;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.ConfigurationContainer;
import com.calnolio.common.ide.sections.AbstractEmptyBorderIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.beans.PropertyChangeEvent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;

import org.jetbrains.annotations.NotNull;

/**
 * Panel to display the definition of a data structure either as structure or as table.
 */
public class RequestResponseTab extends AbstractEmptyBorderIDEDetailPanelTab {

    private final ServiceDataStructureListEditorModel structureModel;

    private final InnerFormPanel formPanel = new InnerFormPanel();
    private final FormLayout formLayout = FormLayout.createEmbeddedDefault(formPanel);
    private final ListEditor structureEditor = new ListEditor();

    private final PanelComboBoxModel typeComboModel = new PanelComboBoxModel();
    private final ListSelectionField typeSelectionField = new ListSelectionField();

    private final ConfigurationContainer.ContainerType containerType;

    /**
     * The container type selects the property keys used here, so request and response tabs edit
     * separate data.
     */
    protected RequestResponseTab(IDEContext context, IDEDPSectionModel model, @NotNull Data tabName, ConfigurationContainer.ContainerType containerType) {
        super(context, model, tabName);

        this.containerType = containerType;

        this.structureModel = ServiceDataStructureListEditorModel.createListEditorModel(context, model, containerType);
        this.structureEditor.setModel(this.structureModel);

        // The combo box reads and writes the value type stored under this container's property
        // key.
        this.typeComboModel.setModelAndKey(model, containerType.getResourceContentValueTypePropertyKey());
        this.typeComboModel.setItemList(ResourceContentType.values());
        this.typeSelectionField.setModel(this.typeComboModel);

        // Changing the value type shows or hides the field table without rebuilding the tab.
        model.getPropertyChangeFacade().addPropertyChangeListener(containerType.getResourceContentValueTypePropertyKey(), (PropertyChangeEvent evt) -> updateEditorVisibility());

        this.layoutComponents();
    }

    @Override
    public void activate() {
        // Activation order: combo model, selection field, then structure model; deactivate follows
        // the same order.
        this.typeComboModel.activate();
        this.typeSelectionField.activate();
        this.structureModel.activate();
    }

    @Override
    public void deactivate() {
        this.typeComboModel.deactivate();
        this.typeSelectionField.deactivate();
        this.structureModel.deactivate();
    }

    private void layoutComponents() {
        this.formLayout.add(0, 0, this.typeSelectionField);
        this.formLayout.add(0, 1, this.structureEditor);
        this.add(0, 0, this.formPanel);
        // Applies the initial visibility, since the listener fires only on later changes.
        this.updateEditorVisibility();
    }

    /**
     * Sets the visibility of the table based on the current selection of the resource content value type.
     */
    private void updateEditorVisibility() {
        // The field table is shown for DATA_STRUCTURE and TABLE and hidden only for NONE.
        this.structureEditor.setVisible(this.getDPSectionModel().get(this.containerType.getResourceContentValueTypePropertyKey()) != ResourceContentType.NONE);
    }

    /**
     * All available resource content value types.
     */
    public enum ResourceContentType {

        /**
         * No Request/Response defined.
         */
        NONE(UIText.GLOBAL("-")),

        /**
         * Data structure defined as structure.
         */
        DATA_STRUCTURE(UIText.DE("Felder bilden Datenstruktur")),

        /**
         * Data structure defined as table.
         */
        TABLE(UIText.DE("Felder bilden Tabelle"));

        @NotNull
        private final UIText text;

        ResourceContentType(@NotNull UIText text) {
            this.text = text;
        }

        /**
         * Gets the text displayed in the ui.
         *
         * @return ui text
         */
        @NotNull
        public UIText getText() {
            return this.text;
        }

        /**
         * Returns if the current value type is {@link #DATA_STRUCTURE}.
         *
         * @return {@code true} if {@link #DATA_STRUCTURE}, {@code false} if not
         */
        public boolean isDataStructure() {
            return this == DATA_STRUCTURE;
        }

        /**
         * Returns if the current value type is {@link #TABLE}.
         *
         * @return {@code true} if {@link #TABLE}, {@code false} if not
         */
        public boolean isTable() {
            return this == TABLE;
        }

        @Override
        public String toString() {
            // The combo box shows entries via toString, so it returns the localized display text,
            // not the constant name.
            return DisplayDataFormatContextManager.toDisplayString((Data) this.text);
        }
    }
}
