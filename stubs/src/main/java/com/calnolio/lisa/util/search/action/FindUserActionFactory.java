package com.calnolio.lisa.util.search.action;

/** Stands in for the framework type {@code com.calnolio.lisa.util.search.action.FindUserActionFactory}. */
public class FindUserActionFactory {
}
