package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;

public class GUIUtils {

    private GUIUtils() {
        // this class is a utility class
        throw new IllegalStateException("Utility class");
    }
    
    public static Dimension convertRelativeToScreenSize(int width, int height) {
        if (width > 0 && height > 0) {
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

            // The requested size is kept only when it is strictly smaller than the screen in both
            // directions. Otherwise the height is 90% of the shorter screen side and the width
            // 1.35 times that, e.g. 1366x768 gives 933x691. A non-positive input gives 0x0.
            if ((screenSize.width > width) && (screenSize.height > height)) {
                return new Dimension(width, height);
            }

            int min = Math.min(screenSize.width, screenSize.height);
            double h = min * 0.9;
            double w = h * 1.35;
            return new Dimension((int) w, (int) h);
        } else {
            return new Dimension();
        }
    }

    /**
     * Name, tooltip, accessible name and description all come from one text with fixed suffixes.
     */
    public static void makeReadable(final JComponent component, final String test) {
        component.setName(test);
        component.setToolTipText(test + " - Tooltip");
        component.getAccessibleContext().setAccessibleName(test + " - Name");
        component.getAccessibleContext().setAccessibleDescription(test + " - Beschreibung");
    }

    public static void makeFocusable(final JComponent component) {
        component.setFocusable(true);
        component.setBorder(CurvedBorder.DEFAULT_BORDER);
        component.addFocusListener(ComponentUtils.createFocusListenerFor(component));
    }

    /**
     * @return dimension with the 90% size of the parent size
     */
    public static Dimension createChooserDimension(Component parent) {        
        Dimension parentMinimumSize;
        // Falls back to the current size when there is no minimum size.
        if (parent.getMinimumSize() == null) {
            parentMinimumSize = parent.getSize();
        } else {
            parentMinimumSize = parent.getMinimumSize();
        }
        double w = parentMinimumSize.width * 0.9;
        double h = parentMinimumSize.height * 0.9;
        return new Dimension((int)w,(int)h);

    }

    /**
     * @return dimension with the 90% size of the 65% of the screen size
     */
    public static Dimension createChooserDimension() {
        // TODO: Dimension auf Hauptdialog bzw. Seitenleiste beziehen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // E.g. a 1920 px wide screen gives w=1123 and h=1123.2*0.9/1.35=748; the height does not
        // depend on the screen height.
        double w = screenSize.width * 0.65 * 0.9;
        double h = w * 0.9 / 1.35;
        return new Dimension((int)w, (int)h);
    }

    public static Dimension createConfigDialogDimension(Dimension parent) {
        double w = parent.getWidth(), h = parent.getHeight();
        // Only a zero width selects the minimum size; a configured dialog size then takes
        // precedence over the font-based sizes.
        if (w == 0) {
            return createConfigDialogMinDimension();
        }
        Dimension configDialogSize = Config.getInstance().getConfigDialogSize();
        if (configDialogSize != null) {
            return configDialogSize;
        }

        double screenH = Toolkit.getDefaultToolkit().getScreenSize().getHeight();
        double screenW = Toolkit.getDefaultToolkit().getScreenSize().getWidth();
        FontSize fontSize = Document.getInstance().getFontSize();
        switch (fontSize) {
        // SMALL narrows by 70 and clamps only the height to the screen; other sizes clamp both; an
        // unlisted size keeps the parent's size.
        case SMALL:
            // klein
            w = parent.getWidth() - 70;
            h = parent.getHeight() + 90;

            h = Math.min(h, screenH);
            break;
        case NORMAL:
            // mittel
            w = parent.getWidth() + 50;
            h = parent.getHeight() + 190;

            w = Math.min(w, screenW);
            h = Math.min(h, screenH);
            break;
        case BIG:
            // gross

            w = parent.getWidth() + 170;
            h = parent.getHeight() + 280;

            w = Math.min(w, screenW);
            h = Math.min(h, screenH);
            break;
        default:
            break;
        }
        return new Dimension((int)w, (int)h);
    }

    public static Dimension createConfigDialogMinDimension() {
        double w = Toolkit.getDefaultToolkit()
                .getScreenSize().getWidth() * 0.6;
        double h = Toolkit.getDefaultToolkit()
                .getScreenSize().getHeight() * 0.8;
        return new Dimension((int)w, (int)h);

    }

