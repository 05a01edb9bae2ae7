package com.calnolio.lisa.widgets.menu;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.menu.LNMenu}. */
public class LNMenu {
}
