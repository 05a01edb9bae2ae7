/*
 * Upgrades a project from a dashboard main class node to a theatre node that holds a stage node.
 * The upgrade removes the old node from its parent, creates the theatre as a sibling and the stage
 * as its child, and fills both through applyStageDefaults. It then copies the initial scene
 * reference onto the stage and sets the project language level to V107. Finally it walks every
 * node of the project and, through relinkDashboardReferences and relinkReference, points app and
 * script main class references that named the removed node at the new theatre. The downgrade does
 * nothing.
 */
package com.calnolio.common.ide.io.legacy.version107;

import com.calnolio.common.ide.io.IDEVersion;
import com.calnolio.common.ide.io.legacy.IDENodeLegacyHandler;
import com.calnolio.common.ide.io.legacy.IDENodePropertiesContainer;
import com.calnolio.common.ide.io.legacy.IDEProjectContainer;
import com.calnolio.common.ide.nodes.IDENodeMetaInfo;
import com.calnolio.common.ide.nodes.util.IDENodeHelper;

import ln.base_data.num.Int16;
import ln.base_data.other.Bool;
import ln.base_data.other.UUID;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.modeling.node.NodeID;

import calnolio.api.dashboard.HorizontalAlignment;
import calnolio.api.dashboard.VerticalAlignment;
import calnolio.api.dashboard.configuration.SwingContainerConfiguration;
import calnolio.api.dashboard.configuration.TextType;

/**
 * Handles the node {@code DashboardMainClass} and the nodes referring to it.<br>
 * <p>
 * In IDE version 107 the dashboard main class is replaced by a Theatre, including a Stage.<br>
 * This handler will create them automatically when converting to version 107.<br>
 * <p>Both are filled with fixed container defaults.<br>
 * <p>
 * It therefore needs to convert the following properties:<br>
 *     - Dashboard reference<br>
 *     - Initial scene reference<br>
 */
public class DashboardMainClassLegacyHandler implements IDENodeLegacyHandler {
	public static NodeID DASHBOARD_MAIN_CLASS_ID = IDENodeHelper.createLegacyNodeID(118);
	
	@Override
	public void convertToNextVersion(
			final IDENodePropertiesContainer nodePropertiesContainer,
			final IDEProjectContainer projectNodeContainer) {
		// The parent is fetched before the removal because the new theatre is attached to that
		// same parent.
		IDENodePropertiesContainer parentNode = nodePropertiesContainer.getParentContainer();
		// remove old node
		parentNode.removeNode(nodePropertiesContainer.getElementID());
		// create theatre as sibling and fill it with defaults
		IDENodePropertiesContainer theatreContainer =
		  projectNodeContainer.createNewNode(parentNode, IDENodeMetaInfo.NODE_ID_THEATRE_NODE);
		// The theatre receives the same container defaults as the stage.
		applyStageDefaults(theatreContainer);
		// create stage as child and fill it with defaults
		IDENodePropertiesContainer stageContainer =
		  projectNodeContainer.createNewNode(theatreContainer, IDENodeMetaInfo.NODE_ID_IDE_STAGE_NODE);
		applyStageDefaults(stageContainer);
		// set stage reference to the initial scene
		String whichNode = "propertyInitialScene";
		String finalID = "nodeID";
		String finalProjectID = "projectID";
		String nodeIDKey = whichNode + "." + finalID;
		String projectIDKey = whichNode + "." + finalProjectID;
        // Both halves of the initial scene reference, propertyInitialScene.nodeID and
        // propertyInitialScene.projectID, are copied from the old node onto the stage under the
        // same keys.
        stageContainer.putValue(nodeIDKey, nodePropertiesContainer.getValue(nodeIDKey));
        stageContainer.putValue(projectIDKey, nodePropertiesContainer.getValue(projectIDKey));
		// add project language level 107
		IDENodePropertiesContainer projectContainer = projectNodeContainer.getRootPropertiesContainer();
		projectContainer.putValue("projectLanguageLevel", Name.valueOf(IDEVersion.V107.name()));
		// set theater references in all referring nodes
		final UUID projectID = projectContainer.getElementID();
		projectNodeContainer.visit(container -> {
			relinkDashboardReferences(container, projectID, nodePropertiesContainer.getElementID(), theatreContainer.getElementID());
		});
	}
	
	/**
	 * Returns without change, so a downgrade keeps the theatre and stage and does not restore the
	 * dashboard main class.
	 */
	@Override
	public void convertToPreviousVersion(
			final IDENodePropertiesContainer nodePropertiesContainer,
			final IDEProjectContainer projectNodeContainer) {
		// Nothing to do.
	}
	
