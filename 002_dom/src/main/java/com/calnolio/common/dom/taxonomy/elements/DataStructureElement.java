/*
 * Defines the data structure node, a field group holder that can contain concept fields,
 * references, formulas, tables and nested data structures. It plugs into the dashboard framework
 * through a DataStructureBuilder and through a detail section that embeds a UI configuration tab.
 * Pasting is restricted by an extra concept paste validator added to the inherited ones. The
 * private edit controller builds the new-node menu and registers two stateless singleton
 * operations under fixed keys. These operations route the field group and the
 * individually-configurable flag to the owner's getters and setters.
 */
package com.calnolio.common.dom.taxonomy.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.DashboardContainerElement;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.taxonomy.elements.dashboardBuilder.DataStructureBuilder;
import com.calnolio.common.dom.taxonomy.elements.enums.FieldType;
import com.calnolio.common.dom.taxonomy.sections.DataStructureElementDPSection;
import com.calnolio.common.dom.taxonomy.widgets.ConceptElementPasteValidator;
import com.calnolio.common.dom.uniqueidentifier.NamespaceHolder;
import com.calnolio.lisa.useraction.UserActionList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;

import org.jetbrains.annotations.NotNull;

public class DataStructureElement extends AbstractFieldGroupHolderElement
  implements DashboardContainerElement, NamespaceHolder, FieldGroupHolder
{
  private static final long serialVersionUID = -8960338814967779666L;

  /**
   * Shared menu entry for creating a data structure; the edit controller below lists it as well,
   * so data structures can be nested in one another.
   */
  public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<DataStructureElement>(
    DataStructureElement.class, UIText.DE("Datenstruktur"), Symbol.LEFT_CURLY_BRACKET);

  public DataStructureElement()
  {
    super();
  }

  public DataStructureElement(DOMImportExportHandler ioh, LNElement xmlElement)
  {
    super(ioh, xmlElement);
  }

  @Override
  public @NotNull Data getTypeName()
  {
    return UIText.DE("Datenstruktur");
  }

  @Override
  public @NotNull Symbol getSymbol()
  {
    return Symbol.LEFT_CURLY_BRACKET;
  }

  @Override
  public DOMDPSection createDOMDPSection(DOMUIContext dctx, DOMDPSectionModel cb, boolean tabbed,
    DOMGUIController.Mode mode, DOMGUIController.Options... options)
  {
    // The tabbed flag and the options are not passed on; the section always gets a UI
    // configuration tab built from createUIConfigurationPanelConfig.
    return new DataStructureElementDPSection(dctx, cb, createUIConfigurationTab(dctx, cb, mode), mode);
  }

  @Override
  protected DOMEditController createEditController()
  {
    return new DataStructureEditController(this);
  }

  @Override
  protected AbstractDashboardBuilder createDashboardBuilder()
  {
    return new DataStructureBuilder(this);
  }

  /**
   * Overridden with an empty body, so killing this node does no cleanup of its own here.
   */
  @Override
  protected void doKill(DOMExecutionContext dctx)
  {
    // nothing to do
  }

  @Override
  protected Collection<DOMImportExportHandler.PasteElementValidator> createPasteValidators()
  {
    // Copies the inherited validators into a new list, so adding one does not touch the collection
    // that super returned.
    Collection<DOMImportExportHandler.PasteElementValidator> validators = new ArrayList<DOMImportExportHandler.PasteElementValidator>(
      super.createPasteValidators());
    // The concept validator receives false and the root node's isEBalance result, so its checks
    // can differ by the kind of root document.
    validators.add(new ConceptElementPasteValidator(false, getDOMRootNode().isEBalance()));
    return validators;
  }

  @Override
  public UIElement.TitleType getDefaultCaptionType()
  {
    // Captions default to the element name.
    return UIElement.TitleType.ElementName;
  }

  private UIConfigurationTab createUIConfigurationTab(DOMUIContext dctx, DOMDPSectionModel cb,
    DOMGUIController.Mode mode)
  {
    return new UIConfigurationTab(dctx, cb, createUIConfigurationPanelConfig(), mode);
  }

  @Override
  public @NotNull UIConfigurationPanelConfig createUIConfigurationPanelConfig()
  {
    // The panel hides the text setting and shows the component-state setting.
    return new UIConfigurationPanelConfig().showText(false).showComponentState(true);
  }

  @Override
  public String getHttpStructureIOName()
  {
    // Fixed name under which this node type is read and written in HTTP structure I/O.
    return "DataStructure";
  }

  private static class DataStructureEditController
      extends AbstractTaxonomyDashboardComponentElement.AbstractTaxonomyDashboardEditController<DataStructureElement>
  {
    private static final long serialVersionUID = -6356446344631756554L;

    private DataStructureEditController(DataStructureElement owner)
    {
      super(owner);

      // These keys route edits of the field group and of the individually-configurable flag to the
      // singleton operations declared below.
      registerEditControllerOperation("fieldGroupElement", FieldGroupOperation.INSTANCE);
      registerEditControllerOperation("isIndividualConfigurable", IndividualConfigurableOperation.INSTANCE);
    }

    @Override
    protected UserActionList getNewNodeUserActionList(DataStructureElement node, DOMExplorerDetailSection section)
    {
      // The three ConceptElement entries differ only by FieldType (plain field, reference and
      // formula), followed by nested data structures and tables.
      return new DOMUserActions.NewNodeUserActionList(section, node,
        new ConceptElement.NewConceptElementNodeConfiguration(section.getUIContext(), FieldType.FIELD),
        new ConceptElement.NewConceptElementNodeConfiguration(section.getUIContext(), FieldType.REFERENCE),
        new ConceptElement.NewConceptElementNodeConfiguration(section.getUIContext(), FieldType.FORMULA),
        NEW_NODE_CONFIG, TableElement.NEW_NODE_CONFIG);
    }

    @Override
    protected List<Class<? extends AbstractDOMNode>> getClassList()
    {
      // Returns a fresh list on every call, filled by an instance initializer of an anonymous
      // ArrayList subclass.
      return new ArrayList<Class<? extends AbstractDOMNode>>()
      {
        {
          add(ConceptElement.class);
          add(DataStructureElement.class);
          add(TableElement.class);
        }
      };
    }
  }

  /**
   * Stateless, so one shared INSTANCE serves every controller; it forwards the field group value
   * to the owner's getFieldGroup and setFieldGroup.
   */
  private static class FieldGroupOperation
      extends AbstractDOMEditController.AbstractEditControllerOperation<DataStructureElement, FieldGroupElement>
  {

    private static final long serialVersionUID = -8538327375358957444L;

    private static final FieldGroupOperation INSTANCE = new FieldGroupOperation();

    @Override
    protected List<String> setValue(DOMUIContext dctx, DataStructureElement owner, FieldGroupElement object)
    {
      // Returns whatever list the owner's setter reports.
      return owner.setFieldGroup(dctx, object);
    }

    @Override
    protected FieldGroupElement getValue(DOMUIContext dctx, DataStructureElement owner)
    {
      return owner.getFieldGroup();
    }

  }

  /**
   * Uses the same pattern for the individually-configurable flag; the Boolean is passed to the
   * owner's setter as received.
   */
  private static class IndividualConfigurableOperation
      extends AbstractDOMEditController.AbstractEditControllerOperation<DataStructureElement, Boolean>
  {
    private static final long serialVersionUID = -5986265205001282232L;

    private static final IndividualConfigurableOperation INSTANCE = new IndividualConfigurableOperation();

    @Override
    protected List<String> setValue(DOMUIContext dctx, DataStructureElement owner, Boolean object)
    {
      return owner.setIsIndividualConfigurable(dctx, object);
    }

    @Override
    protected Boolean getValue(DOMUIContext dctx, DataStructureElement owner)
    {
      return owner.isIndividualConfigurable();
    }

  }

}
