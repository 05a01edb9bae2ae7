/*
 * Builds the dashboard widget for an image element as a label and keeps the label's tooltip in
 * step with data. The label shows the node's image as an icon when one is set, or a German "no
 * image loaded" text otherwise. Two listeners go to initToolTipListener together with the data
 * provider and an optional value manager. One copies a provider value into the tooltip. The other
 * rereads the tooltip concept's display value from the instance document after a value change.
 */
package com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder;

import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.ImageElement;
import com.calnolio.common.dom.dashboard.widgets.DashboardUIContext;
import com.calnolio.common.dom.taxonomy.elements.ConceptElement;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.AbstractInstanceDocumentValueEditorModel;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueEntryListener;
import com.calnolio.common.dom.taxonomy.instancedocumenteditor.InstanceDocumentValueManager;
import com.calnolio.lisa.widgets.LNLabel;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import ln.base_data.i18n.UIText;
import ln.base_data.other.UUID;
import ln.base_data.text.TextBlock;

import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.Nullable;

public class ImageBuilder extends AbstractDashboardBuilder<ImageElement> {

    public ImageBuilder(ImageElement element) {
        super(element);
    }

    @Override
    public JComponent doCreateComponent(DashboardUIContext uiContext) {
        final LNLabel label = LNLabel.createEmptyText();

        Image image = getNode().getImage();
        if (image != null) {
            label.setIcon(new ImageIcon(image));
        } else {
            label.setText(UIText.DE("Kein Bild geladen!"));
        }

        // The value manager is read from the UI context property "keyValueManager" and may be
        // absent; the document listener then leaves the tooltip as it is.
        @Nullable
        InstanceDocumentValueManager valueManager = (InstanceDocumentValueManager) uiContext.getProperty("keyValueManager");
        initToolTipListener(new DataProvider.DataProviderListener() {
            @Override
            public void valuesChanged(Object source, Object value) {
                // A null value is turned into a null string before TextBlock.safeValueOf, so
                // toString is never called on null.
                label.setToolTipText(TextBlock.safeValueOf(value == null ? null : value.toString()));
            }
        }, uiContext.getDataProvider(), new InstanceDocumentValueEntryListener() {

            @Override
            public void valueChanged(String key, UUID fieldID) {
                // Only VALUE_CHANGED events refresh the tooltip; every other key is ignored.
                if(key.equals(AbstractInstanceDocumentValueEditorModel.VALUE_CHANGED)) {
                    if(valueManager != null) {
                        // The layout's tooltip reference must be a ConceptElement or the cast
                        // fails; its field key chooses which display value becomes the tooltip.
                        ConceptElement tooltipConcept = (ConceptElement) getLayoutConfiguration().getTooltipReference();
                        String stringValue = (String) valueManager.read().getDisplayValue(InstanceDocumentValueManager.createFieldKey(tooltipConcept));

                        label.setToolTipText(TextBlock.safeValueOf(stringValue));
                    }
                }
            }

        }, valueManager);

        return label;
    }
}
