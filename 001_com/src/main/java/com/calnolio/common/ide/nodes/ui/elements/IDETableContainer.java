/*
 * Table container that accepts only IDETableNode, as SUPPORTED_NODE_CLASSES states, and keeps a
 * table view in step when its table node changes. On a change that is not ignored, it may mark the
 * view unusable, then refreshes the view's table configuration. For IDETableViewNode views it also
 * re-announces the available usability types and updates the look and feels. Kill, key-change and
 * validation callbacks do nothing, and no selectable dimensions are offered.
 */
package com.calnolio.common.ide.nodes.ui.elements;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.IDETableView;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;

import calnolio.api.dashboard.configuration.ComponentUsability;
import calnolio.api.dashboard.configuration.DimensionDefinition;
import calnolio.api.dashboard.data.TableValueSourceType;

public class IDETableContainer extends AbstractTableContainer {
  public static NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(IDETableNode.class);

  public IDETableContainer() {

  }

  public IDETableContainer(Map<String, Data> dataMap) {
    super(dataMap);
  }

  @Override
  public void nodeChanged(IDEContext context, AbstractTableNode abstractTableNode, PropertyChangeEvent evt, IDETableView view) {
    // Events whose property name appears in IDETableViewNode's ignored set cause no work at all.
    if (!IDETableViewNode.IGNORED_PROPERTY_NAMES.contains(evt.getPropertyName())) {
      // The cast relies on the node being an IDETableNode, which is the only supported node class.
      IDETableNode tableNode = (IDETableNode) abstractTableNode;
      TableValueSourceType selectionSourceType = tableNode.getTableValueSourceType();
      // For selection or show value sources, the view's usability is forced to UNUSABLE through a
      // property change action before the configuration is refreshed.
      if (TableValueSourceType.isSelectionSourceType(selectionSourceType) || TableValueSourceType.isShowSourceType(selectionSourceType)) {
        PropertyChangeAction.executeWithCurrentAction(context, view, "keyUsability", ComponentUsability.UNUSABLE);
      }
      refreshTableViewConfiguration(context, tableNode, view);

      if (view instanceof IDETableViewNode) {
        // when components change, the list of supported usability types might also change
        IDETableViewNode tableViewNode = (IDETableViewNode) view;
        NodeResolver nodeResolver = context.getExternalAccessManager().getNodeResolver();
        // The old value passed is null, so listeners receive only the freshly computed list from
        // the resolver.
        view.firePropertyChangeEvent(context, "keyAvailableUsabilityTypes", null,
            tableViewNode.getAvailableUsabilityTypes(nodeResolver));

        updateAvailableLookAndFeels(context, view, nodeResolver);
      }
    }
  }

  @Override
  public void nodeKilled(IDEContext context, IDENodeKillContext killContext, IDETableView view) {
    // nothing to do here
  }

  @Override
  public void nodeKeyChanged(IDEContext context, IDENodeKeyChangeContext keyChangeContext, IDETableView view) {
    // nothing to do here
  }

  @Override
  public void doValidate(ValidationResult result, IDEExternalAccessManager externalAccessManager, IDETableView view) {
    // nothing to do here
  }

  @Override
  public List<DimensionDefinition> getSelectableDimensions(NodeResolver nodeResolver, AbstractTableNode tableNode) {
    // Always empty, whatever node is passed.
    return Collections.emptyList();
  }
}
