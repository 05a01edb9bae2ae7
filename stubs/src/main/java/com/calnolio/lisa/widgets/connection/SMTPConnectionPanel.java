package com.calnolio.lisa.widgets.connection;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.connection.SMTPConnectionPanel}. */
public class SMTPConnectionPanel {
}
