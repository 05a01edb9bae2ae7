/*
 * Marks a DOM node whose value can come from one of several sources. The interface adds no methods
 * beyond those it extends. The nested ValueSource enum lists these sources, and each constant
 * carries a localized label and an overlay symbol.
 */
package com.calnolio.common.dom.script.elements.properties;

import com.calnolio.common.dom.base.node.DOMNode;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.dashboard.DashboardReferenceElement;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DisplayDataFormatContextManager;
import ln.base_data.other.Symbol;

import org.jetbrains.annotations.NotNull;

public interface ValueSourceCapable
      extends DOMNode, DOMNodeListener.Subject, DashboardReferenceElement {
   enum ValueSource {
      Input(UIText.DE("Eingabe"), Symbol.BALL_PEN_LEFT_16),
      Systemvariable(UIText.DE("Systemvariable"), Symbol.BULLET_RED_LEFT_16),
      ScriptTable(UIText.DE("Werte aus Tabelle"), Symbol.BALL_PEN_LEFT_16),
      FI_DataModel(UIText.DE("Werte aus Datenmodell"), Symbol.BALL_PEN_LEFT_16),
      Resource(UIText.DE("Ressource"), Symbol.BALL_PEN_LEFT_16),
      Reference(UIText.DE("Bezug"), Symbol.REFERENCE_16),
      SelectedRows(UIText.DE("Selektierte Zeilen"), Symbol.BALL_PEN_LEFT_16),
      SelectedColumns(UIText.DE("Selektierte Spalten"), Symbol.BALL_PEN_LEFT_16),
      SelectedCells(UIText.DE("Selektierte Zellen"), Symbol.BALL_PEN_LEFT_16),
      ShownRows(UIText.DE("Sichtbare Zeilen"), Symbol.BALL_PEN_LEFT_16),
      ShownColumns(UIText.DE("Sichtbare Spalten"), Symbol.BALL_PEN_LEFT_16);

      private final UIText label;
      /**
       * Overlay symbol for the source. Input, Systemvariable and Reference each use a different
       * one, and the other sources share BALL_PEN_LEFT_16.
       */
      private final Symbol overlaySymbol;


      ValueSource(@NotNull UIText label, Symbol overlaySymbol) {
         this.label = label;
         this.overlaySymbol = overlaySymbol;
      }


      /**
       * Converting a constant to a string gives the display text of its label rather than the
       * constant name.
       */
      @Override
      public String toString() {
         return DisplayDataFormatContextManager.toDisplayString((Data) label);
      }


      public Symbol getOverlaySymbol() {
         return overlaySymbol;
      }
   }
}
