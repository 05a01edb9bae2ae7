/*
 * Loads an XBRL taxonomy from a folder of schema and linkbase files and turns its concepts into
 * trees of EBalanceNode objects. load runs a fixed sequence: it picks the entry shell schema,
 * walks it and every local schema it imports or includes, and records each referenced file under a
 * LinkbaseRole in linkbaseFilesByRole. Later steps read that map to parse schemas for concepts,
 * presentation linkbases for parent-child order, and label, reference and guidance linkbases, each
 * into the maps of its own handler. applyNodeInformation then copies labels, reference data and
 * guidance onto the nodes, and buildTree links the nodes into trees by presentation order. A
 * file's folder is chosen by substrings in its name: the gcd shell folder, the gaap folder, or the
 * entry schema's folder.
 */
package com.calnolio.common.dom.taxonomy.sections.ebalance;

import com.calnolio.base.time.LocalDate;
import com.calnolio.common.dom.taxonomy.elements.Taxonomy;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import ln.base_util.StringUtil;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

class EBalanceTaxonomyLoader {


   /**
    * Lookups are exact string matches, so a requirement text that differs in any character gets
    * null; the umlaut is written as a Unicode escape so the key does not depend on the source file
    * encoding.
    */
   static final Map<String, Taxonomy.ConsiderFieldOnSend> conceptSendRules = new HashMap<>();

   static {
      conceptSendRules.put("Mussfeld", Taxonomy.ConsiderFieldOnSend.SEND);
      conceptSendRules.put("Summenmussfeld", Taxonomy.ConsiderFieldOnSend.SEND);
      conceptSendRules.put("Rechnerisch notwendig, soweit vorhanden", Taxonomy.ConsiderFieldOnSend.SEND_IF_VALUE);
      conceptSendRules.put("Mussfeld, Kontennachweis erw\u00fcnscht", Taxonomy.ConsiderFieldOnSend.SEND_WITH_LIST_OF_ACCOUNTS);
   }

   /**
    * Keyed by version strings of the form major.minor; each key maps to exactly one start date.
    */
   private static final Map<String, LocalDate> fiscalYearStartDates;

   static {
      fiscalYearStartDates = new HashMap<>();
      fiscalYearStartDates.put("6.3", LocalDate.of(2019, 4, 1));
      fiscalYearStartDates.put("6.2", LocalDate.of(2018, 4, 1));
      fiscalYearStartDates.put("6.1", LocalDate.of(2017, 4, 1));
      fiscalYearStartDates.put("6.0", LocalDate.of(2016, 4, 1));
      fiscalYearStartDates.put("5.4", LocalDate.of(2015, 4, 3));
      fiscalYearStartDates.put("5.3", LocalDate.of(2014, 4, 2));
      fiscalYearStartDates.put("5.2", LocalDate.of(2013, 4, 30));
      fiscalYearStartDates.put("5.1", LocalDate.of(2012, 6, 1));
      fiscalYearStartDates.put("5.0", LocalDate.of(2011, 9, 14));
   }

   /*
   This section is responsible for collecting the different node informations
    */
   ReferenceNodeHandler referenceHandler = new ReferenceNodeHandler();
   /**
    * Holds the concept nodes keyed by namespaced name; removeNotFiscalRelevant deletes from this
    * map, and applyNodeInformation and buildTree look nodes up in it.
    */
   EBalanceNodeHandler nodeHandler = new EBalanceNodeHandler();
   LabelNodeHandler labelHandler = new LabelNodeHandler();
   PresentationNodeHandler presentationHandler = new PresentationNodeHandler();
   GuidanceNodeHandler guidanceHandler = new GuidanceNodeHandler();

   private final EBalanceXBRLContainerModel containerModel;
   /**
    * Filled only by buildTree, so it stays empty until load has finished.
    */
   private ArrayList<EBalanceNode> resultNodes = new ArrayList<>();

   /**
    * Set in resolveEntryPath to the gcd shell schema file itself, so getParent() gives the gcd
    * folder and resolveSibling puts a file beside it; every load step uses it, so resolveEntryPath
    * must run first.
    */
   private Path gcdShellPath;
   private Path gaapFolder;

