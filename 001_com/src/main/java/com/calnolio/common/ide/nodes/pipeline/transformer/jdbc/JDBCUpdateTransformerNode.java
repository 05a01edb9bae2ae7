/*
 * Holds the configuration of a pipeline node that runs an SQL update statement with named "?name?"
 * parameters, each mapped to an input column. Editing the statement goes through
 * StatementPropertyOperation to setStatement, which reparses the parameter names and rebuilds the
 * mapping list while keeping existing column choices by name or, for a single rename, by position.
 * The mapping is stored as a list of ParameterColumnContainer entries, saved and reloaded through
 * a map, validated against the input columns, and handed to JDBCUpdateDataRowTransformer at run
 * time. parseParameterNames is shared by the editor side and the runtime transformer so both see
 * the same names in the same order.
 */
package com.calnolio.common.ide.nodes.pipeline.transformer.jdbc;

import com.calnolio.base.collection.JdkCollectionBridge;
import com.calnolio.base.collection.list.IList;
import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.data.ColumnMetaData;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractListPropertyChangeOperation;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.pipeline.provider.ProviderNode;
import com.calnolio.common.ide.nodes.pipeline.transformer.IDEDataRowTransformer;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.pipeline.PipelineDebugTab;
import com.calnolio.common.ide.sections.pipeline.dataflow.InputEqualsOutputTab;
import com.calnolio.common.ide.sections.pipeline.transformer.JDBCUpdateTransformerNodeTab;
import com.calnolio.common.ide.sections.placeholder.PlaceholderConfigurationTab;
import com.calnolio.common.ide.validation.ValidationResult;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableDataMap;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;
import ln.source.api.ScriptExecutionException;

/**
 * Implements a generic SQL Update statement
 */
public class JDBCUpdateTransformerNode extends AbstractJDBCTransformerNode {
	/** The SQL statement of the update statement is stored here. Properties can be encased in ? for the parameters of the statement. */
	public static final String PROPERTY_UPDATE_STATEMENT = "jdbcUpdateStatement";
	/** The parameter list is generated from the SQL statement from the PROPERTY_UPDATE_STATEMENT */
	public static final String PROPERTY_PARAMETER_LIST = "jdbcUpdateParameterList";
		
	/**
	 * Opens and closes a named parameter, as in "?id?".
	 */
	private static final String PARAMETER_MARKER = "?"; //$NON-NLS-1$
	private static final String PARAMETER_MARKER_END = "?"; //$NON-NLS-1$
	
	private VarChar statement;
	/**
	 * One entry per distinct parameter name, in first-appearance order; a NIL column marks a
	 * parameter that has no input column yet.
	 */
	private List<ParameterColumnContainer> parameterColumns = new ArrayList<>();
	
	/**
	 * @param context the context
	 * @param container the configuration container
	 */
	public JDBCUpdateTransformerNode(IDEContext context, NewNodeConfigurationContainer container) {
		super(context, container);
		// A new node starts with an empty statement and therefore an empty parameter list.
		statement = VarChar.NIL;
	}
	
	public JDBCUpdateTransformerNode(ImportHandler importHandler, Map<String, Data> persistentRepresentation) {
		super(importHandler, persistentRepresentation);
		loadFromMap(persistentRepresentation);
	}
	
