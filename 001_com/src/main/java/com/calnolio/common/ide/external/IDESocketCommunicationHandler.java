/*
 * Connects to a local socket port and exchanges serialized objects with the peer over it. Order
 * packets are read on a background thread and executed against this handler, and debug packets
 * carrying values, tables, rows and collections are written back. When a project is set,
 * debug-enabled field and table nodes in its tree get data-provider listeners that push each new
 * value out. Collection nodes are only recorded, so that later debug requests for them can be
 * answered. The nested packet classes are the payloads; on the receiving IDE side each applies its
 * data to the debug data of a process entry, and startCommunicationThread must be called before
 * any request is read.
 */
package com.calnolio.common.ide.external;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.execution.IDEProcessManager;
import com.calnolio.common.ide.nodes.AbstractIDENode;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.interfaces.DebugDataCarryingIDENode;
import com.calnolio.common.ide.nodes.structure.ProjectNode;
import com.calnolio.common.ide.nodes.variables.IDEAbstractCollectionNode;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;
import com.calnolio.common.ide.nodes.variables.IDETableNode;
import com.calnolio.common.ide.util.IDEPredicates;
import com.calnolio.lisa.datawrapper.data.DataColumn;
import com.calnolio.lisa.datawrapper.data.DataRowMetaData;
import com.calnolio.lisa.datawrapper.data.InputDataRow;
import com.calnolio.lisa.datawrapper.data.MutableInputDataRow;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.collection.ReadableDataList;
import ln.base_data.collection.ReadableRow;
import ln.base_data.exception.LNException;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;
import ln.base_data.text.Text;
import ln.base_data.text.VarChar;
import ln.base_log.Logger;
import ln.base_util.IteratorUtil;

import calnolio.api.dashboard.data.DashboardDataKey;
import calnolio.api.dashboard.fidataaccess.DataProvider;
import calnolio.api.dashboard.fidataaccess.DataProvider.DataProviderListener;

import org.jetbrains.annotations.NotNull;

public class IDESocketCommunicationHandler implements IDECommunicationHandler, IDEProcessManager.RequestExecutor
{
    /**
     * Created in the constructor but not started until startCommunicationThread; shutdown
     * interrupts it.
     */
    @NotNull private final Thread communicationThread;
    /**
     * Shared by every outgoing packet; opened in the constructor, before the reader thread opens
     * its input stream.
     */
    @NotNull private final ObjectOutputStream outputStream;

    /**
     * Keys of field and table nodes mapped to the listener registered with dataProvider for each,
     * kept so that removeListeners can unregister exactly those listeners.
     */
    private final Map<DashboardDataKey, DataProviderListener> providerListeners = new HashMap<>();
    /**
     * Keys of debug-enabled collection nodes; they have no listener and serve only to accept debug
     * requests in isKnownKey.
     */
    private final Set<DashboardDataKey> debugKeys = new HashSet<>();

    /**
     * Null until setCurrentExecutedProject is called; handleDebugRequest drops requests while it
     * is null.
     */
    private DataProvider dataProvider;
    private ProjectNode projectNode;

    private NodeResolver nodeResolver;

    public IDESocketCommunicationHandler(int port) throws IOException
    {
        // The ObjectOutputStream constructor writes the serialization header at once, so the peer
        // can open its input stream; the matching ObjectInputStream is opened on the reader thread
        // because its constructor blocks until the peer's header arrives.
        final Socket socket = new Socket("localhost", port);
        outputStream = new ObjectOutputStream(socket.getOutputStream());
        communicationThread = new Thread(new PacketReader(this, socket), "IDEClientCommunicationHandlerSocketThread");
    }

    @Override
    public void setCurrentExecutedProject(ProjectNode projectNode, DataProvider dataProvider, NodeResolver nodeResolver)
    {
        // Old listeners must be removed before the field is overwritten, because removeListeners
        // unregisters them from this.dataProvider; on the first call there is nothing to remove.
        if (this.dataProvider != null)
        {
            removeListeners();
        }

        this.dataProvider = dataProvider;
        this.nodeResolver = nodeResolver;
        this.projectNode = projectNode;
        // Must run after the assignments, since it registers listeners on the new dataProvider.
        registerListeners(projectNode);
    }

    public void sendPacket(Object packet)
    {
        try
        {
            outputStream.writeObject(packet);
        } catch (IOException e)
        {
            Logger.fatal(e);
        }
    }