   /**
    * These markers are substring tests on file names that decide which folder a referenced file is
    * resolved against.
    */
   private final String hgbMarker = "hgb";
   private final String deGaapMarker = "de-gaap";
   public static final String GCD_PREFIX = "gcd";

   /**
    * The file names are combined with their taxonomy folder names in resolveEntryPath and
    * loadGaapShell.
    */
   private static final String gcdShellSchema = "de-gcd-2019-04-01-shell.xsd";
   private static final String fiShellSchema = "de-fi-2019-04-01-shell-staffelform-fiscal.xsd";
   private static final String piShellSchema = "de-pi-2019-04-01-shell-staffelform-fiscal.xsd";
   private static final String braShellSchema = "de-bra-2019-04-01-shell-fiscal.xsd";
   private static final String insShellSchema = "de-ins-2019-04-01-shell-fiscal.xsd";
   private static final String gaapCiShellSchema = "de-gaap-ci-2019-04-01-shell-fiscal.xsd";

   /**
    * Filled by handleSchemaNode while schemas are walked; values are the href or schemaLocation
    * strings as written, and lists are not de-duplicated, so a file reached by more than one walk
    * is listed, and later parsed, once per listing.
    */
   private Map<LinkbaseRole, ArrayList<String>> linkbaseFilesByRole = new HashMap<>();

   EBalanceTaxonomyLoader(EBalanceXBRLContainerModel model) {
      this.containerModel = model;
   }

   /**
    * loadSchemas must precede loadReferences, because loadReferences removes entries from the
    * concept map that loadSchemas fills; buildTree comes last because it looks nodes up in that
    * map after the removals.
    */
   void load() throws IOException, SAXException, ParserConfigurationException {
      Path xbrlShellSchema = resolveEntryPath();
      loadSchemas(xbrlShellSchema);
      loadPresentationFiles(xbrlShellSchema);
      loadLabels(xbrlShellSchema);
      loadReferences(xbrlShellSchema);
      loadGuidance(xbrlShellSchema);
      applyNodeInformation();
      buildTree();
   }

   /**
    * Each TreeMap sorts a parent's children by their BigDecimal order, so a child with order 1.0
    * comes before one with 2.5; the handler's map is returned directly.
    */
   public Map<String, TreeMap<BigDecimal, String>> getParentChildMap() {
      return presentationHandler.getParentChildMap();
   }

   /**
    * Breadth-first over every node in the concept map, also queuing children already attached to a
    * node; each label, reference and guidance lookup is keyed by the node's namespaced name.
    */
   private void applyNodeInformation() {
      Queue<EBalanceNode> nodesToScan = new ArrayDeque<EBalanceNode>(nodeHandler.getNodes().values());
      EBalanceNode currentNode;
      while (!nodesToScan.isEmpty()) {
         currentNode = nodesToScan.remove();
         String conceptElement = currentNode.getNameIncludingNamespaceAndId();

         for (EBalanceXBRLContainerModel.LanguageInformationContainer informationHolder : containerModel.getLabelInformationHolderList()) {
            // A language missing from a concept's labels puts a null value under that language
            // key; a concept with no labels at all leaves the language map untouched.
            Map<String, String> labels = labelHandler.getLabelMap().get(conceptElement);
            if (labels != null) {
               currentNode.getLanguageMap().put(informationHolder.getLanguageKey(), labels.get(informationHolder.getLanguageKey()));
            }
         }

         String referenceID = referenceHandler.getReferenceArcMap().get(conceptElement);

         // Fiscal requirement, legal forms and sectors are all looked up under the same reference
         // ID taken from the reference arc map.
         if (referenceID != null) {
            currentNode.setFiscalRequirement(referenceHandler.getFiscalRequirementValueMap().get(referenceID));
            currentNode.setLegalForms(referenceHandler.getReferenceIDToLegalFormMap().get(referenceID));
            currentNode.setSectors(referenceHandler.getReferenceIDToSectorMap().get(referenceID));
         }

         //get guidance
         String guidanceID = guidanceHandler.getGuidanceArcMap().get(conceptElement);
         if(guidanceID != null){
            currentNode.setGuidance_de(guidanceHandler.getGuidanceInformationMap().get(guidanceID));
         }

         nodesToScan.addAll(currentNode.getChildren());
      }
   }

