package com.calnolio.common.dom.taxonomy.sections.ebalance;

import static com.calnolio.common.dom.base.section.NewNodes.withEditor;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calnolio.common.dom.base.DOMMain;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An E-Balance taxonomy is made from the E-Balance files and the template taxonomy that the user chose.
 */
class EBalanceTaxonomyFactoryTest {

	@TempDir
	Path dir;

	/** A template taxonomy that can't be read ends the creation with its error, instead of giving an empty taxonomy. */
	@Test
	void unreadableTemplateEndsTheCreation() throws Exception {
		Path gaap = Files.createDirectories(dir.resolve("de-gaap-ci-2019-04-01"));
		Files.writeString(gaap.resolve("de-gaap-ci-2019-04-01-shell-fiscal.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>");
		withEditor(DOMMain.Kind.TAXONOMY, section -> {
			EBalanceXBRLContainerModel model = new EBalanceXBRLContainerModel();
			model.set(EBalanceXBRLContainerModel.ENUM_TAXONOMY_ID, EBalanceNode.TaxonomyTypes.KERNTAXONOMIE);
			model.set(EBalanceXBRLContainerModel.XBRL_PATH, dir);
			model.set(EBalanceXBRLContainerModel.LNTAX_FILE, dir.resolve("vorlage.lntax"));
			EBalanceTaxonomyFactory factory = new EBalanceTaxonomyFactory(section.getUIContext(), model);
			assertThrows(IOException.class, factory::createNodes);
			return null;
		});
	}
}
