/*
 * Extends the Ocean Metal theme, but does its real work in the constructor. The constructor reads
 * the configured font size and picks a font family installed on the machine. It swaps every font
 * default for that font, then writes a long series of colours, borders, insets, flags and an icon
 * into the global UIManager table. The private helpers for buttons, scroll bars, general flags and
 * German file-chooser texts are called only from the constructor, in a fixed order, so a key
 * written twice keeps whichever put ran last. The static resolution helpers scale a 12-point base
 * size by the screen DPI.
 */
package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.OceanTheme;

/**
 * The BOS theme used in the Signer.
 *
 * @see OceanTheme
 */
public class SignerTheme extends OceanTheme {

    /**
     * Near-white start colour of BUTTON_GRADIENT; it also fills the gradient's middle colour slot.
     */
    private static final Color SIGNER_WHITE_1 = new Color(0xfc, 0xfc, 0xfc);
    /**
     * White wrapped as a ColorUIResource. Swing treats UIResource values as look-and-feel defaults
     * and replaces them on a later look-and-feel change. Plain Color values such as SIGNER_BLUE or
     * GRAY_7, once installed in a component, count as set by the application.
     */
    private static final ColorUIResource BACKGROUND_COLOR = new ColorUIResource(Color.WHITE);
    /**
     * Font family chosen in the constructor from the families installed on the machine.
     */
    private String fontName;
    private int fontStyle;
    /**
     * Plain font that replaces every FontUIResource default during construction.
     */
    private FontUIResource signerFont;
    /**
     * Configured size read from the document, or SMALL when reading it throws.
     */
    private FontSize fontSize;


    public static final Color SIGNER_BLUE = new Color(0x0F, 0x61, 0x71);

    public static final Color BOREUM_PETROL = new Color(0, 95, 113);
    public static final Color BOREUM_PETROL_RESOURCE = new ColorUIResource(BOREUM_PETROL);
    public static final Color BOREUM_PETROL_2 = new Color(1, 77, 92);
    public static final Color BOREUM_PETROL_LIGHT = new Color(63, 162, 181);
    public static final Color BOREUM_PETROL_MENU = new Color(237, 247, 250);
    public static final Color BOREUM_PETROL_BLACK = new Color(0, 51, 61);

    /**
     * Same colour as BOREUM_PETROL_BLACK_UI; used here for toggle-button and combo-box text.
     */
    private static final ColorUIResource SIGNER_BLACK = new ColorUIResource(BOREUM_PETROL_BLACK);
    public static final ColorUIResource BOREUM_PETROL_BLACK_UI = new ColorUIResource(BOREUM_PETROL_BLACK);

    public static final Color SIGNER_BLUE_1 = new Color(0x2b, 0x78, 0x8e);
    public static final ColorUIResource SIGNER_BLUE_2 = new ColorUIResource(new Color(70, 112, 140));

    public static final Color SIGNER_WHITE_2 = new Color(0xee, 0xee, 0xee);

    /**
     * The gradient used by buttons, toggle buttons and scroll bars.
     */
    private static final List<Object> BUTTON_GRADIENT = Arrays.asList(0.0f, 0.0f,
            SIGNER_WHITE_1, SIGNER_WHITE_1, SIGNER_WHITE_2);

    public static final Color GRAY_3 = new Color(148, 148, 148);
    public static final Color GRAY_3_RESOURCE = new ColorUIResource(GRAY_3);
    public static final Color GRAY_5 = new Color(111, 111, 111);
    public static final Color GRAY_7 = new Color(89, 89, 89);
    public static final Color GRAY_7_RESOURCE = new ColorUIResource(GRAY_7);

    public static final Color WHITE_RESOURCE = new ColorUIResource(Color.WHITE);

    public static final Color COLOR_GREEN = new Color(0, 0x68, 0);
    public static final ColorUIResource COLOR_RED = new ColorUIResource(new Color(0xb6,
            0x00, 0x00));

    public static final Color LIST_BACKGROUND2 = new Color(0xe1f4fa);

    /**
     * Taken from a fresh JTextField when the class is loaded. It is therefore the border of
     * whatever look and feel is installed at that moment, before the constructor changes any
     * default.
     */
    public static final Border TEXTFIELD_FOCUSLESS = new JTextField().getBorder();
    public static final Border TEXTFIELD_FOCUSED = BorderFactory.createEtchedBorder(
            EtchedBorder.LOWERED, CurvedBorder.FOCUSED_COLOR, Color.DARK_GRAY);


