package com.calnolio.lisa.application.viewconfig;

/** Stands in for the framework type {@code com.calnolio.lisa.application.viewconfig.UserViewConfig}. */
public class UserViewConfig {
}
