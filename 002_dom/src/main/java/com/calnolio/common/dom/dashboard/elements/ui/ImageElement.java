/*
 * Holds a picture as raw file bytes in a dashboard element, saves them to the XML attribute
 * "bytes", and turns them into a displayable Image on demand. getImage decodes the bytes with
 * ImageIO, scales them to the layout's fixed width and/or height, and, for the Reflection
 * look-and-feel, adds a fading mirrored copy below. The nested EditController wires edit keys to
 * the node: "keyByteCode" replaces the bytes and "keyImage" reads the rendered image. The width,
 * height, show-width and show-height operations are wrapped so that each change to them also
 * reports "keyImage" as changed. The byte array is the only state these parts share; it is null
 * until a file is given, and getImage clears bytes that ImageIO cannot decode.
 */
package com.calnolio.common.dom.dashboard.elements.ui;

import com.calnolio.common.dom.base.DOMExecutionContext;
import com.calnolio.common.dom.base.DOMUIContext;
import com.calnolio.common.dom.base.detailpanel.DOMDPSection;
import com.calnolio.common.dom.base.detailpanel.DOMDPSectionModel;
import com.calnolio.common.dom.base.detailpanel.DOMGUIController;
import com.calnolio.common.dom.base.node.DOMImportExportHandler;
import com.calnolio.common.dom.base.section.AbstractDOMEditController;
import com.calnolio.common.dom.base.section.DOMEditController;
import com.calnolio.common.dom.base.section.DOMUserActions;
import com.calnolio.common.dom.dashboard.elements.AbstractDashboardBuilder;
import com.calnolio.common.dom.dashboard.elements.UIElement;
import com.calnolio.common.dom.dashboard.elements.ui.dashboardbuilder.ImageBuilder;
import com.calnolio.common.dom.dashboard.sections.ImageElementDPSection;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationPanelConfig;
import com.calnolio.common.dom.dashboard.sections.uiconfiguration.UIConfigurationTab;
import com.calnolio.common.dom.dashboard.widgets.UIComponentLayoutConfiguration;
import com.calnolio.common.dom.taxonomy.elements.HttpOutputTaxonomyNode;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Symbol;
import ln.base_log.Logger;
import ln.xml.LNElement;
import ln.xml.XMLUtil;

import org.jetbrains.annotations.NotNull;

public class ImageElement extends AbstractDashboardElement implements DOMGUIController, HttpOutputTaxonomyNode
{
  private static final long serialVersionUID = -1220898789321555055L;

  /**
   * Creation entry for new image nodes, using the same label and 16-pixel symbol that getTypeName
   * and getSymbol return.
   */
  public static final DOMUserActions.NewNodeConfiguration NEW_NODE_CONFIG = new DOMUserActions.NewNodeConfiguration(ImageElement.class, UIText.DE("Bild"), Symbol.IMAGE_16);
  /**
   * Raw file contents in any format ImageIO can read; null means no image, which validateNode
   * reports and which getImage and doFillXMLElement treat as nothing to show or save.
   */
  private byte[] imageBytes;

  public ImageElement()
  {
  }

  public ImageElement(DOMImportExportHandler readContext, LNElement structure)
  {
    super(readContext, structure);
    // Restores the bytes that doFillXMLElement writes under the same "bytes" attribute; the
    // superclass has already read the shared structure.
    loadBytes(structure);
  }

  @NotNull
  public Data getTypeName()
  {
    return UIText.DE("Bild");
  }

  public void validateNode(List<Data> messages)
  {
    super.validateNode(messages);
    // Besides an empty node, this also fires after getImage has dropped bytes that ImageIO could
    // not decode.
    if (this.imageBytes == null)
      messages.add(UIText.DE("Bitte geben Sie eine Datei an!"));
  }

  @NotNull
  public Symbol getSymbol()
  {
    return Symbol.IMAGE_16;
  }

