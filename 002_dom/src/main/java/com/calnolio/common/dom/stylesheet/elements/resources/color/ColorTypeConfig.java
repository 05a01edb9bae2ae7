package com.calnolio.common.dom.stylesheet.elements.resources.color;

import com.calnolio.lisa.widgets.PaintBuilder;

import java.util.List;

import ln.base_data.Data;
import ln.xml.LNElement;

/**
 * The interface of all type configs for LN node coloring.
 * <br><br>
 * Type configs are the substructures of {@link LNColorConfig} and contain
 * the properties of specific ColorTypes: see {@link LNColorConfig.ColorType}
 *
 */
public interface ColorTypeConfig {

	/**
	 * Builds the Paint for the given width and height and the properties
	 * of this config; see {@link PaintBuilder}
	 * 
	 * @param width The width of the element to be painted
	 * @param height The height of the element to be painted
	 * @return The painter created from the properties of this config
	 */
	PaintBuilder getPaintBuilder(int width, int height);
	
	/**
	 * Gets the property with the given key from this config
	 * @param key The key of the property
	 * @return the property as object
	 */
	Object doGet(String key);
	
	/**
	 * Clones this config
	 * @return A clone of this config
	 */
	ColorTypeConfig cloneConfig();
	
	/**
	 * Sets the property with the given key to the given value,
	 * returns all keys of properties that changed due to that operation
	 * 
	 * @param key The key of the property
	 * @param value The value of the property, must be cast into the according type
	 * if the property is not object
	 * 
	 * @return A list that contains the keys of all changed properties
	 */
	List<String> doSet(String key, Object value);
	
	/**
	 * Creates the XML representation of this config.
	 * @param prefix A prefix to identify this config inside the parent structure
	 * @return An LNElement containing the properties of this config
	 */
	LNElement doFillXMLElement(String prefix);
	
	/**
	 * @return All string keys of properties that are needed by this config.
	 */
	List<String> getAllRelevantKeys();
	
	/**
	 * Validates the properties of this config, i.e. determines if their values
	 * are valid at all and therefore their combination leads to a valid
	 * color type config.
	 * 
	 * @param errorBag The list to which validation errors will be added
	 */
	void validate(List<Data> errorBag);

}
