package com.calnolio.common.ide.nodes.valuesource.fi;

import com.calnolio.common.ide.nodes.NodeResolver;
import com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration;
import com.calnolio.common.ide.nodes.valuesource.IDEPropertyChanger;
import com.calnolio.common.ide.nodes.valuesource.fi.model.AbstractConstraintElementFIValueSourceConstraintsConfiguration;
import com.calnolio.common.ide.nodes.valuesource.fi.model.FIValueSourceConstraintsConfiguration;
import com.calnolio.common.ide.nodes.valuesource.fi.model.LedgerFIValueSourceConstraintsConfiguration;
import com.calnolio.common.ide.nodes.valuesource.fi.model.TransactionTypeFIValueSourceConstraintsConfiguration;
import com.calnolio.common.ide.nodes.variables.IDEFieldNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_util.Util;

import calnolio.api.dashboard.fidataaccess.FICategory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * enum to define all the properties for FI value sources.<br>
 * This is the companion for {@link com.calnolio.common.ide.nodes.valuesource.FIValueSourceConfiguration FIValueSourceConfiguration}
 * and {@link com.calnolio.common.ide.nodes.valuesource.fi.model.FIValueSourceConstraintsConfiguration FIValueSourceConstraintsConfiguration}.<br>
 * If you add a new property, please add the corresponding enum value here as well.
 */
public enum FIValueKey {
	/**
	 * property defines the category of the FI value source.<br>
	 * This value is of type {@link calnolio.api.dashboard.fidataaccess.FICategory FICategory}.
	 */
	PROP_FI_CATEGORY("propFICategory") {
		@Override
		public Object getEmpty() {
			return null;
		}

		@Override
		public void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer) {
			// The cast fails with a ClassCastException if value is not a FICategory; null passes
			// through to the configuration.
			changer.getFiValueSourceConfiguration().setFICategory((FICategory)value, changer);
		}