    public void startCommunicationThread()
    {
        this.communicationThread.start();
    }


    @Override
    public void sendDebugRow(DashboardDataKey dataKey, int index, ReadableRow row)
    {
        sendDebugPacket(new RowDebugPacket(dataKey, row));
    }

    @Override
    public void sendFieldValue(DashboardDataKey dataKey, Data value)
    {
        sendDebugPacket(new ValueDebugPacket(dataKey, value));
    }

    @Override
    public void sendTableData(DashboardDataKey dataKey, ScriptTable table)
    {
        sendDebugPacket(new TableDebugPacket(dataKey, table));
    }

    @Override
    public void sendCollectionData(DashboardDataKey dataKey, ScriptTable table)
    {

        sendDebugPacket(new CollectionDebugPacket(dataKey, table));
    }

    @Override
    public void clearDebugData(DashboardDataKey dataKey)
    {

        sendDebugPacket(new ClearDebugPacket(dataKey));
    }

    /**
     * Synchronized on the handler, so concurrent callers of this method write whole objects one
     * after another on the shared stream.
     */
    @Override
    public synchronized void sendDebugPacket(@NotNull DebugPacket packet)
    {
        try
        {
            outputStream.writeObject(packet);
        }
        catch (IOException e)
        {
            // Write failures are logged, not thrown, so the caller carries on.
            Logger.fatal(e);
        }
    }

    @Override
    public void shutdown(boolean sendProcessStopped)
    {
        // The stop packet has to be written before the stream is closed below.
        if (sendProcessStopped)
        {
            sendDebugPacket(new ProcessStoppedPacket());
        }
        // Sets the flag that the reader loop checks before each read.
        communicationThread.interrupt();
        try
        {
            outputStream.close();
        }
        catch (IOException e)
        {
            Logger.fatal(e);
        }
    }

    @Override
    public void handlePushAppRequest(String url)
    {
        throw new IllegalStateException("The method handlePushAppRequest() is implemented in SummaClientIDESocketCommunicationHandler, not in IDESocketCommunicationHandler. Please use other CommunicationHandler. Push App failed!");
    }

    @Override
    public void handleDebugRequest(IDEProcessManager.DebugOrderPacket<? extends Data> packet)
    {
        try
        {
            // No project has been set yet, so the request gets no reply.
            if (dataProvider == null)
            {
                return;
            }

            final DashboardDataKey dataKey = packet.getDashboardDataKey();
            // Only keys registered by registerListeners, for field, table or collection nodes, are
            // answered; any other key is logged at debug level and dropped.
            if (!isKnownKey(dataKey))
            {
                final Text message = Text.safeValueOf("Unknown DashboardDataKey: " + dataKey);
                Logger.debug(message);
                return;
            }

            // Each element of the result is itself a list holding one row, and each value goes
            // into the column at the same position.
            final ReadableDataList result = packet.handleOrder(projectNode, nodeResolver, dataProvider);

            // Every column gets the VarChar type, whatever the values hold; column names are
            // turned into display strings.
            final UserDefinedDataType type = UserDefinedDataType.valueOf(VarChar.TYPE);
            final DataRowMetaData metaData = new DataRowMetaData();
            packet.getColumnNames().forEach(column -> metaData.addDataColumn(new DataColumn(DisplayDataFormatContextManager.toDisplayString(column), type)));
            final ScriptTable table = new ScriptTable();
            table.setMetaData(metaData);

            // For column names [a, b] and a result [[1, x], [2, y]], the table gets two columns
            // and two rows, (1, x) and (2, y).
            for (int i = 0; i < result.size(); i++)
            {
                final MutableInputDataRow row = new MutableInputDataRow(metaData);
                final ReadableDataList data = (ReadableDataList) result.get(i);
                for (int j = 0; j < data.size(); j++)
                {
                    row.set(j, data.get(j));
                }
                table.add(row);
            }

            // The reply goes out as a collection packet under the requested key.
            sendCollectionData(packet.getDashboardDataKey(), table);
        }
        catch (Exception e)
        {
            // Any failure, including a cast failure on a result element, is logged rather than
            // thrown.
            Logger.fatal(LNException.getMessageDataFrom(e));
        }
    }


    private Map<DashboardDataKey, DataProviderListener> getListeners()
    {
        return providerListeners;
    }