    public static Dimension createDialogMinDimension() {
        double w = Toolkit.getDefaultToolkit()
                .getScreenSize().getWidth() * 0.7;
        double h = Toolkit.getDefaultToolkit()
                .getScreenSize().getHeight() * 0.7;
        return new Dimension((int)w, (int)h);

    }

    /**
     * @return dimension with the 90% size of the parent size
     */
    public static Dimension createRelativeToParent(Dimension parentDimension) {
        double w = parentDimension.getWidth() * 0.9;
        double h = parentDimension.getHeight() * 0.9;
        return new Dimension((int)w,(int)h);
    }

    /**
     * @return dimension with sizes in relative percent numbers or null if a factor is not greater than 0 and at most 1
     */
    public static Dimension createRelativeToParent(Dimension parentMinDimension,
            double widthSmaller, double heightSmaller) {
        boolean widthOK = (0 < widthSmaller
                && widthSmaller <= 1);
        if (!widthOK) {
            return null;
        }
        // Both factors must lie in (0, 1]; otherwise null is returned and callers must handle it.
        boolean heightOK = (0 < heightSmaller && heightSmaller <= 1);
        if (!heightOK) {
            return null;
        }
        double w = parentMinDimension.getWidth() * widthSmaller;
        double h = parentMinDimension.getHeight() * heightSmaller;
        return new Dimension((int)w, (int)h);
    }

    public static int getScreenResolution() {
        return Toolkit.getDefaultToolkit().getScreenResolution();
    }


    public static float getScreenResolutionFactor() {
        // Truncated to two decimals, e.g. 96 dpi gives 1.33.
        return (int) (( getScreenResolution() / 72.0 ) * 100.0 ) / 100f;
    }

    /**
     * Methode to convert a size in pixel of a 72dpi resolution to
     * a size of the actual dpi resolution.
     * @param width72dpi width of the component at 72 dpi
     * @param high72dpi high of the component at 72 dpi
     * @return the current size of the component at the actual dpi.
     */
    public static Dimension toCurrentDimension(int width72dpi, int high72dpi) {
        return  new Dimension(toCurrentPx(width72dpi), toCurrentPx(high72dpi));
    }

    /**
     * Methode to convert a size in pixel of a 72dpi resolution to
     * a size of the actual dpi resolution.
     * @param px72dpi size of a component in pixel at 72 dpi
     * @return the current size of a component in pixel if 72dpi was the standard dpi.
     */
    public static int toCurrentPx(int px72dpi) {
        // E.g. at 96 dpi, 30 px becomes 40.
        float factor = getScreenResolution() / 72f;
        return (int) (factor * px72dpi);
    }

    /**
     * set the theme to {@link SignerTheme}
     */
    public static void setSignerThemeInUIManager() {
        // Any failure is ignored and the current look and feel stays. The OptionPane fonts are
        // read after the look and feel is set so they come from the new theme.
        try {
            MetalLookAndFeel.setCurrentTheme(new SignerTheme());
            UIManager.setLookAndFeel(MetalLookAndFeel.class.getName());
            UIManager.put("OptionPane.buttonFont", new FontUIResource(UIManager.getFont("Button.font")));
            UIManager.put("OptionPane.messageFont", new FontUIResource(UIManager.getFont("Label.font")));
        } catch (Exception e) {
            //ignore
        }
    }

    public static void updateFontSizeFromConfig() {
        // Runs later on the event dispatch thread by reapplying the configured locale.
        SwingUtilities.invokeLater(() -> LocaleChanger.getInstance().setLocale(Config.getInstance().getLocale(), true));
    }

    public static Dimension createMainDialogDimension() {
        // Base size 940x690, replaced on screens that are not larger than it.
        Dimension size = new Dimension(940, 690);
        return convertRelativeToScreenSize((int)size.getWidth(), (int)size.getHeight());
    }

    public static Dimension createMainMaxDimension() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }

    /**
     * @return dimension with the 50% of width and 90% height size of the main dialog size
     */
    public static Dimension createCertificateDialogDimension() {
        // E.g. from 940x690 this gives 470x621.
        Dimension mainDialogDimension = createMainDialogDimension();
        double w = mainDialogDimension.width * .5;
        double h = mainDialogDimension.height * .9;
        return new Dimension((int)w, (int)h);
    }

    /**
     *
     * @param contentPanel for scroll pane.
     * @return Scrollpane with vertical scrollbar as needed and no horizontal scrollbar.
     *
     */
    public static JScrollPane createScrollPaneFor(final JPanel contentPanel) {
        return new JScrollPane(contentPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    }
}
