/*
 * Process-wide holder of the current UI locale. setLocale pushes a new locale into the JVM
 * default, the Swing default, Config, Messages and ErrorCode. When forced, it then notifies the
 * PropertyChangeListeners registered through addObserver under the property name "Locale".
 * setLocale locks the static instance, so getInstance must have run before it is called.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.error.ErrorCode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Locale;

import javax.swing.JComponent;

public class LocaleChanger
{

    private Locale actualLocale = null;
    /**
     * Its listeners are notified only when setLocale is called with force true.
     */
    private PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private static LocaleChanger instance = null;

    private LocaleChanger()
    {
    }

    public static LocaleChanger getInstance()
    {
        synchronized (LocaleChanger.class)
        {
            // Created lazily under the class lock, so concurrent first calls still share a single
            // instance.
            if (instance == null) instance = new LocaleChanger();
        }

        return instance;
    }


    public void setLocale(Locale newLocale, boolean force)
    {
        if (newLocale == null)
        {
            return;
        }

        // Serialises locale switches so the shared defaults and the field change together.
        synchronized (instance)
        {
            Locale old = actualLocale;
            // An equal locale skips every update. On the first call, old is null and the new
            // locale is always applied.
            if (!newLocale.equals(old))
            {
                actualLocale = newLocale;
                Locale.setDefault(newLocale);
                JComponent.setDefaultLocale(newLocale);
                Config.getInstance().setLocale(newLocale);
                Messages.setLocale(newLocale);
                ErrorCode.setLocale(newLocale);
            }

            // Without force, nobody is told of the change, even when the locale actually changed.
            if (!force) return;
            pcs.firePropertyChange("Locale", old, actualLocale);
            // firePropertyChange does not notify when old and new value are equal
            if (actualLocale.equals(old))
            {
                for (PropertyChangeListener pc : pcs.getPropertyChangeListeners())
                {
                    pc.propertyChange(new PropertyChangeEvent(this, "Locale", old, actualLocale));
                }
            }
        }
    }

    public Locale getActualLocale()
    {
        return actualLocale;
    }


    public void addObserver(PropertyChangeListener l)
    {
        pcs.addPropertyChangeListener(l);
    }

}
