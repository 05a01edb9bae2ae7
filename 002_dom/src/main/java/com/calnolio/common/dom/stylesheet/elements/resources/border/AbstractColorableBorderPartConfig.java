/*
 * Holds an optional reference to a paint resource and an optional adaption of it for one part of a
 * border. It turns this pair into a PaintBuilder, records how another config differs from it, and
 * drops the reference when the referenced node is deleted. To XML, the paint is written as the
 * referenced node's element ID. On import, that ID is resolved later through a reference setter
 * registered with the import/export handler, while the adaption is read directly from the element.
 */
package com.calnolio.common.dom.stylesheet.elements.resources.border;

import com.calnolio.common.dom.base.node.AbstractDOMNode;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.node.DOMNodeListener;
import com.calnolio.common.dom.stylesheet.elements.resources.PaintConfigElement;
import com.calnolio.common.dom.stylesheet.elements.resources.color.LNColorBuilder;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.BorderPartAdaption;
import com.calnolio.common.dom.stylesheet.elements.styleproperty.PaintAdaption;
import com.calnolio.lisa.widgets.PaintBuilder;

import java.awt.Color;
import java.util.Set;

import ln.base_data.other.UUID;
import ln.base_util.Util;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Class to encapsulate basic functionality to {@link ColorableBorderPartConfig}s.
 */
public abstract class AbstractColorableBorderPartConfig implements ColorableBorderPartConfig
{
	/**
	 * Null means no paint is chosen; in that case getPaintBuilder falls back to gray.
	 */
	@Nullable
	private PaintConfigElement paintElement;
	/**
	 * Used only while paintElement is non-null. It is reset to null whenever the paint element
	 * changes.
	 */
	@Nullable
	private PaintAdaption paintAdaption;

	/**
	 * Constructor to create a new border-part with an optional paint for it.
	 * 
	 * @param paintElement
	 *        The {@link PaintConfigElement} to set on this border-part.
	 *        Set <code>null</code> to use default values for this element.
	 * @param paintAdaption
	 *        The {@link PaintAdaption} to set on this border-part.
	 *        Set <code>null</code> to use the original {@link PaintConfigElement} without adaption.
	 */
	protected AbstractColorableBorderPartConfig(PaintConfigElement paintElement, PaintAdaption paintAdaption)
	{
		super();
		this.paintElement = paintElement;
		this.paintAdaption = paintAdaption;
	}

	/**
	 * The fields are filled by importXML. paintElement stays null until the handler calls the
	 * registered reference setter.
	 */
	protected AbstractColorableBorderPartConfig(DOMImportExportHandler importExportHandler, LNElement elementToImport)
	{
		importXML(importExportHandler, elementToImport);
	}

	@Override
	public PaintConfigElement getPaintElement()
	{
		return paintElement;
	}

	@Override
	@Nullable
	public PaintAdaption getPaintAdaption()
	{
		return paintAdaption;
	}

	/**
	 * There are three cases. With no paint element the result is a new gray builder, and any
	 * adaption is ignored. With a paint element and no adaption, the element's own builder is
	 * returned. With both set, the adaption is applied to the element's builder and the result is
	 * cast to PaintBuilder.
	 */
	public PaintBuilder getPaintBuilder()
	{
		if (paintElement == null)
		{
			return new LNColorBuilder(Color.GRAY);
		} else if (paintAdaption == null)
		{
			return paintElement.getPaintBuilder();
		} else
		{
			return (PaintBuilder) paintAdaption.getAdaptedValue(paintElement.getPaintBuilder());
		}
	}

