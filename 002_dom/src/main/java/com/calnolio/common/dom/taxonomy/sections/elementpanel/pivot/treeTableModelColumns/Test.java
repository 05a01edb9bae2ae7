/*
 * Prints a fixed line to standard output when run as a program.
 */
package com.calnolio.common.dom.taxonomy.sections.elementpanel.pivot.treeTableModelColumns;

public class Test {
    public static void main(String[] args) {
        System.out.println("test");
    }
}
