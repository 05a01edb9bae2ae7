package com.calnolio.common.ide.externaleditor;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.interfaces.KillAwareNode;

import org.jetbrains.annotations.Nullable;

/**
 * A Marker Interface for {@link IDENode}s that can be exported to the file system.
 */
public interface FileSyncableIDENode extends IDENode, KillAwareNode {
	/**
	 * Send a {@link KillAwareNode#prepareKill(IDEContext)} operation to the {@link ExternalEditorSynchronisation}
	 * to handle any file syncable node.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	default boolean prepareKill(final IDEContext ideContext) {
		// A null synchronisation means none is active, so killing proceeds without touching any
		// files.
		final ExternalEditorSynchronisation editorSynchronisation = ideContext.getEditorSynchronisation();
		if (editorSynchronisation == null) {
			return true;
		} else {
			return editorSynchronisation.killNode(this);
		}
	}

	/**
	 * Do nothing when killing has been aborted.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	default void killAborted(final IDEContext ideContext) {
	}

	/**
	 * Inform the {@link ExternalEditorSynchronisation} about the "undeletion" of a node.
	 * Basically the node is reexported.
	 * <p>
	 * {@inheritDoc}
	 */
	@Override
	default void killingUndone(final IDEContext ideContext) {
		// Wenn NULL, dann ist keine Synchronisation aktiv.
		final ExternalEditorSynchronisation editorSynchronisation = ideContext.getEditorSynchronisation();
		if (editorSynchronisation != null) {
			editorSynchronisation.nodeCreated(this);
		}
	}

	/**
	 * Get the parent {@link FileSyncableIDENode} of this node.
	 *
	 * @return the parent, if present
	 */
	@Nullable
	default FileSyncableIDENode getParentPackage() {
		// getAncestorOfClass is called on the parent, not on this node. That makes the result the
		// nearest syncable node strictly above this one.
		final IDENode parent = this.getParent();
		return (parent == null) ? null : parent.getAncestorOfClass(FileSyncableIDENode.class);
	}
}
