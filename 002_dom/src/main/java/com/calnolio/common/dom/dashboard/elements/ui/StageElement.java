package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.StageBuilder;
import com.calnolio.common.dom.dashboard.sections.DashDetailDPSection;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.script.elements.properties.ScriptFolderElement;
import com.calnolio.lisa.help.HelpID;

import java.util.Collection;
import java.util.List;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A stage is a container that shows one of its scenes at a time. The first scene below it is the
 * one shown when the stage appears; actions of type "perform scene" and the history navigation
 * exchange the scene on a stage at run time.
 */
public class StageElement extends LNPanelElement {

	private static final long serialVersionUID = -6127409365417254230L;

	public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration<StageElement>(StageElement.class, UIText.DE("Bühne"),
	        Symbol.DOCKINGSTATE_16) {

		@Override
		protected void configureNewNode(StageElement newNode, AbstractDOMNode parentNode) {
			super.configureNewNode(newNode, parentNode);
			// Runs after the base setup so the panel settings of a new container apply to the
			// stage as well.
			LNPanelElement.configureLNPanelElement(parentNode, newNode);
		}
	};

	public StageElement() {
		super();
	}

	public StageElement(DOMImportExportHandler handler, LNElement element) {
		super(handler, element);
	}

	@Override
	@NotNull
	public Data getTypeName() {
		// Type name and symbol come from the new-node configuration, so the tree and the "new"
		// menu show the same.
		return NEW_NODE_CONFIG.getNodeTypeNameData();
	}

	@NotNull
	@Override
	public Symbol getSymbol() {
		return NEW_NODE_CONFIG.getSymbol();
	}

	/**
	 * @return the first scene below this stage, or null for an empty stage (e.g. the stage a scene
	 *         dialog creates before it puts its scene on it)
	 */
	@Nullable
	public SceneElement getInitialScene() {
		return findFirstScene(this);
	}

	@Nullable
	private static SceneElement findFirstScene(AbstractDOMNode parent) {
		// Depth first in child order: a scene inside an earlier folder wins over a later scene
		// directly below the stage.
		for (AbstractDOMNode child : parent.getChildren()) {
			if (child instanceof SceneElement) {
				return (SceneElement) child;
			}
			// Children other than scenes and folders are skipped, not searched.
			if (child instanceof ScriptFolderElement) {
				SceneElement scene = findFirstScene(child);
				if (scene != null) {
					return scene;
				}
			}
		}
		// Reached when no scene sits below this node at any depth.
		return null;
	}

	@Override
	public DOMDPSection createDOMDPSection(DOMUIContext ctx, DOMDPSectionModel model, boolean tabbed, Mode mode, Options... options) {
		return new DashDetailDPSection(ctx, model, createConfigurationTab(ctx, model, mode), HelpID.create("ScriptDesigner.Stage"), mode);
	}

	/**
	 * A stage holds scenes and folders with scenes only.
	 */
	@Override
	public DOMUserActions.NewNodeConfiguration[] getNewNodeConfigurations(DOMExplorerDetailSection origin) {
		return new DOMUserActions.NewNodeConfiguration[] { SceneElement.NEW_NODE_CONFIG, DOMUserActions.NewNodeConfiguration.SEPARATOR, ScriptFolderElement.NEW_NODE_CONFIG };
	}

	@Override
	public boolean isPasteValid(AbstractDOMNode pastedNode, DOMExplorerDetailSection section, boolean cut) {
		// Matches the node types the stage can create, so paste cannot add anything the "new" menu
		// would not.
		return pastedNode instanceof SceneElement || pastedNode instanceof ScriptFolderElement;
	}

	@Override
	protected Collection<DOMImportExportHandler.PasteElementValidator> createPasteValidators() {
		Collection<DOMImportExportHandler.PasteElementValidator> validators = super.createPasteValidators();
		// Checks the XML of a pasted element by its class name before any node is built; only
		// scene and folder elements pass.
		validators.add((element, pasting) -> SceneElement.class.getName().equals(XMLUtil.getString(element, "classname"))
		        || ScriptFolderElement.class.getName().equals(XMLUtil.getString(element, "classname")));
		return validators;
	}

	/**
	 * The scenes are shown one at a time, so no child fills the stage's layout.
	 */
	@Override
	protected boolean isFillNodeEnabled() {
		return false;
	}

	@NotNull
	@Override
	public UIConfigurationPanelConfig createUIConfigurationPanelConfig() {
		return new UIConfigurationPanelConfig().showPanelConfig(true).showText(false).showTitle(false).showTooltip(false);
	}

	@Override
	protected AbstractDashboardBuilder createDashboardBuilder() {
		return new StageBuilder(this);
	}

	@Override
	public void validateNode(List<Data> messages) {
		super.validateNode(messages);
		// Without a scene the stage has nothing to show when it appears.
		if (getInitialScene() == null) {
			messages.add(UIText.DE("Die Bühne enthält keine Szene."));
		}
	}

	/**
	 * Stages came with scene navigation in 2013.2.
	 */
	@Override
	protected DOMVersion doGetLeastAvailableVersion() {
		return DOMVersion.V2013_2;
	}
}
