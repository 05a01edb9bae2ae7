package com.calnolio.common.dom.repository.elements.root;

import static com.calnolio.common.dom.base.section.NewNodes.add;
import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.calnolio.common.dom.base.DOMMain;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.section.DOMUserActions.NewNodeConfiguration;
import com.calnolio.common.dom.dashboard.elements.Dashboard;
import com.calnolio.common.dom.repository.elements.resource.RepositoryResourceElement;
import com.calnolio.lisa.application.preview.FeaturePreviewKey;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * J31: with the REST feature on, a dashboard holds a REST contract; an IMDB schema with nested resources is offered
 * as a resource definition root; each of its static resources gets a URI path segment of its own.
 */
class RestContractTest {

	@Test
	void nestedResourcesOfASchemaFormTheContract() throws Exception {
		System.setProperty(FeaturePreviewKey.REST.getPropertyName(), "true");
		try {
			List<Object> contract = withEditor(DOMMain.Kind.DASHBOARD, section -> {
				DOMUIContext ctx = section.getUIContext();
				Dashboard dashboard = (Dashboard) section.getCurrentDOMRoot();
				RepositoryRESTRootFolder root = dashboard.getChildByClassType(RepositoryRESTRootFolder.class);
				IMDBSchemaElement schema = add(ctx, root, IMDBSchemaElement.CONFIG, "Kunden");
				RepositoryResourceElement list = add(ctx, schema,
						(NewNodeConfiguration<?>) RepositoryResourceElement.createNewResourceNodeConfiguration(schema), "liste");
				RepositoryResourceElement active = add(ctx, list,
						(NewNodeConfiguration<?>) RepositoryResourceElement.createNewResourceNodeConfiguration(list), "aktiv");
				List<Object> roots = new ArrayList<>();
				dashboard.getResourceDefinitionRoots().forEach(roots::add);
				return List.of(roots, List.of(schema), list.getURIPath(), active.getURIPath());
			});
			assertEquals(contract.get(1), contract.get(0));
			assertFalse(contract.get(2).toString().isEmpty());
			assertNotEquals(contract.get(2), contract.get(3));
		} finally {
			System.clearProperty(FeaturePreviewKey.REST.getPropertyName());
		}
	}
}
