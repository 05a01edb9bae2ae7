/*
 * Configures a query provider node whose statement is MDX, using the base
 * QueryProviderNodeConfigTab with the SQL syntax style. The base constructor only creates widgets,
 * so this constructor places them itself: first the connection and row-limit row, then the query
 * editor and test link. The overrides supply the MDX captions and a test action that runs
 * TestMDXQueryAction on the current node.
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
 * QueryProviderNodeConfigTab for MDX Queries.
 * 
 * It simply uses the default statement text areas used by the QueryProviderNode
 */
public class MDXQueryProviderNodeConfigTab extends QueryProviderNodeConfigTab {

    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = MDXQueryProviderNodeConfigTab::new;

    // -- CONSTRUCTION ------------------------------------------------------

    public MDXQueryProviderNodeConfigTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        super(ideContext, dpSectionModel, SyntaxStyle.SQL);
        // The base class builds no rows, so they are added here after the super call.
        // addMainConfigurationRows must run first to keep the connection row above the query.
        buildRows();
    }

    @Override
    protected Data getTestHyperlinkText() {
        return UIText.DE("MDX-Abfrage testen");
    }

    @Override
    protected Data getQueryLabelCaption() {
        return UIText.DE("MDX-Abfrage:");
    }

    @Override
    protected TestQueryAction getTestAction(IDEContext ideContext) {
        // The current node must be a StatementContainingNode; a node of any other type throws
        // ClassCastException when the test link is used.
        return new TestMDXQueryAction(ideContext, (StatementContainingNode) getDPSectionModel().getCurrentNode());
    }

    // -- INTERNAL METHODS -----------------------------------------------------

    private void buildRows() {
        addMainConfigurationRows();
        addQueryRows();
    }

}