   /**
    * The stream is closed on return, but the returned NodeList remains usable because the whole
    * DOM is already in memory; it holds the document's top-level children, including the root
    * element.
    */
   public static NodeList getRootNodeListFromXML(File xmlFile) throws ParserConfigurationException, SAXException, IOException {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // do not resolve external entities
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      // XInclude processing and entity expansion are also switched off, so a parsed file can pull
      // in no further content.
      dbf.setXIncludeAware(false);
      dbf.setExpandEntityReferences(false);
      DocumentBuilder db = dbf.newDocumentBuilder();
      try (FileInputStream inputStream = new FileInputStream(xmlFile)) {
         Document doc = db.parse(inputStream);
         return doc.getChildNodes();
      }
   }


   /**
    * SCHEMA is assigned to imported or included schemas, XML_ONLY to a linkbaseRef with no role or
    * an unrecognised one; classifyRole never returns CALCULATION or SCHEMA.
    */
   enum LinkbaseRole {
      PRESENTATION,
      CALCULATION,
      REFERENCE,
      GUIDANCE,
      SCHEMA,
      LABEL,
      DEFINITION,
      XML_ONLY;
   }

   /**
    * Guidance files are taken from the LABEL list, not the GUIDANCE list, and are recognised by
    * "guidance" in their name; a name containing both the gcd prefix and "de-gaap" goes to the gcd
    * folder because that test comes first.
    */
   private void loadGuidance(Path xbrlShellSchema) throws IOException, ParserConfigurationException, SAXException {
      for (Map.Entry<LinkbaseRole, ArrayList<String>> roleEntry : linkbaseFilesByRole.entrySet()) {
         if (roleEntry.getKey().equals(LinkbaseRole.LABEL)) {
            for (String linkbase : roleEntry.getValue()) {
               Path linkbasePath = null;

               if (linkbase.contains("guidance")) {
                  if (linkbase.contains(GCD_PREFIX)) {
                     linkbasePath = gcdShellPath.getParent().resolve(linkbase);
                  } else if(linkbase.contains(hgbMarker)) {
                     linkbasePath = gcdShellPath.getParent().resolve(linkbase);
                  } else if(linkbase.contains(deGaapMarker)) {
                     linkbasePath = gaapFolder.resolve(linkbase);
                  } else {
                     linkbasePath = xbrlShellSchema.getParent().resolve(linkbase);
                  }
                  // Each matching file is parsed and traversed once, with guidanceHandler filling
                  // its arc and information maps.
                  collectGuidance(getRootNodeListFromXML(linkbasePath.toFile()));
               }
            }
         }
      }

   }

   private void collectGuidance(NodeList rootNodes) {
      traverse(rootNodes, guidanceHandler::handleNode);
   }

   /**
    * Parses one presentation file and feeds every DOM node to presentationHandler, which builds
    * the parent-child map.
    */
   private void loadPresentation(Path linkBasePathPresentation) throws IOException, ParserConfigurationException, SAXException {
      collectPresentation(getRootNodeListFromXML(linkBasePathPresentation.toFile()));
   }

   private void collectPresentation(NodeList rootNodes) {
      traverse(rootNodes, presentationHandler::handleNode);
   }

