package calnolio.api.dashboard.fidataaccess;

import java.util.Objects;

import ln.base_data.Data;

/**
 * Stands in for the framework type {@code calnolio.api.dashboard.fidataaccess.FIDataModelSelectionFieldNode}: a node of
 * the tree of FI categories a {@link FIDatamodelSelectionField} offers: a category with the name it is shown with.
 * Nodes are equal when their categories are.
 */
public final class FIDataModelSelectionFieldNode {
	private final Data name;
	private final FICategory category;

	private FIDataModelSelectionFieldNode(Data name, FICategory category) {
		this.name = name;
		this.category = category;
	}

	public static FIDataModelSelectionFieldNode createNode(Data name, FICategory category) {
		return new FIDataModelSelectionFieldNode(name, category);
	}

	public Data getName() {
		return name;
	}

	public FICategory getFICategory() {
		return category;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof FIDataModelSelectionFieldNode n && n.category == category;
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(category);
	}

	@Override
	public String toString() {
		return name == null ? String.valueOf(category) : name.toString();
	}
}
