/*
 * Stores a theater dialog's scene type and an optional reference to a scene node, and moves both
 * in and out of the node's property map under "keySceneType" and "keyScene". validate reports an
 * error only when the type is REFERENCE and the reference is unset or no longer resolves. The
 * listener callbacks keep the reference in step with its target: a killed scene clears "keyScene"
 * through a property change action, and a changed node key is rewritten through a
 * NodeKeyUpdateAction. The nested SceneTypeOperation, registered by
 * registerPropertyChangeOperation, edits the type through the holder's configuration and clears
 * the scene when the type moves away from REFERENCE.
 */
package com.calnolio.common.ide.nodes.ui.actionconfigurations.datacontainer;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.action.NodeKeyUpdateAction;
import com.calnolio.common.ide.action.PropertyChangeAction;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.AbstractPropertyChangeOperation;
import com.calnolio.common.ide.nodes.IDENodeEditController;
import com.calnolio.common.ide.nodes.ImportHandler;
import com.calnolio.common.ide.nodes.NodeReference;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.configuration.DataContainerDelegate;
import com.calnolio.common.ide.nodes.configuration.NodeConfiguration;
import com.calnolio.common.ide.nodes.configuration.NodeConfigurationHolder;
import com.calnolio.common.ide.nodes.references.IDENodeKeyChangeContext;
import com.calnolio.common.ide.nodes.references.IDENodeKillContext;
import com.calnolio.common.ide.nodes.references.IDENodeListener;
import com.calnolio.common.ide.nodes.tasks.TheaterDialogTaskNode;
import com.calnolio.common.ide.nodes.ui.actionconfigurations.TheaterDialogConfiguration.SceneType;
import com.calnolio.common.ide.nodes.ui.elements.SceneNode;
import com.calnolio.common.ide.nodes.util.NodeClassSet;
import com.calnolio.common.ide.validation.ValidationResult;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;

import org.jetbrains.annotations.NotNull;

/**
 * <p>Data container delegate holding the scene type and the referenced scene of a theater dialog.
 */
public class SceneTheaterDataContainerDelegate implements SceneTheaterDataContainer<SceneTheaterDataContainerDelegate>, DataContainerDelegate
{
	/**
	 * Registers two things with IDENodeEditController: the scene node operation from
	 * SceneNodeDataContainer and this class's own scene type operation.
	 */
	public static void registerPropertyChangeOperation()
	{
		SceneNodeDataContainer.registerPropertyChangeOperation();
		IDENodeEditController.registerPropertyChangeOperation(new SceneTypeOperation());
	}

	/**
	 * Returned by getSupportedNodeClasses and contains only SceneNode.
	 */
	public static final NodeClassSet SUPPORTED_NODE_CLASSES = NodeClassSet.of(SceneNode.class);

	private final NodeReference<SceneNode> scene;
	private final AbstractIDENode node;

	/**
	 * New delegates start as STANDARD, and killDeprecatedData resets the type to this value.
	 */
	private SceneType sceneType = SceneType.STANDARD;

	public SceneTheaterDataContainerDelegate(AbstractIDENode node)
	{
		this.node = node;
		// The reference is owned by the given node, which is also the target of the property
		// actions run in nodeKilled and nodeKeyChanged.
		scene = new NodeReference<>(node);
	}

	/**
	 * Returns the delegate of the owning theater dialog task node's configuration.
	 *
	 * @throws UnsupportedOperationException when the owning node is no theater dialog task node
	 */
	@Override
	public SceneTheaterDataContainerDelegate getSceneTheaterDataDelegate()
	{
		if (node instanceof TheaterDialogTaskNode)
			return ((TheaterDialogTaskNode)node).getNodeConfiguration().getSceneTheaterDataDelegate();
		throw new UnsupportedOperationException("Already inside the delegate.");
	}

	@Override
	public SceneType getSceneType()
	{
		return sceneType;
	}

	@Override
	public void setSceneType(final SceneType sceneType)
	{
		this.sceneType = sceneType;
	}

	@Override
	public NodeReference<SceneNode> getScene()
	{
		return scene;
	}

	@Override
	public void fillPropertyMap(@NotNull final Map<String, Data> dataMap)
	{
		// Stores the enum constant's name, so REFERENCE is saved as the text "REFERENCE" and
		// initializeFromPropertyMap parses it back with valueOf.
		dataMap.put("keySceneType", Text.valueOf(sceneType.name()));
		scene.fillPropertiesMap("keyScene", dataMap);
	}

