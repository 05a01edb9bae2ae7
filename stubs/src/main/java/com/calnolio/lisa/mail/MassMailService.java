package com.calnolio.lisa.mail;

/** Stands in for the framework type {@code com.calnolio.lisa.mail.MassMailService}. */
public class MassMailService {
}
