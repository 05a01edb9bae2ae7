/*
 * Bundles the settings for one search UI: the node class types to offer, an optional node class
 * set, optional tests on nodes and data types, and a hint message. Both constructors store their
 * arguments unchanged, and each getter returns the stored reference.
 */
package com.calnolio.common.ide.search;

import com.calnolio.common.ide.IDENode;
import com.calnolio.common.ide.nodes.NodeClassType;
import com.calnolio.common.ide.nodes.util.NodeClassSet;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper class for different pieces of UI configuration for the IDESearch
 */
public class SearchConfiguration {

	/**
	 * The list is kept as passed, not copied, so later changes the caller makes to it show up
	 * through getNodeClassTypes.
	 */
	@NotNull
	private final List<NodeClassType> nodeClassTypes;
	@Nullable
	private final NodeClassSet nodeClasses;
	/**
	 * Null means no node test was given, so callers must check the getter's result for null before
	 * calling test.
	 */
	@Nullable
	private final Predicate<IDENode> nodeConstraint;
	@Nullable
	private final Predicate<DataType> dataTypeConstraint;
	@NotNull
	private final UIText hintMessage;

	/**
	 * The three middle parameters carry no annotation but may be null, since they fill the
	 * nullable fields.
	 */
	public SearchConfiguration(@NotNull List<NodeClassType> nodeClassTypes,
							   NodeClassSet nodeClasses, Predicate<IDENode> nodeConstraint,
							   Predicate<DataType> dataTypeConstraint, @NotNull UIText hintMessage) {
		this.nodeClassTypes = nodeClassTypes;
		this.nodeClasses = nodeClasses;
		this.nodeConstraint = nodeConstraint;
		this.dataTypeConstraint = dataTypeConstraint;
		this.hintMessage = hintMessage;
	}

	public SearchConfiguration(@NotNull NodeClassType nodeClassType,
							   NodeClassSet nodeClasses, Predicate<IDENode> nodeConstraint,
							   Predicate<DataType> dataTypeConstraint, @NotNull UIText hintMessage) {
		// The single type is wrapped in an immutable one-element list, so adding to or removing
		// from what getNodeClassTypes returns throws UnsupportedOperationException.
		this(Collections.singletonList(nodeClassType), nodeClasses, nodeConstraint, dataTypeConstraint, hintMessage);
	}

	@NotNull
	public List<NodeClassType> getNodeClassTypes() {
		return this.nodeClassTypes;
	}

	@Nullable
	public NodeClassSet getNodeClasses() {
		return this.nodeClasses;
	}

	@Nullable
	public Predicate<IDENode> getNodeConstraint() {
		return this.nodeConstraint;
	}

	@Nullable
	public Predicate<DataType> getDataTypeConstraint() {
		return this.dataTypeConstraint;
	}

	@NotNull
	public UIText getHintMessage() {
		return this.hintMessage;
	}
}
