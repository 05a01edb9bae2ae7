package com.calnolio.common.ide.nodes.java;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ln.base_data.text.VarChar;
import ln.base_util.IteratorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collector for all content nodes belonging to a single class.
 *
 * <p>
 * The content nodes are collected from the tree of the class node and sorted
 * by their content type. Together with the automatically generated imports,
 * members, constructors and methods they are used to generate the source code
 * of the class. The collected nodes can be accessed through the
 * getContentChildren method.
 */
public abstract class SourceCodeCollector<T extends JavaSourceCodeHolder>
{
    /**
     * reference to the Class-node whose content is collected.
     */
    protected final T classNode;
    /**
     * Import nodes
     */
    private final List<JavaSourceCodeContentNode> imports = new ArrayList<>();
    /**
     * Interface nodes
     */
    private final List<JavaSourceCodeContentNode> interfaces = new ArrayList<>();
    /**
     * this list holds all class members
     */
    private final List<JavaSourceCodeContentNode> members = new ArrayList<>();
    /**
     * this list holds all methods
     */
    private final List<JavaSourceCodeContentNode> methods = new ArrayList<>();
    /**
     * this list holds all element accessor methods
     */
    private final List<JavaSourceCodeContentNode> accessors = new ArrayList<>();
    /**
     * this list holds all constructors
     */
    private final List<JavaSourceCodeContentNode> constructors = new ArrayList<>();

    public SourceCodeCollector(final T classNode)
    {
        this.classNode = classNode;
        // Walks the whole tree below the class node, keeping only JavaSourceCodeContentNode
        // instances; nested nodes of other owners are filtered out below.
        final Iterator<JavaSourceCodeContentNode> i = new IteratorUtil.ClassFilterIterator<>(
                IDENode.getTreeIterator(classNode), JavaSourceCodeContentNode.class);

        while (i.hasNext())
        {
            final JavaSourceCodeContentNode sourceCodeNode = i.next();
            // make sure, that only nodes that belong to the same code "part"
            // are taken into account
            if (classNode.equals(sourceCodeNode.getSourceCodeOwner()))
            {
                // Throws IllegalArgumentException for a content type without a list, so
                // construction fails on such a node.
                addContentNode(sourceCodeNode);
            }
        }
    }

    /**
     * Iterator for all children of this node. It iterates over all lists of
     * this collector, one after the other.
     *
     * @return Iterator for all children of this node.
     */
    public Iterator<JavaSourceCodeContentNode> getContentChildren()
    {
        // Lists are chained in a fixed order with methods first, which is not the order used by
        // generateSourceCode; callers should not rely on it matching the generated file layout.
        final IteratorUtil.MultipleIterator<JavaSourceCodeContentNode> multItr = new IteratorUtil.MultipleIterator<>();
        multItr.addIterator(methods.iterator());
        multItr.addIterator(imports.iterator());
        multItr.addIterator(interfaces.iterator());
        multItr.addIterator(members.iterator());
        multItr.addIterator(accessors.iterator());
        multItr.addIterator(constructors.iterator());
        return multItr;
    }

    /**
     * Generate the source code for this class as represented by this
     * collector's nodes.
     *
     * @param resolver
     *            the resolver provides the necessary data for generating the
     *            source code
     * @param forExternalEditor
     *            true if the source code is generated for an external editor
     *
     * @return the source code fragment, containing package, imports, class
     *         signature, fields, methods etc.
     */
    public final VarChar generateSourceCode(final NodeResolver resolver,
            final boolean forExternalEditor)
    {
        // The filler is built from this class node's own data and the external-editor flag; every
        // append step below writes into this one instance.
        final IDESourceCodeFiller filler = new SimpleIDESourceCodeFiller(classNode.useData(),
                forExternalEditor);
        // Order matters: each step appends directly to the filler, so the sequence here is the
        // order of sections in the generated file, and the class end must come last because it
        // closes the indent opened by the declaration.
        appendPackage(filler);
        appendImports(filler, resolver);
        appendClassDeclaration(filler, resolver);
        appendMembers(filler, resolver);
        appendConstructors(filler, resolver);
        appendMethods(filler, resolver);
        appendAccessors(filler, resolver);
        appendInnerClasses(filler, resolver);
        appendClassEnd(filler);

        return VarChar.valueOf(filler.getSourceCode());
    }

