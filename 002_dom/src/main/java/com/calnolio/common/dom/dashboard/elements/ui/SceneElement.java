/*
 * Models a dashboard scene that can also act as a dialog, either modal or not modal. It owns a
 * task configuration and a scene bar configuration, passes validation, listener registration,
 * subject changes and node-kill events on to them before the container superclass, and saves them
 * as XML child elements. The fields dialog, dialogType and playModeModal change only through the
 * private setters. Each setter returns the property keys it changed and calls nodeChanged. Those
 * setters are reached through the edit controller, whose operations map property keys to them.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.DashboardComponentElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.SceneBuilder;
import com.calnolio.common.dom.dashboard.sections.SceneElementDPSection;
import com.calnolio.common.dom.script.elements.ScriptRootElementUI;
import com.calnolio.common.dom.script.elements.properties.ScriptFolderElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;
import ln.base_util.IteratorUtil;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class SceneElement extends DashboardContainerElement {

	/**
	 * Only the enum name is saved to XML, so renaming a constant changes the stored format.
	 * toString shows the label through the display formatter, so UI lists show the label rather
	 * than the constant name.
	 */
	public enum DialogType{

		MODAL(UIText.DE("Modal")),
		NOT_MODAL(UIText.DE("Nicht modal"));

		DialogType(@NotNull final UIText label) { this.label=label; }
		private final UIText label;

		@Override
		public String toString() { return DisplayDataFormatContextManager.toDisplayString(label); }
	}

	/**
	 * When a new scene is created, configureNewNode passes the new node and the scene to
	 * LNPanelElement.configureLNPanelElement for its initial setup.
	 */
	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<SceneElement>(SceneElement.class, UIText.DE("Szene"),Symbol.WINDOW_16) {
		protected void configureNewNode(SceneElement sliderRoot, final AbstractDOMNode newNode) {
			LNPanelElement.configureLNPanelElement(newNode, sliderRoot);
		}
	};

	private final TasksConfiguration activityTaskConfiguration = new TasksConfiguration();
	private final SceneBarConfiguration sceneBarConfiguration = new SceneBarConfiguration();
	/**
	 * Only setIsDialog changes this after load. Turning it on or off also resets the dialog type
	 * and two close-task flags.
	 */
	private boolean dialog = false;
	/**
	 * dialogType and playModeModal describe the same choice. playModeModal is true exactly when
	 * dialogType is MODAL, and both setters and initFromXML keep that so.
	 */
	private DialogType dialogType = DialogType.NOT_MODAL;
	private boolean playModeModal = false;

	public SceneElement(){}

	/**
	 * Field initializers run after super returns and before this body, so initFromXML runs last
	 * and its values win over the declared defaults.
	 */
	public SceneElement(final DOMImportExportHandler hdl, final LNElement elem) {
		super(hdl,elem);
		this.initFromXML(hdl, elem);
	}

	@NotNull
	@Override
	public Data getTypeName() { return UIText.DE("Szene"); }

	@NotNull
	@Override
	public Symbol getSymbol() {
		// Only a scene directly under a script root that comes before every other scene among its
		// siblings gets the cascaded icon; every other scene gets the plain window icon.
		return this.isFirstSceneInRoot()
				? Symbol.createCascadingSymbol(Symbol.WINDOW_16, Symbol.DEFAULT_16)
				: Symbol.WINDOW_16;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext c, DOMDPSectionModel dpsmodel, boolean tabbed, DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		return new SceneElementDPSection(c, dpsmodel, this.createConfigurationTab(c,dpsmodel, mode), mode, options);
	}

	public boolean isPlayModeModal() {
	    return this.playModeModal;
	}
	public DialogType getDialogType() {
        return this.dialogType;
    }
	public TasksConfiguration getActivityTaskConfiguration() {
        return this.activityTaskConfiguration;
    }
	public SceneBarConfiguration getSceneBarConfiguration() {
        return sceneBarConfiguration;
    }

	@Override
	public boolean isPasteValid(final AbstractDOMNode sn, final DOMExplorerDetailSection det, final boolean cut) {
		// Only stage, script root and script folder nodes may be pasted here; the section and the
		// cut flag do not change the answer.
		return sn instanceof StageElement
			   || sn instanceof ScriptRootElementUI
			   || sn instanceof ScriptFolderElement;
	}

    @Override
    public void validateNode(final List<Data> errors) {
        // Errors are appended in order: task configuration, then scene bar, then the container's
        // own checks.
        this.getActivityTaskConfiguration().validateNode(errors);
        this.getSceneBarConfiguration().validateNode(errors);
        super.validateNode(errors);
    }

    @Override
	public void register(final Set<DOMNodeListener.Subject> subj) {
	    this.activityTaskConfiguration.register(subj);
		this.sceneBarConfiguration.register(subj);
	    super.register(subj);
	}

    @Override
    public void subjectChanged(final DOMExecutionContext env, final DOMNodeListener.Subject subj) {
        // Only the scene bar configuration is told about subject changes here; the task
        // configuration is only registered.
        this.sceneBarConfiguration.subjectChanged(subj);
        super.subjectChanged(env, subj);
    }

    @Override
	public void nodeKilled(final DOMExecutionContext d, final AbstractDOMNode killed, AbstractDOMNode killedParent) {
		// The two configurations are checked separately, so removing a node used by both calls
		// nodeChanged twice before the superclass handles the kill.
		if (!this.activityTaskConfiguration.nodeKilled(killed).isEmpty()){
			this.nodeChanged(d);
		}

		if(this.sceneBarConfiguration.nodeKilled(killed)){
			this.nodeChanged(d);
		}

		super.nodeKilled(d, killed, killedParent);
	}

	public boolean isFirstSceneInRoot() { return this.getParent() instanceof ScriptRootElementUI && this.isFirstSceneAmongSiblings(); }

	@Override
	protected DOMEditController createEditController() { return new SceneElementEditController(this); }

    @Override
    protected AbstractDashboardBuilder createDashboardBuilder() {
        return new SceneBuilder(this);
    }

	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		// A dialog scene, or any scene not directly under a script root, needs at least V2013_2;
		// only a non-dialog scene under a script root uses the superclass's version.
		if (this.dialog) return DOMVersion.V2013_2;
		if (this.getParent() instanceof ScriptRootElementUI) return super.doGetLeastAvailableVersion();
		return DOMVersion.V2013_2;
	}

	/**
	 * Walks the parent's children in order and stops at the first scene found. With children
	 * [stage, scene A, scene B], A returns true, and B returns false because A is reached first.
	 * Other child types are skipped. A missing parent or not being found gives false.
	 */
	private boolean isFirstSceneAmongSiblings() {
		final AbstractDOMNode p = this.getParent();
		if (p == null) return false;
		for (final AbstractDOMNode child : p.getChildren()) {
			if (child.equals(this)) return true;
			if (child instanceof SceneElement) return false;
		}
		return false;
	}

	private boolean isDialog() {
	    return this.dialog;
	}

	/**
	 * Returns an empty list when the flag is unchanged. Otherwise it always returns IS_DIALOG. It
	 * adds the two type keys if the type was MODAL and must reset to NOT_MODAL, plus any keys the
	 * task configuration reports for the two close-task flags. The caller uses this list to see
	 * which properties to refresh.
	 */
	private List<String> setIsDialog(final DOMUIContext context, final boolean dialog) {
        if (this.dialog == dialog)
            return Collections.emptyList();

        this.dialog = dialog;


        final List<String> result = new ArrayList<>();
        result.add(SceneElementEditController.IS_DIALOG);
        result.addAll(this.setDialogType(context, DialogType.NOT_MODAL));
        result.addAll(this.activityTaskConfiguration.setValue("keyExecuteTaskBeforeClose", false));
        result.addAll(this.activityTaskConfiguration.setValue("keyExecuteTaskAfterClose", false));
        this.nodeChanged(context);

        return result;
    }

	/**
	 * Changing the type also changes playModeModal, so both keys are always reported together. A
	 * repeat call with the same type is a no-op that returns an empty list and does not call
	 * nodeChanged.
	 */
	private List<String> setDialogType(final DOMUIContext context, final DialogType t) {
        if (this.dialogType == t)
            return Collections.emptyList();
        this.dialogType = t;
        this.playModeModal = t == DialogType.MODAL;
        this.nodeChanged(context);

        final List<String> result = new ArrayList<>(2);
        result.add(SceneElementEditController.DIALOG_TYPE);
        result.add(SceneElementEditController.PLAY_MODE_MODAL);

        return result;
    }
	/**
	 * Mirror of setDialogType: true selects MODAL and false selects NOT_MODAL, and both keys are
	 * reported.
	 */
	private List<String> setPlayModeModal(final DOMUIContext context, final boolean playModeModal) {
	    if (this.playModeModal == playModeModal)
	        return Collections.emptyList();

	    this.playModeModal = playModeModal;
        this.dialogType = playModeModal ? DialogType.MODAL : DialogType.NOT_MODAL;
        this.nodeChanged(context);

        final List<String> result = new ArrayList<>(2);
        result.add(SceneElementEditController.DIALOG_TYPE);
        result.add(SceneElementEditController.PLAY_MODE_MODAL);

        return result;
	}


	@Override
	protected void doFillXMLElement(final LNElement elem) {
		super.doFillXMLElement(elem);
		elem.setAttribute("isDialog", XMLUtil.toString(this.dialog));
		elem.setAttribute("dialogType", XMLUtil.toString(this.dialogType.name()));
		elem.addChild(this.activityTaskConfiguration.getXMLElement("TaskConfiguration"));
		elem.addChild(this.sceneBarConfiguration.getXMLElement("SceneBarConfiguration"));
	}

	private void initFromXML(final DOMImportExportHandler hdl, final LNElement elem) {
		// A missing attribute leaves the scene as a non-dialog.
		this.dialog = XMLUtil.getBoolean(elem, "isDialog", false);
		// The stored name is written by doFillXMLElement with name(); a missing or unknown name
		// falls back to NOT_MODAL.
		final String storedDialogType = XMLUtil.getString(elem, "dialogType");
		this.dialogType = Arrays.stream(DialogType.values())
				.filter(type -> type.name().equals(storedDialogType))
				.findFirst()
				.orElse(DialogType.NOT_MODAL);
		// Derived rather than read, so the two fields cannot disagree after loading.
		this.playModeModal = this.dialogType == DialogType.MODAL;
		this.activityTaskConfiguration.initByXMLElement(hdl, elem.getChild("TaskConfiguration"));
		this.sceneBarConfiguration.initByXMLElement(hdl, elem.getChild("SceneBarConfiguration"));
	}

	/**
	 * Binds property keys to the operations that read and write this scene. The operation
	 * instances are static and have no fields, so one set serves every controller.
	 */
	public static class SceneElementEditController extends AbstractDashboardElement.AbstractDashboardEditController<SceneElement> {

		private static final AbstractDOMEditController.EditControllerOperation dialogFlagOperation = new DialogFlagOperation();
		private static final AbstractDOMEditController.EditControllerOperation playModeModalOperation = new PlayModeModalOperation();
		private static final AbstractDOMEditController.EditControllerOperation dialogTypeOperation = new DialogTypeOperation();
		private static final AbstractDOMEditController.EditControllerOperation childrenOperation = new ChildComponentsOperation();
		private static final AbstractDOMEditController.EditControllerOperation activityTaskOperation = new ActivityTaskOperation();
		private static final AbstractDOMEditController.EditControllerOperation sceneBarOperation = new SceneBarOperation();


        public static final String CHILDREN = "keyChildren";
		public static final String IS_DIALOG = "keyIsDialog";
		public static final String DIALOG_TYPE = "keyDialogType";
		public static final String PLAY_MODE_MODAL = "keyPlayModeModal";

		private SceneElementEditController(final SceneElement n) {
			super(n);

			this.registerEditControllerOperation(IS_DIALOG, dialogFlagOperation);
			this.registerEditControllerOperation(PLAY_MODE_MODAL, playModeModalOperation);
			this.registerEditControllerOperation(DIALOG_TYPE, dialogTypeOperation);
			this.registerEditControllerOperation(CHILDREN, childrenOperation);
			// The task and scene bar operations are registered under whole key collections, so
			// each of them serves every key its configuration knows.
			this.registerEditControllerOperation(TasksConfiguration.taskKeys, activityTaskOperation);
			this.registerEditControllerOperation(SceneBarConfiguration.KNOWN_KEYS, sceneBarOperation);

		}
	}

	/**
	 * Passes reads and writes to the scene bar configuration. A write calls nodeChanged only when
	 * the configuration reports changed keys, so writing an unchanged value sends no change
	 * notice.
	 */
	private static class SceneBarOperation implements AbstractDOMEditController.EditControllerOperation<SceneElement, Object> {
        @Override
        public boolean isForcedProperty(final SceneElement element, final String propertyName) {
            return propertyName.equals("keyTaskInputOnReset") || propertyName.equals("keyTaskInputOnReset");
        }

        @Override
        public List<String> setValue(final DOMUIContext c, final String propertyName, final SceneElement d, final Object value) {
            final List<String> result =  d.getSceneBarConfiguration().setValue(propertyName, value);

            if (!result.isEmpty())
                d.nodeChanged(c);

            return result;
        }

        @Override
        public Object getValue(final DOMUIContext c, final String propertyName, final SceneElement d) {
            return d.getSceneBarConfiguration().getValue(propertyName);
        }
    }

	private static class ActivityTaskOperation implements AbstractDOMEditController.EditControllerOperation<SceneElement, Object> {

        @Override
        public boolean isForcedProperty(final SceneElement element, final String propertyName) {
            // Only these two task keys count as forced properties.
            return propertyName.equals("keyInputAfterHide") || propertyName.equals("keyInputBeforeShow");
        }

        @Override
        public List<String> setValue(final DOMUIContext c, final String propertyName, final SceneElement d, final Object value) {
            final List<String> result =  d.getActivityTaskConfiguration().setValue(propertyName, value);

            if (!result.isEmpty())
                d.nodeChanged(c);

            return result;
        }

        @Override
        public Object getValue(final DOMUIContext c, final String propertyName, final SceneElement d) {
            return d.getActivityTaskConfiguration().getValue(propertyName);
        }
	}

	/**
	 * Read-only list of the scene's child components, built fresh from the iteration on each read.
	 */
	private static class ChildComponentsOperation extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<SceneElement, List<DashboardComponentElement>> {
        @Override
        protected List<DashboardComponentElement> getValue(DOMUIContext context, final SceneElement d) {
            return IteratorUtil.buildList(d.getChildComponents());
        }
	}

	private static class DialogFlagOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SceneElement, Boolean> {
        @Override
        protected List<String> setValue(final DOMUIContext c, final SceneElement n, final Boolean val) { return n.setIsDialog(c, val); }

        @Override
        protected Boolean getValue(final DOMUIContext c, final SceneElement n) { return n.isDialog(); }
	}

	private static class PlayModeModalOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SceneElement, Boolean> {
        @Override
        protected List<String> setValue(final DOMUIContext c, final SceneElement n, final Boolean val) { return n.setPlayModeModal(c,val); }

        @Override
        protected Boolean getValue(final DOMUIContext c, final SceneElement n) { return n.isPlayModeModal(); }
	}

	private static class DialogTypeOperation extends AbstractDOMEditController.AbstractEditControllerOperation<SceneElement, DialogType> {
        @Override
        protected List<String> setValue(final DOMUIContext c, final SceneElement n,final DialogType val) { return n.setDialogType(c,val); }

        @Override
        protected DialogType getValue(final DOMUIContext c, final SceneElement n) { return n.getDialogType(); }
	}
}
