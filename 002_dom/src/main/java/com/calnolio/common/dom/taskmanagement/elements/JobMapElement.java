/*
 * Represents a job map: a folder node in the task management tree that holds job elements and
 * carries an activated flag, an execution trigger with its trigger-specific config, mail
 * recipients and whether following tasks run after an error. New maps start activated, with the
 * SINGLE trigger and no recipients; imported maps read the same values back in loadFromXML, the
 * mirror of doFillXMLElement. The trigger and config are kept in step: whenever the trigger is
 * set, a fresh config is built from it. Deactivating a map pushes the flag down to every
 * descendant AbstractJobElement, and a job added to a deactivated map is deactivated too. The
 * nested EditController routes string property keys to these fields or on to the config.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMFolderNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.taskmanagement.JobExecutionGroupType;
import com.calnolio.common.dom.taskmanagement.TaskManagementEditorUserActions;
import com.calnolio.common.dom.taskmanagement.elements.config.AbstractJobMapExecutionConfig;
import com.calnolio.lisa.useraction.UserActionList;
import com.calnolio.lisa.util.LookAndFeel;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.DataUtils;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.other.UUID;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;
import ln.base_util.ArrayUtil;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class JobMapElement extends DOMFolderNode implements DOMGUIController {

	// ------------------------------ FIELDS ------------------------------

	public static final String ACTIVATED = "activated";
	public static final String EXECUTE_FOLLOWING_TASKS = "executeFollowingTasks";
	public static final String RECIPIENTS = "recipients";
	public static final String TRIGGER = "trigger";
	public static final String EXECUTION_GROUP_TYPE = "executionGroupType";
	private static Data typeName = UIText.DE("Job-Mappe");
	/**
	 * Package-visible so that JobMapFolderElement can offer "new job map" in its own new-node
	 * table.
	 */
	static DOMUserActions.NewNodeConfiguration newNodeConfiguration
			= new DOMUserActions.NewNodeConfiguration<JobMapElement>(JobMapElement.class,
			UIText.DE("Job-Mappe"),
			Symbol.TASKPROJECT_16);

	/**
	 * One controller per element, built at construction and handed out unchanged by
	 * createEditController.
	 */
	private final DOMEditController editController = new JobMapElement.EditController(this);
	/**
	 * setRecipients replaces this list with the caller's list, and doGetValue returns it directly;
	 * only getRecipients hands out a copy.
	 */
	private List<String> recipients;
	/**
	 * A Boolean rather than a boolean so that childAdded can tell "not yet loaded" apart from a
	 * real value. While the superclass XML constructor runs, this field still has its default
	 * null, and its initializer sets null again afterwards; only loadFromXML or the UUID
	 * constructor gives it a value.
	 */
	private Boolean activated = null;
	private JobExecutionTrigger trigger;
	/**
	 * Always built by the current trigger's createConfig, so its kind matches the trigger.
	 */
	private AbstractJobMapExecutionConfig config;
	/**
	 * Written to XML under the literal "executeFollowingTasksAfterError", but read and set through
	 * the edit controller under EXECUTE_FOLLOWING_TASKS ("executeFollowingTasks"); the two keys
	 * are not interchangeable.
	 */
	private boolean executeFollowingTasksAfterError;

	// --------------------------- CONSTRUCTORS ---------------------------

	public JobMapElement() {
		this(DataUtils.createUUID());
	}

	public JobMapElement(UUID elementUUID) {
		super(elementUUID);
		activated = true;
		executeFollowingTasksAfterError = true;
		trigger = JobExecutionTrigger.SINGLE;
		// The config asks the trigger for its type, so the trigger must be assigned first.
		config = trigger.createConfig(this);
		recipients = new ArrayList<String>();
	}

	public JobMapElement(DOMImportExportHandler importer, LNElement xmlElement) {
		super(importer, xmlElement);
		// Runs after the superclass has read its own part of the element; it sets every field of
		// this class, including activated.
		loadFromXML(xmlElement);
	}

	// ------------------------ INTERFACE METHODS ------------------------

	// --------------------- Interface DOMGUIController ---------------------

	@NotNull
	public Data getTypeName() {
		return typeName;
	}

	@NotNull
	public Symbol getSymbol() {
		return Symbol.TASKPROJECT_16;
	}

	public int getRowFormatID() {
		// A deactivated map is shown in the gray folder row format.
		if (activated)
			return Resources.FORMAT_FOLDER_4_STANDARD;
		return Resources.FORMAT_FOLDER_4_STANDARD_GRAY;
	}

	public void validateNode(List<Data> messages) {
		// A deactivated map reports no validation messages; an active one leaves validation
		// entirely to the trigger's config.
		if (activated)
			this.config.validate(messages);
	}

	public Object getDataItem(DOMUIContext context, int index) {
		return this;
	}

	public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, Mode mode, Options... options) {
		// The detail panel section is never built through this node, so any call fails.
		throw new UnsupportedOperationException("snh: dpSection is created directly in TaskManagementDetailPanelController");
	}

	// -------------------------- OTHER METHODS --------------------------

	protected void childAdded(DOMExecutionContext context, AbstractDOMNode child) {
		super.childAdded(context, child);

		if (activated == null)
			return; // Das ist ein Hack, der zB bei Import nötig ist

		// An active map does not touch the new child, which keeps its own flag; only a deactivated
		// map forces its state onto an added job.
		if (activated)
			return;
		if (!(child instanceof AbstractJobElement))
			return;

		((AbstractJobElement) child).setActivated(context, activated);
	}

	public boolean isActivated() {
		return activated;
	}

	public boolean isExecuteFollowingTasksAfterError() {
		return this.executeFollowingTasksAfterError;
	}

	public List<String> getRecipients() {
		return new ArrayList<String>(recipients);
	}

	public AbstractJobMapExecutionConfig getConfig() {
		return this.config;
	}

	/**
	 * Removes null and empty entries from the caller's list itself and stores what is left, so an
	 * empty list clears the recipients. changed fires either way.
	 */
	public void setRecipients(DOMUIContext context, List<String> recipients) {
		for (Iterator<String> it = recipients.iterator(); it.hasNext(); ) {
			String recipient = it.next();
			if (recipient == null || recipient.isEmpty()) {
				it.remove();
			}
		}
		this.recipients = recipients;
		changed(context);
	}

	public void setTrigger(DOMUIContext context, JobExecutionTrigger trigger) {
		// Setting the same trigger again is a no-op, so the existing config and its values
		// survive.
		if (Util.equals(this.trigger, trigger)) {
			return;
		}

		this.trigger = trigger;
		// The new config replaces the old one, so values entered under the previous trigger are
		// dropped. Children are validated again afterwards because their checks may depend on the
		// trigger.
		this.config = trigger.createConfig(this);
		changed(context);
		scheduleChildrenValidation(context, this);
	}

	public JobExecutionTrigger getTrigger() {
		return this.trigger;
	}

	public void changed(DOMUIContext context) {
		nodeChanged(context);
	}

	public TextBlock getDebugDetails() {
		StringBuilder text = new StringBuilder();
		// Produces text such as "configuration: SINGLE", then the config's own details, then
		// "execute following jobs after error: true".
		text.append("configuration: ").append(this.trigger.toString()).append("\n");
		text.append(this.config.getDebugDetails()).append("\n");
		text.append("execute following jobs after error: ").append(this.executeFollowingTasksAfterError);
		return TextBlock.safeValueOf(text);
	}

	protected DOMEditController createEditController() {
		return editController;
	}

	protected UserActionList getUserActionList(DOMExplorerDetailSection domDetailPanelSection) {
		UserActionList result = new UserActionList();
		// Taken from the nearest JobExecutionGroupElement ancestor, or PARALLEL if there is none;
		// only EXCLUSIVE changes the menu below.
		JobExecutionGroupType groupType = determineGroupType(this);

		//navigation
		result.add(new DOMUserActions.AsRootUserAction(domDetailPanelSection, this, false));
		result.add(new DOMUserActions.OneFolderUpUserAction(domDetailPanelSection, false));
		result.addSeparator();

		//new node table
		DOMUserActions.NewNodeUserActionListEntry[] nodeActions =
				AbstractJobElement.getNewNodeActions(
						domDetailPanelSection.getLicenseProvider().getLicense(),
						groupType == JobExecutionGroupType.EXCLUSIVE);
		DOMUserActions.NewNodeUserActionList newNodeTable =
				new DOMUserActions.NewNodeUserActionList(domDetailPanelSection, this, nodeActions);

		//label for new node table
		UIText text = UIText.textGlobal("%1 %2 %1")
				.param("%1", Text.valueOf("---"))
				.param("%2", UIText.DE("Jobs"))
				.build();
		// The label reads "--- Jobs ---" because the pattern "%1 %2 %1" places "---" on both
		// sides. It fills row 0 and a separator fills row 1.
		newNodeTable.addLabel(0, text, false, LookAndFeel.FONT_STANDARD_BOLD);
		newNodeTable.addSeparator(1);

		result.addChildren(newNodeTable);

		//clipboard
		result.addSeparator();
		result.add(new DOMUserActions.CutOrCopyNodeUserAction(domDetailPanelSection, this, true));
		result.add(new DOMUserActions.CutOrCopyNodeUserAction(domDetailPanelSection, this, false));

		Class[] supportedClasses;
		// Inside an exclusive group, paste accepts exclusive jobs as well as non-exclusive ones.
		// With 2 exclusive and 3 non-exclusive classes, the result holds 5 entries: the exclusive
		// ones at indices 0-1, then the others at 2-4.
		if (groupType == JobExecutionGroupType.EXCLUSIVE) {
			Class[] parallelNodes = AbstractJobElement.getNonExclusiveSupportedJobClasses(domDetailPanelSection.getLicenseProvider().getLicense());
			Class[] exclusiveNodes = AbstractJobElement.getExclusiveSupportedJobClasses(domDetailPanelSection.getLicenseProvider().getLicense());
			supportedClasses = new Class[parallelNodes.length + exclusiveNodes.length];
			System.arraycopy(exclusiveNodes, 0, supportedClasses, 0, exclusiveNodes.length);
			System.arraycopy(parallelNodes, 0, supportedClasses, exclusiveNodes.length, parallelNodes.length);
		} else {
			supportedClasses = AbstractJobElement.getNonExclusiveSupportedJobClasses(domDetailPanelSection.getLicenseProvider().getLicense());
		}
		// create new array instance
		supportedClasses = ArrayUtil.addToArray(supportedClasses, JobFolderElement.class, new Class[0]);
		// JobFolderElement is accepted in every case, so folders of jobs can always be pasted into
		// a map.
		result.add(new TaskManagementEditorUserActions.PasteJobUserAction(domDetailPanelSection, this, supportedClasses));

		result.add(new DOMUserActions.SortChildrenUserAction(domDetailPanelSection, this));
		result.add(new DOMUserActions.DeleteNodeUserAction(domDetailPanelSection, this));

		result.addSeparator();

		result.add(new DOMUserActions.RenameUserAction(domDetailPanelSection, this));

		return result;
	}

	protected void doFillXMLElement(LNElement xmlElement) {
		// The attribute names used here and in the config's fillXMLElement must match what
		// loadFromXML and trigger.createConfig(xmlElement) read back.
		xmlElement.setAttribute(ACTIVATED, XMLUtil.toString(activated.booleanValue()));
		xmlElement.setAttribute(TRIGGER, XMLUtil.toString(trigger.name()));
		xmlElement.setAttribute("executeFollowingTasksAfterError", XMLUtil.toString(this.executeFollowingTasksAfterError));

		this.config.fillXMLElement(xmlElement);

		if (!recipients.isEmpty()) {
			// Each recipient becomes its own "receiver" child with a "name" attribute; an empty
			// list writes no children.
			for (String recipient : recipients) {
				LNElement receiverElement = new LNElement("receiver");
				receiverElement.setAttribute("name", XMLUtil.toString(recipient));
				xmlElement.addChild(receiverElement);
			}
		}
	}

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// Job maps need at least format version V9_1.
		return DOMVersion.V9_1;
	}

	void setActivated(DOMUIContext context, boolean activated) {
		// Unboxes the stored Boolean; an unchanged value returns early, so no change event fires
		// and the children are not visited.
		if (this.activated == activated)
			return;

		this.activated = activated;
		changed(context);

		IteratorUtil.TypeFilterIterator<AbstractJobElement, AbstractDOMNode> descendants =
				new IteratorUtil.TypeFilterIterator<AbstractJobElement, AbstractDOMNode>(this.getTreeIterator()) {
					public AbstractJobElement filter(AbstractDOMNode obj) {
						return (obj instanceof AbstractJobElement) ? (AbstractJobElement) obj : null;
					}
				};
		while (descendants.hasNext()) {
			AbstractJobElement job = descendants.next();
			// Each job gets the map's new value, so re-activating the map also activates jobs that
			// had been switched off one by one.
			job.setActivated(context, activated);
		}
	}

	void setExecuteFollowingTasksAfterError(DOMUIContext context, boolean executeFollowingTasksAfterError) {
		// Fires changed only when the value really differs.
		if (this.executeFollowingTasksAfterError == executeFollowingTasksAfterError)
			return;

		this.executeFollowingTasksAfterError = executeFollowingTasksAfterError;
		changed(context);
	}

	protected boolean validateChildrenAfterSort() {
		return true;
	}

	private JobExecutionGroupType determineGroupType(AbstractDOMNode element) {
		// Walks up one parent per recursive call. For example, for map → folder → exclusive group,
		// the folder is checked first, then the group returns EXCLUSIVE.
		AbstractDOMNode parent = element.getParent();
		if (parent == null)
			return JobExecutionGroupType.PARALLEL;
		if (parent instanceof JobExecutionGroupElement)
			return ((JobExecutionGroupElement) parent).getType();
		return determineGroupType(parent);
	}

	private void loadFromXML(LNElement xmlElement) {
		// A missing attribute means activated, the same default as for a new map.
		activated = XMLUtil.getBoolean(xmlElement, ACTIVATED, true);

		if (XMLUtil.containsAttribute(xmlElement, TRIGGER)) {
			// The stored value is the enum constant name written by doFillXMLElement; an unknown
			// name makes valueOf throw IllegalArgumentException.
			this.trigger = JobExecutionTrigger.valueOf(XMLUtil.getString(xmlElement, TRIGGER));
		} else {
			trigger = JobExecutionTrigger.SINGLE;
		}

		// When DevelopmentServiceUtil reports daily jobs as disabled, a DAILY map is loaded as
		// URL_CALL instead. The caller's XML element also gets a fresh random elementUUID
		// attribute.
		if (this.trigger.equals(JobExecutionTrigger.DAILY) && DevelopmentServiceUtil.isDailyJobsDisabled()) {
			trigger = JobExecutionTrigger.URL_CALL;
			// assign a new random element UUID
			xmlElement.setAttribute("elementUUID", UUID.createRandom().stringValue());
		}

		// Built from the XML with the possibly rewritten trigger, so the config kind always
		// matches the trigger field.
		config = this.trigger.createConfig(xmlElement);

		this.executeFollowingTasksAfterError = XMLUtil.getBoolean(xmlElement, "executeFollowingTasksAfterError", true);
		recipients = new ArrayList<String>();
		// Rebuilds the list from scratch; recipients are read as stored and are not filtered as
		// setRecipients does.
		for (LNElement receiver : (List<LNElement>) xmlElement.getChildren("receiver")) {
			recipients.add(XMLUtil.getString(receiver, "name"));
		}
	}

	// -------------------------- INNER CLASSES --------------------------

	public static class EditController extends DOMFolderNode.DefaultDOMFolderEditController<JobMapElement> {

		// --------------------------- CONSTRUCTORS ---------------------------

		private EditController(JobMapElement element) {
			// Private, so it is only created by the editController field of its element.
			super(element);
		}

		// -------------------------- OTHER METHODS --------------------------

		protected Object doGetValue(DOMUIContext context, JobMapElement element, String key) {
			// The fixed keys are checked before the config, so a config key with the same name as
			// one of them would never reach the config; unknown keys fall through to the
			// superclass.
			if (Util.equals(key, ACTIVATED))
				return element.activated;
			if (Util.equals(key, EXECUTE_FOLLOWING_TASKS))
				return element.executeFollowingTasksAfterError;
			if (Util.equals(key, RECIPIENTS))
				return element.recipients;
			if (Util.equals(key, TRIGGER))
				return element.trigger;
			if (Util.equals(key, EXECUTION_GROUP_TYPE))
				return element.determineGroupType(element);
			if (element.getConfig().usesValue(key))
				return element.getConfig().getValue(key);
			return super.doGetValue(context, element, key);
		}

		protected List<String> doSetValue(DOMUIContext context, JobMapElement element, String key, Object value) {
			// Collects every key whose displayed value may have changed, so the UI can refresh
			// them.
			List<String> result = new ArrayList<String>();
			if (Util.equals(key, ACTIVATED))
				element.setActivated(context, ((Boolean) value).booleanValue());
			else if (Util.equals(key, EXECUTE_FOLLOWING_TASKS))
				element.setExecuteFollowingTasksAfterError(context, ((Boolean) value).booleanValue());
			else if (Util.equals(key, RECIPIENTS))
				element.setRecipients(context, (List<String>) value);
			else if (Util.equals(key, TRIGGER)) {
				// Replacing the trigger swaps the whole config, so all keys of the new config are
				// reported as changed.
				element.setTrigger(context, (JobExecutionTrigger) value);
				result.addAll(element.getConfig().getAllUsedKeys());
			} else if (element.getConfig().usesValue(key))
				result.addAll(element.getConfig().setValue(context, element, key, value));
			else
				return super.doSetValue(context, element, key, value);

			// Every branch handled here also reports the key itself; keys passed to the superclass
			// return its result unchanged.
			result.add(key);
			return result;
		}

		public boolean doIsForcedProperty(String key) {
			// The recipient list and the schedule keys ("times", "months", "days", "weekdays") are
			// always treated as forced; every other key is decided by the superclass.
			if (Util.equals(key, RECIPIENTS)
					|| Util.equals(key, "times")
					|| Util.equals(key, "times")
					|| Util.equals(key, "times")
					|| Util.equals(key, "months")
					|| Util.equals(key, "days")
					|| Util.equals(key, "weekdays")) {
				return true;
			}

			return super.doIsForcedProperty(key);
		}
	}
}
