/*
 * Provides the dialog row in which the user picks the node that a new reference points to. A
 * mandatory NodeReferencePanel is bound to a one-key panel model that keeps the chosen node in a
 * private container, and fillData later copies that value into the reference builder. Rows are
 * created only through the builder factory, each with its own panel.
 */
package com.calnolio.common.ide.useractions.nodecreation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.ReferenceNewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.util.ObjectContainer;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.panelwidgets.AbstractPanelModel;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import ln.base_data.i18n.UIText;
import ln.ui_x.XWindow;

import org.jetbrains.annotations.Nullable;

public class ReferencedElementMetaDataRow implements MetaDataQueryDialogCreator.MetaDataRow<ReferenceNewNodeConfigurationContainer.Builder<?>> {

    public static MetaDataQueryDialogCreator.MetaDataRowBuilder<ReferenceNewNodeConfigurationContainer.Builder<?>> builder(UIText text, List<NodeClassType> nodeClassTypes, Predicate<IDENode> nodePredicate) {
        // Every call of the returned factory reuses the captured label, class types and predicate
        // but builds a new row and panel, so selections are never shared between dialogs.
        return (ideContext, metaInfo) -> new ReferencedElementMetaDataRow(ideContext, metaInfo, text, nodeClassTypes, nodePredicate);
    }

    private static final String modelKey = "reference";
    private final UIText text;
    private final NodeReferencePanel referencePanel;
    /**
     * Holds the current choice. It is written only by the panel model's set and read by its get
     * and by fillData.
     */
    private final ObjectContainer<AbstractIDENode> selectedNode = new ObjectContainer<>();

    private ReferencedElementMetaDataRow(IDEContext ideContext, IDENodeMetaInfo nodeMetaInfo, UIText text, List<NodeClassType> nodeClassTypes, Predicate<IDENode> nodePredicate) {
        this.text = text;
        this.referencePanel = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY, nodeClassTypes)
                .modelAndKey(new AbstractPanelModel() {
                    @Override
                    public void set(String key, @Nullable Object newValue) {
                        // Only the key reference with an AbstractIDENode or null is expected. With
                        // assertions disabled, any other value type fails at the cast below
                        // instead.
                        assert key.equals(modelKey) && (newValue==null || newValue instanceof AbstractIDENode);
                        selectedNode.setValue((AbstractIDENode)newValue);
                        // The value is stored before observers are notified, so a listener that
                        // calls get already sees the new node. The repack below reads
                        // referencePanel, which is assigned only once build returns.
                        firePropertyChange(modelKey);
                        // repack for appropriate window size
                        Optional.ofNullable(referencePanel.getXWindowOrNull()).ifPresent(XWindow::pack);
                    }

                    @Override
                    public Object get(String key) {
                        assert key.equals(modelKey);
                        return selectedNode.getValue();
                    }
                }, modelKey)
                .nodeConstraint(nodePredicate)
                .refuseNavigation()
                .build(ideContext);
    }

    @Override
    public void addToDialog(MetaDataQueryDialogCreator.RowAddingMethod rowAddingMethod) {
        rowAddingMethod.addRow(text, referencePanel, FormAlignment.WEST);
    }

    @Override
    public void fillData(ReferenceNewNodeConfigurationContainer.Builder<?> builder) {
        // Passes whatever the panel last stored, which is null if the user cleared the choice.
        builder.setReferencedNode(selectedNode.getValue());
    }
}
