/*
 * A HashMap of string-keyed properties that adds no behavior of its own.
 */
package com.calnolio.common.dom.script.util;

import java.util.HashMap;

@SuppressWarnings("unused")
public class SystemProperties extends HashMap<String, Object> {
}