  public Image getImage()
  {
    if (this.imageBytes == null) {
      return null;
    }

    // Decoding and scaling run again on every call and nothing is cached, so changes to the bytes
    // or the layout take effect on the next call.
    Image img = createScaledImage();
    if (img == null) {
      return null;
    }

    // The reflection is added after scaling and makes the result 1.5 times the scaled height;
    // createScaledImage first reduces a fixed height by a third to allow for this.
    if (getLookAndFeelType() == UIElement.LookAndFeelType.Reflection) {
      img = addReflection(img);
    }
    return img;
  }

  public Set<UIElement.LookAndFeelType> getAvailableLookAndFeelTypes()
  {
    return EnumSet.of(UIElement.LookAndFeelType.Standard, new UIElement.LookAndFeelType[] { UIElement.LookAndFeelType.Reflection });
  }

  public Set<UIComponentLayoutConfiguration.ComponentStateType> getAvailableComponentStateTypes()
  {
    return EnumSet.of(UIComponentLayoutConfiguration.ComponentStateType.Visible, new UIComponentLayoutConfiguration.ComponentStateType[] { UIComponentLayoutConfiguration.ComponentStateType.Hidden, UIComponentLayoutConfiguration.ComponentStateType.Reference });
  }

  public UIComponentLayoutConfiguration.ComponentStateType getDefaultComponentStateType()
  {
    return UIComponentLayoutConfiguration.ComponentStateType.Visible;
  }

  public UIElement.LookAndFeelType getDefaultLookAndFeelType()
  {
    return UIElement.LookAndFeelType.Standard;
  }

  public DOMDPSection createDOMDPSection(DOMUIContext context, DOMDPSectionModel model, boolean tabbed, DOMGUIController.Mode defaultMode, DOMGUIController.Options[] defaultOptions)
  {
    return new ImageElementDPSection(context, model, createConfigurationTab(context, model, defaultMode), defaultMode, defaultOptions);
  }

  protected void doFillXMLElement(LNElement element)
  {
    super.doFillXMLElement(element);
    // With no image no attribute is written, so reloading such a node again yields no bytes.
    if (this.imageBytes != null)
      element.setAttribute("bytes", XMLUtil.toString(this.imageBytes));
  }

  protected void doKill(DOMExecutionContext context)
  {
  }

  protected DOMEditController createEditController()
  {
    return new EditController(this);
  }

  protected UIConfigurationTab createConfigurationTab(DOMUIContext context, DOMDPSectionModel model, DOMGUIController.Mode defaultMode)
  {
    return new UIConfigurationTab(context, model, createUIConfigurationPanelConfig(), defaultMode);
  }

  @NotNull
  public UIConfigurationPanelConfig createUIConfigurationPanelConfig()
  {
    return new UIConfigurationPanelConfig().showText(false);
  }

  protected AbstractDashboardBuilder createDashboardBuilder()
  {
    return new ImageBuilder(this);
  }

  private void loadBytes(LNElement structure) {
    this.imageBytes = XMLUtil.getByteArray(structure, "bytes");
  }

  private void updateBytes(DOMUIContext context, byte[] newBytes) {
    // Stores a copy, so later changes to the caller's array do not alter the node.
    this.imageBytes = newBytes.clone();
    nodeChanged(context);
  }

  private byte[] getBytes() {
    return this.imageBytes;
  }

  /**
   * Builds a canvas half again as tall as the image, with the original on top and its lower half
   * mirrored below, fading from half opacity to transparent.
   */
  private Image addReflection(Image img){
    int h = img.getHeight(null);
    int w = img.getWidth(null);
    // Type 2 is TYPE_INT_ARGB; the alpha channel is needed for the fade below. A 100-pixel-tall
    // image gives a 150-pixel-tall canvas.
    BufferedImage reflection = new BufferedImage(w, h * 3 / 2, 2);
    Graphics2D g = reflection.createGraphics();
    g.drawImage(img, 0, 0, null);
    // Flipping the y axis and drawing at -2h puts the image upside down between device rows h and
    // 2h, its bottom row touching the original's bottom edge; the canvas ends at 1.5h, so only the
    // original's lower half appears as reflection.
    g.scale(1.0D, -1.0D);
    g.drawImage(img, 0, -(h + h), null);
    g.scale(1.0D, -1.0D);
    // After the flip is undone, the origin moves to the top of the reflection band, so the
    // gradient and fill below cover only that band and leave the original untouched.
    g.translate(0, h);
    g.setPaint(new GradientPaint(0.0F, 0.0F, new Color(1.0F, 1.0F, 1.0F, 0.5F), 0.0F, h / 2.0F, new Color(1.0F, 1.0F, 1.0F, 0.0F)));
    // DstIn keeps the drawn pixels and multiplies their alpha by the paint's alpha; the gradient
    // stays at 0 past h/2, so with h = 100, rows 100 to 149 fade from 0.5 to 0.
    g.setComposite(AlphaComposite.DstIn);
    g.fillRect(0, 0, w, h);
    g.dispose();

    return reflection;
  }