    /**
     * Creates a new SignerTheme.
     *
     */
    public SignerTheme() {

        // Get the configured font size.
        try {
            // Any exception from reading the configuration, not only a missing value, falls back
            // to FontSize.SMALL.
            fontSize = Document.getInstance().getFontSize();
        } catch (Exception e) {
            // If the configuration fails use a default value
            fontSize = FontSize.SMALL;
        }

        // Check which fonts are available on the system.
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String fontNames[] = ge.getAvailableFontFamilyNames();
        // Wrapped as a list only so contains() can test membership; the names below must match
        // installed family names exactly.
        List<String> fontList = Arrays.asList(fontNames);

        fontStyle = Font.PLAIN;
        //First try to set the font "Verdana", if not availabe set "Arial Narrow", else use the default font "dialog".
        if (fontList.contains("Verdana")) {
            fontName = "Verdana";
        } else if (fontList.contains("Arial Narrow")) {
            fontName = "Arial Narrow";
        } else {
            fontName = Font.DIALOG;
            // Only the Dialog fallback is drawn bold; Verdana and Arial Narrow stay plain.
            fontStyle = Font.BOLD;
        }

        int contentSize = fontSize.getHeaderSize();
        // Headings are one point larger than body text: a header size of 12 gives 12-point content
        // and 13-point bold titles.
        int boldContentSize = contentSize + 1;

        //define the font
        signerFont = new FontUIResource(new Font(fontName, fontStyle, contentSize));
        // The italic font ignores fontStyle, so even with the bold Dialog fallback, accelerator
        // text is italic rather than bold italic.
        FontUIResource fontItalicResource = new FontUIResource(fontName, Font.ITALIC, contentSize);
        FontUIResource fontBoldResource = new FontUIResource(new Font(fontName, Font.BOLD, boldContentSize));

        //get all UIManager keys and change their font
        Enumeration<Object> keys = UIManager.getDefaults().keys();
        // Runs before the explicit font puts below, so the DescriptionHeader and TitledBorder
        // fonts set afterwards are not overwritten by the plain font.
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            // Only values that are FontUIResource are replaced; keys holding plain Font objects or
            // non-font values are left alone.
            if (value instanceof FontUIResource) {
                UIManager.put(key, signerFont);
                //accelerator keys get the italic font
                if ((key instanceof String)) {
                    // Any string key containing "accelerator", such as one ending in
                    // .acceleratorFont, is overwritten again with the italic font in place of the
                    // plain one just set.
                    if (((String) key).contains("accelerator")) {
                        UIManager.put(key, fontItalicResource);
                    }
                }
            }
        }

        // Bold headers use boldContentSize and always use Font.BOLD, whatever fontStyle was
        // chosen.
        UIManager.put("DescriptionHeader.font", fontBoldResource);
        
        //set the title font of a display group to bold
        UIManager.put("TitledBorder.font", fontBoldResource);
        
        //set the disabled forground of a JLabel
        UIManager.put("Label.disabledForeground", GRAY_7_RESOURCE);
    	
    	
        // UIManager.put writes into the global defaults. Components whose UI is installed after
        // construction pick these values up, while components built earlier keep their old look
        // until their UI is updated.
        UIManager.put("Label.background", BACKGROUND_COLOR);
        UIManager.put("SplitPane.background", BACKGROUND_COLOR);

        UIManager.put("ScrollBar.background", BACKGROUND_COLOR);
        UIManager.put("ScrollPane.background", BACKGROUND_COLOR);

        UIManager.put("MenuBar.background", BOREUM_PETROL_MENU);

        UIManager.put("Spinner.background", BACKGROUND_COLOR);

        UIManager.put("OptionPane.background", BACKGROUND_COLOR);


        UIManager.put("DesktopIcon.background", BACKGROUND_COLOR);
        UIManager.put("Slider.background", BACKGROUND_COLOR);
        UIManager.put("Menu.background", BACKGROUND_COLOR);

        UIManager.put("RadioButton.background", BACKGROUND_COLOR);
        UIManager.put("CheckBox.background", BACKGROUND_COLOR);

