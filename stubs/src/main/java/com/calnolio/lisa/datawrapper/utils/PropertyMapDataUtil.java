package com.calnolio.lisa.datawrapper.utils;

/** Stands in for the framework type {@code com.calnolio.lisa.datawrapper.utils.PropertyMapDataUtil}. */
public class PropertyMapDataUtil {
}