  private Image createScaledImage()
  {
    boolean isForcedWidth = getLayoutConfiguration().isFixedPreferredWidthSet();
    boolean isForcedHeight = getLayoutConfiguration().isFixedPreferredHeightSet();
    Image image = null;
    try {
      // ImageIO.read returns null for a format it does not recognise; the bytes are then dropped
      // so that validateNode reports a missing file. An IOException is only logged and the bytes
      // are kept.
      image = ImageIO.read(new ByteArrayInputStream(this.imageBytes));
      if (image == null) {
        this.imageBytes = null;
      }
    } catch (IOException e) {
      Logger.fatal(e);
    }
    if (image == null)
    {
      return null;
    }
    int forcedWidth = getLayoutConfiguration().getFixedPreferredWidth();
    int forcedHeight = getLayoutConfiguration().getFixedPreferredHeight();
    if (getLayoutConfiguration().getSelectedLookAndFeelType() == UIElement.LookAndFeelType.Reflection) {
      // Integer division takes off a third so that adding the reflection restores the fixed
      // height: 150 becomes 100, and the final image is 150 tall again.
      forcedHeight -= forcedHeight / 3;
    }
    // A fixed size counts only if it is both set and positive; if neither counts, the decoded
    // image is returned at its own size.
    isForcedWidth = isForcedWidth && (forcedWidth > 0);
    isForcedHeight = isForcedHeight && (forcedHeight > 0);
    if ((isForcedWidth) || (isForcedHeight))
    {
      // Constructing an ImageIcon waits until the image is loaded, so its width and height can be
      // read next.
      preloadIcon(image);
      int imgWidth = image.getWidth(null);
      int imgHeight = image.getHeight(null);
      // Given the outer test, this holds exactly when the height is fixed; the else branch handles
      // a fixed width alone.
      if ((!isForcedWidth) || (isForcedHeight))
      {
        if (isForcedWidth) {
          // Both dimensions are forced here, so the aspect ratio is not kept; both fixed sizes are
          // positive here.
          image = image.getScaledInstance(forcedWidth, forcedHeight, Image.SCALE_SMOOTH);
        }
        else {
          // The width keeps the aspect ratio, rounded and at least 1: a 200x100 image with
          // height 150 gives width 300.
          imgWidth = Math.max(1, (int) Math.round((double) imgWidth * forcedHeight / imgHeight));
          image = image.getScaledInstance(imgWidth, forcedHeight, Image.SCALE_SMOOTH);
        }
      }
      else {
        // Same rounded ratio for width only: 400x200 with width 150 gives height 75.
        imgHeight = Math.max(1, (int) Math.round((double) imgHeight * forcedWidth / imgWidth));
        image = image.getScaledInstance(forcedWidth, imgHeight, Image.SCALE_SMOOTH);
      }
    }
    return image;
  }

  private void preloadIcon(Image image)
  {
    new ImageIcon(image);
  }

  public String getHttpStructureIOName()
  {
    return "Image";
  }

  public static class EditController extends AbstractDashboardElement.AbstractDashboardEditController<ImageElement>
  {
    private static final long serialVersionUID = -2989688839224695983L;
    /**
     * Edit keys for the two operations registered below; "keyImage" is the key that the byte and
     * layout operations report as changed so the rendered image is refreshed.
     */
    public static final String IMAGE = "keyImage";
    public static final String BYTE_CODE = "keyByteCode";

