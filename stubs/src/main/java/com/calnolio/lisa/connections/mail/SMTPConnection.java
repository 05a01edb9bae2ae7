package com.calnolio.lisa.connections.mail;

/** Stands in for the framework type {@code com.calnolio.lisa.connections.mail.SMTPConnection}. */
public class SMTPConnection implements ln.base_connection.Connection {
}
