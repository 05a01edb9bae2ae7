/*
 * Keeps a sorted registry of helper class parts for the class elements under a script's class
 * root. It compiles the Java source of the script's code owners and serves the compiled bytes
 * through a class loader. compilationPending records whether the sources changed since the last
 * compile; compileClasses only compiles when it is set or the last result found no compiler. Each
 * compile or merged result replaces the class loader. The compilation result and the pending flag
 * can be written to XML and restored by the second constructor. A Validatable wrapper lets the
 * node validation manager run the compilation.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.Validatable;
import com.calnolio.common.dom.script.elements.ActivatableElement;
import com.calnolio.common.dom.script.elements.JavaCodeOwner;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.common.dom.script.elements.classes.ClassElement;
import com.calnolio.common.dom.script.elements.classes.ClassFolderElement;
import com.calnolio.common.dom.script.java.CompilerInfo;
import com.calnolio.common.dom.script.java.HelperClassPart;
import com.calnolio.common.dom.script.java.JavaCode;
import com.calnolio.lisa.util.compiler.CompilationResult;
import com.calnolio.lisa.util.compiler.CompilationUnit;
import com.calnolio.lisa.util.compiler.CompilerMessage;
import com.calnolio.lisa.util.compiler.DynamicCompiler;
import com.calnolio.sarah.base.customerprogram.CustomerProgramFileManagerBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ln.base_data.Data;
import ln.base_util.IteratorUtil;
import ln.base_util.classloader.CustomerProgramFileClassLoader;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

public class Classes
{

    /** The class parts registered in this class fabric. */
    private final Map<ClassElement, HelperClassPart> classPartMap = new LinkedHashMap();

    /** All classes, i.e. the class parts for the classes, for quick access. */
    private final List<HelperClassPart> classPartList = new ArrayList();

    /** The class loader of the last compile, made anew with each compile result. */
    private volatile CompilationClassLoader compiledClassLoader;

    /** The result of the last compilation, if there is one. */
    private CompilationResult compilationResult;

    private final Script script;

    /**
     * Set by the constructors when there is no stored result, by javaContentChanged, and by the
     * XML flag. It is cleared only at the end of compileClassUnits.
     */
    private volatile boolean compilationPending;

    /**
     * Registered with the validation manager in scheduleAllClassElements. Validating it compiles
     * the classes but reports no errors itself, and its state is never saved.
     */
    private Validatable validator = new Validatable()
    {

        @Override
        public boolean validationPossible()
        {
            return true;
        }


        @Override
        public boolean shouldSaveValidationState()
        {
            return false;
        }


        @Override
        public void validateNode( final List<Data> validationErrors )
        {
            compileClasses();
        }

    };


    public Classes( final Script script )
    {
        this.compiledClassLoader = new CompilationClassLoader();
        this.script = script;

        collectClassParts( script.getClassRoot() );
        // collectClassParts adds parts in tree order, so the list is sorted afterwards to follow
        // the part comparator.
        classPartList.sort( HelperClassPart.HELPER_CLASS_PART_COMPARATOR );

        // There is no result yet, so the first compileClasses call with any active Java code
        // always compiles.
        compilationPending = true;
    }


    public Classes( final Script script, final LNElement xmlElement )
    {
        this.compiledClassLoader = new CompilationClassLoader();

        this.script = script;
        collectClassParts( script.getClassRoot() );
        classPartList.sort( HelperClassPart.HELPER_CLASS_PART_COMPARATOR );

        final LNElement compilationResultElement = xmlElement.getChild( "CompilationResult" );
        if ( compilationResultElement == null )
        {
            compilationResult = null;
            // A missing result forces a compile, the same as for a new script.
            compilationPending = true;
        }
        else
        {
            compilationResult = new CompilationResult( compilationResultElement );
            // If the attribute is absent, it defaults to true, so a stored result is treated as
            // stale and recompiled.
            compilationPending = XMLUtil.getBoolean( xmlElement, "compilationResultDeprecated", true );

            // The result is handed to all owners, inactive ones included, except those whose own
            // compilation state is DEPRECATED.
            for ( final Iterator<JavaCodeOwner> iterator = getJavaCodeOwnerIterator( true ); iterator.hasNext(); )
            {
                final JavaCodeOwner javaCodeOwner = iterator.next();
                if ( javaCodeOwner.getCompilationState() != JavaCode.CompilationState.DEPRECATED )
                    javaCodeOwner.updateCompilationResult( compilationResult );
            }
        }
    }


    public List<HelperClassPart> toHelperClassPartList()
    {
        // A copy is returned, so callers cannot change the registry's list.
        return new ArrayList<>( classPartList );
    }


    /**
     * The returned ClassLoader has also access to all classes that are defined on customer level in customerProgramFile.
     *
     * @return The ClassLoader.
     */
    public ClassLoader getClassLoader()
    {
        // The field is volatile and replaced on each reset. A caller holding an earlier loader
        // keeps that instance, but its lookups still read the current compilationResult.
        return compiledClassLoader;
    }


    public void resetClassLoader()
    {
        compiledClassLoader = new CompilationClassLoader();
    }


    public void scheduleAllClassElements( final DOMExecutionContext context )
    {
        // The validator is scheduled first, then every code owner, inactive ones included.
        context.getNodeValidationManager().scheduleValidation( validator );

        for ( JavaCodeOwner javaCodeOwner : new Iterable<JavaCodeOwner>()
        {
            @Override
            public Iterator<JavaCodeOwner> iterator()
            {
                return getJavaCodeOwnerIterator( true );
            }
        } )
        {
            context.getNodeValidationManager().scheduleValidation( javaCodeOwner );
        }
    }


    public void addClass( final ClassElement element )
    {
        // A duplicate add is ignored. A new part is appended without re-sorting; only the
        // constructors and updateClass sort the list.
        if ( !classPartMap.containsKey( element ) )
        {
            final HelperClassPart classPart = element.createHelperClassPart();
            classPartMap.put( element, classPart );
            classPartList.add( classPart );
        }
    }


    public void removeClass( final ClassElement element )
    {
        final HelperClassPart classPart = classPartMap.remove( element );
        classPartList.remove( classPart );
    }


    public void updateClass( final ClassElement element )
    {
        // For an unregistered element, get yields null and nothing is removed. The element is then
        // still registered, so updateClass also works as an add.
        classPartList.remove( classPartMap.get( element ) );
        final HelperClassPart newClassPart = element.createHelperClassPart();
        classPartMap.put( element, newClassPart );
        classPartList.add( newClassPart );
        classPartList.sort( HelperClassPart.HELPER_CLASS_PART_COMPARATOR );
    }


    public void compileClasses()
    {
        final List<CompilationUnit> compilationUnitList = new ArrayList<>();
        // Only active owners that are not being killed are compiled.
        final List<JavaCodeOwner> javaClassList = IteratorUtil.buildList( getJavaCodeOwnerIterator( false ) );

        for ( final JavaCodeOwner javaCodeOwner : javaClassList )
        {
            compilationUnitList.add( new CompilationUnit( javaCodeOwner.getJavaClassName(), javaCodeOwner.getSourceCode() ) );
        }

        // With no active Java code, nothing is compiled and compilationPending keeps its value.
        if ( !compilationUnitList.isEmpty() )
        {
            final boolean compilationRequired;
            if ( compilationPending )
            {
                compilationRequired = true;
            }
            else if ( compilationResult.noCompilerFound() )
            {
                compilationRequired = true;
            }
            else
            {
                compilationRequired = false;
            }

            if ( compilationRequired )
            {
                compileClassUnits( compilationUnitList, javaClassList );
            }
        }
    }


    public void javaContentChanged()
    {
        compilationPending = true;
    }


    public void fillXMLElement( final LNElement xmlElement )
    {
        // currently only one result is stored
        xmlElement.setAttribute( "compilationResultDeprecated", XMLUtil.toString( compilationPending ) );
        if ( compilationResult != null )
            xmlElement.addChild( compilationResult.getXMLElement( "CompilationResult" ) );
    }


    public void validate( final List<Data> validationErrors )
    {
        if ( compilationResult != null )
        {
            // The read lock is held only while the message list is copied. The filtering then
            // works on the copy.
            final ReentrantReadWriteLock.ReadLock messageReadLock = compilationResult.getCompilerMessageReadLock();
            messageReadLock.lock();
            final ArrayList<CompilerMessage> messageList;
            try
            {
                messageList = new ArrayList( compilationResult.getCompilerMessageList() );
            }
            finally
            {
                messageReadLock.unlock();
            }

            for ( CompilerMessage compilerMessage : messageList )
            {
                // Only errors with no source file, or with that placeholder name, are added as
                // validation errors; all other messages are skipped here.
                if ( compilerMessage.getType() == CompilerMessage.Type.ERROR &&
                    ( compilerMessage.getFileName() == null || compilerMessage.getFileName().equals( "[javaFileObject=null]" ) ) )
                { // compilation problem within a helper module -> report error message
                    validationErrors.add( compilerMessage.getMessage() );
                }
            }
        }
    }


    /**
     * Recurses into class folders, registers each class element it finds, and ignores every other
     * node type.
     */
    private void collectClassParts( final AbstractDOMNode folder )
    {
        for ( final AbstractDOMNode node : folder.getChildren() )
        {
            if ( node instanceof ClassFolderElement )
            {
                collectClassParts( node );
            }
            else if ( node instanceof ClassElement )
            {
                final ClassElement classElement = (ClassElement)node;
                final HelperClassPart classPart = classElement.createHelperClassPart();
                classPartList.add( classPart );
                classPartMap.put( classElement, classPart );
            }
        }
    }


    private Iterator<JavaCodeOwner> getJavaCodeOwnerIterator( final boolean includeInactive )
    {
        // The filter walks the whole script tree and returns null for nodes to leave out.
        return new IteratorUtil.TypeFilterIterator<JavaCodeOwner, AbstractDOMNode>( script.getTreeIterator() )
        {

            @Override
            public JavaCodeOwner filter( final AbstractDOMNode item )
            {
                if ( item instanceof JavaCodeOwner )
                {
                    final JavaCodeOwner javaCodeOwner = (JavaCodeOwner)item;
                    // Owners being killed are always excluded, even when includeInactive is true.
                    if ( javaCodeOwner.isKillingInProgress() )
                    {
                        return null;
                    }
                    else if ( javaCodeOwner instanceof ActivatableElement )
                    {
                        final ActivatableElement activatableElement = (ActivatableElement)javaCodeOwner;
                        // An inactive element is included only when includeInactive is true;
                        // owners that cannot be activated are always included.
                        return includeInactive || activatableElement.isActivated() ? javaCodeOwner : null;
                    }
                    else
                    {
                        return javaCodeOwner;
                    }
                }
                return null;
            }
        };
    }


    private void compileClassUnits( final List<CompilationUnit> compilationUnitList, final List<JavaCodeOwner> javaClassList )
    {
        // The customer program files are passed as extra inputs, so script classes can compile
        // against them.
        compilationResult = DynamicCompiler.instance().compile( compilationUnitList,
            false,
            CustomerProgramFileManagerBase.getInstance().getCustomerProgramFilesForCompilation(),
            CompilerInfo.SCRIPT_MODULE_INFO_PROVIDER );
        // A new loader is made so that classes are defined from the new bytes. The old loader may
        // already have defined classes from an earlier result.
        resetClassLoader();

        for ( JavaCodeOwner javaCodeOwner : javaClassList )
        {
            javaCodeOwner.updateCompilationResult( compilationResult );
        }

        // The flag is cleared only after every owner has received the new result.
        compilationPending = false;
    }


    /**
     * The first result is stored as it is, and later ones are merged into it with updateBy.
     * compilationPending is left unchanged, and the class loader is always replaced.
     */
    public void updateCompilationResult( final CompilationResult compilationResult )
    {
        if ( this.compilationResult == null )
        {
            this.compilationResult = compilationResult;
        }
        else
        {
            this.compilationResult.updateBy( compilationResult );
        }
        resetClassLoader();
    }


    private class CompilationClassLoader extends ClassLoader
    {

        private CompilationClassLoader()
        {
            // The parent is a customer-program loader built on this class's loader. By standard
            // delegation the parent is asked first, and findClass runs only when the parent fails.
            super( CustomerProgramFileClassLoader.getLoader( Classes.class.getClassLoader() ) );
        }


        @Override
        protected Class<?> findClass( String name ) throws ClassNotFoundException
        {
            // This reads the enclosing field at lookup time, so the loader sees the current
            // result, not a snapshot.
            if ( compilationResult == null )
                throw new ClassNotFoundException();

            final byte binaryClassBytes[] = compilationResult.getClassBytes( name );

            if ( binaryClassBytes == null )
            {
                StringBuilder keys = new StringBuilder();
                // The exception message lists every class name the result holds, one per line.
                compilationResult.getEntryIterator().forEachRemaining( (key) -> keys.append( key.getKey() + "\n" ) );
                throw new ClassNotFoundException(
                    "Class '" + name + "' not found in map with keys: \n" + keys.toString() );
            }
            else
            {
                return defineClass( name, binaryClassBytes, 0, binaryClassBytes.length );
            }
        }


        @Override
        public String toString()
        {
            return "Classes-ClassLoader @" + this.hashCode();
        }
    }
}
