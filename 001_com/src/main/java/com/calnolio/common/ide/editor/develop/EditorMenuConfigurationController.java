/*
 * Backs the editor page of the settings dialog with a working copy of the user configuration, kept
 * separate from the one EditorManager owns. loadConfiguration copies the manager's values into the
 * copy, and createComponent binds the form fields to the copy's panel model. saveConfiguration
 * copies the values back, so edits and restoreDefault affect only the copy until it is saved. The
 * form puts captions in column 0 and fields in column 1, and check boxes span both columns.
 */
package com.calnolio.common.ide.editor.develop;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.text.ThemeStyle;
import com.calnolio.common.ide.menu.MenuConfigurationController;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.panelwidgets.PanelModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import ln.base_data.Data;
import ln.base_data.constraints.MinMaxDataConstraint;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.ui_x.XWindow;

public class EditorMenuConfigurationController implements MenuConfigurationController {
    /**
     * This is the working copy that the form edits. It holds defaults until loadConfiguration
     * runs.
     */
    private final UserEditorConfiguration userConfiguration = new UserEditorConfiguration();
    private final EditorManager editorManager;
    private final IDEContext ideContext;


    public EditorMenuConfigurationController(IDEContext ideContext) {
        this.ideContext = ideContext;
        // The manager is looked up once here, so the context must already provide it when the
        // controller is built.
        this.editorManager = ideContext.getEditorManager();
    }

    @Override
    public Data getTitle() {
        return UIText.DE("Editor");
    }

    @Override
    public HelpID getHelpID() {
        return HelpID.create("IDEEditorConfigurationDialog");
    }

    @Override
    public void createComponent(InnerFormPanel form) {
        // Every field below binds to this one model by key, so field edits land directly in the
        // working copy.
        final PanelModel panelModel = userConfiguration.getPanelModel();

        final PanelDataField markOccurrencesField = new PanelDataField(ideContext, Bool.TYPE);
        markOccurrencesField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Hervorheben von Verwendungen im Quellcode")));
        markOccurrencesField.setModelAndKey(panelModel, UserEditorConfiguration.PROPERTY_MARK_OCCURRENCES);

        // The combo box writes the selected ThemeStyle enum under the theme key. All enum values
        // are offered and null is refused, so the user cannot pick an empty selection.
        final PanelComboBoxModel<ThemeStyle> list = new PanelComboBoxModel<>(panelModel, UserEditorConfiguration.PROPERTY_THEME_STYLE);
        list.setItemList(ThemeStyle.values());
        final ListSelectionField<ThemeStyle> listSelectionField = new ListSelectionField<>(list);
        listSelectionField.setNullAllowed(false);
        listSelectionField.activate();
        // The tab size type is Int32 with a minimum of 1 and a maximum of 20; the default of 2
        // lies inside that range.
        final PanelDataField tabSizeField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Int32.TYPE, new MinMaxDataConstraint(Int32.valueOf(1), true, Int32.valueOf(20), true)));
        tabSizeField.setModelAndKey(panelModel, UserEditorConfiguration.PROPERTY_TAB_SIZE);

        final PanelDataField codeFoldingField = new PanelDataField(ideContext, Bool.TYPE);
        codeFoldingField.setModelAndKey(panelModel, UserEditorConfiguration.PROPERTY_CODE_FOLDING);
        codeFoldingField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Quellcode auf- und zuklappbar")));

        final PanelDataField lineNumberField = new PanelDataField(ideContext, Bool.TYPE);
        lineNumberField.setModelAndKey(panelModel, UserEditorConfiguration.PROPERTY_LINE_NUMBER);
        lineNumberField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Anzeige von Zeilennummern")));

        final FormLayout fl = FormLayout.createEmbeddedDefault(form);
        fl.add(0, 0, LNLabel.createCaption(UIText.DE("Theme:")), FormAlignment.LABEL_WEST);
        fl.add(1, 0, listSelectionField, FormAlignment.WEST);

        fl.add(0, 1, LNLabel.createCaption(Text.valueOf("Anzahl der Leerzeichen pro Tab:")), FormAlignment.LABEL_WEST);
        fl.add(1, 1, tabSizeField, FormAlignment.WEST);

        // Check boxes carry their text in the rendering hint, so they take no caption and span two
        // columns starting at column 0.
        fl.add(0, 2, 2, 1, markOccurrencesField, FormAlignment.WEST);

        fl.add(0, 3, 2, 1, codeFoldingField, FormAlignment.WEST);

        fl.add(0, 4, 2, 1, lineNumberField, FormAlignment.WEST);

    }

    @Override
    public void saveConfiguration() {
        editorManager.applyConfiguration(userConfiguration);
    }

    @Override
    public void loadConfiguration() {
        // Copying the manager's five values replaces whatever the copy held, including unsaved
        // edits or a restored default.
        userConfiguration.set(editorManager.getUserConfiguration().getPanelModel());
    }

    @Override
    public void executeWhenConfigurationChanged(Runnable runnable) {
        // The listener is added to the copy's model for every property, so any field edit runs the
        // callback. Nothing here removes it.
        userConfiguration.addPropertyChangeListener(evt -> runnable.run());
    }

    @Override
    public boolean isValidConfiguration(XWindow xWindow) {
        // Returns true for any state, and configurationHasChanged likewise returns true
        // unconditionally.
        return true;
    }

    @Override
    public void restoreDefault() {
        // Resets only the working copy; the manager keeps its values until saveConfiguration runs.
        userConfiguration.resetDefaults();
    }

    @Override
    public boolean configurationHasChanged() {
        return true;
    }


}
