package com.calnolio.lisa.widgets.querydialogs;

/** Stands in for the framework type {@code com.calnolio.lisa.widgets.querydialogs.QueryDialogs}. */
public class QueryDialogs {
}
