/*
 * Provides the shared widgets for configuring query provider nodes: a mandatory connection
 * reference, a row-limit checkbox with a count field, a statement editor in an overlay scroll
 * pane, and a link that tests the query. Every field binds to a section-model key, so edits go
 * directly to the current node's properties. The constructor only creates widgets; subclasses call
 * addMainConfigurationRows and addQueryRows to place them and supply captions and the test action.
 * activate refreshes the count field's usability and activates the editor; deactivate deactivates
 * the editor.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.develop.Editor;
import com.calnolio.common.ide.editor.develop.Editors;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.pipeline.provider.QueryProviderNode;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.HorizontalFormFlowLayout;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.awt.Component;
import java.util.Collections;

import javax.swing.JComponent;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.num.Int32;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration tab for the QueryProviderNode.
 */
public abstract class QueryProviderNodeConfigTab extends AbstractIDEDetailPanelTab {

    private final NodeReferencePanel nodeReferencePanel;
    private final PanelDataField hasMaxRowCountField;
    private final PanelDataField maxRowCountField;
    private final Editor statementEditor;
    /**
     * Initialised before any subclass constructor body runs, so getTestHyperlinkText overrides are
     * called on a partly built object and must not read subclass fields.
     */
    private final LNHyperlink testHyperlink = new LNHyperlink(getTestHyperlinkText());
    private final Component scrollPane;

    public QueryProviderNodeConfigTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel, SyntaxStyle syntaxStyle) {
        super(ideContext, dpSectionModel, UIText.DE("Konfiguration"));
        // The section model's current node must be a QueryProviderNode. Its constraint classes and
        // hint message set which connections the reference panel accepts.
        QueryProviderNode node = (QueryProviderNode) dpSectionModel.getCurrentNode();

        // Connection reference bound to queryConnectionNode; mandatory mode and the CONNECTION
        // class type restrict the choice.
        nodeReferencePanel = new NodeReferencePanel.Builder(NodeReferencePanel.NodeReferencePanelMode.MANDATORY, Collections.singletonList(NodeClassType.CONNECTION))
                .modelAndKey(dpSectionModel, "queryConnectionNode")
                .nodeClasses(node.getConstraintNodeClasses())
                .hintMessage(node.getHintMessage())
                .build(ideContext);

        // Bound to queryHasMaxRowCount. Its value decides whether maxRowCountField can be edited.
        hasMaxRowCountField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Bool.TYPE));
        hasMaxRowCountField.addRenderingHint(new BoolCheckBoxRenderingHint(UIText.DE("Datensatzanzahl einschränken")));
        hasMaxRowCountField.setModelAndKey(dpSectionModel, "queryHasMaxRowCount");

        maxRowCountField = new PanelDataField(ideContext, UserDefinedDataType.valueOf(Int32.TYPE));
        maxRowCountField.setModelAndKey(dpSectionModel, "queryMaxRowCount");
        statementEditor = new Editor.Builder(ideContext)
                .panelModel(dpSectionModel)
                .style(syntaxStyle)
                .bindSourceCode("queryStatement")
                .withAutocompletion()
                .build();
        // The scroll pane, not the editor, is what gets laid out as the query row.
        scrollPane = Editors.createOverlayScrollPane(statementEditor);

        // Pending edits on the panel are committed first, so the test runs on the values shown
        // rather than the last committed ones.
        testHyperlink.addActionListener(e -> {
            LNSwingUtilities.commitChanges(getPanel());
            // A new test action is obtained from the subclass for every click.
            getTestAction(ideContext).execute(e);
        });
    }

    @Override
    public void activate() {
        // The checkbox value may have changed while the tab was inactive, so the count field's
        // usability is recomputed on each activation.
        updateMaxRowCountUsable();

        statementEditor.activate();
    }

    @Override
    public void deactivate() {
        statementEditor.deactivate();
    }

    @NotNull
    protected abstract Data getTestHyperlinkText();

    @NotNull
    protected abstract Data getQueryLabelCaption();

    protected abstract TestQueryAction getTestAction(IDEContext ideContext);

    protected void addMainConfigurationRows() {
        InnerFormPanel connectionLimitPanel = new InnerFormPanel();
        HorizontalFormFlowLayout layout = HorizontalFormFlowLayout.createEmbeddedDefault(connectionLimitPanel);
        layout.addFillableColumn(nodeReferencePanel);
        layout.addColumn(hasMaxRowCountField);
        layout.addColumn(maxRowCountField);

        addRow(UIText.DE("Verbindung:"), connectionLimitPanel, FormAlignment.HORIZONTAL_FILL);

        // Keeps the count field in step with the checkbox while the tab is shown. A new listener
        // is added on every call of this method.
        getDPSectionModel().getPropertyChangeFacade().addPropertyChangeListener("queryHasMaxRowCount", e -> updateMaxRowCountUsable());
    }

    protected void addQueryRows() {
        // The editor row takes the remaining space in both directions.
        addFillableRow(getQueryLabelCaption(), scrollPane, FormAlignment.BOTH_FILL);
        // Marks the editor's scroll pane as the row to shrink when space runs short, passing 40 as
        // given. RQLQueryProviderNodeConfigTab later switches this between its field tabs and this
        // pane.
        setRowToCrunchIfNecessary(scrollPane, 40);
        addRow(testHyperlink, FormAlignment.WEST);
    }

    /**
     * Returns the editor itself, not its scroll pane, so subclasses that hide it hide only the
     * editor.
     */
    protected JComponent getStatementField() {
        return statementEditor;
    }

    protected Component getScrollPane() {
        return scrollPane;
    }

    private void updateMaxRowCountUsable() {
        // queryHasMaxRowCount must hold a non-null Bool; anything else fails at the cast or at
        // isTrue. Example: unchecking the box stores false, the listener runs this method, and the
        // count field becomes unusable.
        Bool hasMaxRowCount = (Bool) getDPSectionModel().get("queryHasMaxRowCount");
        maxRowCountField.setUsable(hasMaxRowCount.isTrue());
    }
}
