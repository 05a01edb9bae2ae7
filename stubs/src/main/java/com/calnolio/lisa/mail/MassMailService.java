package com.calnolio.lisa.mail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.calnolio.lisa.connections.mail.SMTPConnection;

import ln.mail.MailMessage;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.mail.MassMailService}.
 * <p>
 * Sends many mails over one {@link SMTPConnection} in the background: {@link #createMassMailCompletionService(Map)}
 * queues every message (grouped by sender) and gives one future per message, in the iteration order of the map and
 * its lists; {@link Future#get()} throws the failure of that message. Mails are sent one after another (an SMTP
 * connection sends one message at a time).
 */
public class MassMailService implements AutoCloseable {
	private final SMTPConnection connection;
	private final boolean closeConnection;
	private final ExecutorService executor;

	/**
	 * @param closeConnection whether {@link #close()} closes the connection too
	 */
	public MassMailService(SMTPConnection connection, boolean closeConnection) {
		this.connection = connection;
		this.closeConnection = closeConnection;
		this.executor = Executors.newSingleThreadExecutor(r -> {
			Thread thread = new Thread(r, "MassMailService");
			thread.setDaemon(true);
			return thread;
		});
	}

	/**
	 * Queues the messages for sending.
	 *
	 * @param messagesBySender the messages to send, by the address of their sender
	 * @return one future per message, in the order of the map and its lists; its value is null
	 */
	public <T> List<Future<T>> createMassMailCompletionService(Map<String, List<MailMessage>> messagesBySender) {
		List<Future<T>> futures = new ArrayList<>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		for (Map.Entry<String, List<MailMessage>> entry : messagesBySender.entrySet()) {
			String sender = entry.getKey();
			for (MailMessage message : entry.getValue()) {
				futures.add(executor.submit(() -> {
					Thread.currentThread().setContextClassLoader(loader);
					connection.sendMessageThrowIOException(message, sender);
					return null;
				}));
			}
		}
		return futures;
	}

	/** Waits until every queued message has been sent (or failed) and accepts no more messages. */
	public void finishMassMailSending() throws InterruptedException {
		executor.shutdown();
		while (!executor.awaitTermination(1, TimeUnit.MINUTES)) {
			// still sending
		}
	}

	/** Stops sending messages not yet sent; closes the connection if asked to in the constructor. */
	@Override
	public void close() {
		executor.shutdownNow();
		if (closeConnection) {
			connection.close();
		}
	}

	/** Sends one message right away, in the calling thread. */
	public void sendMessage(MailMessage message, String sender) throws IOException {
		connection.sendMessageThrowIOException(message, sender);
	}
}
