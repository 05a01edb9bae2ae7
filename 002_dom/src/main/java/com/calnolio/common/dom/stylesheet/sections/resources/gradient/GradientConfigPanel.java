/*
 * Form for editing a gradient element held by a detail panel section model. It has a direction
 * combo box bound to the key "keyGradientDirection", a ListEditor over the color segments bound to
 * "keyGradientElements", and a preview of the result. Both widgets write into the section model. A
 * listener on the model's property change facade for the same two keys redraws the preview from
 * the model's current node after each change. The Usable callback ties whether the widgets are
 * usable to the editable flag.
 */
package com.calnolio.common.dom.stylesheet.sections.resources.gradient;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.GradientConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.gradient.LNGradientConfig;
import com.calnolio.lisa.beans.PropertyChangeFacade;
import com.calnolio.lisa.panelwidgets.PanelComboBoxModel;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.combobox.ListSelectionField;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.listeditor.ListEditor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;

public class GradientConfigPanel extends InnerFormPanel implements Usable.Callback {
    private final LNLabel alignmentLabel = LNLabel.createCaption(UIText.DE("Ausrichtung:"));
    private final LNLabel colorLabel = LNLabel.createCaption(UIText.DE("Farbe:"));
    private final LNLabel previewLabel = LNLabel.createCaption(UIText.DE("Vorschau:"));

    private final ListSelectionField directionField;
    private final ListEditor elementsEditor;
    private final GradientPreviewPanel preview;

    private final FormLayout layout = FormLayout.createDefault(this);
    private final DOMDPSectionModel model;
    private final boolean editable;

    public GradientConfigPanel(DOMUIContext uiContext, DOMDPSectionModel model, boolean editable) {
        this.model = model;
        directionField = new ListSelectionField();
        // The combo box reads and writes the direction through the section model under this key
        // and offers every GradientDirection value. Null is disallowed, so one direction is always
        // selected.
        PanelComboBoxModel directionFieldModel = new PanelComboBoxModel(model, "keyGradientDirection");
        directionFieldModel.setItemList(LNGradientConfig.GradientDirection.values());
        directionField.setModel(directionFieldModel);
        directionField.setNullAllowed(false);
        directionField.activate();

        GradientConfigListEditorModel elementsEditorModel = new GradientConfigListEditorModel(model, uiContext, "keyGradientElements", editable);
        elementsEditor = new ListEditor(elementsEditorModel);
        elementsEditor.setFocusable(false);
        // The same model supplies the rows and the handler that creates a new row continuing from
        // the previous one.
        elementsEditor.setAddEmptyRowHandler(elementsEditorModel);
        elementsEditor.setUseAlternatingBackground(false);


        // The current node must be a GradientConfigElement. The preview is seeded from it and
        // replaced after each change.
        GradientConfigElement node = ((GradientConfigElement) this.model.getCurrentNode());
        preview = new GradientPreviewPanel(node);
        this.editable = editable;


        PropertyChangeListener listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updatePreview();
            }
        };

        PropertyChangeFacade propertyChangeFacade = model.getPropertyChangeFacade();
        String directionKey = "keyGradientDirection";
        propertyChangeFacade.addPropertyChangeListener(directionKey, listener);
        String elementsKey = "keyGradientElements";
        propertyChangeFacade.addPropertyChangeListener(elementsKey, listener);

        layoutComponents();
    }

    @Override
    public boolean shouldSetUsable(Usable propertyUsable, boolean usable) {
        // Widgets become usable only when the panel is editable and the property itself allows it,
        // so a read-only panel keeps them all unusable.
        return editable && usable;
    }

    private void layoutComponents() {
        layout.add(0, 0, alignmentLabel);
        layout.add(1, 0, directionField);
        layout.add(0, 1, colorLabel, FormAlignment.NORTHWEST);
        layout.add(1, 1, elementsEditor);
        layout.add(0, 2, previewLabel, FormAlignment.NORTHWEST);
        layout.add(1, 2, preview);
    }

    private void updatePreview() {
        preview.setGradient((GradientConfigElement) model.getCurrentNode());
    }
}
