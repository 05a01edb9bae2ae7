/*
 * Offers a combo-style tree picker for formula variables over a fixed set of DOM nodes, which hang
 * under a hidden placeholder root. FormulaVariableTreeTableModel shapes the tree: enum roots (when
 * enabled), dimension-reference enums and dimension folders show filtered children, and other
 * nodes fall back to the superclass model. DOMTreeSelectionFieldModel wraps the caller's validator
 * and resolves components to paths. A dimension-reference enum shows its dimension's members, so
 * one element can appear under several enums. The optional VariableDelegate tells those
 * occurrences apart: setSelection writes the nearest such enum to it, and toTreePath reads it back
 * to pick the matching path.
 */
package com.calnolio.common.dom.taxonomy.widgets;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.detailpanel.DOMTreeSelectionField;
import com.calnolio.common.dom.base.detailpanel.DOMTreeTableModel;
import com.calnolio.common.dom.base.io.DOMVersion;
import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.AbstractDOMRootNode;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.taxonomy.VariableDelegate;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.DimensionElementFolderElement;
import com.calnolio.common.dom.taxonomy.elements.EnumElement;
import com.calnolio.common.dom.taxonomy.elements.EnumFolderElement;
import com.calnolio.common.dom.taxonomy.elements.EnumRootElement;
import com.calnolio.common.dom.taxonomy.elements.FormulaDimensionElementElement;
import com.calnolio.common.dom.taxonomy.elements.RuleActivationHandler;
import com.calnolio.lisa.selection.SelectionException;
import com.calnolio.lisa.widgets.combobox.DefaultPopupSizeController;
import com.calnolio.lisa.widgets.combobox.DefaultTreeSelectionFieldModel;
import com.calnolio.lisa.widgets.combobox.TreeSelectionField;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldModelIterator;
import com.calnolio.lisa.widgets.combobox.TreeSelectionFieldTreePath;
import com.calnolio.lisa.widgets.treetable.NodeFormatModel;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import javax.swing.tree.TreePath;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_data.text.Text;
import ln.base_util.Util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("squid:MaximumInheritanceDepth")
public final class FormulaVariableTreeSelectionField extends TreeSelectionField {

	private static final long serialVersionUID = -6208634556960398296L;

	/**
	 * Read by the inner selection model. When null, selection leaves every dimension reference
	 * alone and lookups take the first matching path.
	 */
	@Nullable
	private VariableDelegate variableDelegate;
	
	/**
	 * Builds a selection model whose only tree is a FormulaVariableTreeTableModel over domNodes,
	 * passes showEnumRoots through to it, and installs it with the default popup sizing.
	 */
	public FormulaVariableTreeSelectionField(final boolean showEnumRoots, @Nullable final VariableDelegate variableDelegate, final DOMTreeSelectionField.Validator validator, final AbstractDOMNode... domNodes) {
		DOMTreeSelectionFieldModel treeSelectionFieldModel = new DOMTreeSelectionFieldModel(validator);
		FormulaVariableTreeTableModel treeTableModel = new FormulaVariableTreeTableModel(showEnumRoots, domNodes);
		treeSelectionFieldModel.add(treeTableModel, treeTableModel, new NodeFormatModel(), null, UIText.NIL, Symbol.NIL, UIText.NIL, false);
		setTreeSelectionFieldModel(treeSelectionFieldModel);
		setPopupSizeController(new DefaultPopupSizeController());
		this.variableDelegate = variableDelegate;
	}
	
	/**
	 * Returns the nearest strict ancestor of the path's last component that is a
	 * dimension-reference EnumElement, walking up one parent at a time; the last component itself
	 * is never tested. Example: for [root, E, folder F, X] with E a dimension reference, the
	 * parent [root, E, F] ends in F, so the walk moves to [root, E] and returns E.
	 */
	@Nullable
	public EnumElement getDimReferenceEnum(TreePath treePath) {			
		TreePath parentPath = treePath.getParentPath();

		// The top of the path was passed without finding such an enum.
		if(parentPath == null) {
			return null;
		}
		
		Object pathCompoment = parentPath.getLastPathComponent();
		
		if(pathCompoment instanceof EnumElement && ((EnumElement) pathCompoment).isDimensionReference()) {
			return (EnumElement) pathCompoment;
		} else {
			return getDimReferenceEnum(parentPath);
		}
	}

