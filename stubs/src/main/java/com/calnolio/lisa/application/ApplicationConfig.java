package com.calnolio.lisa.application;

/** Stands in for the framework type {@code com.calnolio.lisa.application.ApplicationConfig}. */
public class ApplicationConfig {
}
