/*
 * Provides a script data provider that forwards every request to a wrapped provider, or to a
 * temporary simulation provider while one is set. Reads and writes of values and script tables go
 * through getActiveProvider. They call the target's public get/set methods when the delegate is
 * plain, or its protected hooks when it is itself an AbstractDOMVariableDataProvider. Calls that
 * turn value-change handling on or off and calls that pass execution properties update both this
 * layer and the delegate. The simulation is set with simulate and cleared with endSimulation.
 */
package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.dashboard.elements.AbstractUIRootNode;
import com.calnolio.common.dom.dashboard.elements.ui.InputFieldElement;
import com.calnolio.common.dom.script.elements.ScriptElement;
import com.calnolio.lisa.datawrapper.DataUtil;
import com.calnolio.lisa.datawrapper.data.ScriptTable;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UUID;
import ln.base_data.other.UserDefinedDataType;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This is a lean wrapper class around a script data provider that executes all requests on the supplied delegate.
 */
public abstract class AbstractDelegateScriptDataProvider extends AbstractDOMVariableDataProvider
{

    /** The delegate to which all tasks are passed. */
    private final @NotNull DOMVariableDataProvider delegate;

    /** For better efficiency, the request handling methods have two variants, for plain & complex data providers. This field stores, if the delegate is plain. */
    private final boolean delegateIsPlain;

    /** The data provider used in simulations. */
    private @Nullable DOMVariableDataProvider simulation;


    public AbstractDelegateScriptDataProvider( final @NotNull DOMVariableDataProvider delegate )
    {
        this.delegate = delegate;
        // A plain delegate exposes only the public
        // getValue/setValue/getScriptTable/setScriptTable. Any other delegate has its protected
        // hooks called directly. The choice is made once, from the delegate's type, and every
        // later call uses it, including calls while a simulation is active.
        delegateIsPlain = !( delegate instanceof AbstractDOMVariableDataProvider );
    }


    @Override
    public void dispose()
    {
        // The delegate and any current simulation are disposed together with this wrapper.
        super.dispose();
        delegate.dispose();
        if ( simulation != null )
        {
            simulation.dispose();
        }
    }


    @Override
    public final void initSystemVariableValue( final SystemVariableType systemVariableType, final Object value )
    {
        // Handling is suspended on this layer and the delegate for the whole loop, and the finally
        // block turns it back on even if a conversion throws.
        disableValueChangeHandler( false );
        try
        {
            // set the value in the delegate to preserve changes
            for ( final UUID key : getSystemVariableUUIDs( systemVariableType ) )
            {
                // Keys come from element IDs, so an element without an ID is skipped.
                if ( key != null )
                {
                    // The incoming value is converted to the data type the variable currently
                    // holds. For example, if the variable holds a number, the value is converted
                    // to that number type before it is stored, so the variable's type stays the
                    // same.
                    setValue( key, DataUtil.convertValue( UserDefinedDataType.valueOf( getValue( key ).getDataType() ), value ) );
                }
            }
        }
        finally
        {
            enableValueChangeHandler();
        }
    }


    @Override
    public boolean containsLNVariable( final String name )
    {
        return delegate.containsLNVariable( name );
    }


    @Override
    public UUID getLNVariableUUIDfor( final String name )
    {
        return delegate.getLNVariableUUIDfor( name );
    }


    @Override
    public String getName( final UUID key )
    {
        return delegate.getName( key );
    }


    @Override
    public AbstractUIRootNode getUIRootNode()
    {
        return delegate.getUIRootNode();
    }


    @Override
    public void scriptExecutionFinishedSuccessfully()
    {
        delegate.scriptExecutionFinishedSuccessfully();
    }


    @Override
    public void disableValueChangeHandler( final boolean deep )
    {
        // The call goes to both layers, so changes routed to the delegate are also silent; a
        // simulation provider is not included.
        super.disableValueChangeHandler( deep );
        delegate.disableValueChangeHandler( deep );
    }


    @Override
    public void enableValueChangeHandler()
    {
        super.enableValueChangeHandler();
        delegate.enableValueChangeHandler();
    }


    @Override
    public void setExecutionPropertiesMap( final Map<String, Object> executionPropertiesMap )
    {
        super.setExecutionPropertiesMap( executionPropertiesMap );
        delegate.setExecutionPropertiesMap( executionPropertiesMap );
    }


    /**
     * Runs a script in a simulation using the supplied delegate.
     *
     * @param delegate The delegate representing the simulation.
     */
    public void simulate( final @NotNull DOMVariableDataProvider delegate )
    {
        // The checks run only when assertions are enabled. Otherwise a second call replaces the
        // running simulation without any check.
        assert simulation == null : "Do not start another simulation before ending the current run.";
        assert this.delegate.getUIRootNode() == delegate.getUIRootNode() : "The simulation must be based on the same DOM root.";

        // From now on every value and table read or write goes to this provider until
        // endSimulation clears it.
        this.simulation = delegate;
    }


    /**
     * Ends a simulation of the current root element.
     */
    public void endSimulation()
    {
        this.simulation = null;
    }


    @Override
    protected void setVariableValue( final UUID key, final Data data )
    {
        if ( delegateIsPlain )
            getActiveProvider().setValue( key, data );
        else
            ((AbstractDOMVariableDataProvider)getActiveProvider()).setVariableValue( key, data );
    }


    @Override
    protected Data getVariableValue( final UUID key )
    {
        if ( delegateIsPlain )
            return getActiveProvider().getValue( key );
        else
            return ((AbstractDOMVariableDataProvider)getActiveProvider()).getVariableValue( key );
    }


    @Override
    protected ScriptTable getScriptTableValue( final UUID key )
    {
        if ( delegateIsPlain )
            return getActiveProvider().getScriptTable( key );
        else
            return ((AbstractDOMVariableDataProvider)getActiveProvider()).getScriptTableValue( key );
    }


    @Override
    protected void setScriptTableValue( final UUID key, final ScriptTable scriptTable )
    {
        if ( delegateIsPlain )
            getActiveProvider().setScriptTable( key, scriptTable );
        else
            ((AbstractDOMVariableDataProvider)getActiveProvider()).setScriptTableValue( key, scriptTable );
    }


    private DOMVariableDataProvider getActiveProvider()
    {
        // A set simulation always takes precedence over the delegate.
        return ( simulation == null ) ? delegate : simulation;
    }


    /**
     * Gets all system variables with the supplied type.
     *
     * @param sysVarType The system variable type.
     * @return The set of system variables with the supplied system variable type.
     */
    private Iterable<UUID> getSystemVariableUUIDs( final SystemVariableType sysVarType )
    {
        // A set removes duplicate IDs; the iteration order of the result is unspecified.
        final Set<UUID> result = new HashSet<>();
        // The variables are taken from the delegate's UI root, even during a simulation. simulate
        // asserts that both share that root.
        for ( final Iterator variableIterator = delegate.getUIRootNode().getVariableIterator(); variableIterator.hasNext(); )
        {
            final ScriptElement variable = (ScriptElement)variableIterator.next();
            if ( variable instanceof InputFieldElement )
            {
                final InputFieldElement ife = (InputFieldElement)variable;
                // Only input fields flagged as system variables whose type matches exactly are
                // collected. Other script elements are skipped.
                if ( ife.isSystemVariable() && ife.getSystemVariableType() == sysVarType )
                {
                    result.add( ife.getElementID() );
                }
            }
        }
        return result;
    }

}
