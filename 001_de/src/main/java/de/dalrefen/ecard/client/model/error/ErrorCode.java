/*
 * Defines the program's numbered result codes and resolves each code's name, description, status
 * and error level from resource bundles keyed "ec.<returnCode>.<field>". Bundles are registered
 * per ErrorCodeResourcesType in one shared static map. The class's own bundle goes in under wizard
 * at class initialisation, more can be added later, and setLocale reloads every registered bundle
 * by its base name. Lookups read only the wizard bundles and yield a "!key!" marker when no bundle
 * has the key.
 */
package de.dalrefen.ecard.client.model.error;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public enum ErrorCode {
    /**
     * Return codes are not contiguous; the gaps mean a numeric lookup for an unused number such as
     * 2 finds nothing.
     */
    OK(0), ABORTED(1), FILE_PROCESSED(3), FILE_CANCELLED(5), MISSING_PARAM(10), ILLEGAL_PARAM(
        11), FILE_NOT_FOUND(20), FILE_IN_USE(21), SOURCE_DIR_EMPTY(
            22), OUTPUT_DIR_NOT_FOUND(23), CONNECTION_ERROR(
                24), CANNOT_SAVE_OUTPUT(25), CANNOT_WRITE_TO_FOLDER(
                    26), CANNOT_UNZIP(27), CANNOT_CREATE_ZIP(28), FILE_IS_EMPTY(
                        29), CANNOT_READ_FOLDER(30), CANNOT_OPEN_SOURCE(31), CANNOT_CLOSE_INPUT(
                            33), KEY_NOT_FOUND(40), KEY_EXPIRED(41), KEY_NOT_YET_VALID(
                                42), CANNOT_LOAD_KEYSTORE(43), NO_KEYSTORE_FILE(
                                    44), CARD_NOT_YET_INITIALIZED(45), CARD_REMOVED(
                                        46), WRONG_KEY(47), INVALID_PIN(50), TOO_MANY_WRONG_PINS(
                                            51), UNKNOWN_SIG_TYPE(52), UNKNOWN_SIG_ALGORITHM(
                                                53), PIN_INPUT_CANCEL(54), SHOWNFILE_CHANGED(
                                                    55), VERIFY_CERTIFICATE_ERROR(
                                                        56), UNSUPPORTED_SIG_ALGORITHM(
                                                            57), HASHEDFILE_CHANGED(
                                                                59), UNSUPPORTED_PDF_DIALECT(
                                                                    81), PDF_SIGNATURE_VISUALISATION_TOO_BIG(
                                                                        82), PDF_SIGNATURE_VISUALISATION_WIDTH_TOO_BIG(
                                                                            83), PDF_ENCRYPTED(
                                                                                84), PDF_SIGNATURE_IMAGE_NOT_AVAILABLE(
                                                                                    88), PDF_SIGNATURE_NO_SIGNATURE_FIELD(
                                                                                        91), MULTIPLE_SIGNATURES_NOT_SUPPORTED(
                                                                                            96), UNKNOWN(
                                                                                                99), 
    /**
     * Codes in the 200 range form a separate block after UNKNOWN(99), so UNKNOWN is not the
     * highest number.
     */
    AUTH_SERVICE_NOT_CONFIGURED(
        201), SIGN_SERVICE_NOT_CONFIGURED(
            202), AUTH_SERVICE_ERROR(
                203), TIMESTAMP_SERVICE_ERROR(
                    204), SIGN_SERVICE_ERROR(
                        205), CMS_MULTIPLE_DETACHED_CONTENT_SIGNATURE_MISMATCH(206),
    BNOTK_NOT_CONFIGURED(301), BNOTK_ERROR(302);
  
  /**
   * state() maps a bundle string onto these constants with valueOf, so the bundle text must match
   * one of these four lowercase names exactly.
   */
  public static enum ErrorCodeStatus {
    fatal, warn, info, exit
  };

  /**
   * Keys of processResourceBundles; each type owns its own set of bundles.
   */
  public static enum ErrorCodeResourcesType {
    wizard, process, project
  };

  private static final Logger LOG = LogManager.getLogger(ErrorCode.class);

  /**
   * Linear scan over all constants that returns null, not UNKNOWN, when no code has the id;
   * reportError(int, ...) therefore passes a null code on. The loop does not break, so if two
   * constants ever shared an id the later one would win.
   */
  public static ErrorCode getErrorCodeByID(final int id) {
    ErrorCode result = null;
    for (final ErrorCode errorCode : ErrorCode.values()) {
      if (errorCode != null) {
        if (errorCode.returnCode == id) {
          result = errorCode;
        }
      }
    }
    return result;
  }

  private static final String BUNDLE_NAME = "de.dalrefen.ecard.client.model.error.ErrorCode";

  /**
   * Compares against name(), the Java constant name, not the localized toString(); the match is
   * case-sensitive, and a miss or a null name falls back to UNKNOWN.
   */
  public static ErrorCode getErrorcodeByName(final String name) {
    for (final ErrorCode errorCode : ErrorCode.values()) {
      if (errorCode.name().equals(name)) {
        return errorCode;
      }
    }
    return UNKNOWN;
  }

  /**
   * Writes a hand-picked subset in a fixed order, not every constant; FILE_CANCELLED,
   * CANNOT_READ_FOLDER, HASHEDFILE_CHANGED, PDF_ENCRYPTED and the 200 and 300 codes, for example,
   * are absent. The first column is the localized toString(), and tab counts vary per row to line
   * up the columns.
   */
  public static void printHelp(final PrintStream out) {

    out.println("    ReturnCodes :");
    out.println("    Name\t\t\t|\tID\t|\tDescription");
    out.println(
        "    -------------------------------------------------------------------------------------------------------------------------------------");
    out.println("    " + OK.toString() + "\t\t\t\t|\t" + OK.returnCode + "\t|\t"
        + OK.getDescription());
    out.println("    " + ABORTED.toString() + "\t\t\t|\t" + ABORTED.returnCode + "\t|\t"
        + ABORTED.getDescription());
    out.println("    " + FILE_PROCESSED.toString() + "\t\t|\t" + FILE_PROCESSED.returnCode
        + "\t|\t" + FILE_PROCESSED.getDescription());
    out.println("    " + MISSING_PARAM.toString() + "\t\t|\t" + MISSING_PARAM.returnCode
        + "\t|\t" + MISSING_PARAM.getDescription());
    out.println("    " + ILLEGAL_PARAM.toString() + "\t\t|\t" + ILLEGAL_PARAM.returnCode
        + "\t|\t" + ILLEGAL_PARAM.getDescription());
    out.println("    " + FILE_NOT_FOUND.toString() + "\t\t|\t" + FILE_NOT_FOUND.returnCode
        + "\t|\t" + FILE_NOT_FOUND.getDescription());
    out.println("    " + FILE_IS_EMPTY.toString() + "\t\t|\t" + FILE_IS_EMPTY.returnCode
        + "\t|\t" + FILE_IS_EMPTY.getDescription());
    out.println("    " + SOURCE_DIR_EMPTY.toString() + "\t\t|\t" + SOURCE_DIR_EMPTY.returnCode
        + "\t|\t" + SOURCE_DIR_EMPTY.getDescription());
    out.println("    " + OUTPUT_DIR_NOT_FOUND.toString() + "\t|\t"
        + OUTPUT_DIR_NOT_FOUND.returnCode + "\t|\t" + OUTPUT_DIR_NOT_FOUND.getDescription());
    out.println("    " + CONNECTION_ERROR.toString() + "\t\t|\t" + CONNECTION_ERROR.returnCode
        + "\t|\t" + CONNECTION_ERROR.getDescription());
    out.println("    " + CANNOT_SAVE_OUTPUT.toString() + "\t\t|\t" + CANNOT_SAVE_OUTPUT.returnCode
        + "\t|\t" + CANNOT_SAVE_OUTPUT.getDescription());
    out.println("    " + CANNOT_WRITE_TO_FOLDER.toString() + "\t|\t"
        + CANNOT_WRITE_TO_FOLDER.returnCode + "\t|\t" + CANNOT_WRITE_TO_FOLDER.getDescription());
    out.println("    " + CANNOT_UNZIP.toString() + "\t\t|\t" + CANNOT_UNZIP.returnCode + "\t|\t"
        + CANNOT_UNZIP.getDescription());
    out.println("    " + CANNOT_OPEN_SOURCE.toString() + "\t\t|\t" + CANNOT_OPEN_SOURCE.returnCode
        + "\t|\t" + CANNOT_OPEN_SOURCE.getDescription());
    out.println("    " + CANNOT_CLOSE_INPUT.toString() + "\t\t|\t" + CANNOT_CLOSE_INPUT.returnCode
        + "\t|\t" + CANNOT_CLOSE_INPUT.getDescription());
    out.println("    " + KEY_NOT_FOUND.toString() + "\t\t|\t" + KEY_NOT_FOUND.returnCode + "\t|\t"
        + KEY_NOT_FOUND.getDescription());
    out.println("    " + KEY_EXPIRED.toString() + "\t\t\t|\t" + KEY_EXPIRED.returnCode + "\t|\t"
        + KEY_EXPIRED.getDescription());
    out.println("    " + KEY_NOT_YET_VALID.toString() + "\t\t|\t" + KEY_NOT_YET_VALID.returnCode
        + "\t|\t" + KEY_NOT_YET_VALID.getDescription());
    out.println("    " + CANNOT_LOAD_KEYSTORE.toString() + "\t|\t" + CANNOT_LOAD_KEYSTORE.returnCode
        + "\t|\t" + CANNOT_LOAD_KEYSTORE.getDescription());
    out.println("    " + NO_KEYSTORE_FILE.toString() + "\t\t|\t" + NO_KEYSTORE_FILE.returnCode
        + "\t|\t" + NO_KEYSTORE_FILE.getDescription());
    out.println("    " + CARD_NOT_YET_INITIALIZED.toString() + "\t|\t"
        + CARD_NOT_YET_INITIALIZED.returnCode + "\t|\t"
        + CARD_NOT_YET_INITIALIZED.getDescription());
    out.println("    " + CARD_REMOVED.toString() + "\t\t|\t" + CARD_REMOVED.returnCode + "\t|\t"
        + CARD_REMOVED.getDescription());
    out.println("    " + INVALID_PIN.toString() + "\t\t\t|\t" + INVALID_PIN.returnCode + "\t|\t"
        + INVALID_PIN.getDescription());
    out.println("    " + TOO_MANY_WRONG_PINS.toString() + "\t\t|\t" + TOO_MANY_WRONG_PINS.returnCode
        + "\t|\t" + TOO_MANY_WRONG_PINS.getDescription());
    out.println("    " + UNKNOWN_SIG_TYPE.toString() + "\t\t|\t" + UNKNOWN_SIG_TYPE.returnCode
        + "\t|\t" + UNKNOWN_SIG_TYPE.getDescription());
    out.println("    " + UNKNOWN_SIG_ALGORITHM.toString() + "\t|\t" + UNKNOWN_SIG_ALGORITHM.returnCode
        + "\t|\t" + UNKNOWN_SIG_ALGORITHM.getDescription());
    out.println("    " + VERIFY_CERTIFICATE_ERROR.toString() + "\t|\t"
        + VERIFY_CERTIFICATE_ERROR.returnCode + "\t|\t"
        + VERIFY_CERTIFICATE_ERROR.getDescription());
    out.println("    " + UNSUPPORTED_PDF_DIALECT.toString() + "\t|\t"
        + UNSUPPORTED_PDF_DIALECT.returnCode + "\t|\t" + UNSUPPORTED_PDF_DIALECT.getDescription());
    out.println("    " + PDF_SIGNATURE_VISUALISATION_TOO_BIG.toString() + "\t|\t"
        + PDF_SIGNATURE_VISUALISATION_TOO_BIG.returnCode + "\t|\t"
        + PDF_SIGNATURE_VISUALISATION_TOO_BIG.getDescription());
    out.println("    " + PDF_SIGNATURE_VISUALISATION_WIDTH_TOO_BIG.toString() + "\t|\t"
        + PDF_SIGNATURE_VISUALISATION_WIDTH_TOO_BIG.returnCode + "\t|\t"
        + PDF_SIGNATURE_VISUALISATION_WIDTH_TOO_BIG.getDescription());
    out.println("    " + PDF_SIGNATURE_IMAGE_NOT_AVAILABLE.toString() + "\t|\t"
        + PDF_SIGNATURE_IMAGE_NOT_AVAILABLE.returnCode + "\t|\t"
        + PDF_SIGNATURE_IMAGE_NOT_AVAILABLE.getDescription());
    out.println("    " + UNKNOWN.toString() + "\t\t\t|\t" + UNKNOWN.returnCode + "\t|\t"
        + UNKNOWN.getDescription());
    out.println("    " + FILE_IN_USE.toString() + "\t\t\t|\t" + FILE_IN_USE.returnCode + "\t|\t"
        + FILE_IN_USE.getDescription());
    out.println("    " + CANNOT_CREATE_ZIP.toString() + "\t\t|\t" + CANNOT_CREATE_ZIP.returnCode
        + "\t|\t" + CANNOT_CREATE_ZIP.getDescription());
    out.println("    " + WRONG_KEY.toString() + "\t\t\t|\t" + WRONG_KEY.returnCode + "\t|\t"
        + WRONG_KEY.getDescription());
    out.println("    " + PIN_INPUT_CANCEL.toString() + "\t\t|\t" + PIN_INPUT_CANCEL.returnCode
        + "\t|\t" + PIN_INPUT_CANCEL.getDescription());
    out.println("    " + SHOWNFILE_CHANGED.toString() + "\t\t|\t" + SHOWNFILE_CHANGED.returnCode
        + "\t|\t" + SHOWNFILE_CHANGED.getDescription());
    out.println("    " + UNSUPPORTED_SIG_ALGORITHM.toString() + "\t|\t"
        + UNSUPPORTED_SIG_ALGORITHM.returnCode + "\t|\t"
        + UNSUPPORTED_SIG_ALGORITHM.getDescription());
    out.println("    " + MULTIPLE_SIGNATURES_NOT_SUPPORTED.toString() + "\t|\t"
        + MULTIPLE_SIGNATURES_NOT_SUPPORTED.returnCode + "\t|\t"
        + MULTIPLE_SIGNATURES_NOT_SUPPORTED.getDescription());
  }

  /**
   * The numeric id, used both for lookup by number and as the middle segment of every bundle key.
   */
  private final int returnCode;

  ErrorCode(final int returnCode) {
    this.returnCode = returnCode;
  }

  /**
   * @return the returnCode
   */
  public int getReturnCode() {
    return returnCode;
  }

  /**
   * Returns the localized name, not the constant name: KEY_EXPIRED looks up "ec.41.name" and shows
   * "!ec.41.name!" if no wizard bundle defines it. Code that needs the constant name must use
   * name().
   */
  @Override
  public String toString() {
    return getString("ec." + returnCode + ".name");
  }

  public String getDescription() {
    return getString("ec." + returnCode + ".description");
  }

  /**
   * Throws IllegalArgumentException when the bundle value is not a status name, and also when the
   * key is missing, since the "!…!" marker never matches.
   */
  public ErrorCodeStatus state() {
    return ErrorCodeStatus.valueOf(getString("ec." + returnCode + ".state"));
  }

  /**
   * Parses the bundle value as an int; a missing key yields the "!…!" marker, which makes parseInt
   * throw NumberFormatException.
   */
  public int errorLevel() {
    return Integer.parseInt(getString("ec." + returnCode + ".errorlevel"));
  }

  /**
   * Per resource type, maps each loaded bundle to its base name, so setLocale can reload it.
   * Bundles are tried in HashMap iteration order, so if several bundles define the same key, which
   * one answers is not defined.
   */
  private static Map<ErrorCodeResourcesType, Map<ResourceBundle, String>> processResourceBundles = new HashMap<ErrorCodeResourcesType, Map<ResourceBundle, String>>();
  static {

    final ResourceBundle resourceBundle = ResourceBundle.getBundle(BUNDLE_NAME);
    addRessourceBundle(ErrorCodeResourcesType.wizard, BUNDLE_NAME, resourceBundle);
  }

  /**
   * Only the wizard bundles are consulted, so bundles registered under process or project are
   * never read by the accessors above.
   */
  private static String getString(final String key) {
    final String string = getProcessUserRessource(ErrorCodeResourcesType.wizard, key);
    if (string == null) {
      return "!" + key + "!";
    } else {
      return string;
    }
  }

  /**
   * Returns the first bundle's value for the key. A bundle lacking the key throws
   * MissingResourceException, which is logged, and the next bundle is tried. The result is null
   * when the type has no map or no bundle has the key.
   */
  private static String getProcessUserRessource(ErrorCodeResourcesType resourcesType,
      final String key) {
    final Map<ResourceBundle, String> map = processResourceBundles.get(resourcesType);
    if (map == null) {
      return null;
    }
    final Iterator<ResourceBundle> bundles = map.keySet().iterator();
    while (bundles.hasNext()) {
      final ResourceBundle bundle = bundles.next();
      try {
        final String message = bundle.getString(key);
        if (LOG.isDebugEnabled()) {
        }
        return message;
      } catch (final MissingResourceException e) {
        LOG.debug("");
      }
    }
    return null;
  }

  /**
   * Reloads all three types for the new locale; a type that has no map stays null. Values read
   * afterwards through toString and getDescription come from the reloaded bundles.
   */
  public static void setLocale(final Locale locale) {
    processResourceBundles.put(ErrorCodeResourcesType.wizard,
        updateResourceBundles(processResourceBundles.get(ErrorCodeResourcesType.wizard), locale));
    processResourceBundles.put(ErrorCodeResourcesType.process,
        updateResourceBundles(processResourceBundles.get(ErrorCodeResourcesType.process), locale));
    processResourceBundles.put(ErrorCodeResourcesType.project,
        updateResourceBundles(processResourceBundles.get(ErrorCodeResourcesType.project), locale));

  }

  /**
   * All bundles are reloaded into a temporary map before the stored map is cleared. If getBundle
   * throws MissingResourceException midway, the existing map is left untouched. The same map
   * instance is refilled and returned, and a null input returns null.
   */
  private static Map<ResourceBundle, String> updateResourceBundles(
      final Map<ResourceBundle, String> resourceBundles, final Locale locale) {
    if (resourceBundles != null) {
      final Iterator<String> bundleNames = resourceBundles.values().iterator();
      final Map<ResourceBundle, String> tmpProcessResourceBundles = new HashMap<ResourceBundle, String>();
      while (bundleNames.hasNext()) {
        final String tmpBundleName = bundleNames.next();
        final ResourceBundle resourceBundle = ResourceBundle.getBundle(tmpBundleName, locale);
        tmpProcessResourceBundles.put(resourceBundle, tmpBundleName);

      }
      resourceBundles.clear();
      resourceBundles.putAll(tmpProcessResourceBundles);
    }
    return resourceBundles;
  }

  /**
   * Always registers under process, exactly like the three-argument form called with
   * ErrorCodeResourcesType.process.
   */
  public static void addRessourceBundle(String bundleName, ResourceBundle bundle) {
    Map<ResourceBundle, String> processResourceHashMap = processResourceBundles
        .get(ErrorCodeResourcesType.process);
    if (processResourceHashMap == null) {
      processResourceHashMap = new HashMap<ResourceBundle, String>();
    }
    processResourceHashMap.put(bundle, bundleName);

    processResourceBundles.put(ErrorCodeResourcesType.process, processResourceHashMap);
  }

  /**
   * Creates the type's map on first use. Bundles are keyed by the bundle object, so adding the
   * same instance again only replaces its stored base name.
   */
  public static void addRessourceBundle(ErrorCodeResourcesType resourcesType, String bundleName,
      ResourceBundle bundle) {
    Map<ResourceBundle, String> map = processResourceBundles.get(resourcesType);
    if (map == null) {
      map = new HashMap<ResourceBundle, String>();
    }
    map.put(bundle, bundleName);
    processResourceBundles.put(resourcesType, map);

  }

}
