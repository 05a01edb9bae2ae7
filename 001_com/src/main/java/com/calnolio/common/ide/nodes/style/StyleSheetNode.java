/*
 * Represents a style sheet in the IDE tree and turns its child nodes into a DefaultStyleSheet; the
 * node stores no properties of its own and validates nothing.
 */
package com.calnolio.common.ide.nodes.style;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.validation.ValidationResult;

import java.util.Iterator;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.modeling.node.NodeID;
import ln.ui_node.StyleService;
import ln.ui_node.styling.UINodeStyleWorld;
import ln.ui_style.stylesheet.DefaultStyleSheet;
import ln.ui_style.stylesheet.rules.OuterRule;

import org.jetbrains.annotations.NotNull;

public class StyleSheetNode extends AbstractIDENode {

    public StyleSheetNode(IDEContext ideContext, NewNodeConfigurationContainer configurationContainer) {
        super(ideContext, configurationContainer);
    }

    public StyleSheetNode(ImportHandler importHandler, Map<String, Data> properties) {
        super(importHandler, properties);
    }

    @Override
    public NodeID getNodeMetaInfoID() {
        return IDENodeMetaInfo.NODE_ID_STYLE_SHEET;
    }

    @NotNull
    @Override
    public NodeClassType getNodeClassType() {
        return NodeClassType.STYLE_SHEET;
    }

    @Override
    protected void doKill(IDEContext ideContext) {}

    @Override
    protected void fillInAdditionalProperties(Map<String, Data> properties) {
    }

    @Override
    protected void doValidate(ValidationResult validationResult, IDEExternalAccessManager externalAccessManager) {

    }

    /**
     * Builds the sheet under an identifier made from this node's UUID. Its instance initializer
     * walks the children, skipping folders, and adds statements in child order. Each rule adds its
     * outer rule, followed by the inner rules StyleRuleHelper adds for it. Each variable and each
     * variable assignment adds one statement, and other child types are ignored.
     */
    public DefaultStyleSheet createStyleSheet(NodeResolver nodeResolver) {
        // The same style world is passed to every rule and to the helper, so all statements are
        // built against one world.
        final UINodeStyleWorld styleWorld = (UINodeStyleWorld)StyleService.get().getUINodeStyleSheetManager().getStyleWorld();

        return new DefaultStyleSheet(styleWorld,
                (Identifier)Identifier.TYPE.convert(this.getUUID())){{
            // Inside the initializer, this refers to the new style sheet, so the node itself has
            // to be named StyleSheetNode.this.
            Iterator<IDENode> childrenIterator = IDENode.getChildrenIteratorSkipFolder(StyleSheetNode.this);
            while (childrenIterator.hasNext()) {
                IDENode child = childrenIterator.next();
                if (child instanceof StyleRuleNode) {
                    StyleRuleNode ruleNode = (StyleRuleNode)child;
                    OuterRule outerRule = ruleNode.createOuterRule(this, styleWorld, nodeResolver);
                    addStyleSheetStatement(outerRule);
                    StyleRuleHelper.addInnerRules(child, this, styleWorld, outerRule, nodeResolver);
                } else if (child instanceof StyleVariableNode) {
                    addStyleSheetStatement(((StyleVariableNode)child).createVariable(nodeResolver));
                } else if (child instanceof StyleVariableAssignNode) {
                    addStyleSheetStatement(((StyleVariableAssignNode)child).createVarAssign(nodeResolver));
                }
            }
        }};
    }
}