	/**
	 * Only later selections and lookups see the new delegate; the current selection is not written
	 * to it.
	 */
	public void setVariableDelegate(@Nullable VariableDelegate variableDelegate) {
		this.variableDelegate = variableDelegate;
	}

	/**
	 * Non-static so that it can read the outer variableDelegate field and call
	 * getDimReferenceEnum.
	 */
	public class DOMTreeSelectionFieldModel extends DefaultTreeSelectionFieldModel {

		public DOMTreeSelectionFieldModel(final DOMTreeSelectionField.Validator validator) {
			super(false);
			// A null validator accepts every selection, including the empty one. Otherwise a
			// non-empty path goes to the validator, and an empty path is rejected unless the
			// validator allows empty selections.
			setSelectionValidator(treePath -> {
				if(validator == null) {
					return;
				}
	
					if(!treePath.isEmpty()) {
						validator.validateSelection(treePath);
					} else {
						if(!validator.isEmptySelectionAllowed()) {
							throw new SelectionException(Text.valueOf("null not allowed"));
						}
					}
				
			});
		}
		
		@SuppressWarnings("PMD.UncommentedEmptyMethod")
		@Override
		public TreeSelectionFieldTreePath getSelection() {
			return super.getSelection();
		}
		
		@Override
		public TreeSelectionFieldTreePath toTreePath(Object pathComponent) {
			if(pathComponent != null) {
				// The iterator yields this model's tree paths, and the first one that meets both
				// conditions wins. When the same element sits under several dimension-reference
				// enums, the delegate's enum decides which occurrence is returned.
				Iterator<TreeSelectionFieldTreePath> iter = new TreeSelectionFieldModelIterator(false, this, 0, true, Collections.emptySet());
				
				while(iter.hasNext()) {
					TreeSelectionFieldTreePath path = iter.next();
					// With no delegate, the first occurrence of the component is returned.
					if(Util.equals(path.getTreePath().getLastPathComponent(), pathComponent) && (variableDelegate == null || Util.equals(getDimReferenceEnum(path.getTreePath()), variableDelegate.getDimReferenceEnum()))) {
						return path;
					}
				}
			}
			// Reached for a null component or when no path matches.
			return TreeSelectionFieldTreePath.EMPTY;
		}
		
		@Override
		public void setSelection(final TreeSelectionFieldTreePath treePath) {
		super.setSelection(treePath);
		
			// Sync selection attr with var ref
			if(variableDelegate != null) {
				// A selection without a TreePath sets the delegate's enum to null, and so does a
				// path with no dimension-reference enum above it.
				EnumElement enumRef = treePath.getTreePath() != null
					? getDimReferenceEnum(treePath.getTreePath())
					: null;
				
				variableDelegate.setDimReferenceEnum(enumRef);
			}
		}
		
	}
	
	/**
	 * Tree model whose visible structure differs from the DOM: the placeholder root's children are
	 * the given nodes, and three branch types replace their DOM children with filtered lists. Each
	 * call rebuilds its filtered list from scratch, so getChild, getChildCount and getIndexOfChild
	 * for one parent agree only while they see the same DOM state and the same
	 * displayFormulaDimension value.
	 */
	public static class FormulaVariableTreeTableModel extends DOMTreeTableModel {

		/**
		 * One placeholder shared by every instance of this model; it is recognized only by
		 * identity.
		 */
		private static final AbstractDOMNode rootNode = new PlaceholderRootNode() {
		};
		
		private final List<AbstractDOMNode> nodes = new ArrayList<>();
		
		/**
		 * Not a per-node setting: getChildCount copies it from the last dimension-reference enum
		 * it counted, and every later dimension filter, including those for folders beneath that
		 * enum, uses the copied value. A getChild call on an enum whose count was not asked first
		 * therefore uses whatever the previously counted enum set, or true if none was counted
		 * yet.
		 */
		private boolean displayFormulaDimension = true;
		private boolean showEnumRoots;
		
		public FormulaVariableTreeTableModel(boolean showEnumRoots, final AbstractDOMNode... nodes) {
			super(rootNode);
			this.nodes.addAll(Arrays.asList(nodes));
			this.showEnumRoots = showEnumRoots;
		}
		