    /**
     * @param resolver
     *            resolver for a general project resources
     * @param methodName
     *            name of the method to check
     * @param methodParameters
     *            list of method parameter
     * @return true if the method is owned by any of the automatic method
     *         generators of this collector.
     */
    public boolean isAutoGeneratedMethod(final NodeResolver resolver, final String methodName,
            final List<String> methodParameters)
    {
        // check automatic methods and method generating accessor and method nodes
        final Iterator<AutomaticMethodGenerator> methodIterator = new IteratorUtil.MultipleIterator<>(
                getAutomaticMethods(resolver).iterator(), new IteratorUtil.ClassFilterIterator<>(
                accessors.iterator(), AutomaticMethodGenerator.class),
                new IteratorUtil.ClassFilterIterator<>(methods.iterator(), AutomaticMethodGenerator.class));

        // Automatic methods are checked first, then accessor nodes, then method nodes; only nodes
        // that implement AutomaticMethodGenerator are considered, and the first owner found ends
        // the search.
        while (methodIterator.hasNext())
        {
            final AutomaticMethodGenerator node = methodIterator.next();
            if (node.ownsMethod(resolver, methodName, methodParameters, classNode.useData()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param resolver
     *            resolver for a general project resources
     * @param memberName
     *            name of the member to check
     * @param methodName
     *            name of a method
     * @return true if the member is owned by any of the automatic member
     *         generators.
     */
    public boolean isAutoGeneratedMember(final String memberName, final String methodName,
            final NodeResolver resolver)
    {
        // Automatic members come before member nodes that implement AutomaticMemberGenerator; the
        // resolver is only used to obtain the automatic members.
        final Iterator<AutomaticMemberGenerator> memberIterator = new IteratorUtil.MultipleIterator<>(
                getAutomaticMembers(resolver).iterator(), new IteratorUtil.ClassFilterIterator<>(
                members.iterator(), AutomaticMemberGenerator.class));

        while (memberIterator.hasNext())
        {
            final AutomaticMemberGenerator node = memberIterator.next();
            if (node.ownsMember(memberName, methodName))
            {
                return true;
            }
        }
        return false;
    }

    public List<JavaSourceCodeContentNode> getMethods()
    {
        // Returns the live internal list, so changes by the caller affect later generation and
        // lookups.
        return methods;
    }

    /**
     * Get the list of imports that are generated automatically.
     *
     * @param resolver
     *            the resolver provides the necessary data for generating the
     *            source code
     * @return List of automatic imports or default java imports if not
     *         overwritten.
     */
    @NotNull
    protected List<String> getAutomaticImports(final NodeResolver resolver)
    {
        // Subclasses may override; the result must not be null because appendImports iterates it
        // directly.
        return JavaImport.DEFAULT.getImportList();
    }

    /**
     * Get the list of automatic members.
     *
     * @param resolver
     *            the resolver provides the necessary data for generating the
     *            source code
     * @return List of automatic members, empty if not overwritten
     */
    protected List<AutomaticMemberGenerator> getAutomaticMembers(final NodeResolver resolver)
    {
        return Collections.emptyList();
    }

    /**
     * @return the list of automatic methods
     */
    protected List<AutomaticMethodGenerator> getAutomaticMethods(@NotNull final NodeResolver resolver)
    {
        return Collections.emptyList();
    }

    /**
     * @param resolver
     *            the resolver provides the necessary data for generating the
     *            source code
     * @return List of automatic constructors, empty if not overwritten
     */
    protected List<AutomaticMethodGenerator> getAutomaticConstructors(final NodeResolver resolver)
    {
        return Collections.emptyList();
    }

    @NotNull
    protected List<SourceCodeGenerator> getInnerClassGenerators()
    {
        return Collections.emptyList();
    }

    @NotNull
    protected abstract String getClassName(boolean withTypeParams);

    protected boolean isAbstractClass()
    {
        return false;
    }

    /**
     * Get the name of the super class of this class.
     *
     * @param resolver
     *            the resolver provides the necessary data for generating the
     *            source code
     * @return Class name of a parent class or null if the class doesn't have a
     *         parent class.
     */
    @Nullable
    protected abstract String getSuperClassName(NodeResolver resolver);

    /**
     * Add a content node in the corresponding list, depending on the content
     * type of the node.
     *
     * @param node
     *            node to be sorted in
     */
    private void addContentNode(final JavaSourceCodeContentNode node)
    {
        final List<JavaSourceCodeContentNode> list;
        switch (node.getContentType())
        {
            case IMPORT:
                list = imports;
                break;
            case INTERFACE:
                list = interfaces;
                break;
            case MEMBER:
                list = members;
                break;
            // Reference methods and plain methods share one list and are generated together in
            // appendMethods.
            case REFERENCE_METHOD:
            case METHOD:
                list = methods;
                break;
            // Element accessor methods are kept apart so they are emitted in their own section
            // after the methods.
            case REFERENCE_ELEMENT_METHOD:
                list = accessors;
                break;
            case CONSTRUCTOR:
                list = constructors;
                break;
            default:
                throw new IllegalArgumentException("Unknown ContentType: "
                        + node.getContentType());
        }
        // Nodes keep tree iteration order within each list; duplicates are not removed.
        list.add(node);
    }

    private void appendPackage(final IDESourceCodeFiller filler)
    {
        final String packageName = classNode.getPackageName();
        // An empty package name means the default package, so no package statement is written.
        if (!packageName.isEmpty())
        {
            filler.appendLine("package " + classNode.getPackageName() + ";");
            filler.newLine();
        }
    }

    private void appendImports(final IDESourceCodeFiller filler, final NodeResolver resolver)
    {
        filler.appendLine("// ==============================  Imports  ==============================");
        // Automatic imports are written before the imports from the nodes.
        for (final String importName : getAutomaticImports(resolver))
        {
            filler.appendLine("import " + importName + ';');
        }
        filler.newLine();

        // getAutomaticImports is called again for each fillable node, so an override should return
        // the same list every time.
        for (final JavaSourceCodeContentNode importNode : imports)
        {
            // import nodes that accept them get the list of automatic imports
            if (importNode instanceof SourceCodeFillable)
            {
                ((SourceCodeFillable) importNode).fillSourceCode(filler, resolver,
                        getAutomaticImports(resolver));
            }
            else
            {
                importNode.fillSourceCode(filler, resolver);
            }
        }
        filler.newLine();
    }

    private void appendClassDeclaration(final IDESourceCodeFiller filler,
            final NodeResolver resolver)
    {
        if (isAbstractClass())
        {
            filler.append("public abstract class ");
        }
        else
        {
            filler.append("public class ");
        }
        // Type parameters are left out of the class name when the code is generated for an
        // external editor, and included otherwise.
        filler.append(getClassName(!filler.isForExternalEditor()));
        final String superClassName = getSuperClassName(resolver);
        if (superClassName != null)
        {
            filler.append(" extends ").append(superClassName);
        }

        // add interfaces
        if (interfaces.iterator().hasNext())
        {
            filler.append(" implements ");
            for (final Iterator<JavaSourceCodeContentNode> i = interfaces.iterator(); i.hasNext();)
            {
                i.next().fillSourceCode(filler, resolver);
                // A separator only between entries, e.g. three interfaces give "A, B, C" with no
                // trailing comma.
                if (i.hasNext())
                {
                    filler.append(", ");
                }
            }
        }

        filler.appendLine(" {");
        // Raised here and lowered in appendClassEnd, so every section between them is indented one
        // level inside the class body.
        filler.incIndent();
    }

    private void appendMembers(final IDESourceCodeFiller filler, final NodeResolver resolver)
    {
        final List<AutomaticMemberGenerator> automaticNodes = getAutomaticMembers(resolver);

        // The section header is written only if there is at least one automatic or explicit
        // member.
        if (!members.isEmpty() || !automaticNodes.isEmpty())
        {
            filler.appendLine("// ==============================  Member   ==============================");
        }
        // Automatic members come before members from the nodes.
        for (final AutomaticMemberGenerator node : automaticNodes)
        {
            node.fillSourceCode(filler, resolver);
        }
        for (final JavaSourceCodeContentNode node : members)
        {
            node.fillSourceCode(filler, resolver);
        }
        if (!members.isEmpty() || !getAutomaticMembers(resolver).isEmpty())
        {
            filler.newLine();
        }
    }

    private void appendConstructors(final IDESourceCodeFiller filler, final NodeResolver resolver)
    {
        final List<AutomaticMethodGenerator> automaticNodes = getAutomaticConstructors(resolver);
        // The header is written without a line break; the newLine before each constructor ends it.
        if (!constructors.isEmpty() || !automaticNodes.isEmpty())
        {
            filler.append("// ===========================  Constructors  ============================");
        }
        // Automatic constructors come before constructors from the nodes.
        for (final AutomaticMethodGenerator method : automaticNodes)
        {
            filler.newLine();
            method.fillSourceCode(filler, resolver);
        }

        for (final JavaSourceCodeContentNode constructor : constructors)
        {
            filler.newLine();
            constructor.fillSourceCode(filler, resolver);
        }
    }

    private void appendMethods(final IDESourceCodeFiller filler, final NodeResolver resolver)
    {
        final List<AutomaticMethodGenerator> automaticNodes = getAutomaticMethods(resolver);

        // As with constructors, the header line is finished by the newLine before the first
        // method.
        if (!methods.isEmpty() || !automaticNodes.isEmpty())
        {
            filler.append("// ==============================  Methods  ==============================");
        }
        for (final AutomaticMethodGenerator node : automaticNodes)
        {
            filler.newLine();
            node.fillSourceCode(filler, resolver);
        }

        for (final JavaSourceCodeContentNode node : methods)
        {
            filler.newLine();
            node.fillSourceCode(filler, resolver);
        }
    }

    private void appendAccessors(final IDESourceCodeFiller filler, final NodeResolver resolver)
    {
        // Accessors have no automatic generators, so the header depends only on the accessor
        // nodes.
        if (!accessors.isEmpty())
        {
            filler.append("// ==========================  Getter / Setter  ==========================");
        }
        for (final JavaSourceCodeContentNode node : accessors)
        {
            filler.newLine();
            node.fillSourceCode(filler, resolver);
        }
    }

    private void appendInnerClasses(final IDESourceCodeFiller filler, final NodeResolver resolver)
    {
        // The header is repeated once per generator, so each inner class gets its own section
        // line.
        for (final SourceCodeGenerator generator : getInnerClassGenerators())
        {
            filler.newLine();
            filler.appendLine("// ===========================  Inner Classes ============================");
            generator.fillSourceCode(filler, resolver);
        }
    }

    private void appendClassEnd(final IDESourceCodeFiller filler)
    {
        filler.appendLine("// ===========================  End of Class  ============================");
        // The closing comment is written at body indent before the indent is lowered, so only the
        // brace is at class level.
        filler.decIndent();
        filler.appendLine("}");
    }
}
