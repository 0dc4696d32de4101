package de.dalrefen.ecard.client.gui.dialog.config.components;

import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.LocaleRenderer;

import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Diese Klasse repräsentiert einen UI-Eingabebereich für die Einstellung der
 * Sprache.
 *
 *
 */
public class LanguagePanel extends ConfigComponent {
	/**
	 * Konstante für elementbezogene lokalisierte Ressourcen.
	 */
	protected static final String COMPONENT_KEY = "language"; //$NON-NLS-1$

	/**
	 * Das Panel, das die GUI-Elemente enthält.
	 */
	private JPanel content;
	private JComboBox<Locale> locales;
	private final Vector<Locale> localesVector = new Vector<Locale>();

	Locale tmpLocale = null;

	/**
	 * Konstruktor. Es werden alle UI-Elemente erzeugt und positioniert.
	 */
	public LanguagePanel() {
		// initContent must come first: initGUI uses content and locales.
		initContent();
		initGUI();
	}

	/**
	 * Erzeugen aller UI-Elemente
	 */
	private void initContent() {
		content = new JPanel();
		content.setLayout(new GridBagLayout());
		localesVector.clear();
		localesVector.add(Locale.GERMAN);
		localesVector.add(Locale.ENGLISH);
		// Only German and English can be chosen.
		locales = new JComboBox<Locale>(localesVector);
		locales.setRenderer(new LocaleRenderer());
		// A selection takes effect at once through LocaleChanger, not when the settings are saved.
		locales.addActionListener(evt -> {
			if (evt != null) {
				@SuppressWarnings("unchecked")
				JComboBox<Locale> jcb = (JComboBox<Locale>) evt.getSource();
				Locale locale = (Locale) jcb.getSelectedItem();
				setLocale(locale);
			}
		});
	}

	/**
	 * Initialisieren der UI-Elemente und der sprachabhängigen Texte.
	 */
	@Override
	protected void initGUI() {
		Border generalBorder = ComponentUtils.createTitledCurvedBorder("language"); //$NON-NLS-1$
		content.setBorder(generalBorder);

		// language options
		ComponentUtils.createComponent(content, locales, "language");
		locales.setSelectedItem(LocaleChanger.getInstance().getActualLocale());
	}

	/**
	 * Liefert das aktuell ausgewählte Locale.
	 *
	 * @return das aktuell ausgewählte Locale
	 */
	public Locale getLocale() {
		return (Locale) locales.getSelectedItem();
	}

	/**
	 * Setzt das übergebene Loclae.
	 *
	 * @param locale
	 *            das zu setzende Locale
	 */
	public void setLocale(final Locale locale) {
		if (locale != null) {
			locales.setSelectedItem(locale);
			LocaleChanger.getInstance().setLocale(locale, false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent#getView()
	 */
	@Override
	public JComponent getView() {
		return content;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seede.dalrefen.ecard.client.gui.dialog.config.ConfigComponent#
	 * getContentPane()
	 */
	@Override
	protected JComponent getContentPane() {
		return content;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @seede.dalrefen.ecard.client.gui.dialog.config.ConfigComponent#
	 * restoreValues()
	 */
	@Override
	protected void restoreValues() {
		// Restores only what storeValues saved. tmpLocale is then cleared, so a second restore
		// without a new store does nothing.
		if (tmpLocale != null) {
			locales.setSelectedItem(tmpLocale);
		}
		tmpLocale = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent#
	 * storeValues()
	 */
	@Override
	protected void storeValues() {
		tmpLocale = (Locale) locales.getSelectedItem();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent#propertyChange
	 * (java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// The panel is rebuilt so its titled border and texts are read again in the current
		// language.
		getContentPane().removeAll();
		initGUI();
		locales.setSelectedItem(LocaleChanger.getInstance().getActualLocale());
		getContentPane().revalidate();
	}
}
