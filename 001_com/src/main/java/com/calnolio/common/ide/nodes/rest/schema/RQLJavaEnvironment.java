package com.calnolio.common.ide.nodes.rest.schema;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.external.IDEExternalAccessManager;
import com.calnolio.common.ide.java.CompilerException;
import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.java.JavaSourceCodeHolder;
import com.calnolio.common.ide.nodes.rest.IMDBSchemaNode;
import com.calnolio.common.ide.nodes.rest.resources.RQLSourceCodeNode;
import com.calnolio.common.ide.nodes.structure.IDERootNode;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.CompilerMessage;
import com.calnolio.lisa.widgets.processlogger.ProcessLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;
import ln.base_data.text.TextBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Compiles the RQL source code of the schemas of a project: per schema, all RQL source code nodes
 * below it (and the nodes they depend on) are compiled together. Each node gets the compiler
 * messages for its classes; when a schema that keeps its IMDBRoot and IMDBBuilder as source
 * compiles without errors, its compiled classes become the schema's class jar.
 */
public final class RQLJavaEnvironment
{
    private RQLJavaEnvironment()
    {
        // Blocks instantiation, including through reflection; the class only offers static
        // methods.
        throw new AssertionError();
    }

    /**
     * Compiles every RQL schema of the project.
     *
     * @param logger   receives every compiler message as an error; may be null
     * @param userName the user stored as the one who imported the compiled classes
     * @throws CompilerException if no Java compiler can be had
     */
    public static void compileRQLSchemaNodes(@NotNull IDERootNode rootNode, @NotNull IDEExternalAccessManager externalAccessManager,
                                             @Nullable ProcessLogger logger, @NotNull JavaSourceCodeHolder.NotificationHelper helper,
                                             @NotNull String userName) throws CompilerException
    {
        // All schemas are gathered before any is compiled, so the tree walk is over before the
        // first schema's classes are replaced.
        List<RQLSchemaNode> schemaNodes = new ArrayList<>();
        Iterator<IDENode> nodes = IDENode.getTreeIterator(rootNode);
        while (nodes.hasNext())
        {
            IDENode node = nodes.next();
            if (node instanceof RQLSchemaNode)
            {
                schemaNodes.add((RQLSchemaNode) node);
            }
        }
        for (RQLSchemaNode schemaNode : schemaNodes)
        {
            compileRQLSchemaNode(schemaNode, externalAccessManager, logger, helper, userName);
        }
    }

    private static void compileRQLSchemaNode(RQLSchemaNode schemaNode, IDEExternalAccessManager externalAccessManager,
                                             @Nullable ProcessLogger logger, JavaSourceCodeHolder.NotificationHelper helper,
                                             String userName) throws CompilerException
    {
        NodeResolver nodeResolver = externalAccessManager.getNodeResolver();
        Set<RQLSourceCodeNode> sourceCodeNodes = collectSourceCodeNodes(schemaNode, nodeResolver);
        // A schema without RQL source code is skipped entirely: nothing is compiled or uploaded,
        // and no validation is scheduled.
        if (sourceCodeNodes.isEmpty())
        {
            return;
        }

        List<CompilationUnit> units = new ArrayList<>();
        for (RQLSourceCodeNode sourceCodeNode : sourceCodeNodes)
        {
            // Messages of the previous compilation are removed first, so a node that compiles now
            // shows none.
            sourceCodeNode.clearCompilerMessages(helper);
            units.addAll(sourceCodeNode.createCompilationUnits(schemaNode));
        }

        // One call compiles the units of all nodes, so a single result holds the messages and
        // classes of the whole schema.
        CompilationResult result = externalAccessManager.compileRQLClasses(units);
        for (RQLSourceCodeNode sourceCodeNode : sourceCodeNodes)
        {
            sourceCodeNode.updateCompilerMessages(result, helper);
        }
        if (logger != null)
        {
            for (CompilerMessage compilerMessage : result.getCompilerMessageList())
            {
                // The message is the log text; the file name and the full message go into the
                // debug details.
                logger.logErrorWithDebugDetails(compilerMessage.getMessage(), UITextBlock.textGlobal("%1: %2")
                                                                                         .param("%1", Text.safeValueOf(compilerMessage.getFileName()))
                                                                                         .param("%2", TextBlock.safeValueOf(compilerMessage.toString()))
                                                                                         .build());
            }
        }

        // Only a schema that keeps its IMDBRoot and IMDBBuilder as source has all its classes
        // compiled here; the class jar of any other schema is imported from outside and stays.
        // An error-free compilation replaces the classes of the schema.
        if (schemaNode instanceof CompilableRQLSchemaNode && !result.isError())
        {
            try
            {
                schemaNode.uploadClasses(createSourceElements(result), userName);
            }
            catch (IOException e)
            {
                // A failure while storing the classes is reported like a compiler failure, and the
                // schemas after this one in compileRQLSchemaNodes are then not compiled.
                throw new CompilerException(e);
            }
        }
        // Validation is scheduled even after compiler errors or when nothing was uploaded.
        helper.scheduleValidation(schemaNode);
    }

    /**
     * The RQL source code nodes in the subtree of the schema, including the schema itself, and the
     * nodes each of them depends on; each node once, in tree order.
     */
    private static Set<RQLSourceCodeNode> collectSourceCodeNodes(RQLSchemaNode schemaNode, NodeResolver nodeResolver)
    {
        Set<RQLSourceCodeNode> sourceCodeNodes = new LinkedHashSet<>();
        Iterator<IDENode> nodes = IDENode.getTreeIterator(schemaNode);
        while (nodes.hasNext())
        {
            IDENode node = nodes.next();
            // add returns false for a node already collected, for example as a dependency of an
            // earlier node, so its dependencies are not added a second time.
            if (node instanceof RQLSourceCodeNode && sourceCodeNodes.add((RQLSourceCodeNode) node))
            {
                sourceCodeNodes.addAll(((RQLSourceCodeNode) node).getDescendingNodes(nodeResolver));
            }
        }
        return sourceCodeNodes;
    }

    /**
     * One jar entry per compiled class, named by its path ("a/b/C.class").
     */
    private static Iterator<IMDBSchemaNode.SourceElement> createSourceElements(CompilationResult result)
    {
        List<IMDBSchemaNode.SourceElement> elements = new ArrayList<>();
        // All entries of one compilation share one timestamp.
        long compileTime = System.currentTimeMillis();
        Iterator<Map.Entry<String, byte[]>> entries = result.getEntryIterator();
        while (entries.hasNext())
        {
            Map.Entry<String, byte[]> entry = entries.next();
            // Only dots are replaced, so "a.b.C" becomes "a/b/C.class" and the inner class "a.B$C"
            // becomes "a/B$C.class".
            String entryName = entry.getKey().replace('.', '/') + ".class";
            byte[] classBytes = entry.getValue();
            elements.add(new IMDBSchemaNode.SourceElement()
            {
                @Override
                public long lastModified()
                {
                    return compileTime;
                }

                @Override
                public String getEntryName()
                {
                    return entryName;
                }

                @Override
                public InputStream createInputStream()
                {
                    // Each call returns a new stream over the same bytes, so an element can be
                    // read more than once.
                    return new ByteArrayInputStream(classBytes);
                }
            });
        }
        return elements.iterator();
    }
}
