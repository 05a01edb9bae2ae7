/*
 * Lays out the directory name editor and the external editor selection list, binding both to the
 * panel model of the given configuration. The list is bound directly through a combo box model
 * keyed by the editor property. The directory field is kept in step by hand in both directions:
 * typed names are written to the model as a File or null, and model changes, such as a reset, are
 * written back into the field as an absolute path.
 */
package com.calnolio.common.ide.externaleditor.configuration;

import com.calnolio.common.ide.externaleditor.start.ProjectGeneratorFactory;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNFileNameEditor;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.io.File;

import ln.base_data.i18n.UIText;
import ln.base_util.StringUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Panel that allows to select an external editor and its base folder.
 * 
 */
class ExternalEditorConfigurationPanel extends InnerFormPanel {

    /**
     * Constructor 
     * 
     * @param configuration the external editor configuration.
     */
    ExternalEditorConfigurationPanel(ExternalEditorConfiguration configuration) {
        buildLayout(configuration);
    }
    
    private void buildLayout(ExternalEditorConfiguration configuration) {
        FormLayout fl = FormLayout.createEmbeddedDefault(this);
        
        // Offers every ExternalEditor constant, including NONE, and writes the selected constant
        // into the model under the editor key.
        PanelComboBoxModel editorListModel = new PanelComboBoxModel();
        editorListModel.setItemList(ProjectGeneratorFactory.ExternalEditor.values());
        editorListModel.setModelAndKey(configuration.getPanelModel(), ExternalEditorConfiguration.PROPERTY_EXTERNAL_EDITOR);
        ListSelectionField editorList = new ListSelectionField(editorListModel);
        
        LNFileNameEditor fileNameEditor = LNFileNameEditor.createDirectoryNameEditorEmbedded(UIText.DE("Basisverzeichnis"), UIText.NIL);
        // Shows the directory already loaded into the configuration before the listeners are
        // attached.
        updateEditor(configuration.getBaseDirectory(), fileNameEditor);
        // Field to model: every complete file name entered is converted by setBaseDirectory.
        fileNameEditor.addPropertyChangeListener("completeFileName", e -> {setBaseDirectory(configuration.getPanelModel(), fileNameEditor.getFileName());});
        
        // Model to field: keeps the text in step when the directory changes elsewhere, such as
        // through resetToDefaults.
        configuration.getPanelModel().getPropertyChangeFacade().addPropertyChangeListener(
                ExternalEditorConfiguration.PROPERTY_BASE_DIRECTORY, e -> updateEditor((File)e.getNewValue(), fileNameEditor));
        
        
        fl.add(0, 0, LNLabel.createCaption(UIText.DE("Basisverzeichnis:")));
        fl.add(1, 0, fileNameEditor);
        fl.add(0, 1, LNLabel.createCaption(UIText.DE("Projekt mit externem Editor öffnen:")));
        fl.add(1, 1, editorList);
        
        editorList.activate();
        

    }
    
    private void setBaseDirectory(PanelModel model, @Nullable String workspaceName) {
        // Null and empty text both clear the directory, so the model never holds a File with an
        // empty path.
        if (StringUtil.isEmpty(workspaceName)) {
            model.set(ExternalEditorConfiguration.PROPERTY_BASE_DIRECTORY, null);
        } else {
            model.set(ExternalEditorConfiguration.PROPERTY_BASE_DIRECTORY, new File(workspaceName));
        }
    }
    
    private void updateEditor(@Nullable File newBaseDirectory, LNFileNameEditor fileNameEditor) {
        // The reverse of setBaseDirectory: a null directory is shown as empty text, otherwise the
        // absolute path.
        fileNameEditor.setFileName(newBaseDirectory == null ? "" : newBaseDirectory.getAbsolutePath());
    }
}
