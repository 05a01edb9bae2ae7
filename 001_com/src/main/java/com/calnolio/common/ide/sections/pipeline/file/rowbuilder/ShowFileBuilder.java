/*
 * Adds a "Datei anzeigen" hyperlink row that opens the current text file pipeline node in a
 * preview dialog through IDECSVUtil. The link can only be used while the node's file connection
 * delegate reports itself valid. A usability callback registered on the panel enforces this, and a
 * listener on "fileConnectionValidity" reapplies it at once and on each change.
 */
package com.calnolio.common.ide.sections.pipeline.file.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.pipeline.file.FilePipelineNode;
import com.calnolio.common.ide.nodes.pipeline.file.IDECSVUtil;
import com.calnolio.common.ide.nodes.pipeline.file.TextFilePipelineNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.pipeline.file.FilePipelineRowKey;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Build a row with preview text file hyperlink.
 */
public class ShowFileBuilder implements RowBuilder {
    @Override
    public void create(IDERowPanel panel, IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        final LNHyperlink showFileHyperLink = new LNHyperlink((Data) UIText.DE("Datei anzeigen"));
        showFileHyperLink.addActionListener(e -> {
            // Pending edits in the IDE panel are committed first, so the dialog reads the node's
            // current connection configuration rather than stale values.
            LNSwingUtilities.commitChanges(ideContext.getIDEPanel());
            // The current node is cast to TextFilePipelineNode, so this builder only works in
            // sections whose node is of that type.
            TextFilePipelineNode currentPipelineNode = (TextFilePipelineNode) dpSectionModel.getCurrentNode();
            IDECSVUtil.showFileInDialog(currentPipelineNode, ideContext,
                    currentPipelineNode.getConnectionConfiguration());
        });

        panel.addRow(FilePipelineRowKey.SHOW_FILE, null, new DefaultMainComponent(showFileHyperLink), FormAlignment.WEST);

        // For the hyperlink, the callback ANDs the incoming flag with the connection's validity;
        // every other component keeps the flag it was given.
        Usable.Callback usabilityCallBack = (usable, shouldBeUsable) -> {
            if (usable == showFileHyperLink) {
                return shouldBeUsable && ((FilePipelineNode) dpSectionModel.getCurrentNode()).getFileConnectionDelegate()
                        .isValid();
            }
            return shouldBeUsable;
        };

        panel.registerUsabilityCallback(usabilityCallBack);
        dpSectionModel.registerAndExecutePropertyChangeListener("fileConnectionValidity",
                (event -> updateUsability(usabilityCallBack, showFileHyperLink)));
    }

    private void updateUsability(Usable.Callback usabilityCallBack, LNHyperlink showFileHyperLink) {
        // Passes true as the incoming flag, so the result depends only on the connection validity
        // check in the callback.
        showFileHyperLink.setUsable(usabilityCallBack.shouldSetUsable(showFileHyperLink, true));
    }
}
