/*
 * Holds fixed, unmodifiable lists of shared style operation instances for each kind of component.
 * The lists are built once in static initialisers and handed out by plain getters. Each getter
 * returns the same list object on every call, so callers share it and any attempt to modify it
 * throws UnsupportedOperationException. Each operation's executeOperation is typed to a component
 * class, so a component styled with a list has to fit every operation in it.
 */
package com.calnolio.common.dom.base.style.operation;

import com.calnolio.common.dom.base.style.StyleOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Factory to support each LAF component providing the same set StyleOperations.
 */
public class DefaultStyleOperationFactory {

	/**
	 * Plain component set: foreground, border, and a background painter that leaves the opaque
	 * flag alone.
	 */
	private static final List<StyleOperation> componentOperations;
	static {
		final List<StyleOperation> operations = new ArrayList<StyleOperation>();
		operations.add(ComponentForegroundStyleOperation.INSTANCE);
		operations.add(ComponentBorderStyleOperation.INSTANCE);
		operations.add(ComponentBackgroundStyleOperation.INSTANCE);
		componentOperations = Collections.unmodifiableList(operations);
	}

	/**
	 * Same as the plain set, except that the background operation also sets the opaque flag from
	 * the paint's transparency.
	 */
	private static final List<StyleOperation> opaqueComponentOperations;
	static {
		final List<StyleOperation> operations = new ArrayList<StyleOperation>();
		operations.add(ComponentForegroundStyleOperation.INSTANCE);
		operations.add(ComponentBorderStyleOperation.INSTANCE);
		operations.add(ComponentBackgroundAndOpacityStyleOperation.INSTANCE);
		opaqueComponentOperations = Collections.unmodifiableList(operations);
	}

	/**
	 * Separators take their fill paint from the font-colour property and get no border operation.
	 */
	private static final List<StyleOperation> separatorOperations;
	static {
		final List<StyleOperation> operations = new ArrayList<StyleOperation>();
		operations.add(SeparatorForegroundStyleOperation.INSTANCE);
		operations.add(ComponentBackgroundAndOpacityStyleOperation.INSTANCE);
		separatorOperations = Collections.unmodifiableList(operations);
	}

	/**
	 * Button-like menu and action components: the background goes through the LNButton painter,
	 * and text alignment uses the button mapping, where JUSTIFY centres.
	 */
	private static final List<StyleOperation> menuAndActionOperations;
	static {
		final List<StyleOperation> operations = new ArrayList<StyleOperation>();
		operations.add(ButtonBackgroundStyleOperation.INSTANCE);
		operations.add(EditabilityStyleOperation.INSTANCE);
		operations.add(ComponentForegroundStyleOperation.INSTANCE);
		operations.add(ButtonTextAlignmentStyleOperation.INSTANCE);
		operations.add(ComponentBorderStyleOperation.INSTANCE);
		menuAndActionOperations = Collections.unmodifiableList(operations);
	}

	/**
	 * Hyperlink-styled variant: the label alignment, where JUSTIFY means left, and the hyperlink
	 * foreground replace the button operations.
	 */
	private static final List<StyleOperation> menuAndActionHyperlinkOperations;
	static {
		final List<StyleOperation> operations = new ArrayList<StyleOperation>();
		operations.add(ComponentBackgroundStyleOperation.INSTANCE);
		operations.add(EditabilityStyleOperation.INSTANCE);
		operations.add(HyperlinkForegroundStyleOperation.INSTANCE);
		operations.add(LabelTextAlignmentStyleOperation.INSTANCE);
		operations.add(ComponentBorderStyleOperation.INSTANCE);
		menuAndActionHyperlinkOperations = Collections.unmodifiableList(operations);
	}

	/**
	 * Containers use the panel background operation, which always clears the opaque flag before
	 * painting.
	 */
	private static final List<StyleOperation> containerOperations;
	static {
		final List<StyleOperation> operations = new ArrayList<StyleOperation>();
		operations.add(PanelBackgroundStyleOperation.INSTANCE);
		operations.add(ComponentBorderStyleOperation.INSTANCE);
		operations.add(EditabilityStyleOperation.INSTANCE);
		containerOperations = Collections.unmodifiableList(operations);
	}

	private static final List<StyleOperation> tableOperations;
	static {
		final List<StyleOperation> operations = new ArrayList<StyleOperation>();
		operations.add(ComponentForegroundStyleOperation.INSTANCE);
		operations.add(ComponentBackgroundAndOpacityStyleOperation.INSTANCE);
		operations.add(ComponentBorderStyleOperation.INSTANCE);
		tableOperations = Collections.unmodifiableList(operations);
	}

	private DefaultStyleOperationFactory() {
	}

	/**
	 * Passing true selects the list whose background operation also decides opacity; false selects
	 * the plain painter list.
	 */
	public static List<StyleOperation> getDefaultComponentStyleOperations(final boolean opaqueElement) {
		return opaqueElement ? opaqueComponentOperations : componentOperations;
	}

	public static List<StyleOperation> getDefaultSeperatorStyleOperations() {
		return separatorOperations;
	}

	public static List<StyleOperation> getDefaultMenuAndActionStyleOperations() {
		return menuAndActionOperations;
	}

	/**
	 * Special operation package for menu and action components that look like
	 * hyperlinks instead of usual Swing button components.
	 */
	public static List<StyleOperation> getDefaultMenuAndActionLAFHyperlinkStyleOperations() {
		return menuAndActionHyperlinkOperations;
	}

	public static List<StyleOperation> getDefaultContainerStyleOperations() {
		return containerOperations;
	}

	public static List<StyleOperation> getDefaultTableStyleOperations() {
		return tableOperations;
	}
}