        UIManager.put("ToolBar.background", BACKGROUND_COLOR);
        UIManager.put("ToolTip.background", BACKGROUND_COLOR);
        UIManager.put("ToolTip.backgroundInactive", BACKGROUND_COLOR);
        UIManager.put("ToolTip.foreground", BOREUM_PETROL_BLACK_UI);
        UIManager.put("ToolTip.foregroundInactive", BOREUM_PETROL_BLACK_UI);
        UIManager.put("ToolTip.hideAccelerator", false);

        /*
         * tooltip border
         */
        BorderUIResource tooltipBorder = new BorderUIResource(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(SIGNER_BLUE_1, 1),
                        new javax.swing.border.EmptyBorder(5, 10, 5, 10)));
        // Same one-pixel SIGNER_BLUE_1 line as the button border, but with 5 and 10 pixels of
        // padding instead of 3 and 10.
        UIManager.put("ToolTip.border", tooltipBorder);

        UIManager.put("PopupMenu.background", BACKGROUND_COLOR);
        UIManager.put("CheckBoxMenuItem.background", BACKGROUND_COLOR);

        UIManager.put("Panel.background", BACKGROUND_COLOR);

        UIManager.put("ColorChooser.background", BACKGROUND_COLOR);

        // Selection colours for text, list, table, combo-box, progress-bar and menu components:
        // SIGNER_BLUE background with white text.
        UIManager.put("Table.selectionBackground", SIGNER_BLUE);
        UIManager.put("Table.selectionForeground", BACKGROUND_COLOR);
        UIManager.put("TextArea.selectionBackground", SIGNER_BLUE);
        UIManager.put("TextArea.selectionForeground", BACKGROUND_COLOR);
        UIManager.put("TextField.selectionBackground", SIGNER_BLUE);
        UIManager.put("TextField.selectionForeground", BACKGROUND_COLOR);
        UIManager.put("PasswordField.selectionBackground", SIGNER_BLUE);
        UIManager.put("PasswordField.selectionForeground", BACKGROUND_COLOR);
        UIManager.put("ComboBox.selectionBackground", SIGNER_BLUE);
        UIManager.put("ComboBox.selectionForeground", BACKGROUND_COLOR);
        UIManager.put("ProgressBar.selectionBackground", SIGNER_BLUE);
        UIManager.put("ProgressBar.selectionForeground", BACKGROUND_COLOR);
        UIManager.put("List.selectionBackground", SIGNER_BLUE);
        UIManager.put("List.selectionForeground", BACKGROUND_COLOR);
        UIManager.put("Menu.selectionBackground", SIGNER_BLUE);
        UIManager.put("Menu.selectionForeground", BACKGROUND_COLOR);
        UIManager.put("MenuItem.selectionBackground", SIGNER_BLUE);
        UIManager.put("MenuItem.selectionForeground", BACKGROUND_COLOR);
        UIManager.put("MenuItem.acceleratorForeground", SIGNER_BLUE);
        UIManager.put("MenuItem.acceleratorSelectionForeground", BACKGROUND_COLOR);
        UIManager.put("RadioButtonMenuItem.selectionBackground", SIGNER_BLUE);
        UIManager.put("RadioButtonMenuItem.selectionForeground", BACKGROUND_COLOR);
        UIManager.put("RadioButtonMenuItem.acceleratorForeground", SIGNER_BLUE);
        UIManager.put("RadioButtonMenuItem.acceleratorSelectionForeground", BACKGROUND_COLOR);

        UIManager.put("MenuItem.background", BACKGROUND_COLOR);
        UIManager.put("Viewport.background", BACKGROUND_COLOR);

        // The button, scroll-bar and general settings are written here. Any later put in this
        // constructor for the same key, such as ScrollBar.track or ScrollBar.foreground, replaces
        // the helper's value, though both write white.
        updateButtonUIManager();
        updateScrollBarUIanager();
        updateGeneralUIManager();

        UIManager.put("ToggleButton.borderColor", SIGNER_BLUE_2);
        UIManager.put("ToggleButton.disabledToolBarBorderBackground", GRAY_3_RESOURCE);

        UIManager.put("ToggleButton.disabledText", GRAY_7_RESOURCE);
        UIManager.put("ToggleButton.disabledSelectedText", GRAY_7);
        UIManager.put("ToggleButton.text", SIGNER_BLACK);
        UIManager.put("ToggleButton.selectedText", SIGNER_BLACK);

        // Shared with buttons and scroll bars. In Metal's gradient list of two ratios and three
        // colours, both ratios being zero leaves only the blend from the first colour,
        // SIGNER_WHITE_1, to the third, SIGNER_WHITE_2.
        UIManager.put("ToggleButton.gradient", BUTTON_GRADIENT);

        UIManager.put("ProgressBar.background", BACKGROUND_COLOR);
        UIManager.put("RadioButtonMenuItem.background", BACKGROUND_COLOR);

        UIManager.put("TabbedPane.tabAreaBackground", BACKGROUND_COLOR);
        UIManager.put("TabbedPane.selected", Color.WHITE);
        UIManager.put(
                "TabbedPane.selectHighlight",
                BOREUM_PETROL_RESOURCE);
        UIManager.put(
                "TabbedPane.borderHightlightColor",
                new ColorUIResource(BOREUM_PETROL_2));
        UIManager.put(
                "TabbedPane.focus",
                new ColorUIResource(BOREUM_PETROL_LIGHT));
        UIManager.put(
                "TabbedPane.selectedTabPadInsets",
                new InsetsUIResource(0, 4, 0, 4));
        UIManager.put(
                "TabbedPane.tabPadInsets",
                new InsetsUIResource(0, 4, 2, 4));
        UIManager.put(
                "TabbedPane.selectionFollowsFocus",
                Boolean.TRUE);
        UIManager.put(
                "TabbedPane.contentBorderInsets",
                new Insets(0, 0, 0, 0));

        UIManager.put(
                "TabbedPane.tabAreaInsets",
                new InsetsUIResource(0, 0, 0, 0));

        UIManager.put(
                "TabbedPane.shadow",
                GRAY_3_RESOURCE);
        UIManager.put(
                "TabbedPane.darkShadow",
                GRAY_3_RESOURCE);
        UIManager.put(
                "TabbedPane.light",
                BACKGROUND_COLOR);
        UIManager.put(
                "TabbedPane.highlight",
                BACKGROUND_COLOR);
        UIManager.put(
                "TabbedPane.lightHighlight",
                BACKGROUND_COLOR);

        // Unselected tabs take the light menu tint, while the selected tab is white.
        UIManager.put(
                "TabbedPane.unselectedBackground",
                new ColorUIResource(BOREUM_PETROL_MENU));

        UIManager.put("ComboBox.background", BACKGROUND_COLOR);
        UIManager.put("ComboBox.foreground", SIGNER_BLACK);
        UIManager.put("ComboBox.listForeground", BACKGROUND_COLOR);
        UIManager.put("ComboBox.listBackground", SIGNER_BLACK);

        //---------------------------------------------------------------------
        UIManager.put("TableHeader.background", BACKGROUND_COLOR);
        // Lowercase keys such as scrollbar, menu, control, inactiveCaption and windowBorder are
        // the system-colour names of the Basic look and feel; here they are all set to white.
        UIManager.put("scrollbar", BACKGROUND_COLOR);
        UIManager.put("ComboBox.buttonBackground", BACKGROUND_COLOR);
        UIManager.put("TextField.inactiveBackground", BACKGROUND_COLOR);
        UIManager.put("MenuBar.borderColor", BACKGROUND_COLOR);
        UIManager.put("InternalFrame.inactiveTitleBackground", BACKGROUND_COLOR);
        UIManager.put("inactiveCaption", BACKGROUND_COLOR);
        UIManager.put("menu", BACKGROUND_COLOR);
        UIManager.put("ComboBox.disabledBackground", BACKGROUND_COLOR);
        UIManager.put("control", BACKGROUND_COLOR);
        UIManager.put("ScrollBar.track", BACKGROUND_COLOR);
        UIManager.put("FormattedTextField.inactiveBackground", BACKGROUND_COLOR);
        UIManager.put("ScrollBar.foreground", BACKGROUND_COLOR);
        UIManager.put("PasswordField.inactiveBackground", BACKGROUND_COLOR);
        UIManager.put("ColorChooser.swatchesDefaultRecentColor", BACKGROUND_COLOR);
        UIManager.put("windowBorder", BACKGROUND_COLOR);
        UIManager.put("Spinner.foreground", BACKGROUND_COLOR);
        UIManager.put("ToolBar.floatingBackground", BACKGROUND_COLOR);
        UIManager.put("ToolBar.borderColor", BACKGROUND_COLOR);
        UIManager.put("ToolBar.dockingBackground", BACKGROUND_COLOR);
        UIManager.put("InternalFrame.borderColor", BACKGROUND_COLOR);
        //---------------------------------------------------------------------

        UIManager.put("TitledBorder.titleColor", SIGNER_BLUE_1);
        UIManager.put("TitledCurvedBorderText.foreground", SIGNER_BLUE_1);
        UIManager.put("CurvedBorder.foreground", GRAY_3);
        UIManager.put("TitledCurvedBorder.foreground", GRAY_3);

        UIManager.put("LinkButtonText.foreground", COLOR_GREEN);
        UIManager.put("LinkButtonText.foreground.transparent", BACKGROUND_COLOR);

        UIManager.put("Separator.foreground", GRAY_7);

        UIManager.put("TextField.error.background", COLOR_RED);
        UIManager.put("TextField.error.foreground", Color.WHITE);

        // Loaded from the classpath root each time a theme is constructed.
        UIManager.put("Dialog.TitleIcon", new ImageIcon(SignerTheme.class
                .getResource("/resources/boreum_24.png")));

        // Runs last, so the German file-chooser texts are written after every other default.
        setLocaleGERMANintoFileChooser();
    }

    public static int getScreenResolution() {

        // Dots per inch as reported by the default toolkit.
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }

    /**
     *
     * @return the resolution factor relative to the resolution DPI=72. In case
     * screen resolution is 96 DPI this factor is 96/72 = 1.33
     */
    public static float getScreenResolutionFactor() {
        // Truncated, not rounded, to two decimals. At 96 DPI, 96/72 = 1.3333, times 100 is 133.33,
        // cast to 133, divided by 100 gives 1.33; 72 DPI gives exactly 1.0.
        return ((int) ((getScreenResolution() / 72d) * 100)) / 100f;
    }

    protected static int getFontsizeRelativeToResolution(int screenResolution) {

        int screenRes = screenResolution;

        // Same two-decimal truncation as getScreenResolutionFactor, applied to the passed-in
        // resolution.
        float screenResFactor = ((int) ((screenRes / 72d) * 100)) / 100f;

        // Scales a 12-point base size and rounds to the nearest integer. At 96 DPI, 12 * 1.33 =
        // 15.96, so 16. At 120 DPI the factor is 1.66 and 19.92 rounds to 20. At 72 DPI the size
        // stays 12.
        return Math.round(12 * screenResFactor);
    }

    protected static int getFontSizeRelativToResolution() {

        // Same computation for the resolution the default toolkit reports at the time of the call.
        return getFontsizeRelativeToResolution(Toolkit.getDefaultToolkit().getScreenResolution());
    }

    private void setLocaleGERMANintoFileChooser() {

        // Requires an exact match with Locale.GERMAN, which carries only the language. A locale
        // that also carries a country, such as German for Germany, is not equal and skips the
        // texts.
        if (!(Locale.GERMAN.equals(LocaleChanger.getInstance()
                .getActualLocale()))) {
            return;
        }

        //only applied on java 11
        if (!(System.getProperty("java.version").startsWith("11"))) {
            // The check is a plain prefix test on java.version: 11.0.x passes, while 1.8.0 or 17
            // return here without changing anything.
            return;
        }

        // Fixed German literals stored under Swing's file-chooser resource keys; only the buttons,
        // tool tips and labels listed here change, and other file-chooser texts keep their
        // defaults.
        UIManager.put("FileChooser.openButtonText", "Öffnen");
        UIManager.put("FileChooser.cancelButtonText", "Abbrechen");
        UIManager.put("FileChooser.saveButtonText", "Speichern");

        UIManager.put("FileChooser.cancelButtonToolTipText", "Abbrechen der Auswahl");
        UIManager.put("FileChooser.saveButtonToolTipText", "Ausgewählte Datei speichern");
        UIManager.put("FileChooser.openButtonToolTipText", "Ausgewählte Datei öffnen");

        UIManager.put("FileChooser.upFolderToolTipText", "Eine Ebene höher");
        UIManager.put("FileChooser.homeFolderToolTipText", "Home");
        UIManager.put("FileChooser.newFolderToolTipText", "Neuen Ordner erstellen");
        UIManager.put("FileChooser.listViewButtonToolTipText", "Liste");
        UIManager.put("FileChooser.detailsViewButtonToolTipText", "Details");

        UIManager.put("FileChooser.lookInLabelText", "Suchen in:");

        UIManager.put("FileChooser.fileNameHeaderText", "Dateiname");
        UIManager.put("FileChooser.fileNameLabelText", "Dateiname:");

        UIManager.put("FileChooser.filesOfTypeLabelText", "Dateityp:");
        UIManager.put("FileChooser.acceptAllFileFilterText", "Alle Dateien (*.*)");
    }

    /**
     * Writes the Button defaults: the shared gradient, grey disabled text, petrol focus and
     * pressed colours, white background, dark text, and a one-pixel SIGNER_BLUE_1 line border
     * padded by 3 and 10 pixels.
     */
    private void updateButtonUIManager() {

        // Buttons
        UIManager.put("Button.gradient", BUTTON_GRADIENT);

        UIManager.put("Button.disabledText", GRAY_7_RESOURCE);
        UIManager.put("Button.disabledForeground", GRAY_7);

        UIManager.put("Button.focus", BOREUM_PETROL_RESOURCE);
        UIManager.put("Button.select", new ColorUIResource(BOREUM_PETROL_LIGHT));
        UIManager.put("Button.background", BACKGROUND_COLOR);
        UIManager.put("Button.foreground", BOREUM_PETROL_BLACK_UI);

        // Button border
        UIManager.put("Button.border", new BorderUIResource(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createLineBorder(SIGNER_BLUE_1, 1),
                        new EmptyBorder(3, 10, 3, 10))));

        UIManager.put("Button.defaultButtonFollowsFocus", BOREUM_PETROL_RESOURCE);

        UIManager.put("Button.contentAreaFilled", false);
        UIManager.put("Button.opaque", true);

    }

    /**
     * Makes every scroll-bar colour white except the thumb shadow and the dark shadow, which use
     * GRAY_3.
     */
    private void updateScrollBarUIanager() {
        //ScrollBar
        UIManager.put("ScrollBar.gradient", BUTTON_GRADIENT);

        UIManager.put("ScrollBar.thumb", WHITE_RESOURCE);
        UIManager.put("ScrollBar.thumbDarkShadow", WHITE_RESOURCE);
        UIManager.put("ScrollBar.thumbHighlight", WHITE_RESOURCE);
        UIManager.put("ScrollBar.thumbLightShadow", WHITE_RESOURCE);
        UIManager.put("ScrollBar.thumbShadow", GRAY_3_RESOURCE);

        UIManager.put("ScrollBar.background", WHITE_RESOURCE);
        UIManager.put("ScrollBar.foreground", WHITE_RESOURCE);
        UIManager.put("ScrollBar.trackForeground", WHITE_RESOURCE);
        UIManager.put("ScrollBar.trackHighlightForeground", WHITE_RESOURCE);

        UIManager.put("ScrollBar.track", WHITE_RESOURCE);
        UIManager.put("ScrollBar.trackHighlight", WHITE_RESOURCE);

        UIManager.put("ScrollBar.darkShadow", GRAY_3_RESOURCE);
        UIManager.put("ScrollBar.highlight", WHITE_RESOURCE);
        UIManager.put("ScrollBar.shadow", WHITE_RESOURCE);

        // Pixel sizes: a 20-pixel-wide bar with a 10-pixel gap beside each arrow button.
        UIManager.put("ScrollBar.width", 20);

        UIManager.put("ScrollBar.decrementButtonGap", 10);
        UIManager.put("ScrollBar.incrementButtonGap", 10);

    }

    /**
     * Keeps mnemonic underlines shown and requests triangle arrows, for look-and-feel code that
     * reads these two keys.
     */
    private void updateGeneralUIManager() {

        UIManager.put("Component.hideMnemonics", false);
        UIManager.put("Component.arrowType", "triangle");

    }

}
