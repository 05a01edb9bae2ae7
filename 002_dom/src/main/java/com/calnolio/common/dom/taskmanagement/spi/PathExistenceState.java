/*
 * Three outcomes of checking a path: missing, directory, or other entry.
 */
package com.calnolio.common.dom.taskmanagement.spi;

public enum PathExistenceState {
    PATH_DOESNT_EXIST,
    PATH_EXISTS_AND_IS_DIRECTORY,
    PATH_EXISTS_AND_IS_NON_DIRECTORY
}
