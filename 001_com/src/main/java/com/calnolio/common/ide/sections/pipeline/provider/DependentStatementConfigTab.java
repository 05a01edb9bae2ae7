package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.DefaultRowBuilderTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.rowbuilder.EditorRowBuilder;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Collections;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;

import org.jetbrains.annotations.NotNull;

/**
 * Tab for configuring a dependent statement node.
 */
public abstract class DependentStatementConfigTab extends DefaultRowBuilderTab {
    /**
     * Constructor.
     *
     * @param ideContext
     *            The {@link IDEContext}
     * @param dpSectionModel
     *            The model
     * @param name
     *            The tab's name
     * @param editorStyle
     *            The {@link SyntaxStyle} for the statement editor
     */
    public DependentStatementConfigTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel, @NotNull Data name,
            SyntaxStyle editorStyle) {
        // Starts with no row builders; rows are added below in display order: condition, editor,
        // test link.
        super(ideContext, dpSectionModel, name, Collections.emptyList());

        // Only boolean fields can be chosen as the condition.
        NodeReferencePanel dependingFieldReference = NodeReferencePanel.createPanel(ideContext,
                dpSectionModel,
                "dependingField", NodeClassType.FIELD,
                IDEPredicates.filterDataType(ideContext.getExternalAccessManager().getNodeResolver(),
                        (DataType) Bool.TYPE));

        LNHyperlink testStatementHyperlink = new LNHyperlink(getTestHyperlinkText());
        // The commit comes before the test action so the test sees the statement as it is
        // currently typed.
        testStatementHyperlink.addActionListener(e -> {
            LNSwingUtilities.commitChanges(getPanel());
            // getTestAction is called on every click, so a subclass may return a new action each
            // time.
            getTestAction(ideContext).actionPerformed(e);
        });

        addRow((Data) UIText.DE("Bedingung:"), dependingFieldReference, FormAlignment.WEST);
        add(new EditorRowBuilder(getQueryCaption(), "dependingStatement", editorStyle));
        addRow(testStatementHyperlink, FormAlignment.WEST);
    }

    /** @return the caption for the query editor */
    @NotNull
    protected abstract Data getQueryCaption();

    /** @return the caption for the hyperlink to the test action */
    @NotNull
    protected abstract Data getTestHyperlinkText();

    /** @return the test action */
    protected abstract TestQueryAction getTestAction(IDEContext ideContext);
}
