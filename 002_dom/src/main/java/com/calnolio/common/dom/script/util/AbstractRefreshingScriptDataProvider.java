package com.calnolio.common.dom.script.util;

import com.calnolio.common.dom.base.section.DOMExplorerDetailSection;
import com.calnolio.common.dom.script.ScriptDataProvider;
import com.calnolio.common.dom.script.elements.Script;
import com.calnolio.lisa.datawrapper.data.ScriptTable;
import com.calnolio.lisa.widgets.util.LNSwingUtilities;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import ln.base_data.Data;
import ln.base_data.other.UUID;

import calnolio.api.dashboard.systemvariable.SystemVariableType;

/**
 * Script data provider that collects changed keys and schedules a refresh of the explorer section on the event dispatch thread.
 */
public abstract class AbstractRefreshingScriptDataProvider extends ScriptDataProvider implements Runnable
{

    /** The root DOM explorer detail to refresh when the data provider changes. */
    private final DOMExplorerDetailSection explorerSection;

    /** The refresh scheduling flag. */
    private boolean refreshScheduled = false;

    /** The IDs of the keys that have changed. */
    private final Set<UUID> changedKeys = new HashSet<UUID>();


    /**
     * The explorer section's current DOM root must be a Script, or the cast throws.
     */
    public AbstractRefreshingScriptDataProvider( final DOMExplorerDetailSection explorerSection, final Map<SystemVariableType, Object> systemVariableValues )
    {
        super( (Script)explorerSection.getCurrentDOMRoot(), systemVariableValues );
        this.explorerSection = explorerSection;
    }


    /**
     * Starts a refresh of the explorer section and its components related to the supplied changes.
     *
     * @param explorerSection The explorer section whose components to refresh.
     * @param changedKeys The changed keys since the last update.
     */
    protected abstract void doRefresh( final DOMExplorerDetailSection explorerSection, final Collection<UUID> changedKeys );


    /** Runs the refresh of the related explorer section. */
    @Override
    public void run()
    {
        // The keys are copied and cleared and the flag is reset under the lock, so a change made
        // while doRefresh runs schedules a fresh refresh and is not lost.
        final Set<UUID> changedKeys;
        synchronized ( this.changedKeys )
        {
            changedKeys = new HashSet<UUID>( this.changedKeys );
            this.changedKeys.clear();
            refreshScheduled = false;
        }

        // doRefresh runs outside the lock, so writers are not held up by the refresh itself.
        doRefresh( explorerSection, changedKeys );
    }


    @Override
    protected void setVariableValue( final UUID elementID, final Data data )
    {
        super.setVariableValue( elementID, data );
        scheduleRefresh( elementID );
    }


    @Override
    protected void setScriptTableValue( final UUID elementID, final ScriptTable table )
    {
        super.setScriptTableValue( elementID, table );
        scheduleRefresh( elementID );
    }


    private void scheduleRefresh( final UUID elementID )
    {
        // At most one refresh is queued at a time. Further changes only add keys to the pending
        // set until run() drains it.
        synchronized ( changedKeys )
        {
            changedKeys.add( elementID );
            if ( !refreshScheduled )
            {
                LNSwingUtilities.invokeLater( this );
                refreshScheduled = true;
            }
        }
    }

}