		/**
		 * The given nodes report the placeholder as their parent; every other node uses the DOM
		 * parent from the superclass.
		 */
		@Override
		public Object getParent(final Object child) {
			if((AbstractDOMNode) child == rootNode) {
				return null;
			} else if(nodes.contains(child)) {
				return rootNode;
			}

			return super.getParent(child);
		}
		
		@Override
		public Object getChild(final Object parent, final int index) {
			if(parent == rootNode) {
				return nodes.get(index);
			} else if(parent instanceof EnumRootElement && showEnumRoots) {
				// With showEnumRoots false, enum roots are not filtered here and fall through to
				// the superclass.
				return filterEnumChildren(((EnumRootElement) parent).getChildren()).get(index);
				
			} else if(parent instanceof EnumElement && ((EnumElement) parent).isDimensionReference()) {
				// A dimension-reference enum shows the members of its referenced dimension in
				// place of its own children.
				return filterDimensionChildren(((EnumElement) parent).getDimension().getChildren()).get(index);
				
			} else if(parent instanceof DimensionElementFolderElement) {
				return filterDimensionChildren(((DimensionElementFolderElement) parent).getChildren()).get(index);
			}
			
			return super.getChild(parent, index);
		}
		
		@Override
		public int getChildCount(final Object parent) {
			if(parent == rootNode) {
				return nodes.size();				
			} else if(parent instanceof EnumRootElement && showEnumRoots) {
				return filterEnumChildren(((EnumRootElement) parent).getChildren()).size();
				
			} else if(parent instanceof EnumElement && ((EnumElement) parent).isDimensionReference()) {
				EnumElement enumElement = (EnumElement) parent;
				// Side effect read by the filter call just below and by later getChild and
				// getIndexOfChild calls.
				displayFormulaDimension = enumElement.isDisplayFormulaDimension();
				
				return filterDimensionChildren(enumElement.getDimension().getChildren()).size();
				
			} else if(parent instanceof DimensionElementFolderElement) {
				return filterDimensionChildren(((DimensionElementFolderElement) parent).getChildren()).size();

			}
			
			return super.getChildCount(parent);
		}
		
		@Override
		public int getIndexOfChild(final Object parent, final Object child) {
			if(parent == rootNode) {
				return nodes.indexOf((AbstractDOMNode) child);
			} else if(parent instanceof EnumRootElement && showEnumRoots) {
				return filterEnumChildren(((EnumRootElement) parent).getChildren()).indexOf((AbstractDOMNode) child);
				
			} else if(parent instanceof EnumElement && ((EnumElement) parent).isDimensionReference()) {
				return filterDimensionChildren(((EnumElement) parent).getDimension().getChildren()).indexOf((AbstractDOMNode) child);
				
			} else if(parent instanceof DimensionElementFolderElement) {
				return filterDimensionChildren(((DimensionElementFolderElement) parent).getChildren()).indexOf((AbstractDOMNode) child);
				
			}
			
			return super.getIndexOfChild(parent, child);
		}
		
		@NotNull
		private List<AbstractDOMNode> filterEnumChildren(final List<AbstractDOMNode> children) {
			List<AbstractDOMNode> filteredChildren = new ArrayList<>();
			
			for(AbstractDOMNode child : children) {
				addEnumChild(filteredChildren, child);
			}
			
			return filteredChildren;
		}

		/**
		 * Keeps a folder only if it is non-empty and holds a plain enum somewhere below it. Any
		 * other child is cast to EnumElement, so an enum root may hold only folders and enums, and
		 * dimension-reference enums are hidden at this level.
		 */
		private void addEnumChild(List<AbstractDOMNode> filteredChildren, AbstractDOMNode child) {
			if(child instanceof EnumFolderElement) {
				if(!((EnumFolderElement) child).getChildren().isEmpty() && hasEnumElement((EnumFolderElement) child)) {
					filteredChildren.add(child);
				}
			} else {
				EnumElement enumElement = (EnumElement) child;
				
				if(!enumElement.isDimensionReference()) {
					filteredChildren.add(child);
				}
			}
		}
		
		@NotNull
		private List<AbstractDOMNode> filterDimensionChildren(final List<AbstractDOMNode> children) {
			List<AbstractDOMNode> filteredChildren = new ArrayList<>();
			
			for(AbstractDOMNode child : children) {
				addDimensionChild(filteredChildren, child, displayFormulaDimension);
			}
			
			return filteredChildren;
		}

