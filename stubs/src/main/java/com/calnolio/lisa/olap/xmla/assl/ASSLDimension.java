package com.calnolio.lisa.olap.xmla.assl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLDimension}.
 * <p>
 * A dimension of an Analysis Services model: its key attribute, further attributes and user hierarchies.
 */
public class ASSLDimension extends ASSLElement {
	private final ASSLAttribute keyAttribute;
	private final List<ASSLAttribute> attributes;
	private final List<ASSLHierarchy> hierarchies;
	private final boolean unknownMemberVisible;
	private final String unknownMemberName;
	private final boolean allMemberNameSet;
	private final String allMemberName;

	/**
	 * @param unknownMemberVisible whether facts without a member show under an "unknown" member
	 * @param allMemberNameSet whether the "All" member gets {@code allMemberName}
	 */
	public ASSLDimension(String name, ASSLAttribute keyAttribute, Collection<ASSLAttribute> attributes,
			List<ASSLHierarchy> hierarchies, boolean unknownMemberVisible, String unknownMemberName,
			boolean allMemberNameSet, String allMemberName) {
		super(name);
		this.keyAttribute = keyAttribute;
		this.attributes = new ArrayList<>(attributes);
		this.hierarchies = new ArrayList<>(hierarchies);
		this.unknownMemberVisible = unknownMemberVisible;
		this.unknownMemberName = unknownMemberName;
		this.allMemberNameSet = allMemberNameSet;
		this.allMemberName = allMemberName;
	}

	public ASSLAttribute getKeyAttribute() {
		return keyAttribute;
	}

	/** @return the dimension in ASSL, reading from the data source view */
	public LNElement createElement(ASSLDataSourceView dataSourceView) {
		LNElement element = named("Dimension");
		element.addChild(text("DataSourceViewID", dataSourceView.getID()));
		element.addChild(text("UnknownMember", unknownMemberVisible ? "Visible" : "Hidden"));
		if (unknownMemberName != null && !unknownMemberName.isEmpty()) {
			element.addChild(text("UnknownMemberName", unknownMemberName));
		}
		if (allMemberNameSet && allMemberName != null) {
			element.addChild(text("AllMemberName", allMemberName));
		}
		LNElement attributeElements = new LNElement("Attributes");
		for (ASSLAttribute attribute : attributes) {
			attributeElements.addChild(attribute.createElement());
		}
		element.addChild(attributeElements);
		LNElement hierarchyElements = new LNElement("Hierarchies");
		for (ASSLHierarchy hierarchy : hierarchies) {
			hierarchyElements.addChild(hierarchy.createElement());
		}
		element.addChild(hierarchyElements);
		return element;
	}
}
