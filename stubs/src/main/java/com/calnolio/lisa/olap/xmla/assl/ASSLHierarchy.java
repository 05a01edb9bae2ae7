package com.calnolio.lisa.olap.xmla.assl;

import java.util.ArrayList;
import java.util.List;

import ln.xml.LNElement;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.olap.xmla.assl.ASSLHierarchy}.
 * <p>
 * A user hierarchy of a dimension: its levels are attributes, top first.
 */
public class ASSLHierarchy {
	private final String name;
	private final String allMemberName;
	private final List<ASSLAttribute> levels;

	/** @param allMemberName the name of the "All" member, or null for the default */
	public ASSLHierarchy(String name, String allMemberName, List<ASSLAttribute> levels) {
		this.name = name;
		this.allMemberName = allMemberName;
		this.levels = new ArrayList<>(levels);
	}

	public String getName() {
		return name;
	}

	LNElement createElement() {
		LNElement element = new LNElement("Hierarchy");
		element.addChild(ASSLElement.text("ID", ASSLElement.toID(name)));
		element.addChild(ASSLElement.text("Name", name));
		if (allMemberName != null) {
			element.addChild(ASSLElement.text("AllMemberName", allMemberName));
		}
		LNElement levelElements = new LNElement("Levels");
		for (ASSLAttribute level : levels) {
			LNElement levelElement = new LNElement("Level");
			levelElement.addChild(ASSLElement.text("Name", level == null ? "" : level.getName()));
			levelElement.addChild(
					ASSLElement.text("SourceAttributeID", level == null ? "" : ASSLElement.toID(level.getName())));
			levelElements.addChild(levelElement);
		}
		element.addChild(levelElements);
		return element;
	}
}