		/**
		 * Keeps a folder only if it is non-empty, not marked ALL_ELEMENTS_ARE_DEACTIVATED, and
		 * holds at least one element that would pass here. Any other child must be a
		 * DimensionElementElement; it is kept when activated, and a formula member is kept only
		 * when formula members are displayed.
		 */
		private void addDimensionChild(List<AbstractDOMNode> filteredChildren, AbstractDOMNode child, boolean displayFormulaDimension) {
			if(child instanceof DimensionElementFolderElement) {
				DimensionElementFolderElement dimensionElementFolderElement = (DimensionElementFolderElement) child;
				RuleActivationHandler.ActiveState activeState = dimensionElementFolderElement.getActiveState();

				if(!dimensionElementFolderElement.getChildren().isEmpty() && activeState != RuleActivationHandler.ActiveState.ALL_ELEMENTS_ARE_DEACTIVATED
						&& hasActiveDimensionElement(dimensionElementFolderElement, displayFormulaDimension)) {
					filteredChildren.add(child);
				}
			} else {
				DimensionElementElement dimensionElementElement = (DimensionElementElement) child;
				
				if(!dimensionElementElement.isActivated()) {
					
					// drop deactivated entities
				} else {
					if(dimensionElementElement instanceof FormulaDimensionElementElement && !displayFormulaDimension) {
						
						// drop formula dimension members
					} else {
						filteredChildren.add(child);
					}
				}
			}
		}	
	
		/**
		 * Breadth-first search for an activated element below root; formula members count only
		 * when includeFormInternal is true. An element ends its branch, because its children are
		 * never queued, while folders and other nodes are expanded. It stops at the first hit, so
		 * one qualifying element deep inside is enough to keep the folder.
		 */
		private boolean hasActiveDimensionElement(DimensionElementFolderElement root, boolean includeFormInternal) {
			Queue<AbstractDOMNode> queue = new ArrayDeque<>();
			queue.add(root);
			
			while(!queue.isEmpty()) {
				AbstractDOMNode actNode = queue.remove();
				
				if(actNode instanceof DimensionElementElement) {
					DimensionElementElement elem = (DimensionElementElement) actNode;
					
					if(elem.isActivated() && (!(elem instanceof FormulaDimensionElementElement) || includeFormInternal)) {
						return true;
					}
				} else {
					queue.addAll(actNode.getChildren());
				}
			}
			
			return false;
		}
		
		/**
		 * Same breadth-first walk as hasActiveDimensionElement, returning true as soon as an
		 * EnumElement that is not a dimension reference is found; EnumElement nodes are not
		 * expanded further.
		 */
		private boolean hasEnumElement(EnumFolderElement root) {
			Queue<AbstractDOMNode> queue = new ArrayDeque<>();
			queue.add(root);
			
			while(!queue.isEmpty()) {
				AbstractDOMNode actNode = queue.remove();
				
				if(actNode instanceof EnumElement) {
					if(!((EnumElement) actNode).isDimensionReference()) {
						return true;
					}
				} else {
					queue.addAll(actNode.getChildren());
				}
			}
			
			return false;
		}
		
	}

	/**
	 * Root of the tree model's top level, used only for identity comparison. getSymbol and
	 * validateNode have working bodies, and the other overrides throw
	 * UnsupportedOperationException, so this node must not be edited, killed or asked for its
	 * version.
	 */
	private static class PlaceholderRootNode extends AbstractDOMRootNode {
		@Override
		public DOMEditController getEditController() {
			throw new UnsupportedOperationException("snh - not implemented yet: getEditController");
		}
	
		@NotNull
		@Override
		public Data getTypeName() {
			throw new UnsupportedOperationException("snh - not implemented yet: getTypeName");
		}
	
		@NotNull
		@Override
		public Symbol getSymbol() {
			return Symbol.NIL;
		}
	
		@Override
		protected void doKill(DOMExecutionContext executionContext) {
			throw new UnsupportedOperationException("snh - not implemented yet: doKill");
		}
	
		@Override
		protected DOMVersion doGetLeastAvailableVersion() {
			throw new UnsupportedOperationException("snh - not implemented yet: doGetLeastAvailableVersion");
		}
	
		/**
		 * Reports no problems.
		 */
		@Override
		public void validateNode(List<Data> problems) {
	
		}
	}

}
