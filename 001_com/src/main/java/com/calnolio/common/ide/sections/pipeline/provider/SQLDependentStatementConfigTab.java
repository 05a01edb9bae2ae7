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
 * Adapts the shared dependent-statement configuration tab to SQL: it sets SQL syntax highlighting,
 * the tab and query captions, and a test action that runs the statement of the current node as
 * SQL. The base class handles the layout and calls these overrides.
 */
public class SQLDependentStatementConfigTab extends DependentStatementConfigTab {

	/**
	 * Factory that the detail panel uses to build this tab for a given context and section model.
	 */
	public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO =
			(IDEContext ideContext, IDEDPSectionModel dpSectionModel) -> new SQLDependentStatementConfigTab(ideContext, dpSectionModel);

	/**
	 * Constructs a new {@link SQLDependentStatementConfigTab}.
	 * @param ideContext The current IDE context.
	 * @param dpSectionModel Section model of the current property panel section.
	 * */
	public SQLDependentStatementConfigTab(IDEContext ideContext, IDEDPSectionModel dpSectionModel) {
		// SyntaxStyle.SQL sets how the base class highlights the query text.
		super(ideContext, dpSectionModel, UIText.DE("Konfiguration"), SyntaxStyle.SQL);
	}

	@Override
	protected Data getQueryCaption() {
		return UIText.DE("SQL-Abfrage:");
	}

	@Override
	protected @NotNull Data getTestHyperlinkText() {
		return UIText.DE("SQL-Abfrage testen");
	}

	@Override
	protected TestQueryAction getTestAction(IDEContext ideContext) {
		// The current node must be a StatementContainingNode, or the cast throws; the node is read
		// when the action is created.
		return new TestSQLQueryAction(ideContext, (StatementContainingNode) getDPSectionModel().getCurrentNode());
	}
}
