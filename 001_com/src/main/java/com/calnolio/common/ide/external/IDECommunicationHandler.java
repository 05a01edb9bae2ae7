package com.calnolio.common.ide.external;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.io.Serializable;

import ln.base_data.Data;
import ln.base_data.collection.ReadableRow;
import ln.base_data.other.UUID;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;

import org.jetbrains.annotations.NotNull;

/**
 * Interface that handles communication from the IDE to sub systems.
 */
public interface IDECommunicationHandler {
	
	/**
	 * A no-op handler: every send, clear and shutdown call is ignored, so execution can run
	 * without any debug or data receiver.
	 */
	IDECommunicationHandler NO_COMMUNICATION_HANDLER = new IDECommunicationHandler() {

		// Ignores the project, store and resolver entirely.
		public void setCurrentExecutedProject(ProjectNode project, DataProvider store, NodeResolver nodeResolver) {
		}
		
		// Row data sent here is dropped; nothing is recorded for a later clearDebugData.
		public void sendDebugRow(DashboardDataKey key, int row, ReadableRow data) {
		}

		public void sendFieldValue(DashboardDataKey key, Data data) {
		}

		public void sendTableData(DashboardDataKey key, ScriptTable table) {
		}
		
		public void sendCollectionData(DashboardDataKey key, ScriptTable table) {
		}

		public void clearDebugData(DashboardDataKey key) {
		}
		
		// The packet is never interpreted, so its interpret method is not called.
		public void sendDebugPacket(@NotNull DebugPacket debugPacket) {
		}
		
		// Nothing is stopped or cleared whichever flag is passed.
		public void shutdown(boolean stopPriviledgedAccess) {}
	};
	
	/**
	 * Sets the project that is currently executed.
	 */
	public void setCurrentExecutedProject(ProjectNode project, DataProvider store, NodeResolver nodeResolver);
	
	/**
	 * Sends a debug row, which contains the execution status of the conditional item.
	 * @param key instance this row applies to
	 * @param conditionalIndex conditional index this row applies to
	 * @param data row containing the value and execution status
	 */
	public void sendDebugRow(DashboardDataKey key, int conditionalIndex, ReadableRow data);

	/**
	 * Sends a value for a field.
	 * @param key instance this row applies to
	 * @param data value for the field
	 */
	public void sendFieldValue(DashboardDataKey key, Data data);
	
	/**
	 * Sends data for a table contained in the instance.
	 * @param instance where the value was received for
	 * @param data value of the table
	 */
	public void sendTableData(DashboardDataKey instance, ScriptTable data);

	/**
	 * Sends data for a collection contained in the instance.
	 * @param instance where the value was received for
	 * @param data value of the collection
	 */
	public void sendCollectionData(DashboardDataKey instance, ScriptTable data);

	/**
	 * Clears the debug data previously sent for the instance.
	 */
	public void clearDebugData(DashboardDataKey key);
	
	/**
	 * Sends a debug packet to be interpreted.
	 * @param packet the packet
	 */
	public void sendDebugPacket(@NotNull DebugPacket packet);
	
	/**
	 * Clears debug-related data and stops sending packets, if applicable.
	 */
	public void shutdown(boolean stopPriviledgedAccess);
	
	/**
	 * Marker for debug packets
	 */
	public interface DebugPacket extends Serializable {
		
		/**
		 * Interprets the packet.
		 * @param ideContext	the IDE context which can be used to obtain the current run context
		 * @param runContextUUID	the unique ID of the current run context
		 */
		public void interpret(IDEContext ideContext, UUID runContextUUID);
		
	}
	
}
