/*
 * Configures the SQL query provider node's detail tab on top of the generic query provider tab,
 * adding SQL highlighting, SQL captions and a test action that runs the current node's statement.
 * The constructor lets the base class set up first and then adds the main configuration rows,
 * followed by the query rows.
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
 * Detail panel tab for the SQL query provider node.
 * */
public class SQLQueryProviderNodeConfigTab extends QueryProviderNodeConfigTab {

    /**
     * Factory used by the detail panel to create this tab on demand.
     */
    public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO =
            (IDEContext ideContext, IDEDPSectionModel dpSectionModel) -> new SQLQueryProviderNodeConfigTab(ideContext, dpSectionModel);

    /**
     * Constructs a new {@link SQLQueryProviderNodeConfigTab}.
     * @param ideContext The current IDE context.
     * @param dpSectionModel Section model of the current property panel section.
     * */
    public SQLQueryProviderNodeConfigTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
        // Rows are added only after the superclass constructor has run, so the base class is fully
        // set up before addRows uses it.
        super(ideContext, dpSectionModel, SyntaxStyle.SQL);
        addRows();
    }

    @Override
    protected Data getTestHyperlinkText() {
        return UIText.DE("SQL-Abfrage testen");
    }

    @Override
    protected Data getQueryLabelCaption() {
        return UIText.DE("SQL-Abfrage:");
    }

    @Override
    protected TestQueryAction getTestAction(IDEContext ideContext) {
        // The cast requires the current node to be a StatementContainingNode.
        return new TestSQLQueryAction(ideContext, (StatementContainingNode)getDPSectionModel().getCurrentNode());
    }

    /**
     * The main configuration rows come first, so they appear above the query rows.
     */
    private void addRows() {
        addMainConfigurationRows();
        addQueryRows();
    }
}