	@Override
	public void validate(final ValidationResult result, final NodeResolver nodeResolver)
	{
		// A STANDARD type needs no scene. For REFERENCE, a reference that is set but no longer
		// resolves fails the same way as an unset one.
		if (sceneType == SceneType.REFERENCE && (!scene.isSet() || scene.getNode(nodeResolver) == null))
			result.error((Data)UIText.DE("Bitte wählen Sie eine Szene!"));
	}

	@Override
	public void initializeFromPropertyMap(final ImportHandler importHandler, final IDENodeListener listener, final Map<String, Data> dataMap)
	{
		// Expects keySceneType to be present and to hold an exact constant name. A missing key
		// throws NullPointerException at toString, and an unknown name throws
		// IllegalArgumentException from valueOf.
		sceneType = SceneType.valueOf(dataMap.get("keySceneType").toString());
		scene.initByUUID(importHandler, dataMap, "keyScene", listener);
	}

	@Override
	public void kill(final IDEContext context)
	{
		// Passing null as the other configuration means all the scene data is discarded.
		killDeprecatedData(context, null);
	}
	/**
	 * Ignores the other configuration: it always kills the scene reference, resets the type to
	 * STANDARD and returns both property keys.
	 */
	public List<String> killDeprecatedData(final IDEContext context, final NodeConfiguration other)
	{
		final List<String> deletedProps = new ArrayList<>();
		scene.kill(context.getExternalAccessManager().getNodeResolver());
		deletedProps.add("keyScene");
		sceneType = SceneType.STANDARD;
		deletedProps.add("keySceneType");
		return deletedProps;
	}

	@Override
	public NodeClassSet getSupportedNodeClasses()
	{
		return SUPPORTED_NODE_CLASSES;
	}

	@Override
	public void nodeChanged(final IDEContext ideContext, @NotNull final IDENode sourceNode, final PropertyChangeEvent propertyChangeEvent)
	{
	}

	@Override
	public void nodeKilled(final IDEContext context, final IDENodeKillContext killContext)
	{
		// Reacts only when the killed node's key matches the referenced scene. In that case
		// keyScene on the owning node is set to null through executeWithCurrentAction.
		if (scene.pointsToNode(killContext.getDashboardDataKey()))
			PropertyChangeAction.executeWithCurrentAction(context, node, "keyScene", null);
	}

	@Override
	public void nodeKeyChanged(final IDEContext ideContext, final IDENodeKeyChangeContext keyChangeContext)
	{
		// When the referenced scene's key changes, a NodeKeyUpdateAction for keyScene is run
		// through executeNowUndoAfterCurrentAction.
		if (scene.pointsToNode(keyChangeContext.getOldNodeKey()))
			ideContext.getActionHandler().executeNowUndoAfterCurrentAction(ideContext, new NodeKeyUpdateAction(node, "keyScene", keyChangeContext));
	}

	/**
	 * Reads and writes go through getSceneTheaterDataDelegate, so the value is stored in the
	 * delegate rather than in the holder's configuration object.
	 */
	private static final class SceneTypeOperation extends AbstractPropertyChangeOperation<NodeConfigurationHolder<SceneTheaterDataContainer<?>>, SceneType>
	{
		@Override
		protected boolean doSetValue(final IDEContext context, final NodeConfigurationHolder<SceneTheaterDataContainer<?>> holder, final SceneType oldValue,
				final SceneType newValue)
		{
			holder.getNodeConfiguration().getSceneTheaterDataDelegate().setSceneType(newValue);
			// For example, changing REFERENCE to STANDARD clears the scene, changing STANDARD to
			// REFERENCE keeps it, and an unchanged value only repeats the set.
			if (oldValue != newValue && newValue != SceneType.REFERENCE)
				clearScene(context, holder);
			// oldValue is dereferenced here, so it must be non-null; the result is true only for
			// an actual change.
			return !oldValue.equals(newValue);
		}

		@Override
		public String getPropertyName()
		{
			return "keySceneType";
		}

		@Override
		public SceneType getValue(final IDEContext context, final NodeConfigurationHolder<SceneTheaterDataContainer<?>> holder)
		{
			return holder.getNodeConfiguration().getSceneTheaterDataDelegate().getSceneType();
		}

		private void clearScene(final IDEContext context, final NodeConfigurationHolder<SceneTheaterDataContainer<?>> holder)
		{
			// The scene is cleared by a separate PropertyChangeAction that sets keyScene to null,
			// run through executeNowUndoAfterCurrentAction.
			if (holder.getNodeConfiguration().getScene() != null)
				context.getActionHandler()
						.executeNowUndoAfterCurrentAction(context, new PropertyChangeAction(context, holder, "keyScene", null));
		}
	}
}
