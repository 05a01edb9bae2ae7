/*
 * Models one taxonomy concept as a node in a mutable tree, whose attributes are filled from parsed
 * schema attributes through setters. copyTree rebuilds a whole subtree by passing copy,
 * getChildren and a linking lambda to the generic breadth-first mapTree. Each copied node gets a
 * new id derived from its source node and is linked to its copied parent in both directions. Three
 * nested enums map German display labels to constants and back, returning null for an unknown
 * label.
 */
package com.calnolio.common.dom.taxonomy.sections.ebalance;

import com.calnolio.common.dom.taxonomy.elements.enums.DebitCreditEnum;
import com.calnolio.common.dom.taxonomy.elements.enums.PeriodTypeEnum;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

class EBalanceNode {


        /**
         * Parent and children are kept separately: addChild does not set the child's parent, so
         * code that links nodes must do both, as copyTree does.
         */
        private EBalanceNode parent = null;
        private ArrayList<EBalanceNode> children = new ArrayList<>();
        private String id;
        private String type;
        private String namespace;
        private String guidance_de;
        private boolean abstractFlag;
        private String fullId;
        private String substitutionGroup;
        private PeriodTypeEnum periodType;
        private String fiscalRequirement = "";
        private Set<Sector> relevantSectors;
        private DebitCreditEnum debitCreditEnum;
        private Set<LegalForm> legalForms;
        private Map<String, String> languageMap = new HashMap<>();

        /**
         * Counts, per source id, how many copies have been made. Because copy passes this node's
         * own map, the count grows with repeated copies of the same node.
         */
        private HashMap<String, Integer> uniqueIdCounts = new HashMap<>();

        /**
         * Builds a detached copy with no parent and no children. The legal-form set, sector set
         * and language map are the same instances as the original's, so a change made through one
         * node shows in both. The copy gets debit/credit, fiscal requirement, period type and
         * substitution group from the original, and the id as renamed by uniqueId.
         */
        @NotNull EBalanceNode copy() {

            EBalanceNode newNode = new EBalanceNode();
            newNode.setLegalForms(this.getLegalForms());
            String newIdString = uniqueId(this, uniqueIdCounts);
            newNode.setId(newIdString);
            newNode.setLanguageMap(this.getLanguageMap());
            newNode.setDebitCreditEnum(this.getDebitCreditEnum());
            newNode.setFiscalRequirement(this.getFiscalRequirement());
            newNode.setPeriodType(this.getPeriodType());
            newNode.setSubstitutionGroup(this.getSubstitutionGroup());
            newNode.setSectors(this.getRelevantForSectors());
            return newNode;
        }

        /**
         * The first call for an id returns the id plus the suffix and stores count 1. Later calls
         * append the current count and then increment it. For id "Foo" this yields "Foo_DELETE",
         * then "Foo_DELETE1", then "Foo_DELETE2".
         */
        private String uniqueId(EBalanceNode originalNode, HashMap<String, Integer> uniqueIdCounts) {
            String suffix = "_DELETE";
            String prefix = "";
            String originalIdString = originalNode.getId();
            String newIdString;
            if(uniqueIdCounts.containsKey(originalIdString)){
                newIdString = prefix + originalIdString + suffix + uniqueIdCounts.get(originalIdString);
                uniqueIdCounts.put(originalIdString, uniqueIdCounts.get(originalIdString) + 1);
            } else {
                uniqueIdCounts.put(originalIdString, 1);
                newIdString = prefix + originalIdString + suffix;
            }
            return newIdString;
        }

        EBalanceNode copyTree(){
            // The lambda links both ways because addChild alone leaves the child's parent unset.
            return mapTree(this, EBalanceNode::copy, EBalanceNode::getChildren, (parent, child) -> {parent.addChild(child); child.setParent(parent);});
        }

        /**
         * Copies a tree breadth-first with a loop rather than recursion, so tree depth does not
         * consume call stack. Two queues move in lockstep: for each source node queued in nodes,
         * the mapped node that becomes its new parent sits at the same position in newParents.
         */
        static <T> T mapTree(T source, Function<T, T> mapNode, Function<T, List<T>> children, BiConsumer<T,T> addRelationship){
            final List<T> rootChildren = children.apply(source);
            final Queue<T> nodes = new ArrayDeque<>(rootChildren);
            final T newRoot = mapNode.apply(source);

            final Queue<T> newParents = new ArrayDeque<>();
            rootChildren.forEach(c -> newParents.add(newRoot));

            while (!nodes.isEmpty()){
                // Despite its name, parent is the source node being mapped now, and newParent is
                // the mapped copy of its source parent. Example: root R has children A and B, and
                // A has child C. A' and B' are attached to R' first, then C' is attached to A'.
                T parent = nodes.remove();
                T newParent = newParents.remove();
                T newChild = mapNode.apply(parent);
                addRelationship.accept(newParent, newChild);
                List<T> folgeChildren = children.apply(parent);
                nodes.addAll(folgeChildren);
                // Adding one newParents entry per queued child keeps the two queues the same
                // length.
                folgeChildren.forEach(c -> newParents.add(newChild));
            }
            return newRoot;
        }

        /**
         * Splits at the first underscore: "abc_def_ghi" gives namespace "abc", id "def_ghi" and
         * full id "abc_def_ghi".
         */
        public void setNamespaceAndID(String label) {
            int indexOf = label.indexOf("_");
            if(indexOf >0) {
                this.namespace = label.substring(0, indexOf);
                this.id = label.substring(indexOf +1);
                fullId = namespace +'_'+ id;
            } else {
                // With no underscore, or one at position 0, the namespace becomes "ERROR" and the
                // id keeps the whole label. fullId is left unchanged, which is null on a fresh
                // node.
                this.namespace = "ERROR";
                this.id = label;
            }
        }

