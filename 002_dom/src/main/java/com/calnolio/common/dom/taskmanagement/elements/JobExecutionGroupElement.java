/*
 * A group node whose kind, PARALLEL or EXCLUSIVE from JobExecutionGroupType, sets its display name
 * and symbol and is stored as the "type" XML attribute. The kind is fixed at construction: the
 * no-argument constructor gives PARALLEL, and the XML constructor reads the attribute.
 * doFillXMLElement writes it back. The group has no editable attributes. Its edit controller
 * returns no values, ignores every set, and only passes context-menu requests to
 * createUserActionList. That menu limits creation and paste to job maps and job map folders.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.common.dom.taskmanagement.TaskManagementEditorUserActions;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.Resources;

import java.util.Collections;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class JobExecutionGroupElement extends AbstractTaskManagementDOMElement {
  /**
   * The root node's new-node menu uses this configuration. Its label always reads "parallel
   * group", which matches the PARALLEL type given by the no-argument constructor.
   */
  static DOMUserActions.NewNodeConfiguration newNodeConfiguration = new DOMUserActions.NewNodeConfiguration<>(JobExecutionGroupElement.class,
                                                                                (Data) UIText.DE("parallele Ausführungsgruppe"),
                                                                                Symbol.JOB_EXECUTION_GROUP_16);
  /**
   * Each element gets its own controller, bound to it in the field initializer.
   */
  private JobExecutionGroupElement.JobExecutionGroupEditController editController = new JobExecutionGroupElement.JobExecutionGroupEditController(this);
  /**
   * Never null after construction. It is set by the type constructor, or by readTypeAttribute,
   * which falls back to PARALLEL.
   */
  private JobExecutionGroupType type;

  public JobExecutionGroupElement() {
    this(JobExecutionGroupType.PARALLEL);
  }

  /**
   * Package-private. The public no-argument constructor delegates here with PARALLEL.
   */
  JobExecutionGroupElement(JobExecutionGroupType type) {
    this.type = type;
  }

  public JobExecutionGroupElement(DOMImportExportHandler helper, LNElement elem) {
    super(helper, elem);
    // The type is read here, after the super constructor has processed the element, because the
    // base class does not restore it.
    readTypeAttribute(elem);
  }

  /****************************************************************** Implementierungen **/
  @Override
  public DOMEditController getEditController() {
    return editController;
  }

  @NotNull
  @Override
  public Data getTypeName() {
    // Every type other than PARALLEL gets the exclusive label.
    return type == JobExecutionGroupType.PARALLEL ? UIText.DE("parallele Ausführungsgruppe") : UIText.DE(
        "exklusive Ausführungsgruppe");
  }

  @NotNull
  @Override
  public Symbol getSymbol() {
    if (type == JobExecutionGroupType.EXCLUSIVE) {
      // Exclusive groups combine the group symbol with DEFAULT_16 in a cascading symbol, so they
      // look different from parallel groups, which show the plain group symbol.
      return Symbol.createCascadingSymbol(Symbol.JOB_EXECUTION_GROUP_16, Symbol.DEFAULT_16);
    } else {
      return Symbol.JOB_EXECUTION_GROUP_16;
    }
  }

  @Override
  public int getRowFormatID() {
    return Resources.FORMAT_FOLDER_4_STANDARD;
  }

  /**
   * Currently does nothing since no attributes can be edited.
   */
  @Override
  public void validateNode(List<Data> messageDest) {

  }

  /**
   * Returns the element itself for every column and ignores the context.
   */
  @Override
  public Object getDataItem(DOMUIContext ctx, int col) {
    return this;
  }

  public JobExecutionGroupType getType() {
    return type;
  }

  @Override
  protected void doFillXMLElement(LNElement elem) {
    // Writes the enum constant name, for example "EXCLUSIVE", which readTypeAttribute maps back
    // with valueOf. Renaming a constant stops saved documents from loading.
    elem.setAttribute("type", XMLUtil.toString(type.name()));
  }

  @Override
  protected void doKill(DOMExecutionContext context) {

  }

  private void readTypeAttribute(LNElement elem) {
    // A missing attribute means PARALLEL. An unknown value makes valueOf throw
    // IllegalArgumentException while the element is being constructed.
    if (XMLUtil.containsAttribute(elem, "type")) {
      String typeStr = XMLUtil.getString(elem, "type");
      type = JobExecutionGroupType.valueOf(typeStr);
    } else {
      type = JobExecutionGroupType.PARALLEL;
    }
  }

  /****************************************************************** Hilfsmethoden **/
  private UserActionList createUserActionList(DOMExplorerDetailSection section) {
    UserActionList userActionList = new UserActionList();
    userActionList.add((new DOMUserActions.AsRootUserAction(section, this, false)));
    userActionList.add(new DOMUserActions.OneFolderUpUserAction(section, false));
    userActionList.addSeparator();

    // The new-node submenu offers job maps and, after a separator, job map folders.
    userActionList.addChildren(
        new DOMUserActions.NewNodeUserActionList(section, JobExecutionGroupElement.this, JobMapElement.newNodeConfiguration,
                                                 DOMUserActions.NewNodeConfiguration.SEPARATOR, JobMapFolderElement.newNodeConfiguration));
    userActionList.addSeparator();

    userActionList.add(new TaskManagementEditorUserActions.CutOrCopyJobExecutionGroupElementUserAction(section, this, true));
    userActionList.add(new TaskManagementEditorUserActions.CutOrCopyJobExecutionGroupElementUserAction(section, this, false));

    // Paste accepts only job map folders and job maps, the same kinds that can be created here.
    userActionList.add(new TaskManagementEditorUserActions.PasteJobMapUserAction(section, this, JobMapFolderElement.class,
                                                                                 JobMapElement.class));

    userActionList.add(new DOMUserActions.SortChildrenUserAction(section, this));
    userActionList.add((new TaskManagementEditorUserActions.DeleteJobExecutionGroupElementUserAction(section, this)));
    userActionList.addSeparator();
    userActionList.add(new DOMUserActions.RenameUserAction(section, this));
    return userActionList;
  }

  /*************************************************************** innere Klassen **/
  private static class JobExecutionGroupEditController extends AbstractDOMEditController<JobExecutionGroupElement> {

    protected JobExecutionGroupEditController(JobExecutionGroupElement element) {
      super(element);
    }

    @Override
    protected Object doGetValue(DOMUIContext ui, JobExecutionGroupElement element, String attrName) {
      // No attributes are exposed, so every lookup yields null.
      return null;
    }

    @Override
    protected List<String> doSetValue(DOMUIContext ui, JobExecutionGroupElement element, String attrName, Object value) {
      // Every value is ignored, and an empty list is returned for any attribute.
      return Collections.emptyList();
    }

    @Override
    protected UserActionList doGetUserActionList(JobExecutionGroupElement element, DOMExplorerDetailSection section) {
      // The menu is built by the element itself, so it can use the element's private builder.
      return element.createUserActionList(section);
    }
  }
}
