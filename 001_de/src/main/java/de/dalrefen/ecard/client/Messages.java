/*
 * Resolves localized strings from three tiers of resource bundles, searched in the order project,
 * process, wizard, so a project bundle overrides the same key in a process or wizard bundle. The
 * static initialiser registers the default messages bundle as the wizard tier, and other bundles
 * are added at runtime. Each tier maps every loaded bundle to its base name, which lets setLocale
 * reload all registered bundles for a new locale.
 */
package de.dalrefen.ecard.client;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Messages {

	public enum ResourcesType {
		wizard, // Die Wizard resource ist der default
		process,
		project
	}

	private static final Logger LOG = LogManager.getLogger(Messages.class);
	private static final String BUNDLE_NAME = "de.dalrefen.ecard.client.messages"; //$NON-NLS-1$
	/**
	 * For each tier, every loaded bundle is mapped to its base name; HashMap iteration order
	 * decides which bundle of a tier is asked first.
	 */
	private static Map<ResourcesType, Map<ResourceBundle, String>> processResourceBundles = new HashMap<ResourcesType, Map<ResourceBundle, String>>();

	// Benutzen, um alle gültigen Keys abzufragen
	private static HashMap<String, String> messages = new HashMap<String, String>();
	static {
		ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);

		Messages.addResourceBundle(ResourcesType.wizard, BUNDLE_NAME,
				resourceBundle);
	}

	private Messages() {
	}

	/**
	 * A key found in no bundle comes back wrapped in exclamation marks, for example "!foo!" for
	 * foo, so missing texts are visible in the GUI.
	 */
	public static String getString(String key) {
		String string = getResource(key);

		if (string != null) {
			return string;
		}

		return '!' + key + '!';
	}

	/**
	 * Returns defaultValue instead of the marked key when no tier holds the key.
	 */
	public static String getString(String key, String defaultValue) {
		return getResource(key, defaultValue);
	}

	private static String getProcessUserResource(String key) {
		String processUserRessource = null;

		processUserRessource = getProcessUserResource(ResourcesType.project,
				key);

		if (processUserRessource == null) {
			processUserRessource = getProcessUserResource(ResourcesType.process,
					key);

			if (processUserRessource == null) {
				processUserRessource = getProcessUserResource(ResourcesType.wizard,
						key);
			}
		}

		return processUserRessource;
	}

	/**
	 * Returns the value from the first bundle of this tier that holds the key, skipping bundles
	 * that throw MissingResourceException; returns null when the tier has no entry or none of its
	 * bundles has the key.
	 */
	private static String getProcessUserResource(ResourcesType resourcesType,
			String key) {
		Map<ResourceBundle, String> map = processResourceBundles
				.get(resourcesType);

		if (map != null) {
			for (Iterator<ResourceBundle> it = map.keySet().iterator(); it
					.hasNext();) {
				try {
					ResourceBundle bundle = it.next();

					return bundle.getString(key);
				} catch (MissingResourceException e) {

					// ganz easy nicht ganz korrekt
					// wenn containskey oder besser in containskey integrieren.
				}
			}
		}

		return null;
	}

	public static String getResource(String key) {
		return getProcessUserResource(key);
	}

	public static String getResource(String key, String defaultValue) {
		String resource = getResource(key);

		if (resource == null)
			resource = defaultValue;

		return resource;
	}

	// ***** Hilfsfunktionen ********************

	public static void saveUsed() {
		List<String> messagesKeyArr = new ArrayList<String>(messages.keySet());
		Collections.sort(messagesKeyArr);
		OutputStreamWriter fw = null;

		try {
			File file = File.createTempFile("UsedProperties", ".txt");
			LOG.debug("SaveUsed: {}", file.getAbsolutePath());
			fw = new OutputStreamWriter(new FileOutputStream(file),
					StandardCharsets.UTF_8);

			for (String key : messagesKeyArr) {
				fw.write(key + " = " + messages.get(key));
				fw.write("\n");
			}
		} catch (IOException e) {
			LOG.error(e);
		} finally {
			try {
				if (fw != null) {
					fw.close();
				}
			} catch (IOException e) {
				LOG.debug("");
			}
		}
	}

	public static void setLocale(Locale locale) {
		processResourceBundles.put(ResourcesType.wizard, updateResourceBundles(
				processResourceBundles.get(ResourcesType.wizard), locale));
		processResourceBundles.put(ResourcesType.process, updateResourceBundles(
				processResourceBundles.get(ResourcesType.process), locale));
		processResourceBundles.put(ResourcesType.project, updateResourceBundles(
				processResourceBundles.get(ResourcesType.project), locale));
	}

	/**
	 * Reloads every stored base name for the given locale into a new map, then replaces the
	 * contents of the existing map in place, so the same map object stays registered. A null map,
	 * from a tier never used, is returned as null.
	 */
	private static Map<ResourceBundle, String> updateResourceBundles(
			Map<ResourceBundle, String> resourceBundles, Locale locale) {
		if (resourceBundles != null) {
			Iterator<String> bundleNames = resourceBundles.values().iterator();
			Map<ResourceBundle, String> tmpProcessResourceBundles = new HashMap<ResourceBundle, String>();

			while (bundleNames.hasNext()) {
				String tmpBundleName = bundleNames.next();
				ResourceBundle resourceBundle = ResourceBundle.getBundle(
						tmpBundleName, locale);

				tmpProcessResourceBundles.put(resourceBundle, tmpBundleName);
			}

			resourceBundles.clear();
			resourceBundles.putAll(tmpProcessResourceBundles);
		}

		return resourceBundles;
	}

	/**
	 * Adds the bundle to the process tier and creates that tier's map on first use, just like the
	 * three-argument form called with ResourcesType.process.
	 */
	public static void addResourceBundle(String bundleName,
			ResourceBundle bundle) {
		Map<ResourceBundle, String> processResourceHashMap = processResourceBundles
				.get(ResourcesType.process);

		if (processResourceHashMap == null) {
			processResourceHashMap = new HashMap<ResourceBundle, String>();
		}

		processResourceHashMap.put(bundle, bundleName);

		processResourceBundles.put(ResourcesType.process,
				processResourceHashMap);
	}

	public static void addResourceBundle(ResourcesType resourcesType,
			String bundleName, ResourceBundle bundle) {
		Map<ResourceBundle, String> processResourceHashMap = processResourceBundles
				.get(resourcesType);

		if (processResourceHashMap == null) {
			processResourceHashMap = new HashMap<ResourceBundle, String>();
		}

		processResourceHashMap.put(bundle, bundleName);

		processResourceBundles.put(resourcesType, processResourceHashMap);
	}
}
