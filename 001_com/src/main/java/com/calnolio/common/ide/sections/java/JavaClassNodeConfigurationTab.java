/*
 * Builds a Java class node's configuration tab: an abstract flag, an inheritance section and a
 * primitive data type flag, all bound to keys of the section model. The inheritance section pairs
 * a checkbox with a panel that holds a superclass picker and an add link. The checkbox shows or
 * hides the panel and, when cleared, sets propertySuperClass to null. The add link is usable only
 * while a superclass is set, enforced both by a listener on propertySuperClass and by
 * shouldSetUsable. Pressing it lets the user choose methods and creates one method node per choice
 * in a single compound action.
 */
package com.calnolio.common.ide.sections.java;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.action.CompoundAction;
import com.calnolio.common.ide.action.CreateNodeAction;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.JavaClassNode;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.java.generation.CodeGenerationUtil;
import com.calnolio.common.ide.nodes.java.generation.MethodContainer;
import com.calnolio.common.ide.nodes.util.AbstractIDECircleNode;
import com.calnolio.common.ide.nodes.util.IDECirclePredicate;
import com.calnolio.common.ide.sections.AbstractIDEDetailPanelTab;
import com.calnolio.common.ide.sections.IDEDPSectionModel;
import com.calnolio.common.ide.sections.IDEDetailPanelTab;
import com.calnolio.common.ide.sections.NodeReferencePanel;
import com.calnolio.lisa.panelwidgets.PanelDataField;
import com.calnolio.lisa.util.circle.CircleNode;
import com.calnolio.lisa.widgets.InnerFormPanel;
import com.calnolio.lisa.widgets.LNHyperlink;
import com.calnolio.lisa.widgets.LNLabel;
import com.calnolio.lisa.widgets.Usable;
import com.calnolio.lisa.widgets.button.LNCheckBox;
import com.calnolio.lisa.widgets.field.datafield.renderinghints.BoolCheckBoxRenderingHint;
import com.calnolio.lisa.widgets.layout.FormAlignment;
import com.calnolio.lisa.widgets.layout.FormLayout;

import java.awt.event.ItemEvent;
import java.util.Iterator;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Identifier;

public class JavaClassNodeConfigurationTab extends AbstractIDEDetailPanelTab {

  public static final IDEDetailPanelTab.TabMetaInfo TAB_META_INFO = JavaClassNodeConfigurationTab::new;

  /**
   * Created before buildLayout runs, because the layout places it and shouldSetUsable compares
   * components against it.
   */
  private final LNHyperlink addButton;

  public JavaClassNodeConfigurationTab(final IDEContext ideContext, final IDEDPSectionModel model) {
    super(ideContext, model, UIText.DE("Konfiguration"));
    this.addButton = new LNHyperlink(UIText.DE("Hinzufügen"));
    buildLayout();
  }

  @Override
  public void activate() {
    // nothing to do
  }

  @Override
  public void deactivate() {
    // nothing to do
  }

  /**
   * Keeps the add link unusable without a superclass even when the tab as a whole is made usable;
   * for example, shouldBeUsable true with propertySuperClass null gives false.
   */
  @Override
  public boolean shouldSetUsable(Usable component, boolean shouldBeUsable) {
    if (component == addButton) {
      return shouldBeUsable && hasSuperClass();
    } else {
      return super.shouldSetUsable(component, shouldBeUsable);
    }
  }