	/**
	 * Writes fifteen fixed layout properties: vertical layout, fill alignment on both axes, no
	 * scrollbars, no toggling, no width or height display, NIL width and height, an empty look and
	 * feel, and no caption or title text. Any values already stored under these keys are
	 * overwritten.
	 */
	private void applyStageDefaults(IDENodePropertiesContainer stageContainer) {
        stageContainer.putValue("keyPanelLayoutType", Text.valueOf(SwingContainerConfiguration.ContainerLayoutType.VERTICAL.name()));
        stageContainer.putValue("keyTogglable", Bool.FALSE);
        stageContainer.putValue("keyColumnWidthEditable", Bool.FALSE);
        stageContainer.putValue("keyDividerLocationSavable", Bool.FALSE);
        stageContainer.putValue("keyHorizontalScrollbar", Bool.FALSE);
        stageContainer.putValue("keyVerticalScrollbar", Bool.FALSE);
        stageContainer.putValue("keyHorizontalAlignmentType", Text.valueOf(HorizontalAlignment.FILL.name()));
        stageContainer.putValue("keyVerticalAlignmentType", Text.valueOf(VerticalAlignment.FILL.name()));
        stageContainer.putValue("keyShowWidth", Bool.FALSE);
        stageContainer.putValue("keyShowHeight", Bool.FALSE);
        stageContainer.putValue("keyWidth", Int16.NIL);
        stageContainer.putValue("keyHeight", Int16.NIL);
        stageContainer.putValue("keyLookAndFeel", Text.valueOf(SwingContainerConfiguration.ContainerLookAndFeelType.EMPTY.name()));
        stageContainer.putValue("keyCaptionType", Text.valueOf(TextType.NO_TEXT.name()));
        stageContainer.putValue("keyTitleType", Text.valueOf(TextType.NO_TEXT.name()));
	}
	
	private void relinkDashboardReferences(IDENodePropertiesContainer currentNodeContainer, UUID projectID, UUID dashboardNodeID, UUID theatreNodeID) {
		// An app main class carries one dashboard reference and a script main class carries two,
		// configuration and execution. Other node types are left alone.
		if (currentNodeContainer.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_APP_MAIN_CLASS)) {
			relinkReference(currentNodeContainer, "propertyDashboardReference", "propertyTheaterReference", projectID, dashboardNodeID, theatreNodeID);
		} else if(currentNodeContainer.getNodeMetaInfoID().equals(IDENodeMetaInfo.NODE_ID_SCRIPT_MAIN_CLASS)) {
			relinkReference(currentNodeContainer, "configurationDashboard", "configurationTheater", projectID, dashboardNodeID, theatreNodeID);
			relinkReference(currentNodeContainer, "executionDashboard", "executionTheater", projectID, dashboardNodeID, theatreNodeID);
		}
	}
	
	/**
	 * Each reference is stored as two flat properties, prefix.nodeID and prefix.projectID. For
	 * example, thisNode configurationDashboard with toThisNode configurationTheater moves
	 * configurationDashboard.projectID and configurationDashboard.nodeID to
	 * configurationTheater.projectID and configurationTheater.nodeID.
	 */
	private void relinkReference(IDENodePropertiesContainer currentNodeContainer, String thisNode, String toThisNode, UUID projectID, UUID dashboardNodeID, UUID theatreNodeID) {
		String whichNode = thisNode;
		String toWhichNode = toThisNode;
		String finalID = "nodeID";
		String finalProjectID = "projectID";
		String dashboardIDKey = whichNode + "." + finalID;
		String dashboardProjectIDKey = whichNode + "." + finalProjectID;
		String theatreIDKey = toWhichNode + "." + finalID;
		String theatreProjectIDKey = toWhichNode + "." + finalProjectID;
		
		// Both halves must match. A missing value, or a reference to a node with the same ID in
		// another project, leaves the node unchanged. The old keys are removed rather than set to
		// NIL.
		if (projectID.equals(currentNodeContainer.getValue(dashboardProjectIDKey)) && dashboardNodeID.equals(currentNodeContainer.getValue(dashboardIDKey))) {
			currentNodeContainer.removeValue(dashboardProjectIDKey);
			currentNodeContainer.removeValue(dashboardIDKey);
			currentNodeContainer.putValue(theatreProjectIDKey, projectID);
			currentNodeContainer.putValue(theatreIDKey, theatreNodeID);
		}
	}
}
