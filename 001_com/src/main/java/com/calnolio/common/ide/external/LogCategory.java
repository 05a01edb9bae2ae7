/*
 * Holds a log category name used for IDE program information messages.
 */
package com.calnolio.common.ide.external;

public class LogCategory
{
    public static final String INFO_IDE_PROGRAM = "INFO.IDE_Program";
}
