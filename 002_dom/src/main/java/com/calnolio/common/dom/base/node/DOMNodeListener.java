package com.calnolio.common.dom.base.node;

import com.calnolio.common.dom.base.DOMExecutionContext;

import java.util.Set;

import ln.base_data.other.UUID;

/**
 * Listeners can register to {@link DOMNode}-subjects and will be informed whenever these subjects change or are killed.
 */
public interface DOMNodeListener {
	
	/**
	 * The {@link DOMNodeListener#nodeKilled} method needs to be invoked on all {@link DOMNodeListener}s that registered to the killed {@link AbstractDOMNode} as soon as the killing took place
	 *
	 * @param uiContext current {@link DOMExecutionContext}
	 * @param node killed {@link AbstractDOMNode}
	 * @param parent Parent {@link DOMNode} at the point in time when removeNode was called on it
	 */	
	void nodeKilled(final DOMExecutionContext uiContext, final AbstractDOMNode node, final AbstractDOMNode parent);
	
	/**
	 * This method is invoked on all observers of a subject to inform them of changes to it.
	 *
	 * @param uiContext context in which the changes took place
	 * @param subject the subject that has changed
	 */
	void subjectChanged(final DOMExecutionContext uiContext, final DOMNodeListener.Subject subject);
	
	/**
	 * The register method allows the implementing listener to declare those subjects it is interested in. The {@link DOMListenerManager} can only notify listeners of those subjects thus declared.
	 * @param subjects
	 */
	void register(final Set<Subject> subjects);
	
	/**
	 * Every implemented DOMNodeListener has to be able to return its UUID.
	 * @return their UUID
	 */
	UUID getElementID();
	
	/** This marker interface denotes subjects that listeners can observe.
	 * A listener can only be registered to implementations of this marker interface - and not to ANY node per se. */
	interface Subject { }
}
