/*
 * IDE nodes that take part in translation export and import; the defaults make each node its own
 * information holder, with its name as identifier and its meta-info type name as node type.
 */
package com.calnolio.common.ide.translation;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeResolver;

import org.jetbrains.annotations.NotNull;

public interface TranslatableIDENode extends IDENode, TranslationInformationHolder
{
  void fillTranslationExportObject(NodeResolver nodeResolver,
                                   IDETranslationExportObject target);

  void updateTranslations(IDEContext ideContext, IDETranslationImportObject importObject);


  @Override
  @NotNull
  default TranslatableIDENode getOwner()
  {
    return this;
  }

  @Override
  @NotNull
  default String getIdentifier()
  {
    // Follows the node's current name, so renaming a node changes its identifier.
    return getName().stringValue();
  }

  @Override
  @NotNull
  default String getNodeType()
  {
    return IDENodeMetaInfo.getNodeMetaInfo(this).getFormattedNodeTypeName();
  }
}