   /**
    * A file whose name contains both "terse" and "en" is skipped; because "en" is a plain
    * substring test, it also matches any name containing those two letters together.
    */
   private void loadLabels(Path xbrlShellSchema) throws IOException, ParserConfigurationException, SAXException {
      for (Map.Entry<LinkbaseRole, ArrayList<String>> roleEntry : linkbaseFilesByRole.entrySet()) {
         if (roleEntry.getKey().equals(LinkbaseRole.LABEL)) {
            for (String linkbase : roleEntry.getValue()) {
               Path linkbasePath = null;

               if (linkbase.contains("terse") && linkbase.contains("en")) {
                  linkbasePath = null;
               } else if (linkbase.contains("gcd") || linkbase.contains("hgb")) {
                  linkbasePath = gcdShellPath.getParent().resolve(linkbase);
               } else if (linkbase.contains("de-gaap")) {
                  linkbasePath = gaapFolder.resolve(linkbase);
               } else {
                  linkbasePath = xbrlShellSchema.getParent().resolve(linkbase);
               }
               if (linkbasePath != null) {
                  // Each file is parsed once and the same DOM is traversed once per language
                  // container, passing that container's language key to labelHandler.
                  NodeList rootNodes = getRootNodeListFromXML(linkbasePath.toFile());
                  for (EBalanceXBRLContainerModel.LanguageInformationContainer informationContainer : containerModel.getLabelInformationHolderList()) {
                     collectLabels(informationContainer.getLanguageKey(), rootNodes);
                  }
               }

            }
         }
      }
   }

   /**
    * Besides returning the entry schema, this sets gcdShellPath and gaapFolder, which every later
    * step needs. The gaap shell is walked first; for the four listed taxonomy types the entry is
    * then replaced by that type's shell, and the chosen entry is walked. In the default case the
    * entry stays the gaap shell, so it is walked a second time.
    */
   private Path resolveEntryPath() throws ParserConfigurationException, SAXException, IOException {
      Path xbrlShellSchema;
      EBalanceNode.TaxonomyTypes taxonomyEnumElement = containerModel.getTaxonomyEnumElement();
      Path xbrlFolder = containerModel.getXbrlFolderLocation();
      gcdShellPath = xbrlFolder.resolve("de-gcd-2019-04-01");
      gcdShellPath = gcdShellPath.resolve(gcdShellSchema);
      // load and parse schema
      gaapFolder = xbrlFolder.resolve("de-gaap-ci-2019-04-01");
      xbrlShellSchema = loadGaapShell();

      switch (taxonomyEnumElement) {
         case TAXONOMIE_ZAHLUNGSINSTITUT:
            // Two getParent calls climb from the gaap shell file to its folder and then to the
            // absolute folder that holds all taxonomy folders.
            var pathToPiShell = xbrlShellSchema.getParent().getParent();
            var pathToPiSchemaFile = pathToPiShell.resolve("de-pi-2019-04-01").resolve(piShellSchema);
            xbrlShellSchema = pathToPiSchemaFile.toFile().getAbsoluteFile().toPath();

            break;

         case TAXONOMIE_BANKEN:
            var pathToFiShell = xbrlShellSchema.getParent().getParent();
            var pathToFiSchemaFile = pathToFiShell.resolve("de-fi-2019-04-01").resolve(fiShellSchema);
            xbrlShellSchema = pathToFiSchemaFile.toFile().getAbsoluteFile().toPath();
            break;

         case BRANCHENTAXONOMIE:
            var pathToBraShell = xbrlShellSchema.getParent().getParent();
            var pathToBraSchemaFile = pathToBraShell.resolve("de-bra-2019-04-01").resolve(braShellSchema);
            xbrlShellSchema = pathToBraSchemaFile.toFile().getAbsoluteFile().toPath();
            break;

         case TAXONOMIE_VERSICHERUNGEN:
            var pathToInsShell = xbrlShellSchema.getParent().getParent();
            var pathToInsSchemaFile = pathToInsShell.resolve("de-ins-2019-04-01").resolve(insShellSchema);
            xbrlShellSchema = pathToInsSchemaFile.toFile().getAbsoluteFile().toPath();
            break;
         default:
            break;
      }

      walkSchemas(xbrlShellSchema, xbrlShellSchema);
      return xbrlShellSchema;
   }



   /**
    * The path is made absolute so the getParent chain in resolveEntryPath reaches real folders
    * even when the configured xbrl folder is relative.
    */
   private Path loadGaapShell() throws IOException, SAXException, ParserConfigurationException {
      Path xbrlShellSchema;
      xbrlShellSchema = gaapFolder.resolve(gaapCiShellSchema).toFile().getAbsoluteFile().toPath();
      walkSchemas(xbrlShellSchema, xbrlShellSchema);
      return xbrlShellSchema;
   }

