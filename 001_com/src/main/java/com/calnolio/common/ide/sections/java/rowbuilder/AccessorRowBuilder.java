/*
 * Builds the editor rows for a class member variable: text fields for its type and value, bound to
 * the section model, and three links that add a getter, a setter or both as method nodes under the
 * member's parent node. Two mechanisms keep the links' usability in step with the model, property
 * listeners and a row-panel usability callback, and both apply the same rule. All links need a
 * non-NIL type and value, and the setter links also need a non-final visibility. A click builds
 * CreateNodeAction objects from the model's current values and passes them to the context's action
 * handler.
 */
package com.calnolio.common.ide.sections.java.rowbuilder;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.java.AbstractJavaMethodNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeContentNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.java.JavaVisibility;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.rows.IDERowPanel;
import com.calnolio.common.ide.sections.rows.RowBuilder;
import com.calnolio.common.ide.sections.rows.components.DefaultMainComponent;
import com.calnolio.common.ide.util.InternalIDEUtil;
import com.calnolio.lisa.panelwidgets.PanelStringField;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.VerticalFormFlowLayout;

import java.beans.PropertyChangeListener;

import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

/**
 * <p>
 * A row builder for class member variables: type and value fields plus links that create getter and setter methods.
 * </p>
 */
class AccessorRowBuilder implements RowBuilder {

   /**
    * The links are created first so that the listeners and the usability callback below can
    * capture them; the rows are then added in the order type, value, methods.
    */
   @Override
   public void create(IDERowPanel rowPanel, IDEContext context, IDEDPSectionModel model) {
      final LNHyperlink createGetterHyperlink = new LNHyperlink(UIText.DE("Get-Methode erzeugen"));
      final LNHyperlink createSetterHyperlink = new LNHyperlink(UIText.DE("Set-Methode erzeugen"));
      final LNHyperlink createGetterAndSetterHyperlink = new LNHyperlink(UIText.DE("Set- und Get-Methode erzeugen"));

      // Each click calls the factory again, so the generated method reflects the member's name,
      // type and visibility at click time, not when the row was built.
      createGetterHyperlink.addActionListener(event -> context.getActionHandler().executeAction(context, createGetterAction(model)));
      createSetterHyperlink.addActionListener(event -> context.getActionHandler().executeAction(context, createSetterAction(model)));
      // Getter and setter go into one CompoundAction, getter first, and reach the handler as a
      // single action.
      createGetterAndSetterHyperlink.addActionListener(event -> {
         CompoundAction action = new CompoundAction();
         action.addAction(createGetterAction(model));
         action.addAction(createSetterAction(model));
         context.getActionHandler().executeAction(context, action);
      });

      // Example: a set type and value with a final visibility leaves only the getter usable; a NIL
      // type or value disables all three links.
      PropertyChangeListener linkStateUpdater = event -> {
         boolean finalMember = isFinalMember(model);
         boolean validInput = hasTypeAndValue(model);

         createGetterHyperlink.setUsable(validInput);
         createSetterHyperlink.setUsable(validInput && !finalMember);
         createGetterAndSetterHyperlink.setUsable(validInput && !finalMember);
      };
      // The updater fires only on later changes to visibility, type or value; it does not run when
      // the row is built.
      model.getPropertyChangeFacade().addPropertyChangeListener("keyMemberCodeVisibility", linkStateUpdater);
      model.getPropertyChangeFacade().addPropertyChangeListener("keyMemberType", linkStateUpdater);
      model.getPropertyChangeFacade().addPropertyChangeListener("keyMemberValue", linkStateUpdater);

      // Applies the same rule whenever the panel asks about a component's usability, ANDed with
      // the value the panel would otherwise use; any other component gets that value unchanged.
      rowPanel.registerUsabilityCallback(((component, valuePassedToDelegate) -> {
         if (component == createGetterHyperlink) {
            return valuePassedToDelegate && hasTypeAndValue(model);
         }
         else if (component == createGetterAndSetterHyperlink || component == createSetterHyperlink) {
            return valuePassedToDelegate && hasTypeAndValue(model) && !isFinalMember(model);
         }

         return valuePassedToDelegate;
      }));

      PanelStringField memberTypeEditor = new PanelStringField(model, "keyMemberType", new PanelStringField.TextValueFormatter());
      rowPanel.addRow(
            LNLabel.createCaption(UIText.DE("Typ:")),
            new DefaultMainComponent(memberTypeEditor),
            FormAlignment.HORIZONTAL_FILL
      );

      PanelStringField memberValueEditor = new PanelStringField(model, "keyMemberValue", new PanelStringField.TextValueFormatter());
      rowPanel.addRow(
            LNLabel.createCaption(UIText.DE("Wert:")),
            new DefaultMainComponent(memberValueEditor),
            FormAlignment.HORIZONTAL_FILL
      );

      InnerFormPanel accessorButtonPanel = new InnerFormPanel();
      VerticalFormFlowLayout vLayout = VerticalFormFlowLayout.createEmbeddedDefault(accessorButtonPanel);
      vLayout.addRow(createGetterHyperlink);
      vLayout.addRow(createSetterHyperlink);
      vLayout.addRow(createGetterAndSetterHyperlink);

      rowPanel.addRow(
            LNLabel.createCaption(UIText.DE("Methoden:")),
            new DefaultMainComponent(accessorButtonPanel),
            FormAlignment.BOTH_FILL
      );
   }

