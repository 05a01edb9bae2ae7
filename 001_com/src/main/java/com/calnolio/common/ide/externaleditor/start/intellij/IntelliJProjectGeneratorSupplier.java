/*
 * Supplies a new IntelliJ project generator on each get call, which gives outside code access to
 * the package-private generator class.
 */
package com.calnolio.common.ide.externaleditor.start.intellij;

import com.calnolio.common.ide.externaleditor.start.ProjectGenerator;

import java.util.function.Supplier;

public class IntelliJProjectGeneratorSupplier implements Supplier<ProjectGenerator> {
    @Override
    public ProjectGenerator get() {
        return new IntelliJProjectFilesGenerator();
    }
}