   /**
    * schemaEntryPoint is passed unchanged through the recursion, so a nested import without a gcd
    * or hgb marker is resolved beside the entry schema, not beside the importing schema.
    */
   private void walkSchemas(Path schemaToLoad, Path schemaEntryPoint) throws IOException, SAXException, ParserConfigurationException {
      File schemaRoot = schemaToLoad.toFile();
      NodeList rootNodes = getRootNodeListFromXML(schemaRoot);
      traverse(rootNodes, node -> handleSchemaNode(node, schemaEntryPoint));
   }

   /**
    * Receives every DOM node from traverse and acts only on linkbaseRef, import and include
    * elements; all other nodes are ignored.
    */
   private void handleSchemaNode(Node node, Path schemaEntryPoint) {
      if (node.getNodeType() != Node.ELEMENT_NODE) {
         return;
      } else if (node.getNodeName().equals("link:linkbaseRef")) {
         NamedNodeMap linkBaseRefAttributes = node.getAttributes();
         String xlinkLocation = null;
         LinkbaseRole linkBaseRefRole = null;

         Node xlinkHrefNode = linkBaseRefAttributes.getNamedItem("xlink:href");
         Node xlinkRoleNode = linkBaseRefAttributes.getNamedItem("xlink:role");

         // A linkbaseRef without an href, or with an empty one, is not recorded.
         if (xlinkHrefNode != null && !StringUtil.isEmpty(xlinkHrefNode.getNodeValue())) {
            xlinkLocation = xlinkHrefNode.getNodeValue();
         } else {
            return;
         }

         // A missing role is recorded as XML_ONLY, while a role that is present but empty drops
         // the reference entirely.
         if (xlinkRoleNode == null) {
           linkBaseRefRole = LinkbaseRole.XML_ONLY;
         } else if (!StringUtil.isEmpty(xlinkRoleNode.getNodeValue())) {
            linkBaseRefRole = classifyRole(xlinkRoleNode.getNodeValue());
         } else
            return;

         if (linkBaseRefRole != null) {
            linkbaseFilesByRole.computeIfAbsent(linkBaseRefRole, v -> new ArrayList<>());
            linkbaseFilesByRole.get(linkBaseRefRole).add(xlinkLocation);
         }

      } else if (node.getNodeName().equals("xs:import") || node.getNodeName().equals("xs:include")) {
         NamedNodeMap linkBaseRefAttributes = node.getAttributes();
         Path schemaToLoad = null;

         Node importUrlNode = linkBaseRefAttributes.getNamedItem("schemaLocation");
         // Locations that point to a remote host or climb out of the folder with ".." are neither
         // recorded nor walked.
         if (importUrlNode.getNodeValue().contains("..") || importUrlNode.getNodeValue().contains("http")) {
            return;
         }
         schemaToLoad = Path.of(importUrlNode.getNodeValue());
         Path finalSchemaToLoad = schemaToLoad;
         linkbaseFilesByRole.computeIfAbsent(LinkbaseRole.SCHEMA, v -> new ArrayList<>());
         linkbaseFilesByRole.get(LinkbaseRole.SCHEMA).add(finalSchemaToLoad.toString());

         try {
            // Imports carrying the gcd or hgb marker are placed beside the gcd shell file, so they
            // resolve inside the gcd folder.
            if (schemaToLoad.toString().contains(GCD_PREFIX)) {
               walkSchemas(gcdShellPath.resolveSibling(schemaToLoad), schemaEntryPoint);
            } else if (schemaToLoad.toString().contains(hgbMarker)) {
               walkSchemas(gcdShellPath.resolveSibling(schemaToLoad), schemaEntryPoint);
            } else {
               walkSchemas(schemaEntryPoint.resolveSibling(schemaToLoad), schemaEntryPoint);
            }
         } catch (IOException | ParserConfigurationException | SAXException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * The first matching substring wins in this order, so a role containing both "label" and
    * "guidance" is classified LABEL, which is the list loadGuidance scans.
    */
   private LinkbaseRole classifyRole(String role) {
      if (role.contains("presentation")) {
         return LinkbaseRole.PRESENTATION;
      } else if (role.contains("definition")) {
         return LinkbaseRole.DEFINITION;
      } else if (role.contains("label")) {
         return LinkbaseRole.LABEL;
      } else if (role.contains("reference")) {
         return LinkbaseRole.REFERENCE;
      } else if (role.contains("guidance")) {
         return LinkbaseRole.GUIDANCE;
      } else
         return LinkbaseRole.XML_ONLY;
   }

   /**
    * The SCHEMA list holds only imported or included files, so concepts come from those files and
    * not from the shell schemas themselves.
    */
   private void loadSchemas(Path xbrlShellSchema) throws ParserConfigurationException, SAXException, IOException {
      for (Map.Entry<LinkbaseRole, ArrayList<String>> roleEntry : linkbaseFilesByRole.entrySet()) {
         if (roleEntry.getKey().equals(LinkbaseRole.SCHEMA)) {
            for (String linkbase : roleEntry.getValue()) {
               Path linkbasePath=null;
               if (linkbase.contains(GCD_PREFIX) || linkbase.contains(hgbMarker)) {
                  linkbasePath = gcdShellPath.getParent().resolve(linkbase);
               } else if (linkbase.contains(deGaapMarker)) {
                  linkbasePath = gaapFolder.resolve(linkbase);
               } else {
                  linkbasePath = xbrlShellSchema.getParent().resolve(linkbase);
               }
               NodeList rootNodes = getRootNodeListFromXML(linkbasePath.toFile());
               collectNodes(rootNodes);

            }
         }
      }
   }

   /**
    * Each parent key in the presentation map is linked once; any key that has a known node goes
    * into resultNodes, even if it also appears as a child under another parent.
    */
   private void buildTree() {
      Set<String> linkedParents = new HashSet<>();
      for (String parentNodeName : getParentChildMap().keySet()) {

         if (parentNodeName != null) {
            EBalanceNode parentNode = nodeHandler.getNodes().get(parentNodeName);
            linkChildren(parentNodeName, linkedParents);

            // contains is a linear scan, so it keeps a parent from being added twice.
            if (parentNode != null && !resultNodes.contains(parentNode)) {
               resultNodes.add(parentNode);
            }

         }
      }

   }

   /**
    * Recurses depth-first, one level per presentation level; linkedParents.add returns false for a
    * parent already handled, so no parent's children are attached twice.
    */
   private void linkChildren(String parentNodeName, Set<String> linkedParents) {
      TreeMap<BigDecimal, String> currentParentChildMap = getParentChildMap().get(parentNodeName);
      if (currentParentChildMap == null || !linkedParents.add(parentNodeName)) {
         return;
      }
      EBalanceNode parentNode = nodeHandler.getNodes().get(parentNodeName);
      EBalanceNode tmpNode;

      for (String elementName : currentParentChildMap.values()) {

         // A child name with no node still has its own subtree linked, but nothing is attached to
         // this parent for it.
         tmpNode = nodeHandler.getNodes().get(elementName);
         // The child's own subtree is linked first, so a copy of it taken here or under a later
         // parent holds the whole subtree.
         linkChildren(elementName, linkedParents);
         // A concept listed under two parents is attached as itself to the first; for example,
         // after A has linked C, linking B finds C's parent set, so B gets a copy of C's tree.
         if (tmpNode != null && tmpNode.getParent() != null) {
            tmpNode = tmpNode.copyTree();
         }
         if (tmpNode != null && parentNode != null) {
            parentNode.addChild(tmpNode);
            tmpNode.setParent(parentNode);
         }
      }
   }

   /**
    * Resolves each presentation file with the same folder rules as loadSchemas and parses each one
    * in list order.
    */
   private void loadPresentationFiles(Path xbrlShellSchema) throws IOException, ParserConfigurationException, SAXException {
      for (Map.Entry<LinkbaseRole, ArrayList<String>> roleEntry : linkbaseFilesByRole.entrySet()) {
         if (roleEntry.getKey().equals(LinkbaseRole.PRESENTATION)) {
            for (String linkbase : roleEntry.getValue()) {
               Path linkbasePath =  null;

               if (linkbase.contains(GCD_PREFIX) || linkbase.contains(hgbMarker)) {
                  linkbasePath = gcdShellPath.getParent().resolve(linkbase);
               } else if (linkbase.contains(deGaapMarker)) {
                  linkbasePath = gaapFolder.resolve(linkbase);
               } else {
                  linkbasePath = xbrlShellSchema.getParent().resolve(linkbase);
               }
               loadPresentation(linkbasePath);
            }
         }
      }
   }

   /**
    * Visits nodes breadth-first, so all of a level's nodes come before any of their children;
    * text, comment and attribute-free nodes are passed too, so each consumer must filter by type
    * and name itself.
    */
   private void traverse(NodeList rootNodes, Consumer<Node> elementProcessor) {
      Node currentElement;
      Queue<Node> queue = new ArrayDeque<Node>();

      for (int i = 0; i < rootNodes.getLength(); i++) {
         queue.add(rootNodes.item(i));
      }

      while (!queue.isEmpty()) {
         currentElement = queue.poll();
         elementProcessor.accept(currentElement);
         NodeList childNodes = currentElement.getChildNodes();
         for (int i = 0; i < childNodes.getLength(); i++) {
            queue.add(childNodes.item(i));
         }
      }
   }

   /**
    * Feeds every node of one schema DOM to nodeHandler, which adds any concepts it finds to its
    * node map.
    */
   private void collectNodes(NodeList rootNodes) {
      traverse(rootNodes, nodeHandler::handleNode);
   }

   private void loadReferences(Path xbrlShellSchema) throws IOException, ParserConfigurationException, SAXException {

      for (Map.Entry<LinkbaseRole, ArrayList<String>> roleEntry : linkbaseFilesByRole.entrySet()) {
         if (roleEntry.getKey().equals(LinkbaseRole.REFERENCE)) {
            for (String linkbase : roleEntry.getValue()) {
               Path linkbasePath = null;
               if (linkbase.contains(GCD_PREFIX) || linkbase.contains(hgbMarker)) {
                  linkbasePath = gcdShellPath.getParent().resolve(linkbase);
               } else if (linkbase.contains(deGaapMarker)) {
                  linkbasePath = gaapFolder.resolve(linkbase);
               } else {
                  linkbasePath = xbrlShellSchema.getParent().resolve(linkbase);
               }
               NodeList rootNodes = getRootNodeListFromXML(linkbasePath.toFile());
               collectReferences(rootNodes);

            }
         }
      }
      // Runs only after every reference file is parsed, so the collected list of non-fiscal
      // concepts is complete.
      removeNotFiscalRelevant(referenceHandler.getNotFiscalRelevantNodes());
   }

   private void collectReferences(NodeList rootNodes) {
      traverse(rootNodes, referenceHandler::handleNode);
   }

   /**
    * The key removed from the concept map is the value found for that concept in
    * getConceptElementToReferenceIdMap; an empty value skips the removal.
    */
   private void removeNotFiscalRelevant(ArrayList<String> conceptElementNames) {
      String currentReferenceID;
      for (String conceptElementName : conceptElementNames) {
         currentReferenceID = referenceHandler.getConceptElementToReferenceIdMap().get(conceptElementName);
         if (!currentReferenceID.isEmpty()) {
            nodeHandler.getNodes().remove(currentReferenceID);
         }
      }
   }

   /**
    * The language key travels with every node so labelHandler can file each label under that
    * language.
    */
   private void collectLabels(String languageKey, NodeList rootNodes) {
      traverse(rootNodes, node -> {labelHandler.handleNode(node, languageKey);});
   }

   /**
    * Returns the list itself, not a copy, so changes by a caller are visible to this loader.
    */
   public ArrayList<EBalanceNode> getResultList() {
      return resultNodes;
   }
}
