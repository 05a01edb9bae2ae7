package com.calnolio.lisa.application.viewconfig;

/** Stands in for the framework type {@code com.calnolio.lisa.application.viewconfig.DefaultUserViewConfig}. */
public class DefaultUserViewConfig {
}
