/*
 * Emits a single field declaration from a fixed visibility, type and name. It identifies the field
 * it owns by an exact match of type and name.
 */
package com.calnolio.common.ide.nodes.pipeline.java;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.AutomaticMemberGenerator;
import com.calnolio.common.ide.nodes.java.IDESourceCodeFiller;
import com.calnolio.common.ide.nodes.java.JavaVisibility;

public class MemberGenerator implements AutomaticMemberGenerator
{
    private final JavaVisibility visibility;
    private final String type;
    private final String name;

    public MemberGenerator(JavaVisibility visibility, String type, String name)
    {
        this.visibility = visibility;
        this.type = type;
        this.name = name;
    }

    @Override
    public boolean ownsMember(String type, String name)
    {
        // Both strings must match exactly. Visibility does not take part, so two generators that
        // differ only in visibility each claim the same field.
        return this.type.equals(type) && this.name.equals(name);
    }

    @Override
    public void fillSourceCode(IDESourceCodeFiller builder, NodeResolver resolver)
    {
        // The output is, for example, "private int count;" for visibility private, type "int" and
        // name "count".
        builder.append(visibility.getSourceCodeString()).append(" ").append(type).append(" ").append(name)
                .appendLine(";");
    }
}
