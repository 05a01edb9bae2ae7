/*
 * Base for job nodes in the task management tree. Each job carries an activation flag, a priority
 * supplied by subclasses, and a type name shown as "Job - <subtype>". Static helpers use the
 * license modules to decide which job classes and new-node menu entries are offered. Validation
 * runs only for activated jobs: it compares the priority with that of jobs placed earlier in the
 * nearest enclosing JobMapElement, then calls the subclass's doValidateNode. Removing a job or
 * moving it under a new parent schedules validation of that map's children, because the ordering
 * check depends on the job's siblings.
 */
package com.calnolio.common.dom.taskmanagement.elements;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMLeafEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.lisa.license.License;
import com.calnolio.lisa.license.LicenseModule;
import com.calnolio.lisa.util.Resources;
import com.calnolio.lisa.util.development.DevelopmentServiceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Name;
import ln.base_util.IteratorUtil;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractJobElement extends AbstractTaskManagementDOMElement {

	public static final String EXECUTED_MANUALLY = "executedManually";

	/** Property key for the activation status. */
	public static final String ACTIVATED = "activated";

	/** Property key for the activation status of the ancestor, i.e. of the map the job
	 * is being executed in. */
	public static final String IS_ANCESTOR_ACTIVATED = "isAncestorActivated";

	protected static final Symbol TASK_ELEMENT_SYMBOL = Symbol.JOB_16;

	/**
	 * The activation status.
	 */
	private boolean activated;

	/** Constructor for default settings. */
	public AbstractJobElement() {
		super();
		activated = true;
	}

	/**
	 * Constructor for importing.
	 *
	 * @param handler
	 * 		the handler
	 * @param element
	 * 		the element
	 */
	public AbstractJobElement(DOMImportExportHandler handler, LNElement element) {
		super(handler, element);
		loadActivated(element);
	}

	public static Class<?>[] getExclusiveSupportedJobClasses(License license) {
		Set<LicenseModule> licenses = license.getLicenseModules();
		// The array always has three slots; without LN_BASIS all three stay null rather than the
		// array being empty.
		Class<?>[] jobClasses = new Class[3];
		if (licenses.contains(LicenseModule.LN_BASIS)) {
			jobClasses[0] = ShutdownJobElement.class;
			jobClasses[1] = RestartJobElement.class;
			jobClasses[2] = DelayedExecutionJobElement.class;
		}
		return jobClasses;
	}

	public static Class<?>[] getNonExclusiveSupportedJobClasses(@NotNull License license) {
		List<Class<?>> jobClasses = new ArrayList<Class<?>>();
		Set<LicenseModule> licenses = license.getLicenseModules();
		if (licenses.contains(LicenseModule.LN_BASIS)) {
			jobClasses.add(BackupJobElement.class);
			jobClasses.add(SendMyTasksJobElement.class);
			jobClasses.add(LNInternalJobElement.class);
			jobClasses.add(SendEMailJobElement.class);
		}
		if (licenses.contains(LicenseModule.FI_BASIS)) {
			jobClasses.add(RDBMSExportJobElement.class);
		}
		// Execute-objects jobs need either module, unlike the RDBMS export above, which needs
		// FI_BASIS alone.
		if (licenses.contains(LicenseModule.FI_BASIS) || licenses.contains(LicenseModule.POWER_IMPORT)) {
			jobClasses.add(ExecuteObjectsJobElement.class);
		}
		if (licenses.contains(LicenseModule.CRM) || licenses.contains(LicenseModule.ADAM)) {
			jobClasses.add(SendReminderJobElement.class);
		}
		// The dummy job class is added only when running in the development environment.
		if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
			jobClasses.add(DummyJobElement.class);

		}

		return jobClasses.toArray(new Class<?>[0]);
	}

	@Override
	public final @NotNull
	Data getTypeName() {
		return UIText.textGlobal("%1 - %2")
				.param("%1", UIText.DE("Job"))
				.param("%2", doGetTypeName())
				.build();
	}

	public boolean isActivated() {
		return activated;
	}

	@Override
	public int getRowFormatID() {
		return activated ? Resources.FORMAT_CONTENT_BLUE : Resources.FORMAT_CONTENT_GRAY;
	}

	@Override
	public @NotNull
	Symbol getSymbol() {
		return TASK_ELEMENT_SYMBOL;
	}

	@Override
	public final void validateNode(List<Data> issues) {
		if (isActivated()) {
			// report preceding jobs that would have to run after this job
			JobPriority priority = getJobPriority();
			Iterator<AbstractJobElement> predecessingJobs = getPredecessingJobs();
			while (predecessingJobs.hasNext()) {
				AbstractJobElement element = predecessingJobs.next();
				// A lower ordinal must run first; for example, this job with ordinal 1 and an
				// earlier job with ordinal 2 gives 1 < 2 and raises an issue, while equal ordinals
				// pass.
				if (priority.ordinal() < element.getJobPriority().ordinal()) {
					issues.add(UIText.textDE("Der Job ‘%1’ muss vor dem Job ‘%2‘ ausgeführt werden! Bitte passen Sie die Reihenfolge der Jobs entsprechend an!")
							.param("%1", Name.valueOf(toString()))
							.param("%2", Name.valueOf(element.toString())).build());
				}
			}
			// Because this call sits inside the activation check, subclass checks such as the
			// missing-database rule are skipped for deactivated jobs.
			doValidateNode(issues);
		}
	}

	/**
	 * Returns all parameters relevant for the execution of the job.
	 *
	 * @return a map with execution relevant parameters
	 */
	public abstract Map<String, Object> getExecutionParameters();

	/**
	 * Returns debugging information for the job.
	 *
	 * @return debugging information
	 */
	public abstract @NotNull
	Data getDebugDetails();

	/** Returns if the enclosing job map is activated, or true if there is none. */
	protected boolean isAncestorActivated() {
		// A job with no enclosing job map counts as having an active ancestor.
		return getJobMapElementParent(this) == null || getJobMapElementParent(this).isActivated();
	}

	@Override
	protected void doKill(DOMExecutionContext context) {
		JobMapElement parent = getJobMapElementParent(this);
		// Both a context and an enclosing map are needed to schedule the revalidation of the
		// remaining sibling jobs.
		if (context != null && parent != null) {
			scheduleChildrenValidation(context, parent);
		}
	}

	@Override
	protected void parentChanged(DOMExecutionContext ec, AbstractDOMNode oldParent, AbstractDOMNode newParent) {
		// The superclass update runs first, so the parent lookup below walks up from the new
		// parent.
		super.parentChanged(ec, oldParent, newParent);
		JobMapElement parent = getJobMapElementParent(this);
		if (ec != null && parent != null) {
			scheduleChildrenValidation(ec, parent);
		}
	}

	static DOMUserActions.NewNodeUserActionListEntry[] getNewNodeActions(License license, boolean addExclusives) {
		// Copies the modules into a new set so the membership checks below run against a local
		// set.
		Set<LicenseModule> licenses = new HashSet<>(license.getLicenseModules());
		List<DOMUserActions.NewNodeUserActionListEntry> actions = new ArrayList<>();

		addIfLicensed(actions, licenses, LicenseModule.LN_BASIS, BackupJobElement.NEW_NODE_CONFIGURATION, ImdbOptimizationJobElement.NEW_NODE_CONFIGURATION);

		if (licenses.contains(LicenseModule.POWER_IMPORT) || licenses.contains(LicenseModule.FI_BASIS)) {
			addIfLicensed(actions, licenses, LicenseModule.FI_BASIS, ExecuteObjectsJobElement.NEW_NODE_CONFIGURATION);
		}
		addIfLicensed(actions, licenses, LicenseModule.FI_BASIS, RDBMSExportJobElement.NEW_NODE_CONFIGURATION);
		if (licenses.contains(LicenseModule.CRM) || licenses.contains(LicenseModule.ADAM)) {
			actions.add(SendReminderJobElement.NEW_NODE_CONFIGURATION);
		}
		addIfLicensed(actions, licenses, LicenseModule.LN_BASIS, SendMyTasksJobElement.NEW_NODE_CONFIGURATION, SendEMailJobElement.NEW_NODE_CONFIGURATION, SendMessageJobElement.NEW_NODE_CONFIGURATION, LNInternalJobElement.NEW_NODE_CONFIGURATION);
		if (DevelopmentServiceUtil.isDevelopmentEnvironment()) {
			// Dummy job is offered only in the development environment
			actions.add(DummyJobElement.NEW_NODE_CONFIGURATION);
		}
		// Exclusive jobs appear only on request, grouped behind their own separator and still
		// gated by LN_BASIS.
		if (addExclusives) {
			actions.add(DOMUserActions.NewNodeConfiguration.SEPARATOR);
			addIfLicensed(actions, licenses, LicenseModule.LN_BASIS, DelayedExecutionJobElement.NEW_NODE_CONFIGURATION, ShutdownJobElement.NEW_NODE_CONFIGURATION, RestartJobElement.NEW_NODE_CONFIGURATION);
		}

		// The folder entry is always last, behind a separator, whatever modules are licensed.
		actions.add(DOMUserActions.NewNodeConfiguration.SEPARATOR);
		actions.add(JobFolderElement.NEW_NODE_CONFIGURATION);
		return actions.toArray(new DOMUserActions.NewNodeUserActionListEntry[0]);
	}

	@NotNull
	protected abstract JobPriority getJobPriority();

	protected abstract @NotNull
	Data doGetTypeName();

	protected abstract void doValidateNode(List<Data> issues);

	@Override
	protected void doFillXMLElement(LNElement xmlElement) {
		xmlElement.setAttribute(ACTIVATED, XMLUtil.toString(activated));
	}

	void setActivated(@Nullable DOMExecutionContext ec, boolean activated) {
		// Returns early when the value is unchanged, so no change notification fires.
		if (this.activated == activated) {
			return;
		}
		this.activated = activated;
		nodeChanged(ec);
	}

	protected Iterator<AbstractJobElement> getFollowingJobs() {
		JobMapElement parent = getJobMapElementParent(this);
		if (parent != null) {
			Iterator<AbstractDOMNode> iter = parent.getTreeIterator();
			// Walks the whole map tree in iterator order; the passedSelf flag flips at this node,
			// so only jobs met after it are kept, and null is returned for every node to be left
			// out.
			return new IteratorUtil.TypeFilterIterator<AbstractJobElement, AbstractDOMNode>(iter){
				private boolean passedSelf = false;

				@Override
				public AbstractJobElement filter(AbstractDOMNode dataItem) {
					if (dataItem == AbstractJobElement.this){
						passedSelf = true;
						return null;
					}
					if (passedSelf && dataItem instanceof AbstractJobElement){
						return (AbstractJobElement)dataItem;
					}
					return null;
				}
			};
		}
		return IteratorUtil.getEmptyIterator();
	}

	protected Iterator<AbstractJobElement> getPredecessingJobs() {
		JobMapElement parent = getJobMapElementParent(this);
		if (parent != null) {
			Iterator<AbstractDOMNode> iter = parent.getTreeIterator();
			// Mirror of the following-jobs iterator: only job nodes met before this node are kept,
			// though the iterator still walks the rest of the tree.
			return new IteratorUtil.TypeFilterIterator<AbstractJobElement, AbstractDOMNode>(iter){
				private boolean passedSelf = false;

				@Override
				public AbstractJobElement filter(AbstractDOMNode dataItem) {
					if (dataItem == AbstractJobElement.this){
						passedSelf = true;
						return null;
					}
					if (!passedSelf && dataItem instanceof AbstractJobElement){
						return (AbstractJobElement)dataItem;
					}
					return null;
				}
			};
		}
		return IteratorUtil.getEmptyIterator();
	}

	/**
	 * Climbs the parent chain recursively; returns the node itself if it is a JobMapElement, and
	 * null once the chain ends without one.
	 */
	protected JobMapElement getJobMapElementParent(AbstractDOMNode child) {
		if (child != null && !(child instanceof JobMapElement)) {
			return getJobMapElementParent(child.getParent());
		}
		return (JobMapElement) child;
	}

	/**
	 * One license gate covers several menu entries, which are added in the order given.
	 */
	private static void addIfLicensed(final List<DOMUserActions.NewNodeUserActionListEntry> results, final Set<LicenseModule> licenses, final LicenseModule forLicense,
									  final DOMUserActions.NewNodeConfiguration newJobConfig, final DOMUserActions.NewNodeConfiguration ... otherConfigs) {
		if (!licenses.contains(forLicense)) {
			return;
		}
		results.add(newJobConfig);
		Collections.addAll(results, otherConfigs);
	}

	private void loadActivated(LNElement element) {
		// A missing attribute means activated, matching the default constructor.
		activated = XMLUtil.getBoolean(element, ACTIVATED, true);
	}

	/**
	 * Edit controller.
	 */
	public static class JobElementEditController<T extends AbstractJobElement>
			extends AbstractDOMLeafEditController<T> {

		protected JobElementEditController(T dataItem) {
			super(dataItem);
		}

		@Override
		protected Object doGetValue(DOMUIContext context, T item, String columnTechName) {
			if (Util.equals(columnTechName, ACTIVATED)) {
				return item.isActivated();
			} else if (Util.equals(columnTechName, IS_ANCESTOR_ACTIVATED)) {
				return item.isAncestorActivated();
			} else {
				// Unknown columns yield null here without deferring to the leaf controller.
				return null;
			}
		}

		@Override
		protected List<String> doSetValue(DOMUIContext context, T item, String columnTechName, Object value) {
			// Only ACTIVATED is writable; any other column, including IS_ANCESTOR_ACTIVATED, is
			// ignored but still reported back as changed.
			if (Util.equals(columnTechName, ACTIVATED)) {
				item.setActivated(context, ((Boolean) value).booleanValue());
			}
			return Collections.singletonList(columnTechName);
		}
	}
}
