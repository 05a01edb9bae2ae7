/*
 * Detail section for a provider that reads binary data from a file-system or HTTP connection. In
 * DPSECTION mode it adds a source tab, an output tab and a debug tab, in that order. The source
 * tab puts a caption and a connection field bound to the model's "fileSourceType" into an inner
 * form. The tab re-lays itself out whenever that property changes, because the chosen connection
 * type can change the field's content and size.
 */
package com.calnolio.common.dom.script.sections.pipeline.providers;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.detailpanel.DefaultDOMDPSection;
import com.calnolio.common.dom.script.elements.connections.FileSystemConnectionElement;
import com.calnolio.common.dom.script.elements.connections.HTTPConnectionElement;
import com.calnolio.common.dom.script.sections.ConfigurationDPSectionTab;
import com.calnolio.common.dom.script.sections.FileBasedConnectionElementField;
import com.calnolio.common.dom.script.sections.pipeline.DebugTab;
import com.calnolio.common.dom.script.sections.pipeline.OutputTab;
import com.calnolio.lisa.help.HelpID;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.i18n.UIText;

public class BinaryDataProviderElementDPSection extends DefaultDOMDPSection {

    private static class FileSourceTab extends ConfigurationDPSectionTab {

        private final DOMDPSectionModel model;
        private final DOMUIContext context;

        /**
         * Controls the width of column 0, the caption column, of the inner label-and-field form.
         */
        private final FormLayout.ColumnWidthController columnWidths = new FormLayout.ColumnWidthController();

        private FileSourceTab(DOMDPSectionModel model, DOMUIContext context) {
            super();

            this.model = model;
            this.context = context;

            buildPanel();
        }

        @Override
        protected void kill() {
        }

        private void buildPanel() {
            // The selectable sources are limited to these two connection element classes.
            FileBasedConnectionElementField fileSourceField = new FileBasedConnectionElementField(context, model, "fileSourceType",
                    FileSystemConnectionElement.class, HTTPConnectionElement.class);

            InnerFormPanel labelAndFieldPanel = new InnerFormPanel();
            FormLayout labelAndFieldLayout = FormLayout.createEmbeddedDefault(labelAndFieldPanel);
            labelAndFieldLayout.setColumnWidthController(0, columnWidths);

            labelAndFieldLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Quelle:")), FormLayout.LABEL_WEST);
            labelAndFieldLayout.add(1, 0, fileSourceField);

            add(0, 0, labelAndFieldPanel, FormAlignment.HORIZONTAL_FILL);

            // Deferred through invokeLater so invalidate and repaint run on the event queue after
            // the layout constraints below have been set.
            refreshLater();

            labelAndFieldLayout.addColumnToFillIfSpaceAvailable(0);

            labelAndFieldLayout.addRowToFillIfSpaceAvailable(0);

            // Every change of the source type schedules another deferred relayout so the tab
            // adapts to the field's new size.
            model.getPropertyChangeFacade().addPropertyChangeListener("fileSourceType", event -> refreshLater());
        }

        private void refreshLater() {
            LNSwingUtilities.invokeLater(() -> {
                invalidate();
                repaint();
            });
        }
    }

    public BinaryDataProviderElementDPSection(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode mode, HelpID helpID, DOMGUIController.Options... options) {
        super(context, model, helpID, mode, options);

        // Compares for exact equality with DPSECTION; in any other mode no tabs are added here.
        if(mode == DOMGUIController.Mode.DPSECTION) {
            // Explicit indices 0, 1 and 2 put the source tab first, then output, then debug, ahead
            // of any tabs the base class already holds.
            insertTab(0, new FileSourceTab(model, context));
            insertTab(1, new OutputTab(model, context));
            insertTab(2, new DebugTab(model));
        }
    }
}
