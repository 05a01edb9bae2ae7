package com.calnolio.lisa.util.csv;

/** Stands in for the framework type {@code com.calnolio.lisa.util.csv.Data2CSVColumn}. */
public class Data2CSVColumn {
}
