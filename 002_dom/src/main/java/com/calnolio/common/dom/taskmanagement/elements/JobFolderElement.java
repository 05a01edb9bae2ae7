/*
 * A folder for job nodes inside an execution group. Its context menu depends on the enclosing
 * group. getUserActionList uses findGroupElement to walk up from the parent to the nearest
 * JobExecutionGroupElement. If that group is exclusive, the menu offers exclusive and
 * non-exclusive job types for creation and paste; otherwise it offers only non-exclusive ones.
 * Both lists depend on the current license. Nested folders can always be pasted in.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.lisa.useraction.UserActionList;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_util.ArrayUtil;
import ln.xml.LNElement;

public class JobFolderElement extends DOMFolderNode {

  static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIGURATION = new DOMUserActions.NewNodeConfiguration<>(
      JobFolderElement.class, (Data) UIText.DE("Ordner"), Symbol.FOLDER_16);

  public JobFolderElement() {
    super();
  }

  public JobFolderElement(DOMImportExportHandler helper, LNElement elem) {
    super(helper, elem);
  }

  /**
   * Erstellt die GetUserActionList für das aktuelle Objekt.
   *
   * @param section Section aus welcher Benutzeraktion aktiviert wurde!
   */
  @Override
  protected UserActionList getUserActionList(DOMExplorerDetailSection section) {
    UserActionList userActionList = new UserActionList();

    // Precondition: the folder must sit below a JobExecutionGroupElement. Without one, the walk
    // reaches a null parent and fails with a NullPointerException. The menu is rebuilt from the
    // group's kind each time.
    JobExecutionGroupElement groupElement = findGroupElement(this.getParent());
    JobExecutionGroupType groupType = groupElement.getType();

    userActionList.add((new DOMUserActions.AsRootUserAction(section, this, false)));
    userActionList.add(new DOMUserActions.OneFolderUpUserAction(section, false));
    userActionList.addSeparator();
    // The job types offered for creation depend on the license and on whether the enclosing group
    // is exclusive.
    userActionList.addChildren(
        new DOMUserActions.NewNodeUserActionList(section, this, AbstractJobElement.getNewNodeActions(section.getLicenseProvider().getLicense(),
                                                                                                      groupType == JobExecutionGroupType.EXCLUSIVE)));
    userActionList.addSeparator();
    userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, true));
    userActionList.add(new DOMUserActions.CutOrCopyNodeUserAction(section, this, false));
    
    Class<?>[] classes; 
    if (groupType == JobExecutionGroupType.EXCLUSIVE) {
      Class<?>[] nonExclusiveJobs = AbstractJobElement.getNonExclusiveSupportedJobClasses(section.getLicenseProvider().getLicense());
      Class<?>[] exclusiveJobs = AbstractJobElement.getExclusiveSupportedJobClasses(section.getLicenseProvider().getLicense());
      // Exclusive job classes come first, then non-exclusive ones. For example, 2 exclusive and 5
      // non-exclusive classes give a seven-element array with the exclusive ones at indices 0 and
      // 1.
      classes = new Class<?>[nonExclusiveJobs.length + exclusiveJobs.length];
      System.arraycopy(exclusiveJobs, 0, classes, 0, exclusiveJobs.length);
      System.arraycopy(nonExclusiveJobs, 0, classes, exclusiveJobs.length, nonExclusiveJobs.length);
    } else {
      classes = AbstractJobElement.getNonExclusiveSupportedJobClasses(section.getLicenseProvider().getLicense());
    }
    // JobFolderElement is appended last in both branches, so folders can be pasted into folders
    // whatever the group's kind.
    classes = (Class<?>[]) ArrayUtil.addToArray(classes, JobFolderElement.class, new Class[0]);
    userActionList.add(new DOMUserActions.PasteUserAction(section, this, classes));
    userActionList.add(new DOMUserActions.SortChildrenUserAction(section, this));
    userActionList.add((new DOMUserActions.DeleteNodeUserAction(section, this)));
    userActionList.addSeparator();
    userActionList.add(new DOMUserActions.RenameUserAction(section, this));
    return userActionList;
  }

  /**
   * Checks the given node, then each ancestor in turn, and returns the first group found. The
   * folder itself is never tested, because the caller starts from its parent.
   */
  private JobExecutionGroupElement findGroupElement(AbstractDOMNode node) {
    if (node instanceof JobExecutionGroupElement) {
      return (JobExecutionGroupElement) node;
    } else {
      return findGroupElement(node.getParent());
    }
  }
}
