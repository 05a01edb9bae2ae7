package com.calnolio.common.dom.taxonomy.elements.enums;

import com.calnolio.lisa.resources.SymbolOwner;

import ln.base_data.Data;

import org.jetbrains.annotations.NotNull;

/**
 * Ein auswählbares Element mit Symbol und Namen.
 */
public interface Selectable extends SymbolOwner {
	
	/**
	 * Ruft den Namen des {@link Selectable}s ab.
	 * 
	 * @return der Name als {@link Data}
	 */
	@NotNull
	Data getNameData();

}