   /**
    * A final visibility blocks setter generation, in both the updater and the usability callback.
    */
   private boolean isFinalMember(IDEDPSectionModel model) {
      JavaVisibility visibility = model.getValue("keyMemberCodeVisibility");
      return visibility.isFinal();
   }

   /**
    * Only NIL counts as missing; any non-NIL type and value pass.
    */
   private boolean hasTypeAndValue(IDEDPSectionModel model) {
      Text type = model.get("keyMemberType");
      Text value = model.get("keyMemberValue");
      return !type.isNIL() && !value.isNIL();
   }

   private CreateNodeAction createGetterAction(IDEDPSectionModel model) {
      Identifier memberName = model.getCurrentNode().getNodeName();
      // The member's parent is the node that receives the new method and supplies the dashboard
      // data key for the action.
      AbstractIDENode classNode = (AbstractIDENode) model.getCurrentNode().getParent();
      Text memberType = model.get("keyMemberType");

      // Only the type texts Bool, Boolean and boolean get the prefix is; every other type gets
      // get, followed by getCamelCaseName of the member name.
      boolean booleanType = memberType.equals(Text.valueOf("Bool")) || memberType.equals(
            Text.valueOf("Boolean")) || memberType.equals(Text.valueOf("boolean"));
      Identifier getterName = booleanType ? Identifier.valueOf("is" + InternalIDEUtil.getCamelCaseName(memberName.stringValue()))
            : Identifier.valueOf("get" + InternalIDEUtil.getCamelCaseName(memberName.stringValue()));

      final JavaVisibility visibility = model.getValue("keyMemberCodeVisibility");
      final boolean isStatic = visibility.isStatic();
      // Static members are reached through the owner's simple class name, instance members through
      // this.
      String classSimpleName = isStatic ? getSimpleClassName((JavaSourceCodeContentNode) model.getCurrentNode()) : "this";

      // For a non-static member count of type int, this gives a public method returning int with
      // the body return this.count; a static member gets PUBLIC_STATIC and the class name in place
      // of this.
      AbstractJavaMethodNode.JavaMethodContainer methodContainer = new AbstractJavaMethodNode.JavaMethodContainer()
            .withReturnType(memberType)
            .withBody(VarChar.valueOf("return " + classSimpleName + "." + memberName.stringValue() + ";"))
            .withEditability(true)
            .withVisibility(isStatic ? JavaVisibility.PUBLIC_STATIC : JavaVisibility.PUBLIC);

      JavaSourceCodeHolder.JavaMethodNodeCreator methodCreator = new JavaSourceCodeHolder.JavaMethodNodeCreator(
            getterName, methodContainer, classNode);

      return new CreateNodeAction(classNode.createDashboardDataKey(), methodCreator, false, false);
   }

   private CreateNodeAction createSetterAction(IDEDPSectionModel model) {
      Identifier memberName = model.getCurrentNode().getNodeName();
      AbstractIDENode classNode = (AbstractIDENode) model.getCurrentNode().getParent();
      Text memberType = model.get("keyMemberType");

      // For member count of type int, the setter is void with the argument int count and the body
      // this.count = count; the parameter shadows the field, so the qualifier is what selects the
      // field.
      Identifier setterName = Identifier.valueOf("set" + InternalIDEUtil.getCamelCaseName(memberName.stringValue()));

      final JavaVisibility visibility = model.getValue("keyMemberCodeVisibility");
      final boolean isStatic = visibility.isStatic();
      String classSimpleName = isStatic ? getSimpleClassName((JavaSourceCodeContentNode) model.getCurrentNode()) : "this";

      AbstractJavaMethodNode.JavaMethodContainer methodContainer = new AbstractJavaMethodNode.JavaMethodContainer()
            .withReturnType(Text.valueOf("void"))
            .withArguments(Text.valueOf(memberType.stringValue() + " " + memberName.stringValue()))
            .withBody(VarChar.valueOf(classSimpleName + "." + memberName.stringValue() + " = " + memberName.stringValue() + ";"))
            .withEditability(true)
            .withVisibility(isStatic ? JavaVisibility.PUBLIC_STATIC : JavaVisibility.PUBLIC);

      JavaSourceCodeHolder.JavaMethodNodeCreator methodCreator = new JavaSourceCodeHolder.JavaMethodNodeCreator(
            setterName, methodContainer, classNode);

      return new CreateNodeAction(classNode.createDashboardDataKey(), methodCreator, false, false);
   }

   private String getSimpleClassName(JavaSourceCodeContentNode sourceCodeContentNode) {
      String qualifiedName = sourceCodeContentNode.getSourceCodeOwner().getQualifiedClassName();
      // Keeps the text after the last occurrence of character code 46; if it is absent,
      // lastIndexOf returns -1 and substring(0) returns the whole qualified name.
      int index = qualifiedName.lastIndexOf(46);
      return qualifiedName.substring(index + 1);
   }
}
