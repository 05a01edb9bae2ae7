package com.calnolio.lisa.applicationframe.navigation;

/** Stands in for the framework type {@code com.calnolio.lisa.applicationframe.navigation.NavigationException}. */
public class NavigationException {
}
