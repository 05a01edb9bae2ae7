package com.calnolio.common.dom.script.util;

import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.lang.reflect.InvocationTargetException;

import ln.base_data.other.UUID;

/**
 * This provider wraps the actual data provider that delegates all getter requests, but defers all changes until the provider is being committed on demand.
 */
public class CommitableDataProvider extends ScriptExecutionDataProvider
{

    /**
     * Keeps its own reference because changes are written straight to this provider when
     * committed.
     */
    private final DOMVariableDataProvider wrappedProvider;


    public CommitableDataProvider( final DOMVariableDataProvider wrappedProvider )
    {
        super( wrappedProvider );
        this.wrappedProvider = wrappedProvider;
    }


    @Override
    public void scriptExecutionFinishedSuccessfully()
    {
        // Nothing is committed when neither variables nor tables changed.
        if ( !getChangedVariableKeys().isEmpty() || !getChangedScriptTableKeys().isEmpty() )
        {
            try
            {
                if ( LNSwingUtilities.isEventDispatchThread() )
                {
                    // if the current thread is the EDT...
                    // ... commit now
                    commitChanges();
                }
                else
                {
                    // if the current thread is not the EDT...
                    // ... block this thread, because the commit to the data provider must happen in the EDT!
                    LNSwingUtilities.invokeAndWait( new Runnable()
                    {

                        public void run()
                        {
                            commitChanges();
                        }
                    } );
                }
            }
            catch ( InterruptedException | InvocationTargetException exc )
            {
                // An interrupt or an exception thrown on the event dispatch thread is rethrown
                // unchecked, with the cause attached.
                throw new IllegalStateException( "Exception during script execution", exc );
            }
        }
    }


    private void commitChanges()
    {
        // Handlers stay off for the whole batch. If a setter throws, they are not switched back
        // on.
        wrappedProvider.disableValueChangeHandler( false );

        // Tables are written before plain variables.
        for ( final UUID key : getChangedScriptTableKeys() )
        {
            wrappedProvider.setScriptTable( key, getScriptTable( key ) );
        }

        for ( final UUID key : getChangedVariableKeys() )
        {
            wrappedProvider.setValue( key, getValue( key ) );
        }

        wrappedProvider.enableValueChangeHandler();
    }

}