	@Override
	public boolean setPaintElement(@Nullable PaintConfigElement paintElement)
	{
		// Setting a different paint, including null, also clears the adaption, so an adaption set
		// earlier is lost. Passing an equal element changes nothing and returns false.
		if (!Util.equals(this.paintElement, paintElement))
		{
			this.paintElement = paintElement;
			this.paintAdaption = null;

			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public boolean setPaintAdaption(PaintAdaption paintAdaption)
	{
		// Returns true only when the value actually differs. For example, null replaced by null
		// returns false.
		if (!Util.equals(this.paintAdaption, paintAdaption))
		{
			this.paintAdaption = paintAdaption;

			return true;
		} else
		{
			return false;
		}
	}

	@Override
	public BorderPartAdaption createAdaption(BorderPartConfig borderConfig)
	{
		// The result records only the fields in which the given config differs from this one. For
		// example, if both have the same paint element but different adaptions, only the color
		// adaption is set on the result.
		if (borderConfig instanceof ColorableBorderPartConfig)
		{
			ColorableBorderPartConfig simpleConfig = (ColorableBorderPartConfig) borderConfig;
			BorderPartAdaption adaption = new BorderPartAdaption();

			if (!Util.equals(getPaintElement(), simpleConfig.getPaintElement()))
			{
				adaption.setAdaptedPaint(simpleConfig.getPaintElement());
			}

			if (!Util.equals(getPaintAdaption(), simpleConfig.getPaintAdaption()))
			{
				adaption.setAdaptedColorAdaption(simpleConfig.getPaintAdaption());
			}

			return adaption;
		} else
		{
			// Configs that cannot hold a paint cannot be compared this way and are rejected.
			throw new IllegalArgumentException("Only ColorableBorderPartConfig are allowed for these operation - not this " + borderConfig.getClass());
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		// Any subclass instance can be equal; only the two paint fields are compared.
		if (!(o instanceof AbstractColorableBorderPartConfig))
		{
			return false;
		}

		AbstractColorableBorderPartConfig that = (AbstractColorableBorderPartConfig) o;

		if (paintAdaption != null ? !paintAdaption.equals(that.paintAdaption) : that.paintAdaption != null)
		{
			return false;
		}
		if (paintElement != null ? !paintElement.equals(that.paintElement) : that.paintElement != null)
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		// Uses the same two fields as equals, so equal configs give equal hash codes.
		int result = paintElement != null ? paintElement.hashCode() : 0;
		result = 31 * result + (paintAdaption != null ? paintAdaption.hashCode() : 0);
		return result;
	}

	@Override
	public void register(Set<DOMNodeListener.Subject> register)
	{
		// Only a paint element that is a listener subject is registered, so the owning node hears
		// of changes to that resource.
		if (paintElement instanceof DOMNodeListener.Subject)
		{
			register.add((DOMNodeListener.Subject) paintElement);
		}
	}

	@Override
	public void nodeKilled(AbstractDOMNode killedNode)
	{
		// When the referenced paint node is deleted, the reference is cleared but the adaption is
		// kept, and getPaintBuilder then returns gray.
		if (Util.equals(killedNode, paintElement))
		{
			paintElement = null;
		}
	}

	@Override
	public LNElement fillXMLElement(String elementName)
	{
		LNElement elementToFill = new LNElement(elementName);

		if (paintElement != null)
		{
			// The paint is stored as the "color" attribute holding its element ID. The cast throws
			// a ClassCastException if the paint element is not an AbstractDOMNode.
			elementToFill.setAttribute("color", XMLUtil.toString(((AbstractDOMNode) paintElement).getElementID()));
		}

		if (paintAdaption != null)
		{
			// The adaption writes its own attributes onto the same element.
			paintAdaption.fillXMLElement(elementToFill);
		}

		return elementToFill;
	}

	/**
	 * Sets config values from a given XML element. Only the values for the config will be set, NOT the parent!
	 * 
	 * @param importExportHandler
	 * @param elementToImport
	 */
	private void importXML(DOMImportExportHandler importExportHandler, LNElement elementToImport)
	{
		// If the "color" attribute is absent, no setter is registered and paintElement stays null.
		UUID colorUUID = XMLUtil.getUUIDOrNull(elementToImport, "color");
		if (colorUUID != null)
		{
			// The setter assigns paintElement when the handler calls it with the node registered
			// under colorUUID.
			importExportHandler.addReferenceSetter(colorUUID, new DOMImportExportHandler.DefaultReferenceSetter<AbstractDOMNode>()
			{
				@Override
				public void setReference(AbstractDOMNode value)
				{
					paintElement = (PaintConfigElement) value;
				}
			});
		}

		this.paintAdaption = PaintAdaption.initPaintAdaption(elementToImport);
	}
}
