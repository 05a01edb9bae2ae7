package com.calnolio.common.dom.dashboard.elements.ui.actionconfiguration;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

import ln.base_data.Data;
import ln.xml.LNElement;

/**
 * <p>
 * This class is used to store the right and view values, which are displayed in
 * the view to perform an action. Via the value id it's possible to set and get
 * a value.
 * </p>
 * <p>
 * It's the controller. {@link DefaultActionConfiguration} is a model
 * implementation. Own controllers have to implement the following methods:
 * </p>
 * <ul>
 * <li>{@link #init(List)}</li>
 * <li>{@link #containsKey(String)}</li>
 * <li>{@link #setValue(String, Object, List)}</li>
 * <li>{@link #getValue(String)}</li>
 * <li>{@link #getXMLElement(String)}</li>
 * </ul>
 *
 */
public interface ActionConfiguration extends Serializable {

    /**
     * Get the XML {@link LNElement} with the given name
     *
     * @param name
     *            name of the element
     * @return return the XML element
     */
    LNElement getXMLElement(String name);

    /**
     * Adds the keys of all values to the given list.
     *
     * @param keys
     *            keys to init
     */
    void init(List<String> keys);

    /**
     * Checks if a key is contained in map
     *
     * @param key
     *            key to check
     * @return return true if contained otherwise false
     */
    boolean containsKey(String key);

    /**
     * Method registers the subjects which must be observed to invalidate the
     * ActionConfiguration.
     *
     * @param subjects
     *            set of subjects
     */
    void register(Set<DOMNodeListener.Subject> subjects);

    /**
     * Method clean up if any subject is no more longer part of model. <br>
     * Method could set a null value or do other cleanups, but must return the
     * ids of changed values, even they are not concerned. Method can't perform
     * update of elements.
     *
     * @param node
     *            deleted node
     * @param ids
     *            list of ids to add a new id
     * @return return list of new ids
     */
    List<String> nodeKilled(AbstractDOMNode node, List<String> ids);

    /**
     * Method do updates if any subject data has changed. <br>
     * Is updates if content of subject has changed. <br>
     * <br>
     * The id of the changed value (which depends on the subject) has to be put
     * in a list. Only this values will be updated, if they has changed. Method
     * can't perform update of elements.
     *
     * @param subject
     *            subject on change
     * @param ids
     *            list of ids to add a new id
     * @return return list of new ids
     */
    List<String> subjectChanged(DOMNodeListener.Subject subject, List<String> ids);

    /**
     * Get value via the key.
     *
     * @param id
     *            value key
     * @return return value
     */
    Object getValue(String id);

    /**
     * set value via a key. <br>
     * The id of the changed value (usually the same key) has to be put in a list
     * (if necessary). Only this values will be updated, if they has changed.
     *
     * @param id
     *            value key
     * @param value
     *            value to set
     * @param ids
     *            list of ids to add a new id
     */
    void setValue(String id, Object value, List<String> ids);

    /**
     * Method gives access to all validation messages.
     *
     * @param messages
     *            messages list to add a messages
     */
    void validationMessages(List<Data> messages);
}
