/*
 * Configures a dependent statement node that holds an MDX query, reusing the
 * DependentStatementConfigTab layout with the SQL syntax style. It only supplies the MDX caption,
 * the test link text and the test action, which runs TestMDXQueryAction on the node currently
 * shown in the section model.
 */
package com.calnolio.common.ide.sections.pipeline.provider;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.editor.text.SyntaxStyle;
import com.calnolio.common.ide.nodes.pipeline.provider.StatementContainingNode;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;

/**
 * Configuration panel with special configuration for MDXDependentStatementNodes.
 * 
 * It does basically nothing more than viewing the default sql-style statement configuration.
 */
public class MDXDependentStatementConfigTab extends DependentStatementConfigTab {

    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = MDXDependentStatementConfigTab::new;

    public MDXDependentStatementConfigTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        // MDX text is edited with the SQL syntax style; the tab caption is the same as on the
        // other configuration tabs.
        super(ideContext, dpSectionModel, UIText.DE("Konfiguration"), SyntaxStyle.SQL);
    }

    @Override
    protected Data getQueryCaption() {
        return UIText.DE("MDX-Abfrage:");
    }

    @Override
    protected Data getTestHyperlinkText() {
        return UIText.DE("MDX-Abfrage testen");
    }

    @Override
    protected TestQueryAction getTestAction(IDEContext ideContext) {
        // The current node is cast to StatementContainingNode, so this tab must only be used for
        // such nodes; any other node type throws ClassCastException here.
        return new TestMDXQueryAction(ideContext, (StatementContainingNode) getDPSectionModel().getCurrentNode());
    }
}
