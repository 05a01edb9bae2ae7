package com.calnolio.common.ide.nodes.java.generation;

import com.calnolio.common.ide.nodes.java.AbstractJavaMethodNode;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.text.Text;
import ln.base_data.text.VarChar;

import org.jetbrains.annotations.NotNull;

/**
 * This class is used to describe methods that shall be auto-generated inside a code file.
 */
public class MethodContainer {
    private final String methodName;
    private final String returnType;
    private final List<String> parameterTypes = new ArrayList<>();

    /**
     * Parameter and return types are taken from the canonical name where one exists, so nested
     * classes appear as "java.util.Map.Entry" and arrays as "java.lang.String[]".
     */
    public MethodContainer(@NotNull Method method) {
        this(method.getName(), sourceTypeName(method.getReturnType()), parameterTypeNames(method.getParameterTypes()));
    }

    /**
     * The parameter list is copied into this container, so later changes to the caller's list do
     * not affect equality or the generated argument list.
     */
    public MethodContainer(@NotNull String name, @NotNull String returnType, @NotNull List<String> parameterTypes) {
        this.methodName = name;
        this.returnType = returnType;
        this.parameterTypes.addAll(parameterTypes);
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MethodContainer)) return false;

        final MethodContainer other = (MethodContainer) o;
        // Names must match exactly, but types are compared by suffix so that "java.lang.String"
        // equals "String" and a qualified type can meet its simple form.
        return methodName.equals(other.methodName) && typesMatch(returnType, other.returnType) && parametersMatch(other.parameterTypes);
    }

    @Override
    public int hashCode() {
        // Only the simple name after the last dot is hashed, so "java.lang.String" and "String"
        // hash alike, as equals requires for suffix-matched types.
        int sum = 31 * methodName.hashCode();
        sum += simpleName(returnType).hashCode();
        sum *= 31;

        // Parameter hashes are summed without further multiplication, so swapping two parameter
        // types gives the same hash; equals still tells them apart by position.
        for (String s : parameterTypes) {
            sum += simpleName(s).hashCode();
        }

        return sum;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        final Iterator<String> it = parameterTypes.iterator();
        while (it.hasNext()) {
            sb.append(simpleName(it.next()));
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return String.format("%s %s(%s)", simpleName(returnType), methodName, sb.toString());
    }

    /**
     * The declared return and parameter types are written as stored, so a container built from a
     * Method yields fully qualified names in the generated code.
     */
    public AbstractJavaMethodNode.JavaMethodContainer createJavaMethodContainer() {
        // the generated method has no exceptions and a body that throws until it is implemented
        return new AbstractJavaMethodNode.JavaMethodContainer()
            .withReturnType(Text.valueOf(returnType))
            .withArguments(buildArgumentList())
            .withExceptions(Text.NIL)
            .withBody(VarChar.valueOf("throw new UnsupportedOperationException(\"not implemented yet\");"))
            .withEditability(true);
    }

    private static List<String> parameterTypeNames(Class<?>[] parameterTypes) {
        return Arrays.asList(parameterTypes).stream().map(MethodContainer::sourceTypeName).collect(Collectors.toList());
    }

    private static String sourceTypeName(Class<?> type) {
        final String canonical = type.getCanonicalName();
        return canonical != null ? canonical : type.getTypeName();
    }

    private boolean typesMatch(@NotNull String candidateOne, @NotNull String candidateTwo) {
        // Either string may be the suffix of the other at a dot boundary, so "String" matches
        // "java.lang.String" but not "MyString".
        return candidateOne.equals(candidateTwo) || candidateOne.endsWith("." + candidateTwo)
            || candidateTwo.endsWith("." + candidateOne);
    }

    private String simpleName(String name) {
        final int pkgEnd = name.lastIndexOf('.');
        // A dot at index 0 or no dot leaves the name unchanged, so ".Foo" keeps its leading dot.
        return pkgEnd > 0 ? name.substring(pkgEnd + 1) : name;
    }

    private boolean parametersMatch(List<String> otherParameterTypes) {
        // Differing parameter counts never match, even when the shorter list is a prefix of the
        // longer one.
        if (parameterTypes.size() != otherParameterTypes.size()) {
            return false;
        }

        for (int i = 0; i < parameterTypes.size(); i++) {
            if (!typesMatch(parameterTypes.get(i), otherParameterTypes.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Creates a ","-separated list of parameter declarations of the form "type argN", or NIL if there are no parameters.
     */
    private Text buildArgumentList() {
        if (parameterTypes.isEmpty()) {
            return Text.NIL;
        }
        final StringBuilder sb = new StringBuilder();
        int i = 0;
        final Iterator<String> it = parameterTypes.iterator();
        while (it.hasNext()) {
            // Names are numbered from 1, so types String and int give "String arg1, int arg2".
            sb.append(it.next()).append(" arg").append(++i);

            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        return Text.valueOf(sb.toString());
    }
}
