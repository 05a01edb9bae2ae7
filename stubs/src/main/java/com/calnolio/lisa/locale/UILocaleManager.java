package com.calnolio.lisa.locale;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.UIManager;

import com.calnolio.lisa.locale.spi.UITranslationService;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DefaultDataFormatContext;
import ln.base_data.locale.LanguageTag;

/**
 * Stands in for the framework type {@code com.calnolio.lisa.locale.UILocaleManager}: the language and formats of the
 * user interface (German: debit/credit codes "S"/"H", decimal comma, grouping dot) and the components to tell when
 * they change. Components are held weakly.
 */
public class UILocaleManager {

	/** The codes shown for debit and credit. */
	public static final class DebitCreditCode {
		private final String debitCode;
		private final String creditCode;

		DebitCreditCode(String debitCode, String creditCode) {
			this.debitCode = debitCode;
			this.creditCode = creditCode;
		}

		public String getDebitCode() {
			return debitCode;
		}

		public String getCreditCode() {
			return creditCode;
		}
	}

	/** The separators numbers are shown with. */
	public static final class UINumberFormat {
		private final DecimalFormatSymbols symbols;

		UINumberFormat(Locale locale) {
			this.symbols = DecimalFormatSymbols.getInstance(locale);
		}

		public char getDecimalSeperator() {
			return symbols.getDecimalSeparator();
		}

		public char getGroupingSeparator() {
			return symbols.getGroupingSeparator();
		}
	}

	private static final UILocaleManager INSTANCE = new UILocaleManager();
	private static final DebitCreditCode DEBIT_CREDIT_CODE = new DebitCreditCode("S", "H");
	private static final UINumberFormat NUMBER_FORMAT = new UINumberFormat(Locale.GERMANY);
	private static final UITranslationService TRANSLATION_SERVICE = new UITranslationService(LanguageTag.de_DE, DefaultDataFormatContext.DE);

	private final Map<Localizable, Boolean> localizables = new WeakHashMap<>();
	private FontSize uiFontSize = new FontSize(1.0f);

	private UILocaleManager() {
	}

	public static UILocaleManager getInstance() {
		return INSTANCE;
	}

	public static DebitCreditCode getUIDebitCreditCode() {
		return DEBIT_CREDIT_CODE;
	}

	public static UINumberFormat getUINumberFormat() {
		return NUMBER_FORMAT;
	}

	public static UITranslationService getTranslationService() {
		return TRANSLATION_SERVICE;
	}

	public DataFormatContext getDataFormatContext() {
		return TRANSLATION_SERVICE.getDataFormatContext();
	}

	public FontSize getUIFontSize() {
		return uiFontSize;
	}

	/** Sets the zoom of the UI fonts and tells the registered components. */
	public void setUIFontSize(FontSize fontSize) {
		this.uiFontSize = fontSize;
		notifyLocalizableWeakReferences();
	}

	/** Registers a component to be told of changes; it is held weakly. */
	public synchronized void addLocalizableWeakReference(Localizable localizable) {
		localizables.put(localizable, Boolean.TRUE);
	}

	/** Tells every registered component that is still alive. */
	public void notifyLocalizableWeakReferences() {
		ArrayList<Localizable> alive;
		synchronized (this) {
			alive = new ArrayList<>(localizables.keySet());
		}
		alive.forEach(Localizable::localeChanged);
	}

	/** The width in pixels (at scale 1) a debit/credit code column needs in the standard font. */
	public int calcActualDebitCreditWidth() {
		Font font = UIManager.getFont("Label.font");
		if (font == null) {
			font = new Font(Font.DIALOG, Font.PLAIN, 12);
		}
		FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);
		int width = Math.max(metrics.stringWidth(DEBIT_CREDIT_CODE.getDebitCode()), metrics.stringWidth(DEBIT_CREDIT_CODE.getCreditCode()));
		return width + 8;
	}
}
