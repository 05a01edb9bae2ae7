package com.calnolio.common.ide.nodes;

import com.calnolio.common.ide.IDEContext;
import com.calnolio.common.ide.NewNodeConfigurationContainer;
import com.calnolio.common.ide.nodes.interfaces.ActivatableIDENode;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.other.Bool;

/**
 * The abstract base class of IDE nodes which can be activated and deactivated.
 */
public abstract class AbstractActivatableResourceNode extends AbstractIDENode
        implements ActivatableIDENode
{

    /**
     * Whether the resource is activated.
     */
    private Bool activationFlag = Bool.TRUE;


    /**
     * Creates a new, non-imported node.
     * 
     * @param ctx the IDE context
     * @param nodeFactoryData the configuration of the newly to be created node
     */
    protected AbstractActivatableResourceNode(IDEContext ctx,
                                              NewNodeConfigurationContainer nodeFactoryData)
    {
        super(ctx, nodeFactoryData);
    }

    /**
     * Creates a node from imported properties.
     * 
     * @param importHandler object which handles the import
     * @param properties the properties which are used for building the resource object
     */
    protected AbstractActivatableResourceNode(ImportHandler importHandler,
                                              Map<String, Data> properties)
    {
        super(importHandler, properties);

        // The imported properties are expected to hold a Bool under "activated"; a missing key
        // gives null and any other type throws ClassCastException.
        this.activationFlag = (Bool) properties.get("activated");
    }

    /**
     * Adds "tag" change operations of this interface to the edit controller singleton. Called by
     * implementing class.
     */
    public static void initEditControllerProperties()
    {
        ActivatableIDENode.registerPropertyChangeOperation();
    }

    /**
     * Setter method for the resource node active flag.
     * 
     * @param flag active state of the node
     * @param ideContext the IDE context
     */
    @Override
    public void setActivationFlag(IDEContext ideContext, Bool flag)
    {
        // The IDE context is not used here; only the flag is stored.
        this.activationFlag = flag;
    }

    /**
     * Getter method for the active state of this node.
     */
    @Override
    public Bool getActivationFlag()
    {
        return this.activationFlag;
    }

    /**
     * Determines whether this node is activated or not.
     * 
     * @see #activationFlag
     * @see ActivatableIDENode#isActivated()
     */
    @Override
    public boolean isActivated()
    {
        // Delegates to the interface default, which works from getActivationFlag.
        return ActivatableIDENode.super.isActivated();
    }


    // /////////////////////////////////////////////////////////////////////
    // XML
    // /////////////////////////////////////////////////////////////////////


    @Override
    protected void fillInAdditionalProperties(Map<String, Data> map)
    {
        // Written under the same "activated" key that the import constructor reads back.
        map.put("activated", this.activationFlag);
    }
}