	public static void initEditControllerProperties() {
		AbstractJDBCTransformerNode.initEditControllerProperties();
		
		// Registers the editor tabs shown for this node type and the operations that apply
		// statement and parameter list changes.
		IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_JDBC_UPDATE_TRANSFORMER_NODE, JDBCUpdateTransformerNodeTab.TAB_META_INFO, PlaceholderConfigurationTab.TAB_META_INFO, InputEqualsOutputTab.TAB_META_INFO, PipelineDebugTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);
		IDENodeEditController.registerPropertyChangeOperation(new StatementPropertyOperation(), new ParameterListPropertyOperation());
	}
	
	
	@Override
	public NodeID getNodeMetaInfoID() {
		return IDENodeMetaInfo.NODE_ID_JDBC_UPDATE_TRANSFORMER_NODE;
	}
	
	@Override
	public IDEDataRowTransformer createDataRowTransformer(ProcessLogger processLogger, ClassLoader classLoader) throws ScriptExecutionException {
		return new JDBCUpdateDataRowTransformer(processLogger, this);
	}
	
	@Override
	protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {
		super.doValidate(validationResult, externalAccessManager);
		
		// Stops at the first unmapped parameter so at most one such error is reported, however
		// many are unmapped.
		for(ParameterColumnContainer container : parameterColumns) {
			if(container.getColumn().isNIL()) {
				validationResult.error(UIText.DE("Bitte wählen Sie für jeden ?-Parameter eine Eingabespalte!"));
				break;
			}
		}
		
		// With a provider node, placeholders are also checked against its input task parameters;
		// without one only their syntax is checked.
		final ProviderNode providerNodeForSubordinate = getProviderNode();
		if (providerNodeForSubordinate != null) {
			/** if provider is set to be able to validate the placeholders, we can do a more thorough validation of them */
			this.getPlaceholderSupport().validate(validationResult, this.statement.stringValue(), providerNodeForSubordinate.getTaskParameterHandler(externalAccessManager.getNodeResolver()).getInputParameterList());
		} else {
			/** otherwise only validate them without checking their existence against the provider's task parameters */
			this.getPlaceholderSupport().validate(validationResult, this.statement.stringValue());
		}
	}
	
	@Override
	protected void doUpdateConfig(IDEContext ideContext) {
		ColumnMetaData columnMetaData = getInputMetaData();
		
		boolean changed = false;
		for(ParameterColumnContainer container : parameterColumns) {
			// Columns that disappeared from the input are reset to NIL instead of removing the
			// entry, so the parameter stays listed and validation flags it.
			if (!container.getColumn().isNIL() && !columnMetaData.containsColumn(container.getColumn())) {
				container.setColumn(Name.NIL);
				changed = true;
			}
		}
		
		// A single event covers all reset entries, sent only when at least one changed.
		if (changed) {
			firePropertyChangeEvent(ideContext, PROPERTY_PARAMETER_LIST, null, this.parameterColumns);
		}
	}
	
	@Override
	protected void reinitializeTransformer(IDEContext ideContext, ImportHandler importHandler, Map<String, Data> map) {
		// loadFromMap appends to the list, so it must be emptied first or the old entries would
		// remain.
		parameterColumns.clear();
		loadFromMap(map);
		// The change event is delivered later on the Swing event thread rather than during
		// reinitialization.
		LNSwingUtilities.invokeLater(() -> {firePropertyChangeEvent(ideContext, PROPERTY_PARAMETER_LIST, null, this.parameterColumns);}
		);
	}
	
	@Override
	protected void fillInAdditionalProperties(Map<String, Data> persistentRepresentation) {
		super.fillInAdditionalProperties(persistentRepresentation);
		
		persistentRepresentation.put(PROPERTY_UPDATE_STATEMENT, statement);
		// Each entry is stored as its own two-key map, which loadFromMap turns back into
		// containers.
		persistentRepresentation.put(PROPERTY_PARAMETER_LIST, ReadableDataList.valueOf(IList.ofAll(JdkCollectionBridge.asYdkObjectIterable(parameterColumns).map(ParameterColumnContainer::getPersistentRepresentation))));
	}
	
	VarChar getStatement() {
		return statement;
	}
	
	List<ParameterColumnContainer> getParameterColumns() {
		return parameterColumns;
	}
	
	static List<VarChar> parseParameterNames(VarChar statement) {
		String text = statement.stringValue();
		List<VarChar> parameter = new ArrayList<VarChar>();
		
		StringBuilder parsedText = new StringBuilder();
		
		boolean inComment = false;
		boolean inLineComment = false;
		boolean inParameter = false;
		
		for (int index = 0; index < text.length(); index++) {
			char character = text.charAt(index);
			
			/* Comment handling:
			 * everything between `/*' and `*\/' is a comment (omitting the escaping '\')
			 * everything after an unquoted `//' until a newline is also a comment and will be omitted
			 */
			if (inComment) {
				if (matchesAt(text, index, "*/")) { //$NON-NLS-1$
					inComment = false;
					index +=  "*/".length() - 1; //$NON-NLS-1$
				}
				continue;
			} else if (inLineComment) {
				if (character == '\n') {
					inLineComment = false;
				}
				/* if we are at the end of line just continue here because this character is not part of the inLineComment */
				continue;
			}
			
			// parameter
			if (inParameter) {
				// A newline before the closing marker abandons the partly read name.
				if (character == '\n') {
					inParameter = false;
					parsedText.setLength(0);
				} else if (matchesAt(text, index, PARAMETER_MARKER)) {
					inParameter = false;
					// The name is trimmed, so "? id ?" yields "id".
					String pname = parsedText.toString().trim();
					if (pname.length() > 0) {
						parameter.add(VarChar.valueOf(pname));
					}
					parsedText.setLength(0);
					index += PARAMETER_MARKER.length() - 1; // -1 because the loop adds one
				} else {
					parsedText.append(character);
				}
				continue;
			}
			
			// Comment openers are checked before the parameter marker so a "?" inside a comment
			// never starts a parameter.
			if (matchesAt(text, index, "/*")) { //$NON-NLS-1$
				inComment = true;
				index += "/*".length() - 1; //$NON-NLS-1$
				continue;
			}
			
			if (matchesAt(text, index, "//")) { //$NON-NLS-1$
				inLineComment = true;
				index += "//".length() - 1; //$NON-NLS-1$
				continue;
			}
			
			if (matchesAt(text, index, PARAMETER_MARKER)) {
				inParameter = true;
				index += PARAMETER_MARKER.length() - 1; // -1 because the loop adds one
				continue;
			}
		}
		
		return parameter;
	}
	
	private void loadFromMap(Map<String, Data> persistentRepresentation) {
		// Both keys are expected in the map; the casts assume the types written by
		// fillInAdditionalProperties.
		statement = (VarChar) persistentRepresentation.get(PROPERTY_UPDATE_STATEMENT);
		ReadableDataList parameterColumnMaps = (ReadableDataList) persistentRepresentation.get(PROPERTY_PARAMETER_LIST);
		for(Object rdm : parameterColumnMaps) {
			parameterColumns.add(new ParameterColumnContainer((ReadableDataMap) rdm));
		}
	}
	
	private static boolean matchesAt(String text, int index, String pattern) {
		// Returns false when the pattern would run past the end of the text.
		return text.substring(index).startsWith(pattern);
	}
	
	private boolean setStatement(IDEContext context, VarChar statement) {
		// An unchanged statement returns false and leaves the parameter list untouched.
		if (this.statement.equals(statement)) {
			return false;
		}
		this.statement = statement;
		
		syncParameterList(context);
		
		return true;
	}
	
	private void syncParameterList(IDEContext ideContext) {
		// A NIL or empty statement has no parameters, so the list is replaced by an empty one.
		if (statement.isNIL() || statement.length() == 0) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
					new PropertyChangeAction(ideContext, this, PROPERTY_PARAMETER_LIST, new ArrayList<ParameterColumnContainer>()));
			return;
		}
		
		// The LinkedHashSet drops repeated names while keeping first-appearance order, so each
		// name gets exactly one entry.
		Set<VarChar> parameterVarChars = new LinkedHashSet<>(parseParameterNames(statement));
		
		List<ParameterColumnContainer> list = new ArrayList<>(parameterVarChars.size());
		for(VarChar vc : parameterVarChars) {
			list.add(new ParameterColumnContainer(vc));
		}
		
		// Counts old entries whose name still exists in the new statement; each one carries its
		// column across.
		int parameterMatches = 0;
		
		for(ParameterColumnContainer ics : parameterColumns) {
			for(ParameterColumnContainer newIcs : list) {
				if (ics.getParameter().equals(newIcs.getParameter()) && newIcs.getColumn().isNIL()) {
					newIcs.setColumn(ics.getColumn());
					parameterMatches++;
					break;
				}
			}
		}

		// Every old name survived; a new list is posted only when names were added, otherwise the
		// current list is kept.
		if (parameterMatches == parameterColumns.size()) {
			if (parameterColumns.size() != list.size()) {
				ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
						new PropertyChangeAction(ideContext, this, PROPERTY_PARAMETER_LIST, list));
			}
			return;
		} // heuristic: exactly one parameter was renamed, so its column is carried over to the new parameter
		else if ((parameterMatches == (parameterColumns.size() - 1))
				&& (list.size() == parameterColumns.size())) {

			// Example: old [a→colA, b→colB] and new names [a, c] give one match and equal sizes; b
			// at index 1 is missing, so c receives colB.
			int selectedColumnIndex = 0;
			for (int i = 0; i < parameterColumns.size(); ++i) {
				ParameterColumnContainer ics = parameterColumns.get(i);
				boolean found = false;
				for (ParameterColumnContainer newIcs : list) {
					if(newIcs.getParameter().equals(ics.getParameter())) {
						found = true;
						break;
					}
				}
				if (!found) {
					selectedColumnIndex = i;
					break;
				}
			}
			
			// The column goes to the first new entry that is still unassigned, stopping once a
			// non-NIL column has been placed.
			for (ParameterColumnContainer newIcs : list) {
				if (newIcs.getColumn().isNIL()) {
					newIcs.setColumn(parameterColumns.get(selectedColumnIndex).getColumn());
					if (!newIcs.getColumn().isNIL()) {
						break;
					}
				}
			}
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
					new PropertyChangeAction(ideContext, this, PROPERTY_PARAMETER_LIST, list));
			
			return;
		}

		// Any other change, such as several renames or a removed name, posts the new list with
		// only the matched columns kept.
		if (!parameterColumns.equals(list)) {
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext,
					new PropertyChangeAction(ideContext, this, PROPERTY_PARAMETER_LIST, list));
		}
	}
	
	/**
	 * Applies statement edits from the editor through setStatement, which in turn rebuilds the
	 * parameter list.
	 */
	private static class StatementPropertyOperation extends AbstractPropertyChangeOperation<JDBCUpdateTransformerNode, VarChar> {
		@Override
		public String getPropertyName() {
			return PROPERTY_UPDATE_STATEMENT;
		}
		
		@Override
		protected boolean doSetValue(IDEContext context, JDBCUpdateTransformerNode transformerNode, VarChar oldValue, VarChar value) {
			return transformerNode.setStatement(context, value);
		}
		
		@Override
		public VarChar getValue(IDEContext context, JDBCUpdateTransformerNode transformerNode) {
			return transformerNode.getStatement();
		}
	}
	
	/**
	 * Gives the generic list operation access to the node's live parameter list.
	 */
	private static class ParameterListPropertyOperation extends AbstractListPropertyChangeOperation<JDBCUpdateTransformerNode, ParameterColumnContainer> {
		@Override
		public String getPropertyName() {
			return PROPERTY_PARAMETER_LIST;
		}
		
		@Override
		protected List<ParameterColumnContainer> getList(IDEContext context, JDBCUpdateTransformerNode transformerNode) {
			return transformerNode.getParameterColumns();
		}
	}
}
