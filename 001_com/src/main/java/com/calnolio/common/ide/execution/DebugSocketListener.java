/*
 * Reads serialized debug messages from one user-program socket, meant to run on its own thread.
 * The first object on the stream is a session id, registered with the process manager together
 * with the socket. Each later object is cast to a debug packet and interpreted against the IDE
 * context under that id until the thread is interrupted or reading fails. The stream and socket
 * are closed when the loop ends.
 */
package com.calnolio.common.ide.execution;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.external.IDECommunicationHandler;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.Socket;
import java.net.SocketException;

import ln.base_data.other.UUID;
import ln.base_log.Logger;

/**
 * Class to read incoming debug messages from user program.
 */
class DebugSocketListener implements Runnable {

    /** The classes debug packets are made of; a packet that holds any other class is refused. */
    private static final ObjectInputFilter PACKET_CLASSES = ObjectInputFilter.Config.createFilter(
            "com.calnolio.**;ln.**;calnolio.**;java.lang.*;java.util.*;java.math.*;java.time.*;!*");

    private final IDEContext context;
    private final Socket socket;

    private final ObjectInputStream input;
    /**
     * Null until the handshake sets it; then passed to every packet.
     */
    private UUID sessionId;

    DebugSocketListener(IDEContext context, Socket socket) throws IOException {
        this.context = context;
        this.socket = socket;

        // The constructor blocks until the peer has written its stream header.
        this.input = new ObjectInputStream(socket.getInputStream());
        // Set before any read, so the handshake id is filtered too.
        this.input.setObjectInputFilter(PACKET_CLASSES);
    }

    @Override
    public void run() {
        Throwable failure = null;
        try {
            readHandshake();

            while (!Thread.currentThread().isInterrupted()) {
                // An object that is not a packet fails this cast with ClassCastException, which
                // the Throwable handler rethrows.
                IDECommunicationHandler.DebugPacket p = (IDECommunicationHandler.DebugPacket) input.readObject();
                p.interpret(context, sessionId);
            }
        } catch (SocketException e) {
            // Ignore

        } catch (IOException | ClassNotFoundException e) {
            // A packet refused by the filter throws an IOException, so it is logged here rather
            // than rethrown.
            failure = new IllegalStateException("Error while reading input: ", e);
            Logger.fatal(failure);

        } catch (Throwable e) {
            // Kept so a later close error can carry it as suppressed.
            failure = e;
            throw e;

        } finally {
            try {
                input.close();
                socket.close();
            } catch (IOException e) {
                // Attach the earlier failure to the close error
                if (failure != null) {
                    e.addSuppressed(failure);
                }
                Logger.fatal(new IllegalStateException("Exception while closing: ", e));
            }
        }
    }

    private void readHandshake() throws IOException, ClassNotFoundException {
        sessionId = (UUID) input.readObject();

        // Runs before any packet is read, so the id is registered before packets use it.
        context.getProcessManager().socketOpened(sessionId, socket);
    }
}