		@Override
		public Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver) {
			return configuration.getFICategory();
		}
	},

	/**
	 * property defines which specific elements of the category are provided.<br>
	 * This value is a {@link List}.
	 */
	PROP_FI_CATEGORY_ELEMENTS("propFICategoryElements") {
		@Override
		public Object getEmpty() {
			// A new list is built on every call, so callers may fill the returned list without
			// touching a shared instance.
			return new ArrayList();
		}

		@Override
		public void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer) {
			//noinspection unchecked
			changer.getFiValueSourceConfiguration().setFICategoryElements((List)value);
		}

		@Override
		public Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver) {
			// Returns a copy, so a caller that edits the returned list does not change the
			// configuration; setValue is the only way to write the elements back.
			return new ArrayList<>(configuration.getFICategoryElements());
		}
	},

	/**
	 * property redirecting access to the first
	 * {@link #PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST} value.
	 */
	PROP_FI_BASE_CONSTRAINT_ELEMENT("propFIBaseConstraintElement") {
		@Override
		public Object getEmpty() {
			return null;
		}

		@Override
		public void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer) {
			// Setting this property replaces the whole element list with a one-element list
			// holding value, so any further elements from PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST are
			// dropped. A null value still gives a list of size one containing null, not an empty
			// list.
			FIValueSourceConstraintsConfiguration constraintConfig = changer.getFiValueSourceConfiguration().getConstraintsConfiguration();
			// When the constraints configuration is not element-based, the value is ignored
			// without an error, which matches getValue returning the empty value for such
			// configurations.
			if (constraintConfig instanceof AbstractConstraintElementFIValueSourceConstraintsConfiguration) {
				((AbstractConstraintElementFIValueSourceConstraintsConfiguration)constraintConfig).setConstraintElements(
						Collections.singletonList(value), changer);
			}
		}

		@Override
		public Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver) {
			FIValueSourceConstraintsConfiguration constraintConfig = configuration.getConstraintsConfiguration();
			if (constraintConfig instanceof AbstractConstraintElementFIValueSourceConstraintsConfiguration) {
				List constraintElements = ((AbstractConstraintElementFIValueSourceConstraintsConfiguration)constraintConfig).getConstraintElements();
				// An empty element list reads as null, the same value getEmpty returns, so callers
				// cannot tell "no elements" from "not an element-based configuration".
				return constraintElements.isEmpty() ? null : constraintElements.get(0);
			}
			return getEmpty();
		}
	},

	/**
	 * property defining the initial elements for constraints.<br>
	 * This value is a {@link List}.
	 */
	PROP_FI_BASE_CONSTRAINT_ELEMENT_LIST("propFIBaseConstraintElementList") {
		@Override
		public Object getEmpty() {
			// A new list is built on every call, so callers may fill the returned list without
			// touching a shared instance.
			return new ArrayList();
		}

		@Override
		public void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer) {
			// The list is handed over as it is and not copied here; a null value or a list with
			// the wrong element type is not checked before the unchecked cast.
			FIValueSourceConstraintsConfiguration constraintConfig = changer.getFiValueSourceConfiguration().getConstraintsConfiguration();
			if (constraintConfig instanceof AbstractConstraintElementFIValueSourceConstraintsConfiguration) {
				//noinspection unchecked
				((AbstractConstraintElementFIValueSourceConstraintsConfiguration)constraintConfig).setConstraintElements((List)value, changer);
			}
		}

		@Override
		public Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver) {
			FIValueSourceConstraintsConfiguration constraintConfig = configuration.getConstraintsConfiguration();
			if (constraintConfig instanceof AbstractConstraintElementFIValueSourceConstraintsConfiguration) {
				// Returns a copy of the constraint elements, so edits to the returned list only
				// take effect once they are passed back through setValue.
				return new ArrayList<>(((AbstractConstraintElementFIValueSourceConstraintsConfiguration)constraintConfig).getConstraintElements());
			}
			return getEmpty();
		}
	},

	/**
	 * property for a referenced {@link IDEFieldNode IDEFieldNode}.<br>
	 * This value is of type {@link IDEFieldNode IDEFieldNode}.<br>
	 */
	PROP_REF_NODE("propReferencedNode") {
		@Override
		public Object getEmpty() {
			return null;
		}

		@Override
		public void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer) {
			changer.getFiValueSourceConfiguration().setRefNode((IDEFieldNode)value, changer);
		}

		@Override
		public Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver) {
			return configuration.getRefNode();
		}
	},

	/**
	 * property for an error tooltip.<br>
	 * This value is of type {@link UIText UIText}.<br>
	 */
	PROP_FI_ERROR_TOOLTIP("propFIErrorTooltip") {
		@Override
		public Object getEmpty() {
			// The empty tooltip is UIText.NIL and not null, so readers of this property always get
			// a UIText.
			return UIText.NIL;
		}

		@Override
		public void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer) {
			changer.getFiValueSourceConfiguration().setErrorTooltips((UIText)value);
		}

		@Override
		public Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver) {
			return configuration.getErrorTooltips();
		}
	},

	/**
	 * property defining whether the constraints are expanded.<br>
	 * This value is of type {@link Bool}.
	 */
	PROP_FI_EXPANDED_CONSTRAINTS("propFIExpandedConstraints") {
		@Override
		public Object getEmpty() {
			return Bool.FALSE;
		}

		@Override
		public void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer) {
			FIValueSourceConstraintsConfiguration constraintConfig = changer.getFiValueSourceConfiguration().getConstraintsConfiguration();
			// Every element-based constraints configuration keeps this flag, not only the ledger
			// one; for other configurations the set is ignored.
			if (constraintConfig instanceof AbstractConstraintElementFIValueSourceConstraintsConfiguration) {
				((AbstractConstraintElementFIValueSourceConstraintsConfiguration)constraintConfig).setIsExpandedConstraints((Bool)value, changer);
			}

		}

		@Override
		public Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver) {
			FIValueSourceConstraintsConfiguration constraintConfig = configuration.getConstraintsConfiguration();
			if (constraintConfig instanceof AbstractConstraintElementFIValueSourceConstraintsConfiguration) {
				return ((AbstractConstraintElementFIValueSourceConstraintsConfiguration)constraintConfig).getExpandedConstraints();
			}
			return getEmpty();
		}
	},

	/**
	 * property defining whether the constraints for the selectable elements of a ledger are expanded.<br>
	 * This value is of type {@link Bool}.
	 */
	PROP_FI_EXPANDED_CONSTRAINTS_FOR_SELECTABLE_ELEMENTS("propFIExpandedConstraintsSelectableElements") {
		@Override
		public Object getEmpty() {
			return Bool.FALSE;
		}

		@Override
		public void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer) {
			FIValueSourceConstraintsConfiguration constrainConfiguration = changer.getFiValueSourceConfiguration().getConstraintsConfiguration();
			// Only ledger constraint configurations have the selectable-elements flag; for other
			// configurations the set is ignored and getValue returns Bool.FALSE.
			if (constrainConfiguration instanceof LedgerFIValueSourceConstraintsConfiguration) {
				((LedgerFIValueSourceConstraintsConfiguration)constrainConfiguration).setIsExpandedConstraintsForSelectableElement((Bool)value, changer);
			}
		}

		@Override
		public Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver) {
			FIValueSourceConstraintsConfiguration constrainConfiguration = configuration.getConstraintsConfiguration();
			if (constrainConfiguration instanceof LedgerFIValueSourceConstraintsConfiguration) {
				return ((LedgerFIValueSourceConstraintsConfiguration)constrainConfiguration).getIsExpandedConstraintsForSelectableElement();
			}
			return getEmpty();
		}
	},

	/**
	 * advanced property for the account type configurations of a ledger.<br>
	 * This value is a {@link List}.
	 */
	PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG("propFILedgerAccountTypeConfig") {
		@Override
		public Object getEmpty() {
			return new ArrayList();
		}

		@Override
		public void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer) {
			FIValueSourceConstraintsConfiguration constrainConfiguration = changer.getFiValueSourceConfiguration().getConstraintsConfiguration();
			if (constrainConfiguration instanceof LedgerFIValueSourceConstraintsConfiguration) {
				//noinspection unchecked
				((LedgerFIValueSourceConstraintsConfiguration)constrainConfiguration).setIDEAccountTypeConfigurations((List)value);
			}
		}

		@Override
		public Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver) {
			FIValueSourceConstraintsConfiguration constrainConfiguration = configuration.getConstraintsConfiguration();
			if (constrainConfiguration instanceof LedgerFIValueSourceConstraintsConfiguration) {
				// A copy is returned so the caller cannot change the stored account type
				// configurations without going through setValue.
				return new ArrayList<>(((LedgerFIValueSourceConstraintsConfiguration)constrainConfiguration).getIDEAccountTypeConfigurations());
			}
			return getEmpty();
		}
	},

	/**
	 * advanced property for the account type configurations of the selectable elements of a ledger.<br>
	 * This value is a {@link List}.
	 */
	PROP_FI_LEDGER_ACCOUNT_TYPE_CONFIG_FOR_SELECTABLE_ELEMENTS("propFILedgerAccountTypeConfigSelectableElement") {
		@Override
		public Object getEmpty() {
			return new ArrayList();
		}

		@Override
		public void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer) {
			FIValueSourceConstraintsConfiguration constrainConfiguration = changer.getFiValueSourceConfiguration().getConstraintsConfiguration();
			if (constrainConfiguration instanceof LedgerFIValueSourceConstraintsConfiguration) {
				//noinspection unchecked
				((LedgerFIValueSourceConstraintsConfiguration)constrainConfiguration).setIDEAccountTypeConfigurationsForSelectableElements((List)value);
			}
		}

		@Override
		public Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver) {
			FIValueSourceConstraintsConfiguration constrainConfiguration = configuration.getConstraintsConfiguration();
			if (constrainConfiguration instanceof LedgerFIValueSourceConstraintsConfiguration) {
				// A copy is returned so the caller cannot change the stored account type
				// configurations without going through setValue.
				return new ArrayList<>(((LedgerFIValueSourceConstraintsConfiguration)constrainConfiguration).getIDEAccountTypeConfigurationsForSelectableElements());
			}
			return getEmpty();
		}
	},

	/**
	 * property defining the referenced field for the transaction type constraints.<br>
	 * This value must be an {@link IDEFieldNode IDEFieldNode}
	 */
	PROP_FI_TRANSACTION_TYPE_REF_FIELD("propFITransactionTypeReferencedField") {
		@Override
		public Object getEmpty() {
			return null;
		}

		@Override
		public void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer) {
			FIValueSourceConstraintsConfiguration constrainConfiguration = changer.getFiValueSourceConfiguration().getConstraintsConfiguration();
			// Only transaction type constraint configurations carry this field; for any other
			// configuration the value is ignored.
			if (constrainConfiguration instanceof TransactionTypeFIValueSourceConstraintsConfiguration) {
				((TransactionTypeFIValueSourceConstraintsConfiguration)constrainConfiguration).setRefNode((IDEFieldNode)value, changer);
			}
		}

		@Override
		public Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver) {
			FIValueSourceConstraintsConfiguration constrainConfiguration = configuration.getConstraintsConfiguration();
			if (constrainConfiguration instanceof TransactionTypeFIValueSourceConstraintsConfiguration) {
				// Unlike the other keys, this one needs the nodeResolver, because the transaction
				// type configuration returns its referenced node through it.
				return ((TransactionTypeFIValueSourceConstraintsConfiguration)constrainConfiguration).getRefNode(nodeResolver);
			}
			return getEmpty();
		}
	},
	/**
	 * Keys are looked up by a linear scan over values(), so every propertyKey must be unique, or
	 * getFIValueKey returns only the first match.
	 */
	;

	private final String propertyKey;

	FIValueKey(String propertyKey) {
		this.propertyKey = propertyKey;
	}

	public String getPropertyKey() {
		return propertyKey;
	}

	/**
	 * returns a new empty value for the property.<br>
	 * For {@link List}s, it works like an initialization, too. For other types it
	 * returns {@code null} or another default (e.g. {@link Bool Bool} returns {@link Bool#FALSE}).
	 *
	 * @return the value prepared to init or empty
	 */
	public abstract Object getEmpty();

	/**
	 * sets the {@code value} of the current enum to the {@code changer}.
	 *
	 * @param value   the value for this property
	 * @param changer the changer having the configuration
	 */
	public abstract void setValue(@Nullable Object value, @NotNull IDEPropertyChanger changer);

	/**
	 * returns the {@code value} of the current enum from the {@code configuration}.
	 *
	 * @param configuration the configuration having the value
	 * @param nodeResolver  a resolver for node accessing
	 * @return the value for the current property
	 */
	public abstract Object getValue(FIValueSourceConfiguration configuration, NodeResolver nodeResolver);

	/**
	 * @return all property keys as list
	 */
	public static @NotNull List<String> getAllPropertyKeys() {
		// The keys are returned in declaration order, and the list is a new mutable list on each
		// call.
		List<String> ret = new ArrayList<>();
		for (FIValueKey iterate: FIValueKey.values()) {
			ret.add(iterate.getPropertyKey());
		}
		return ret;
	}

	/**
	 * @return the FI value key selected for the key or {@code null} if no property matches
	 */
	public static @Nullable FIValueKey getFIValueKey(String key) {
		for (FIValueKey iterate: values()) {
			// Util.equals is used for the comparison, so a null key is passed to it rather than
			// failing here; with no match the method returns null.
			if (Util.equals(iterate.getPropertyKey(), key)) {
				return iterate;
			}
		}
		return null;
	}
}
