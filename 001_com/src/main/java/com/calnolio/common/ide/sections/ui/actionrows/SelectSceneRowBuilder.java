/*
 * Builds one scene row pairing a combo box over TheaterDialogConfiguration.SceneType values with a
 * scene reference panel, each tied to a model property named in the constructor. The reference
 * panel is visible only while the chosen type is REFERENCE, and updateSceneVisibility re-checks
 * this on every change of the type property. With an action type key the bindings go through
 * LateModelBinder and the row is keyed by rowKey. Without one, the widgets attach to the model
 * directly and the row is added without a key.
 */
package com.calnolio.common.ide.sections.ui.actionrows;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.TheaterDialogConfiguration;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.LateModelBinder;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Generic row builder for scene selection, with NodeReferencePanel and ListSelectionField to
 * switch between different scene selection modes.
 */
public class SelectSceneRowBuilder implements RowBuilder {
    
    private final String sceneKey;
    private final String actionTypeKey;
    
    /**
     * Property holding the chosen SceneType, used by the combo model and read by
     * updateSceneVisibility.
     */
    private String sceneTypeKey;
    /**
     * Assigned in create and read later by updateSceneVisibility, so that method relies on create
     * having run first.
     */
    private NodeReferencePanel sceneReferencePanel;
    
    /**
     * Set through setRowKey; passed to the binder and addRow only when actionTypeKey is non-null.
     */
    private Object rowKey;
    
    public SelectSceneRowBuilder(String actionTypeKey, @NotNull String sceneKey, @Nullable String sceneTypeKey) {
        this.sceneKey = sceneKey;
        this.sceneTypeKey = sceneTypeKey;
        this.actionTypeKey = actionTypeKey;
    }

    @Override
    public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
        LNLabel rowCaption = LNLabel.createCaption(UIText.DE("Szene:"));
        
        // scene selection field
        ListSelectionField sceneSelectionField = new ListSelectionField();
        PanelComboBoxModel sceneTypeComboBoxModel = new PanelComboBoxModel(model, sceneTypeKey);
        // Every SceneType value is offered as a choice.
        sceneTypeComboBoxModel.setItemList(TheaterDialogConfiguration.SceneType.values());
        
        // scene selection panel
        sceneReferencePanel = NodeReferencePanel.createPanel(context, model, null, NodeClassType.SCENE);
        
        // row initialization
        if (actionTypeKey != null) {
            LateModelBinder.bind(rowKey, actionTypeKey, sceneReferencePanel, model, sceneKey, NodeReferencePanel::setModelAndKey);
            LateModelBinder.bind(rowKey, actionTypeKey, model, sceneSelectionField, sceneTypeComboBoxModel);
            // The reference panel's visibility is recalculated whenever the scene type property
            // changes.
            LateModelBinder.installChangeListener(rowKey, actionTypeKey, model, sceneTypeKey, evt -> updateSceneVisibility(model));
        }
        
        else {
            sceneReferencePanel.setModelAndKey(model, sceneKey);
            sceneSelectionField.setModel(sceneTypeComboBoxModel);
            sceneSelectionField.activate();
            model.getPropertyChangeFacade().addPropertyChangeListener(sceneTypeKey, (e -> updateSceneVisibility(model)));
            // This explicit call matches the panel's visibility to the current type before any
            // change event arrives.
            updateSceneVisibility(model);
        }
        
        // top row panel, with selection field and scene panels
        InnerFormPanel rowPanelFormHolder = new InnerFormPanel();
        FormLayout rowPanelLayout = FormLayout.createEmbeddedDefault(rowPanelFormHolder);
        // The combo sits in column 0 anchored top-left, and the panel fills column 1; column 1
        // takes spare width and row 0 spare height.
        rowPanelLayout.add(0, 0, sceneSelectionField, FormLayout.NORTHWEST);
        rowPanelLayout.add(1, 0, sceneReferencePanel, FormAlignment.BOTH_FILL);
        rowPanelLayout.setHideMode(FormLayout.HideMode.REMOVE_NOTHING);
        rowPanelLayout.addRowToFillIfSpaceAvailable(0);
        rowPanelLayout.addColumnToFillIfSpaceAvailable(1);
        
        // add to RowPanel
        if (actionTypeKey != null) {
            rowPanel.addRow(rowKey, rowCaption, new DefaultMainComponent(rowPanelFormHolder), FormAlignment.WEST);
        }
        else {
            rowPanel.addRow(rowCaption, new DefaultMainComponent(rowPanelFormHolder), FormAlignment.WEST);
        }
    }
    
    @Override
    public void setRowKey(Object rowKey) {
        this.rowKey = rowKey;
    }
    
    /**
     * Hides the panel for any type other than REFERENCE, including null; the cast expects the
     * property to hold a SceneType.
     */
    private void updateSceneVisibility(IDEDPSectionModel model) {
        TheaterDialogConfiguration.SceneType selectedSceneType = (TheaterDialogConfiguration.SceneType) model.get(sceneTypeKey);
        sceneReferencePanel.setVisible(selectedSceneType == TheaterDialogConfiguration.SceneType.REFERENCE);
    }
}