    private EditController(ImageElement element)
    {
      super(element);
      // The existing operations are fetched before the overrides are registered, so each wrapper
      // holds and delegates to the operation it replaces.
      AbstractDOMEditController.EditControllerOperation showWidthDelegate = getEditControllerOperation("keyWidth");
      AbstractDOMEditController.EditControllerOperation showHightDelegate = getEditControllerOperation("keyHight");
      AbstractDOMEditController.EditControllerOperation showShowWidthDelegate = getEditControllerOperation("keyShowWidth");
      AbstractDOMEditController.EditControllerOperation showShowHightDelegate = getEditControllerOperation("keyShowHight");

      registerEditControllerOperation("keyImage", new ImageElement.ImageReadOperation());

      registerEditControllerOperation("keyByteCode", new ImageElement.ImageBytesOperation());
      registerOverridingEditControllerOperation("keyShowWidth", new ImageElement.BooleanDependentOperation(showShowWidthDelegate));
      registerOverridingEditControllerOperation("keyShowHight", new ImageElement.BooleanDependentOperation(showShowHightDelegate));

      registerOverridingEditControllerOperation("keyWidth", new ImageElement.NumberDependentOperation(showWidthDelegate));
      registerOverridingEditControllerOperation("keyHight", new ImageElement.NumberDependentOperation(showHightDelegate));
    }
  }

  private static class ImageReadOperation extends AbstractDOMEditController.AbstractReadOnlyPropertyEditControllerOperation<ImageElement,Image>
  {
    protected Image getValue(DOMUIContext context, ImageElement target)
    {
      return target.getImage();
    }
  }

  private static class ImageBytesOperation extends AbstractDOMEditController.AbstractEditControllerOperation<ImageElement,byte[]>
  {
    protected List<String> setValue(DOMUIContext context, ImageElement target, byte[] value)
    {
      // Both keys are returned because new bytes change the stored data as well as the rendered
      // image.
      target.updateBytes(context, value);
      return Arrays.asList(new String[] { "keyByteCode", "keyImage" });
    }

    protected byte[] getValue(DOMUIContext context, ImageElement target)
    {
      return target.getBytes();
    }
  }

  /**
   * Wraps a layout operation and adds "keyImage" to the keys it reports as changed, since size
   * settings alter what createScaledImage produces; reads and the forced-property check pass
   * straight through.
   */
  private abstract static class ImageDependentOperation<T> implements AbstractDOMEditController.EditControllerOperation<DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder,T>
  {

    private final AbstractDOMEditController.EditControllerOperation<DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder,T> delegate;

    private ImageDependentOperation(AbstractDOMEditController.EditControllerOperation<DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder,T> delegate)
    {
      this.delegate = delegate;
    }

    public boolean isForcedProperty(DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder target, String key)
    {
      return this.delegate.isForcedProperty(target, key);
    }

    public List<String> setValue(DOMUIContext context, String key, DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder target, T value)
    {
      List result = new ArrayList();
      // The delegate's keys come first, then "keyImage"; the fresh list leaves the delegate's
      // returned list unmodified.
      result.addAll(this.delegate.setValue(context, key, target, value));
      result.add("keyImage");
      return result;
    }

    public T getValue(DOMUIContext context, String key, DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder target)
    {
      return this.delegate.getValue(context, key, target);
    }
  }

  /**
   * The two subclasses only fix the value type: Number for width and height, Boolean for the
   * show-width and show-height switches.
   */
  private static class NumberDependentOperation extends ImageElement.ImageDependentOperation<Number>
  {
    private NumberDependentOperation(AbstractDOMEditController.EditControllerOperation<DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder,Number> delegate)
    {
      super(delegate);
    }

  }

  private static class BooleanDependentOperation extends ImageElement.ImageDependentOperation<Boolean>
  {
    private BooleanDependentOperation(AbstractDOMEditController.EditControllerOperation<DefaultUIComponentLayoutConfigurationEditControllerOperations.DefaultUIComponentLayoutConfigurationHolder,Boolean> delegate)
    {
      super(delegate);
    }

  }
}
