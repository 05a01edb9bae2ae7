/*
 * Holds a calculated cube member as three editable properties: a hierarchy, an MDX expression and
 * a visibility flag. The edit controller reads and writes them through the registered getter and
 * setter operations. fillInAdditionalProperties stores them under the EXPRESSION, MEMBER_VISIBLE
 * and HIERARCHY keys, which the map constructor reads back. getCalculation builds a CREATE MEMBER
 * statement from them, and doValidate reports a NIL hierarchy or expression.
 */
package com.calnolio.common.ide.nodes.datamodel.olap.cube;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.DefaultPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDescriptionTab;
import com.calnolio.common.ide.sections.datamodel.olap.cube.AnalysisServicesCalculatedMemberConfigurationTab;
import com.calnolio.common.ide.util.PropertyData;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.modeling.node.NodeID;

import org.jetbrains.annotations.NotNull;

/**
 * A calculated member of a cube, defined by an expression and placed in a hierarchy.
 */
public class AnalysisServiceCalculatedMemberNode extends AbstractIDENode {
    
    /**
     * These three keys name both the persisted entries and the properties of the registered change
     * operations.
     */
    public static final String EXPRESSION = "expression";
    public static final String MEMBER_VISIBLE = "memberVisible";
    public static final String HIERARCHY = "hierarchy";
    
    private Text hierarchyText;
    private VarChar expressionText;
    private Bool memberVisibleFlag;

    /**
     * Constructs a new calculated element with the specified context and configuration.
     * 
     * @param ideContext the context to use.
     * @param configurationContainer the configuration to use.
     */
    public AnalysisServiceCalculatedMemberNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer) {
        super(ideContext, configurationContainer);
        // A new member starts in the [Measures] hierarchy with a NIL expression and is visible.
        this.hierarchyText = Text.valueOf("[Measures]");
        this.expressionText = VarChar.NIL;
        this.memberVisibleFlag = Bool.TRUE;
    }

    /**
     * Constructs a new node from the specified persistent property map.
     * 
     * @param importHandler the handler to use for resolving referenced nodes.
     * @param properties the property map to use.
     * @see #fillInAdditionalProperties(Map)
     */
    public AnalysisServiceCalculatedMemberNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);

        // Expression and hierarchy are read with their declared types; the visibility flag is
        // taken by a plain lookup and cast.
        this.expressionText = PropertyData.get(VarChar.TYPE, properties, EXPRESSION);
        this.memberVisibleFlag = (Bool) properties.get(MEMBER_VISIBLE);
        this.hierarchyText = PropertyData.get(Text.TYPE, properties, HIERARCHY);
    }

    /**
     * Initializes the edit control property for this node.
     */
    public static void initEditControllerProperties() {

        IDENodeEditController.registerTabMetaInfos(IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_CALCULATED_MEMBER_NODE,
                AnalysisServicesCalculatedMemberConfigurationTab.TAB_META_INFO, IDEDescriptionTab.TAB_META_INFO);

        // Each operation pairs a property key with its getter and private setter, which is the
        // only way the shown code changes these fields after construction.
        IDENodeEditController.registerPropertyChangeOperation(
                new DefaultPropertyChangeOperation<>(EXPRESSION, AnalysisServiceCalculatedMemberNode::getExpression, AnalysisServiceCalculatedMemberNode::setExpression),
                new DefaultPropertyChangeOperation<>(MEMBER_VISIBLE, AnalysisServiceCalculatedMemberNode::getMemberVisible, AnalysisServiceCalculatedMemberNode::setMemberVisible),
                new DefaultPropertyChangeOperation<>(HIERARCHY, AnalysisServiceCalculatedMemberNode::getHierarchy, AnalysisServiceCalculatedMemberNode::setHierarchy)
        );
    }

    public VarChar getExpression() {
        return expressionText;
    }

    public Bool getMemberVisible() {
        return memberVisibleFlag;
    }

    public Text getHierarchy() {
        return hierarchyText;
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_ANALYSIS_SERVICES_CALCULATED_MEMBER_NODE;
    }

    
    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.CALCULATED_ELEMENT;
    }

    /**
     * @return the MDX statement to generate this calculated member
     */
    public String getCalculation() {
        // Only a null expression yields an empty string; a NIL expression still produces a
        // statement.
        if (expressionText == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The member name is whatever toString() returns for this node, placed after the hierarchy
        // and a dot.
        sb.append("CREATE MEMBER CURRENTCUBE.")
            .append(hierarchyText)
            .append(".")
            .append(toString());
        // For hierarchy [Measures], a toString() of N, expression 1+1 and a true flag, the result
        // is "CREATE MEMBER CURRENTCUBE.[Measures].N", newline, " AS 1+1,", newline, "VISIBLE =
        // 1;".
        sb.append("\n AS ").append(expressionText).append(",");
        sb.append("\nVISIBLE = ").append(memberVisibleFlag.isTrue() ? "1" : "0");
        sb.append(';');
        return sb.toString();
    }
    
    @Override
    protected void doValidate(ValidationResult results, IDEExternalAccessManager externalAccessManager) {
        // Both checks always run, so a member missing both values gets two errors.
        if (hierarchyText.isNIL()) {
            results.error(UIText.DE("Bitte geben Sie als übergeordnetes Element mindestens eine Hierarchie an!"));
        }
        if (expressionText.isNIL()) {
            results.error(UIText.DE("Bitte geben Sie einen Ausdruck an!"));
        }
    }
    
    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
        
        // Written under the same keys the map constructor reads, so a stored member round-trips
        // with all three values.
        properties.put(EXPRESSION, expressionText);
        properties.put(MEMBER_VISIBLE, memberVisibleFlag);
        properties.put(HIERARCHY, hierarchyText);    
    }
    
    @Override
    protected void doKill(IDEContext ideContext) {
        // No action required
    }

    
    /**
     * These setters are reached through the method references registered in
     * initEditControllerProperties.
     */
    private void setExpression(VarChar expressionText) {
        this.expressionText = expressionText;
    }

    private void setMemberVisible(Bool memberVisibleFlag) {
        this.memberVisibleFlag = memberVisibleFlag;
    }

    private void setHierarchy(Text hierarchyText) {
        this.hierarchyText = hierarchyText;
    }
}
