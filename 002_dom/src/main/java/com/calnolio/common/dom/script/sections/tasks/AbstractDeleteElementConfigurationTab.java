/*
 * Builds the configuration tab for deletion tasks: a connection chooser, an editable list of
 * element names, an error-suppression checkbox and an add link, laid out in four rows. The list
 * editor and checkbox are bound to the section model under "keyElementsToDelete" and
 * "keySuppressErrors", the same keys for which DeleteElementEditController registers its
 * operations. Subclasses supply the texts, the connection field and the add behaviour. A click on
 * the link runs doAddElementAction only while a connection is selected, and showErrorMessage
 * otherwise.
 */
package com.calnolio.common.dom.script.sections.tasks;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.pipeline.providers.ConnectionElementField;
import com.calnolio.lisa.panelwidgets.PanelCheckBox;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.field.StringField;
import com.calnolio.lisa.widgets.layout.FormGap;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;
import com.calnolio.lisa.widgets.listeditor.SimplePanelModelListEditorModel;
import com.calnolio.lisa.widgets.table.LNCellFormat;
import com.calnolio.lisa.widgets.table.LNCellFormatFactory;
import com.calnolio.lisa.widgets.table.LNTableCellType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * This abstract class is the base class for every configuration tab related to a task with a deletion functionality.
 *
 */
public abstract class AbstractDeleteElementConfigurationTab extends ConfigurationDPSectionTab {

    private final LNHyperlink addElementLink;

    private DOMUIContext context;
    private DOMDPSectionModel model;
    SimplePanelModelListEditorModel<String> elementsEditorModel;
    ListEditor elementsEditor;

    /**
     * Constructing the raw SimplePanelModelListEditorModel and assigning it to the String-typed
     * field is an unchecked conversion, hence the suppression. The abstract getters called here
     * run before the subclass constructor body, so their implementations must not depend on
     * subclass fields.
     */
    @SuppressWarnings("unchecked")
    protected AbstractDeleteElementConfigurationTab(DOMUIContext context, DOMDPSectionModel model) {
        this.context = context;
        this.model = model;

        // The format is cloned so that the cell editor set next does not change the shared
        // FORMAT_TRAVERSABLE_LEFT instance; each cell is then edited as free text through a
        // StringField.
        LNCellFormat textCellFormat = LNCellFormatFactory.FORMAT_TRAVERSABLE_LEFT.cloneFormat();
        textCellFormat.setCellEditor(new StringField());

        elementsEditorModel = new SimplePanelModelListEditorModel(model, "keyElementsToDelete", getListEditorColumnLabel(),
                textCellFormat, LNTableCellType.STRING_CELL_TYPE);
        elementsEditor = new ListEditor();
        elementsEditor.setModel(elementsEditorModel);

        addElementLink = new LNHyperlink(getAddElementHyperlinkTitle());

        PanelCheckBox suppressErrorsCheckBox = new PanelCheckBox(getSuppressErrorsCheckBoxTitle());
        suppressErrorsCheckBox.setModelAndKey(model, "keySuppressErrors");

        // row advances after each add in column 1, so connection, list, checkbox and link land on
        // rows 0 to 3; the checkbox and link rows have no caption in column 0.
        int row = 0;
        add(0, row, LNLabel.createCaption(UIText.DE("Verbindung:")));
        add(1, row++, getConnectionElementField());
        add(0, row, LNLabel.createCaption(getListEditorLabel()), FormLayout.LABEL_WEST);
        add(1, row++, elementsEditor);
        add(1, row++, suppressErrorsCheckBox);
        add(1, row++, addElementLink);
        setVerticalGapBefore(addElementLink, FormGap.BUTTON_GAP);
        setRowToCrunchIfNecessary(elementsEditor, 34);

        addElementLink.addActionListener(new AddElementClickListener());
    }

    private class AddElementClickListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent event) {
            // The listener is attached only to addElementLink, so this test holds for every event
            // delivered here.
            if (event.getSource() == addElementLink) {
                // getConnectionElementField must return the same field that was placed in row 0,
                // or this check reads a field the user never sees.
                if (getConnectionElementField().getSelectedItem() == null) {
                    showErrorMessage();
                } else {
                    doAddElementAction();
                }
            }
        }
    }

    @NotNull
    protected abstract UIText getListEditorLabel();

    @NotNull
    protected abstract UIText getListEditorColumnLabel();

    @NotNull
    protected abstract UIText getAddElementHyperlinkTitle();

    @NotNull
    protected abstract UIText getSuppressErrorsCheckBoxTitle();

    protected abstract ConnectionElementField getConnectionElementField();

    protected abstract void showErrorMessage();

    protected abstract void doAddElementAction();

    /**
     * Returns the same model instance the editor shows, bound to "keyElementsToDelete", not a
     * copy.
     */
    public SimplePanelModelListEditorModel<String> getListEditorModel() {
        return elementsEditorModel;
    }

    public ListEditor getListEditor() {
        return elementsEditor;
    }

    public DOMUIContext getContext() {
        return context;
    }

    public DOMDPSectionModel getDpSectionModel() {
        return model;
    }


    @Override
    protected void kill() {

    }
}
