package com.calnolio.lisa.connections.mail;

import java.io.IOException;
import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.MessagingException;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import ln.base_connection.ConnectionInfo;
import ln.base_data.connection.SMTPConnectionConfig;
import ln.mail.MailMessage;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.connections.mail.SMTPConnection}.
 * <p>
 * A connection to a mail server (SMTP) over Jakarta Mail, made from an {@link SMTPConnectionConfig} (host, port, user,
 * password, SSL). {@link #open()} connects and logs in; messages are then sent over the open transport.
 */
public class SMTPConnection implements ln.base_connection.Connection, AutoCloseable {
	private final SMTPConnectionConfig config;
	private Session session;
	private volatile Transport transport;

	public SMTPConnection(SMTPConnectionConfig config) {
		this.config = config;
	}

	public SMTPConnectionConfig getConfig() {
		return config;
	}

	/** @return the mail session of the configuration (created on first use) */
	public synchronized Session getSession() {
		if (session == null) {
			String protocol = protocol();
			Properties properties = new Properties();
			String host = config.getHost().stringValue();
			properties.setProperty("mail.transport.protocol", protocol);
			properties.setProperty("mail." + protocol + ".host", host);
			properties.setProperty("mail." + protocol + ".port", String.valueOf(config.getPort().intValue()));
			properties.setProperty("mail." + protocol + ".connectiontimeout", "30000");
			properties.setProperty("mail." + protocol + ".timeout", "60000");
			boolean authenticate = !config.getUserName().isNIL();
			properties.setProperty("mail." + protocol + ".auth", String.valueOf(authenticate));
			if (!config.isSSL()) {
				// use STARTTLS where the server offers it
				properties.setProperty("mail.smtp.starttls.enable", "true");
			}
			Authenticator authenticator = !authenticate ? null : new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(config.getUserName().stringValue(), password());
				}
			};
			session = Session.getInstance(properties, authenticator);
		}
		return session;
	}

	private String protocol() {
		return config.isSSL() ? "smtps" : "smtp";
	}

	private String password() {
		return config.getPassword().isNIL() ? "" : config.getPassword().stringValue();
	}

	/**
	 * Connects to the mail server and logs in; does nothing if already open.
	 *
	 * @throws IOException if the server can't be reached or refuses the login (the MessagingException is the cause)
	 */
	@Override
	public synchronized void open() throws IOException {
		if (transport != null) {
			return;
		}
		try {
			Transport opened = getSession().getTransport(protocol());
			if (config.getUserName().isNIL()) {
				opened.connect();
			}
			else {
				opened.connect(config.getHost().stringValue(), config.getPort().intValue(),
						config.getUserName().stringValue(), password());
			}
			transport = opened;
		}
		catch (MessagingException e) {
			throw new IOException("Die Verbindung zum Mailserver " + config + " konnte nicht hergestellt werden: "
					+ e.getMessage(), e);
		}
	}

	@Override
	public boolean isOpened() {
		Transport current = transport;
		return current != null && current.isConnected();
	}

	/** Closes the connection to the mail server, if open; a failure to close is ignored (the server hangs up anyway). */
	@Override
	public synchronized void close() {
		Transport current = transport;
		transport = null;
		if (current != null) {
			try {
				current.close();
			}
			catch (MessagingException e) {
				// the connection is gone either way
			}
		}
	}

	/** Drops the connection; a message being sent fails. */
	@Override
	public void abort() {
		close();
	}

	/** @return the mail server as product (SMTP has no driver version to ask for) */
	@Override
	public ConnectionInfo getConnectionInfo() throws IOException {
		return new ConnectionInfo("Jakarta Mail", Session.class.getPackage().getImplementationVersion(), "SMTP-Server",
				null, protocol() + "://" + config.getHost().stringValue() + ":" + config.getPort().intValue());
	}

	/**
	 * Sends {@code message} from {@code sender} (an e-mail address); opens the connection first if needed.
	 *
	 * @throws IOException if the sender address is invalid or sending fails (the MessagingException is the cause)
	 */
	public void sendMessageThrowIOException(MailMessage message, String sender) throws IOException {
		try {
			InternetAddress from = new InternetAddress(sender, true);
			MimeMessage mime = message.toMimeMessage(getSession(), from);
			send(mime);
		}
		catch (AddressException e) {
			throw new IOException("Ungültige Absenderadresse '" + sender + "': " + e.getMessage(), e);
		}
		catch (MessagingException e) {
			throw new IOException("Die E-Mail '" + message.getSubject() + "' konnte nicht gesendet werden: "
					+ e.getMessage(), e);
		}
	}

	/** Sends a prepared message over the open transport (opening it if needed). */
	public void send(MimeMessage message) throws IOException, MessagingException {
		open();
		Transport current = transport;
		if (current == null) {
			throw new IOException("Die Verbindung zum Mailserver ist geschlossen");
		}
		synchronized (current) {
			current.sendMessage(message, message.getAllRecipients());
		}
	}
}
