/*
 * Configures a dependent statement node that holds an RQL query, reusing the
 * DependentStatementConfigTab layout with the RQL syntax style. It supplies the RQL caption, the
 * test link text and a test action that runs TestRQLQueryAction on the node currently shown in the
 * section model.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.nodes.pipeline.provider.StatementContainingNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;

/**
 * Configuration panel with special configuration for RQLDependentStatementNodes.
 * 
 * It does basically nothing more than viewing the default statement configuration in RQL style.
 */
public class RQLDependentStatementConfigTab extends DependentStatementConfigTab {

    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = RQLDependentStatementConfigTab::new;

    public RQLDependentStatementConfigTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        // Same caption as the other configuration tabs; only the syntax style differs from the MDX
        // variant.
        super(ideContext, dpSectionModel, UIText.DE("Konfiguration"), SyntaxStyle.RQL);
    }

    @Override
    protected Data getQueryCaption() {
        return UIText.DE("RQL-Abfrage:");
    }

    @Override
    @NotNull
    protected Data getTestHyperlinkText() {
        return UIText.DE("RQL-Abfrage testen");
    }

    @Override
    protected TestQueryAction getTestAction(IDEContext ideContext) {
        // The current node is cast to StatementContainingNode, so any other node type throws
        // ClassCastException here.
        return new TestRQLQueryAction(ideContext, (StatementContainingNode) getDPSectionModel().getCurrentNode());
    }
}
