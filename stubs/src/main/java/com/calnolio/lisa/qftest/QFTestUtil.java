package com.calnolio.lisa.qftest;

/** Stands in for the framework type {@code com.calnolio.lisa.qftest.QFTestUtil}. */
public class QFTestUtil {
}