    /**
     * Walks the whole node tree under the project, keeping only DebugDataCarryingIDENode
     * instances, and skips those whose debug flag is off.
     */
    private void registerListeners(ProjectNode projectNode)
    {
        final Iterator<DebugDataCarryingIDENode> debugDataCarryingIDENodeIterator = IteratorUtil.getTypeFilterIterator(IDENode.getTreeIterator(projectNode), IDEPredicates.createFilterFunction(DebugDataCarryingIDENode.class));

        while (debugDataCarryingIDENodeIterator.hasNext())
        {
            final DebugDataCarryingIDENode debugDataCarryingIDENode = debugDataCarryingIDENodeIterator.next();
            if (debugDataCarryingIDENode.isDebugEnabled().isTrue())
            {
                if (debugDataCarryingIDENode instanceof IDEFieldNode)
                {
                    final DashboardDataKey dashboardDataKey = debugDataCarryingIDENode.createDashboardDataKey();
                    // The listener ignores its first argument, casts the value to Data and sends
                    // it under the key captured here.
                    final DataProviderListener listener = (string, value) -> sendFieldValue(dashboardDataKey, ((Data) value));
                    dataProvider.addPersistentDataProviderListener(dashboardDataKey, listener);
                    providerListeners.put(dashboardDataKey, listener);
                }
                else if (debugDataCarryingIDENode instanceof IDETableNode)
                {
                    final DashboardDataKey dashboardDataKey = debugDataCarryingIDENode.createDashboardDataKey();
                    // Here the value is cast to ScriptTable and sent as a table packet.
                    final DataProviderListener listener = (string, value) -> sendTableData(dashboardDataKey, ((ScriptTable) value));
                    dataProvider.addPersistentDataProviderListener(dashboardDataKey, listener);
                    providerListeners.put(dashboardDataKey, listener);
                }
                else if (debugDataCarryingIDENode instanceof IDEAbstractCollectionNode)
                {
                    // collections get no listener; their data is sent on a debug request
                    final DashboardDataKey dashboardDataKey = debugDataCarryingIDENode.createDashboardDataKey();
                    debugKeys.add(dashboardDataKey);
                }
            }
        }
    }

    private void removeListeners()
    {
        // Unregisters every stored listener from the current provider; both collections are then
        // emptied, so the next project starts with no known keys.
        for (Map.Entry<DashboardDataKey, DataProviderListener> providerListener : providerListeners.entrySet())
        {
            dataProvider.removePersistentDataProviderListener(providerListener.getKey(), providerListener.getValue());
        }
        providerListeners.clear();
        debugKeys.clear();
    }

    private boolean isKnownKey(DashboardDataKey dataKey)
    {
        // A key is known if it belongs to a field or table listener or to a collection node.
        return getListeners().keySet().contains(dataKey) || debugKeys.contains(dataKey);
    }


    /**
     * Runs on the communication thread, reading order packets from the socket and executing each
     * one with the handler, so requests are handled on that thread.
     */
    private static final class PacketReader implements Runnable
    {
        private final IDESocketCommunicationHandler handler;
        @NotNull
        private final Socket socket;

        PacketReader(IDESocketCommunicationHandler handler, @NotNull Socket socket) throws IOException
        {
            this.handler = handler;
            this.socket = socket;
        }

