/*
 * Lists the rows a Java panel can show; each constant wraps the RowBuilder that does the work and
 * forwards create and setRowKey to it. After all constants exist, a static block gives every
 * delegate its own enum constant as row key. The two visibility constants use separate
 * VisibilityRowBuilder instances bound to different model properties, codeVisibility and
 * keyMemberCodeVisibility.
 */
package com.calnolio.common.ide.sections.java.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.NodeReferenceRowBuilder;
import com.calnolio.common.ide.sections.rows.rowbuilder.PanelDataRowBuilder;
import com.calnolio.lisa.widgets.layout.FormAlignment;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * Row builder implementation for Java panels.
 */
public enum JavaRowBuilder implements RowBuilder {


  SYMBOL                    (new PanelDataRowBuilder<>(UIText.DE("Symbol:"), Symbol.TYPE, "symbol", FormAlignment.HORIZONTAL_FILL)),
  METHOD_CODE_VISIBILITY    (new VisibilityRowBuilder("codeVisibility")),
  MEMBER_CODE_VISIBILITY    (new VisibilityRowBuilder("keyMemberCodeVisibility")),
  NAME                      (new NodeMetaRowBuilder<>(UIText.DE("Bezeichner:"), Identifier.TYPE, "name")),
  ARGUMENTS                 (new NodeMetaRowBuilder<>(UIText.DE("Argumente:"), Text.TYPE, "arguments", IDENodeMetaInfo.NODE_ID_JAVA_CONSTRUCTOR_NODE)),
  EXCEPTIONS                (new NodeMetaRowBuilder<>(UIText.DE("Exceptions:"), Text.TYPE, "exceptions", IDENodeMetaInfo.NODE_ID_JAVA_CONSTRUCTOR_NODE)),
  RETURN_TYPE               (new NodeMetaRowBuilder<>(UIText.DE("Rückgabewert:"), Text.TYPE, "returnType")),
  METHOD_ABSTRACT           (new AbstractMethodRowBuilder()),
  IMPORT_NAME_LIST          (new ImportNameRowBuilder()),
  IMPORT_REFERENCE_LIST     (new ImportReferenceRowBuilder()),
  TASK_REFERENCE            (new NodeReferenceRowBuilder.Builder(UIText.DE("Aufgabe:"), NodeClassType.TASK, "propertyTaskNode", NodeReferencePanel.NodeReferencePanelMode.MANDATORY).               build()),
  JAVA_INTERFACE            (new InterfaceRowBuilder()),
  MEMBERS_VARIABLES         (new AccessorRowBuilder()),
  METHOD_REFERENCE          (new ReferenceMethodRowBuilder());

  /**
   * Each constant owns its delegate instance, so a row key set on one constant does not reach
   * another.
   */
  @NotNull
   private final RowBuilder rowBuilder;

   static {
      // Runs once, after every constant has been constructed, so each delegate holds its constant
      // as row key before any create call on the enum.
      for (JavaRowBuilder rowBuilder : values()) {
         rowBuilder.setRowKey(rowBuilder);
      }
   }

   JavaRowBuilder(@NotNull RowBuilder rowBuilder) { this.rowBuilder = rowBuilder; }

   /**
    * The enum adds no behaviour; building a row is entirely up to the delegate.
    */
   @Override public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) { rowBuilder.create(rowPanel, context, model); }

   @Override public void setRowKey(Object rowKey) { rowBuilder.setRowKey(rowKey); }
}
