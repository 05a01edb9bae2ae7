/*
 * Detail-panel section for resource directory elements that takes its layout and behaviour from
 * the URI-path resource section and only replaces the usage lookup, returning no usages whatever
 * node is being removed.
 */
package com.calnolio.common.dom.repository.sections.structure;

import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.repository.sections.resource.AbstractUriPathResourceDPSection;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * A resource directory element panel section.
 */
public class ResourceDirectoryElementDPSection extends AbstractUriPathResourceDPSection {

	public ResourceDirectoryElementDPSection(@NotNull DOMUIContext context, @NotNull DOMDPSectionModel model, @NotNull DOMGUIController.Mode mode, DOMGUIController.Options... options) {
		super(context, model, mode, options);
	}

	/** Reports no usages. */
	@Override
	public Collection<AbstractDOMNode> getUsages(DOMUIContext context, AbstractDOMNode removingNode) {
		// The list from Collections.emptyList cannot be changed, so callers must not add to it.
		return Collections.emptyList();
	}
}