        @Override
        public void run()
        {
            final ObjectInputStream inputStream;
            try
            {
                // Opened here rather than in the constructor because this call blocks until the
                // peer's stream header is read; if it fails, the thread ends after a debug log.
                inputStream = new ObjectInputStream(this.socket.getInputStream());
            }
            catch (IOException e)
            {
                Logger.debug(LNException.getMessageDataFrom(e));
                return;
            }

            // The interrupt flag is checked only between reads.
            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    IDEProcessManager.OrderPacket packet = (IDEProcessManager.OrderPacket) inputStream.readObject();
                    packet.execute(handler);
                } catch (SocketException | EOFException e)
                {
                    break;
                } catch (IOException | ClassNotFoundException e)
                {
                    Logger.fatal(LNException.getMessageDataFrom(e));
                }
            }
        }
    }

    /**
     * Base for packets bound to a DashboardDataKey; on the receiving side they are applied only
     * when the key's module belongs to the root node shown in the IDE panel.
     */
    abstract static class ElementDebugPacket implements DebugPacket
    {
        protected final DashboardDataKey elementKey;

        ElementDebugPacket(DashboardDataKey elementKey)
        {
            this.elementKey = elementKey;
        }

        protected AbstractIDENode getNode(IDEContext context)
        {
            // Resolves the key to a node under the panel's root, using the resolver of the
            // external access manager.
            return (AbstractIDENode) context.getExternalAccessManager().getNodeResolver().findNode(context.getIDEPanel().propRootNode().get(), elementKey);
        }

        @Override
        public void interpret(IDEContext context, UUID uuid)
        {
            // Packets for modules outside the current root are ignored.
            if (context.getIDEPanel().propRootNode().get().getModuleUUIDs().contains(elementKey.getModuleUUID()))
            {
                interpretLocal(context, uuid);
            }
        }

        protected abstract void interpretLocal(IDEContext context, UUID entryID);

        @Override
        public String toString()
        {
            return getClass().getSimpleName() + "[" + elementKey + "]";
        }
    }

    /**
     * Clears the debug rows stored for the key in the process entry's debug data.
     */
    private static class ClearDebugPacket extends IDESocketCommunicationHandler.ElementDebugPacket
    {

        private ClearDebugPacket(DashboardDataKey elementKey)
        {
            super(elementKey);
        }

        @Override
        protected void interpretLocal(IDEContext context, UUID entryID)
        {
            context.getProcessManager().getDebugData(entryID)
                    .resetDebugRows(context, elementKey);
        }
    }

    /**
     * Adds a single row to the key's debug rows.
     */
    private static class RowDebugPacket extends IDESocketCommunicationHandler.ElementDebugPacket
    {
        public final ReadableRow dataRow;

        RowDebugPacket(DashboardDataKey elementKey, ReadableRow dataRow)
        {
            super(elementKey);
            this.dataRow = dataRow;
        }

        @Override
        protected void interpretLocal(IDEContext context, UUID entryID)
        {
            context.getProcessManager().getDebugData(entryID)
                    .addDebugRow(context, elementKey, dataRow);
        }
    }

    /**
     * Sets a single debug value for the key.
     */
    private static class ValueDebugPacket extends IDESocketCommunicationHandler.ElementDebugPacket
    {
        private final Data value;

        ValueDebugPacket(DashboardDataKey elementKey, Data value)
        {
            super(elementKey);
            this.value = value;
        }

        @Override
        protected void interpretLocal(IDEContext context, UUID entryID)
        {
            context.getProcessManager().getDebugData(entryID)
                    .setDebugValue(context, elementKey, value);
        }
    }

    private static class TableDebugPacket extends IDESocketCommunicationHandler.ElementDebugPacket
    {

        private final List<ReadableRow> rows;

        TableDebugPacket(DashboardDataKey elementKey, ScriptTable table)
        {
            super(elementKey);
            // The rows are converted when the packet is built, so the packet holds a list of
            // readable rows rather than the table.
            rows = table.getRowList().stream().map(InputDataRow::toReadableRow).collect(Collectors.toList());
        }

        @Override
        protected void interpretLocal(IDEContext context, UUID entryID)
        {
            // Sets all rows of the key at once.
            context.getProcessManager().getDebugData(entryID)
                    .setDebugValues(context, elementKey, rows);
        }

    }

    /**
     * Built like a table packet, but applied as collection values; sent in reply to debug
     * requests.
     */
    private static class CollectionDebugPacket extends IDESocketCommunicationHandler.ElementDebugPacket
    {

        private final List<ReadableRow> rows;

        CollectionDebugPacket(DashboardDataKey elementKey, ScriptTable table)
        {
            super(elementKey);
            rows = table.getRowList().stream().map(InputDataRow::toReadableRow).collect(Collectors.toList());
        }

        @Override
        protected void interpretLocal(IDEContext context, UUID entryID)
        {
            context.getProcessManager().getDebugData(entryID)
                    .setCollectionDebugValues(context, elementKey, rows);
        }
    }

    /**
     * Tells the process manager that the entry's process has stopped; shutdown sends it when asked
     * to.
     */
    private static class ProcessStoppedPacket implements DebugPacket
    {

        @Override
        public void interpret(IDEContext context, UUID entryID)
        {
            context.getProcessManager().processStopped(entryID);
        }
    }
}