        public String getId() {
            return id;
        }

        public EBalanceNode getParent() {
            return parent;
        }

        /**
         * Returns the live list, which mapTree reads and addChild appends to.
         */
        public List<EBalanceNode> getChildren() {
            return children;
        }

        public String getNamespace() {
            return namespace;
        }

        public String getFiscalRequirement() {
            return fiscalRequirement;
        }

        public String getSubstitutionGroup() {
            return substitutionGroup;
        }

        public String getType() {
            return type;
        }

        public String getGuidance_de() {
            return guidance_de;
        }

        public String getNameIncludingNamespaceAndId() {
            return fullId;
        }

        public Set<LegalForm> getLegalForms() {
            return legalForms;
        }

        public Map<String, String> getLanguageMap() {
            return languageMap;
        }

        public Set<Sector> getRelevantForSectors(){
            return relevantSectors;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSubstitutionGroup(String substitutionGroup) {
            this.substitutionGroup = substitutionGroup;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setParent(EBalanceNode parent) {
            this.parent = parent;
        }

        public void setNamespace(String namespace) {
            this.namespace = namespace;
        }

        public void setFiscalRequirement(String fiscalRequirement) {
            this.fiscalRequirement = fiscalRequirement;
        }

        public void setGuidance_de(String guidance_de) {
            this.guidance_de = guidance_de;
        }

        public PeriodTypeEnum getPeriodType() {
            return periodType;
        }

        public void setPeriodType(PeriodTypeEnum periodType) {
            this.periodType = periodType;
        }

        public DebitCreditEnum getDebitCreditEnum() {
            return debitCreditEnum;
        }

        public void setDebitCreditEnum(DebitCreditEnum debitCreditEnum) {
            this.debitCreditEnum = debitCreditEnum;
        }

        public boolean isAbstract() {
            return abstractFlag;
        }

        /**
         * Boolean.parseBoolean yields true only for "true" in any letter case; null or any other
         * text gives false.
         */
        public void setAbstract(String abstractFlag) {
            this.abstractFlag = Boolean.parseBoolean(abstractFlag);
        }

        public void setLegalForms(Set<LegalForm> legalForms) {
            this.legalForms = legalForms;
        }

        public void setLanguageMap(Map<String, String> languageMap) {
            this.languageMap = languageMap;
        }

        public void addChild(EBalanceNode child){
            this.children.add(child);
        }

        public void setSectors(Set<Sector> relevantSectors) {
            this.relevantSectors = relevantSectors;

        }

        /**
         * Each constant holds its German display label, and lookups compare against it exactly.
         */
        public enum TaxonomyTypes {
            KERNTAXONOMIE("Kerntaxonomie"),
            TAXONOMIE_BANKEN("Taxonomien f\u00fcr Banken"),
            BRANCHENTAXONOMIE("Branchenspezifische Taxonomie"),
            TAXONOMIE_VERSICHERUNGEN("Taxonomie f\u00fcr Versicherungen"),
            TAXONOMIE_ZAHLUNGSINSTITUT("Taxonomie f\u00fcr Zahlungsinstitute");

            private String label;

            TaxonomyTypes(String label){
                this.label = label;
            }

            public String getTaxonomyTypeString() {
                return label;
            }
            /**
             * Scans the constants in declaration order and returns null when no label matches,
             * including for a null argument.
             */
            public static TaxonomyTypes getTaxonomyTypeByString(String label){
                for (TaxonomyTypes taxonomyType: TaxonomyTypes.values()){
                    if(taxonomyType.getTaxonomyTypeString().equals(label)){
                        return taxonomyType;
                    }
                }
                return null;
            }
        }

        enum LegalForm{
            LEGAL_FORM_KSt("K\u00f6rperschaften (KSt)"),
            LEGAL_FORM_EU("Einzelunternehmen (EU)"),
            LEGAL_FORM_PG("Mitunternehmerschaften (PG)");
            private String label;

            LegalForm(String label){
                this.label = label;
            }

            public String getLegalFormString() {
                return label;
            }
            /**
             * Uses the same exact-label scan as the taxonomy types and returns null when nothing
             * matches.
             */
            public static LegalForm getLegalFormFromString(String label){
                for(LegalForm legalForm : LegalForm.values()){
                    if(legalForm.getLegalFormString().equals(label)){
                        return legalForm;
                    }
                }
                return null;
            }
        }

        enum Sector{
            KRANKENHAEUSER("Krankenh\u00e4user (KHBV)"),
            WOHNUNGSWIRTSCHAFT("Wohnungswirtschaft (WUV)"),
            PFLEGEDIENSTLEISTER("Pflegedienstleister (PBV)"),
            VERKEHRSUNTERNHEMEN("Verkehrsunternehmen (VUV)"),
            KOMMUNALER_EIGENBETRIEB("Kommunaler Eigenbetrieb (EBV)"),
            LAND_UND_FORSTWIRTSCHAFT("Land- und Forstwirtschaft (LUF)");
            private String label;

            Sector(String label){this.label = label;}

            public String getSectorString(){return this.label;}

            /**
             * Uses the same exact-label scan and returns null for an unknown or null label.
             */
            public static Sector getSectorFromString(String label) {
                for(Sector sector : Sector.values()){
                    if(sector.getSectorString().equals(label)) return sector;
                }
                return null;
            }
        }
}