  /**
   * Rows appear in this order: class flag, inheritance checkbox, the combined superclass panel
   * added inside buildCombinedClassAndSuperCombo, then data types.
   */
  private void buildLayout() {
    final PanelDataField abstractCheckBox =
      new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Bool.TYPE));
    BoolCheckBoxRenderingHint.setLabelText(abstractCheckBox, UIText.DE("Als abstrakte Klasse verwenden"));
    abstractCheckBox.setModelAndKey(getDPSectionModel(), "propertyIsAbstract");
    addRow(UIText.DE("Klasse:"), abstractCheckBox, FormAlignment.WEST);


    LNCheckBox chooseClassCheckBox = new LNCheckBox(UIText.DE("Klassen und Methoden wählen"));
    addRow(UIText.DE("Vererbung:"), chooseClassCheckBox, FormAlignment.WEST);
    buildCombinedClassAndSuperCombo(chooseClassCheckBox);


    final PanelDataField primitiveDatatypeCheckBox =
      new PanelDataField(getIDEContext(), UserDefinedDataType.valueOf(Bool.TYPE));
    BoolCheckBoxRenderingHint.setLabelText(primitiveDatatypeCheckBox, UIText.DE("Primitive Datentypen nutzen"));
    primitiveDatatypeCheckBox.setModelAndKey(getDPSectionModel(), "propertyPrimitiveDatatypeUsage");
    addRow(UIText.DE("Datentypen:"), primitiveDatatypeCheckBox, FormAlignment.WEST);
  }

  private void buildCombinedClassAndSuperCombo(LNCheckBox chooseClassCheckBox) {
    final NodeResolver nodeResolver =
      getIDEContext().getExternalAccessManager().getNodeResolver();
    // The predicate gets the current node and a factory that wraps each JavaClassNode in a
    // SuperClassCircleNode, so the circle nodes it works on follow the superclass chain.
    final IDECirclePredicate constraint =
      new IDECirclePredicate<>(nodeResolver, getDPSectionModel().getCurrentNode(), JavaClassNode.class,
        (NodeResolver resolver, JavaClassNode classNode) -> new SuperClassCircleNode(resolver, classNode));

    // Bound to propertySuperClass, so picking a class writes the model value that hasSuperClass
    // and implementChosenMethods read.
    final NodeReferencePanel reference = new NodeReferencePanel.Builder(
      NodeReferencePanel.NodeReferencePanelMode.MANDATORY,
      NodeClassType.JAVA)
      .modelAndKey(getDPSectionModel(), "propertySuperClass")
      .nodeClasses(JavaClassNode.class)
      .nodeConstraint(constraint)
      .hintMessage(UIText.DE("Bitte wählen Sie ein Element vom Typ 'Klasse'!"))
      .build(getIDEContext());

    // Two-by-two grid: captions in column 0, with the picker and the add link in column 1.
    final InnerFormPanel combinedClassAndSuperCombo = new InnerFormPanel();
    final FormLayout combinedLayout = FormLayout.createEmbeddedDefault(combinedClassAndSuperCombo);
    combinedLayout.add(0, 0, LNLabel.createCaption(UIText.DE("Klasse:")), FormAlignment.LABEL_WEST);
    combinedLayout.add(1, 0, reference);
    combinedLayout.add(0, 1, LNLabel.createCaption(UIText.DE("Methoden:")), FormAlignment.LABEL_WEST);
    combinedLayout.add(1, 1, addButton);
    addRow(combinedClassAndSuperCombo, FormAlignment.WEST);

    // The action listener only clears the superclass when the box is unchecked. The item listener
    // shows or hides the panel whenever the selection state changes.
    chooseClassCheckBox.addActionListener(event -> onInheritanceToggled(chooseClassCheckBox.isSelected()));
    chooseClassCheckBox.addItemListener(event -> combinedClassAndSuperCombo.setVisible(event.getStateChange() == ItemEvent.SELECTED));

    // Keeps the add link's usability in step with whether a superclass is set, for the initial
    // value and for later changes.
    getDPSectionModel().registerAndExecutePropertyChangeListener("propertySuperClass", event -> {
      final boolean hasSuperClass = hasSuperClass();
      addButton.setUsable(hasSuperClass);
    });

    // The checkbox starts checked and the panel visible only when a superclass is already stored.
    // Visibility is also set directly, so it is right even if setSelected fires no item event
    // because the state did not change.
    boolean hasSuperClass = hasSuperClass();
    chooseClassCheckBox.setSelected(hasSuperClass);
    combinedClassAndSuperCombo.setVisible(hasSuperClass);

    addButton.addActionListener(event -> implementChosenMethods());
  }

  /**
   * Any non-null value counts as a superclass.
   */
  private boolean hasSuperClass() {
    return getDPSectionModel().get("propertySuperClass") != null;
  }

  /**
   * Only clearing has an effect; checking the box leaves propertySuperClass untouched until a
   * class is picked.
   */
  private void onInheritanceToggled(final boolean chooseClass) {
    if (!chooseClass) {
      getDPSectionModel().set("propertySuperClass", null);
    }
  }

  /**
   * Asks CodeGenerationUtil which superclass methods to implement, then builds one
   * CreateNodeAction per chosen method. Each action creates a method node under the target class's
   * data key from the method name and a generated method container. The actions go to the action
   * handler as one CompoundAction; an empty choice executes nothing.
   */
  private void implementChosenMethods() {
    final JavaClassNode targetClass = (JavaClassNode) getDPSectionModel().getCurrentNode();
    // Reached through the add link, which is usable only while propertySuperClass is set.
    final JavaClassNode superClass = (JavaClassNode) getDPSectionModel().getValue("propertySuperClass");
    final List<MethodContainer> methodsToImplement =
      CodeGenerationUtil.chooseMethodsToImplement(getIDEContext(), superClass, targetClass);

    if (!methodsToImplement.isEmpty()) {
      final CompoundAction action = new CompoundAction();
      for (final MethodContainer container : methodsToImplement) {
        final Identifier identifier = Identifier.valueOf(container.getMethodName());
        action.addAction(new CreateNodeAction(
          targetClass.createDashboardDataKey(),
          new JavaSourceCodeHolder.JavaMethodNodeCreator(
            identifier,
            container.createJavaMethodContainer(),
            targetClass),
          false, false));
      }

      getIDEContext().getActionHandler().executeAction(getIDEContext(), action);
    }
  }

  /**
   * Circle node for a class whose descendants are only its superclass. getDescendants passes the
   * superclass and this constructor to getSingleOrEmptyIterator, so each step along the chain is
   * again a SuperClassCircleNode.
   */
  private static class SuperClassCircleNode extends AbstractIDECircleNode<JavaClassNode> {

    private SuperClassCircleNode(final NodeResolver nodeResolver, final JavaClassNode innerNode) {
      super(nodeResolver, innerNode);
    }

    @Override
    public Iterator<? extends CircleNode> getDescendants() {
      return getSingleOrEmptyIterator(innerNode.getSuperClassNode(nodeResolver), SuperClassCircleNode::new);
    }
  }
}
