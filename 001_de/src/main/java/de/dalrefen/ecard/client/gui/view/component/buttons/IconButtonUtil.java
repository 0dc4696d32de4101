/*
 * Static helpers that set up Swing buttons from resource keys, looking up icons, rollover icons,
 * text, tooltip, mnemonic and text position under the button key plus suffixes such as ".rollover"
 * or ".tooltip". The keyed configureButton and setAction both end in the shared
 * configureButton(button) step, which adds the empty curved border and the focus and mouse
 * listeners. getPropertyIcon and getRolloverIcon resolve icon files under /resources/ relative to
 * AbstractSignerAction.
 */
package de.dalrefen.ecard.client.gui.view.component.buttons;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IconButtonUtil {

  private static final String RESOURCES = "/resources/";
  private static final Logger LOG = LogManager.getLogger(IconButtonUtil.class);

  /**
   * Throwing here blocks instantiation even through reflection.
   */
  private IconButtonUtil() {
    throw new IllegalStateException("Utility class");
  }

  public static void configureButton(AbstractButton button) {
    button.setBorder(CurvedBorder.EMPTY_BORDER);
    // The listeners come from ComponentUtils, and each call adds another pair, so configuring the
    // same button twice registers them twice.
    button.addFocusListener(ComponentUtils.createFocusListenerFor(button));
    button.addMouseListener(ComponentUtils.createMouseAdapterFor(button));
    button.setContentAreaFilled(false);
  }

  public static void configureButton(AbstractButton button, String buttonKey) {
    ImageIcon icon = (ImageIcon) ComponentUtils.getIcon(buttonKey);
    ImageIcon rolloverIcon = (ImageIcon) ComponentUtils.getIcon(buttonKey + ".rollover");
    String text = Messages.getResource(buttonKey + ".text");
    String textPosition = Messages.getResource(buttonKey + ".text.position", "Bottom");
    String tooltip = Messages.getResource(buttonKey + ".tooltip");
    // The mnemonic is the first character of the "<key>.mnemonic" string returned by
    // Messages.getString.
    button.setMnemonic(Messages.getString(buttonKey + ".mnemonic").charAt(0));
    if (icon != null) {
      button.setIcon(icon);
      // The disabled icon is a dimmed copy of the normal icon and is set only when the normal icon
      // exists.
      button.setDisabledIcon(IconScalingUtils.dimMultiResIcon(icon));
    }
    if (rolloverIcon != null) {
      button.setRolloverEnabled(true);
      button.setRolloverIcon(rolloverIcon);
      // The rollover icon also serves as the pressed icon.
      button.setPressedIcon(rolloverIcon);
    }
    if (text != null) {
      button.setText(text);
      button.getAccessibleContext().setAccessibleName(text);
    }
    if (tooltip != null) {
      button.setToolTipText(tooltip);
      button.getAccessibleContext().setAccessibleDescription(tooltip);
    }
    // The text position defaults to "Bottom", which centers the text below the icon.
    setTextPositionFor(textPosition, button);
    configureButton(button);
  }

  /**
   * Set Hover Icon
   * 
   * @param buttonWithoutText IconButton
   * @param buttonKey String
   * 
   */
  public static void configureIconButton(IconButton buttonWithoutText, String buttonKey) {
    ImageIcon icon = (ImageIcon) ComponentUtils.getIcon(buttonKey);
    ImageIcon rolloverIcon = (ImageIcon) ComponentUtils.getIcon(buttonKey + ".rollover");
    String tooltip = Messages.getResource(buttonKey + ".tooltip");
    if (icon != null) {
      buttonWithoutText.setIcon(icon);
    }
    if (rolloverIcon != null) {
      buttonWithoutText.setRolloverEnabled(true);
      buttonWithoutText.setRolloverIcon(rolloverIcon);
      buttonWithoutText.setPressedIcon(rolloverIcon);
      // Keyboard focus mirrors hovering: gaining focus shows the rollover icon with an empty
      // border, and losing focus returns to the normal icon unless the button is selected.
      buttonWithoutText.addFocusListener(new FocusListener() {

        @Override
        public void focusGained(FocusEvent e) {
          buttonWithoutText.setIcon(rolloverIcon);
          buttonWithoutText.setBorder(CurvedBorder.EMPTY_BORDER);

        }

        @Override
        public void focusLost(FocusEvent e) {
          buttonWithoutText.setIcon(buttonWithoutText.isSelected() ? rolloverIcon : icon);
        }
      });
    }
    // The tooltip also serves as accessible description of the icon-only button
    if (tooltip != null) {
      buttonWithoutText.setToolTipText(tooltip);
      buttonWithoutText.getAccessibleContext().setAccessibleDescription(tooltip);
    }
    buttonWithoutText.setContentAreaFilled(false);
  }

  public static void setAction(AbstractButton button, Action newAction, String textPosition) {
    // Only actions with an icon get text layout and listeners; the cast requires an
    // AbstractSignerAction.
    if (((AbstractSignerAction) newAction).hasIcon()) {
      setTextPositionFor(textPosition, button);
      configureButton(button);
    }
  }

  private static AbstractButton setTextPositionFor(String textPosition, AbstractButton button) {
    // setting the icon position
    if (textPosition.equalsIgnoreCase("Top")) {
      button.setVerticalTextPosition(SwingConstants.TOP);
      button.setHorizontalTextPosition(SwingConstants.CENTER);
    }
    if (textPosition.equalsIgnoreCase("Bottom")) {
      button.setVerticalTextPosition(SwingConstants.BOTTOM);
      button.setHorizontalTextPosition(SwingConstants.CENTER);
    }
    if (textPosition.equalsIgnoreCase("Right")) {
      button.setVerticalTextPosition(SwingConstants.CENTER);
      button.setHorizontalTextPosition(SwingConstants.RIGHT);
    }
    if (textPosition.equalsIgnoreCase("Left")) {
      button.setVerticalTextPosition(SwingConstants.CENTER);
      button.setHorizontalTextPosition(SwingConstants.LEFT);
    }
    return button;
  }

  /**
   * Get the action icon of a property
   * 
   * @param actionKeyName String Key
   * @return ImageIcon icon
   */
  public static ImageIcon getPropertyIcon(String actionKeyName) {
    String actionIconScale = actionKeyName + ".icon.scale";
    ImageIcon result = null;
    String iconName = Messages.getResource(actionKeyName + ".icon");
    // The default size is 16 pixels, and scaling stays on unless the scale resource is not a
    // number and parses to false as a boolean.
    int scaleInt = 16;
    boolean scaleIcon = true;

    if (Messages.getResource(actionIconScale) != null) {
      try {
        // A numeric scale such as "20" sets a 20x20 target, and a value that is not a number falls
        // through to boolean parsing, where only "true" in any case keeps scaling on.
        scaleInt = Integer.parseInt(Messages.getResource(actionIconScale));
      } catch (Exception e) {
        try {
          scaleIcon = Boolean.parseBoolean(Messages.getResource(actionIconScale, Boolean.TRUE.toString()));
        } catch (Exception ex) {
          LOG.debug(ex.getMessage());
        }
      }
    }

    if (iconName != null) {
      URL resource = AbstractSignerAction.class.getResource(RESOURCES + iconName);
      if (resource != null) {
        Image originalImage = Toolkit.getDefaultToolkit().createImage(resource);
        // Icons already named "_24.png", SVG files and icons with scaling turned off are built by
        // IconScalingUtils as multi-resolution icons from the "<key>.icon" resource.
        if (iconName.endsWith("_24.png") || iconName.endsWith(".svg") || !scaleIcon) {
          result = IconScalingUtils.createMultiResIcon(actionKeyName + ".icon");
        } else {
          // probably a _24 can be loaded
          InputStream is = null;
          try {
            // Strips the four-character extension and appends "_24.png", so "sign.png" becomes
            // "/resources/sign_24.png"; the stream is opened only to test that the file exists.
            String path = RESOURCES + iconName.substring(0, iconName.length() - 4) + "_24.png";
            is = AbstractSignerAction.class.getResourceAsStream(path);
            if (is != null) {
              Image smallOne = Toolkit.getDefaultToolkit().createImage(AbstractSignerAction.class.getResource(path));
              result = new ImageIcon(smallOne);
            }
          } catch (Throwable e) {
          } finally {
            if (is != null) {
              try {
                is.close();
              } catch (IOException e) {
                LOG.debug("");
              }
            }
          }
        }

        // When no icon has been made yet, the original image is smoothly scaled to scaleInt by
        // scaleInt pixels, 16x16 by default.
        if (result == null) {
          result =
              new ImageIcon(originalImage.getScaledInstance(scaleInt, scaleInt,
                  java.awt.Image.SCALE_SMOOTH));
        }
      }
    }
    // Null when the ".icon" resource is missing or no file exists at its path.
    return result;
  }


  /**
   * Get the rollover icon of a property
   * 
   * @param actionKeyName String Key
   * @return ImageIcon icon
   */
  public static ImageIcon getRolloverIcon(String actionKeyName) {
    String iconName = Messages.getResource(actionKeyName + ".rollover.icon");

    // Returns null when the ".rollover.icon" resource or its file is missing; otherwise the
    // multi-resolution loader builds the icon from that resource key.
    if (iconName == null) {
      return null;
    }

    URL resource = AbstractSignerAction.class.getResource(RESOURCES + iconName);
    if (resource == null) {
      return null;
    }
    return IconScalingUtils.createMultiResIcon(actionKeyName + ".rollover.icon");

  }
}
