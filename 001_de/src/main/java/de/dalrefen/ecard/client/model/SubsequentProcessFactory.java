/*
 * Converts the subsequent_process section of the XML settings into SubsequentProcess objects and
 * back. Loading first builds one entry per counter from process or processmanual keys, then
 * attaches Base64-decoded default parameters to those entries, then appends defaults for editable
 * processes, the EMAIL, OPEN and PRINT functions and the none entry when they are missing. Saving
 * writes each entry under its unique id in the same Base64 form that loading reads. The static
 * counters are shared between loading and getNextProcessCounter, which keeps new COUNTER_ ids
 * above the loaded ones.
 */
package de.dalrefen.ecard.client.model;

import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.process.RootProcessName;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SubsequentProcessFactory {

  private static final Logger LOG = LogManager.getLogger(SubsequentProcessFactory.class);
  private static final String SUBSEQUENT_PROCESS_KEY = "subsequent_process";
  private static final String PROCESS_KEY = "process";
  private static final String PROCESS_MANUAL_KEY = "processmanual";
  private static final String DEFAULT_PARAM_KEY = "default_param";

  /**
   * Both counters are static. lastProcessCounter holds the highest counter seen or handed out and
   * is never reset; createNONEProcess holds the counter of the "none" entry the last load
   * generated, or -1.
   */
  private static int createNONEProcess = -1;
  private static int lastProcessCounter = -1;

  /**
   * Throwing here leaves the static methods as the only way to use the class.
   */
  private SubsequentProcessFactory() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Parameters are filled in only after all entries exist, because they are looked up in the map
   * by counter. The list is taken from HashMap values, so its order is not defined before the
   * defaults are appended at the end.
   */
  public static List<SubsequentProcess> loadSubsequentProcess(XMLProperties properties) {
    createNONEProcess = -1;
    XMLProperties providerProperties = properties.getPropertiesForNode(SUBSEQUENT_PROCESS_KEY);

    HashMap<String, SubsequentProcess> processHashMap = createSubsequentProcessFromProperties(providerProperties);

    // Lade Parameters der Prozesse
    fillSubsequentProcessWithParameter(providerProperties, processHashMap);

    List<SubsequentProcess> list = new ArrayList<SubsequentProcess>(processHashMap.values());
    fillInDefaultSubsequentProcess(list);

    return list;
  }

  /**
   * Runs the same load on a newly created XMLProperties; when that holds no subsequent_process
   * keys, the result contains only the generated defaults.
   */
  public static List<SubsequentProcess> loadDefaultSubsequentProcess() {
    return loadSubsequentProcess(new XMLProperties());
  }

  private static void fillSubsequentProcessWithParameter(XMLProperties providerProperties,
          HashMap<String, SubsequentProcess> processHashMap) {
    for (Map.Entry<Object, Object> entry : providerProperties.entrySet()) {
      try {
        // The counter is the text between the first underscore and the slash, so the key
        // COUNTER_3/default_param gives 3. It is not parsed as a number here, so it must match the
        // map key as a string.
        int dotIndex = ((String) entry.getKey()).indexOf("/");

        if (dotIndex >= 0) {
          String counterStr = ((String) entry.getKey()).substring(0, dotIndex);

          if (counterStr.indexOf("_") != -1) {
            counterStr = counterStr.substring(counterStr.indexOf("_") + 1);
          }

          // Keys without default_param are ignored. An unknown counter or a missing or empty value
          // leaves the parameter null, which is how the empty string written by
          // storePropertiesProcess reads back as null.
          if (entry.getKey().toString().indexOf(DEFAULT_PARAM_KEY) != -1) {
            SubsequentProcess subsecuentProcess = processHashMap.get(counterStr);

            String subsequentProcessKey = (String) entry.getKey();
            String property = providerProperties.getProperty(subsequentProcessKey);
            if (subsecuentProcess != null && property != null && !property.isEmpty()) {
              // Line breaks are removed first because the basic Base64 decoder throws
              // IllegalArgumentException on them.
              property = property.replaceAll("[\r\n]", "");
              String string = new String(Base64.getDecoder().decode(property), StandardCharsets.UTF_8);
              subsecuentProcess.setDefaultProcessParam(string);
            }
          }
        }
      } catch (NumberFormatException e) {
        LOG.error(e, e);
      }
    }
  }

  private static HashMap<String, SubsequentProcess> createSubsequentProcessFromProperties(
          XMLProperties providerProperties) {
    HashMap<String, SubsequentProcess> processHashMap = new HashMap<String, SubsequentProcess>();

    for (Object key : providerProperties.keySet()) {
      try {
        // Keys without a slash are skipped. For COUNTER_7/process the prefix COUNTER_7 gives
        // counter 7, taken after the last underscore; a non-numeric counter throws
        // NumberFormatException, which is logged, and that key is dropped.
        int dotIndex = ((String) key).indexOf("/");

        if (dotIndex == -1) {
          continue;
        }

        String counterStr = ((String) key).substring(0, dotIndex);
        counterStr = counterStr.substring(counterStr.lastIndexOf("_") + 1);
        SubsequentProcess subsecuentProcess = processHashMap.get(counterStr);

        // Every slash key with a numeric counter raises lastProcessCounter, including
        // default_param keys that are skipped below, so generated ids stay above all stored ones.
        int processCounter = Integer.parseInt(counterStr);
        if (processCounter > lastProcessCounter) {
          lastProcessCounter = processCounter;
        }

        if (subsecuentProcess == null) {
          subsecuentProcess = new SubsequentProcess("COUNTER_" + counterStr);
        }

        // processmanual is tested first because it also contains the text process; this branch
        // keeps the plain SubsequentProcess and only sets its command.
        if (key.toString().indexOf(PROCESS_MANUAL_KEY) != -1) {
          String str = providerProperties.getProperty((String) key);
          str = str.replaceAll("[\r\n]", "");
          String processStr = new String(Base64.getDecoder().decode(str), StandardCharsets.UTF_8);
          subsecuentProcess.setProcess(processStr);
        } else if (key.toString().indexOf(PROCESS_KEY) != -1) {
          String str = providerProperties.getProperty((String) key);
          str = str.replaceAll("[\r\n]", "");
          String processStr = new String(Base64.getDecoder().decode(str), StandardCharsets.UTF_8);

          // A process value is resolved in order: none, then a process known to the process
          // factory, then a JDICFunction constant name. Whichever matches replaces any entry
          // already held for this counter and reuses the same COUNTER_ id.
          ProcessI process = null;
          if ("none".equalsIgnoreCase(processStr)) {
            subsecuentProcess = new ProcessSubsequentProcess(RootProcessName.getInstance(),
                    "COUNTER_" + counterStr);
          } else {
            process = Document.getInstance().getProcessFactory().getProcess(processStr);
            if (process != null) {
              // hier gibt es eine Klasse die für den Prozess steht
              subsecuentProcess = new ProcessSubsequentProcess(process.getProcessName(),
                      "COUNTER_" + counterStr);
            } else {
              JDICSubsequentProcess.JDICFunction jdicFunction = null;
              try {
                jdicFunction = JDICSubsequentProcess.JDICFunction.valueOf(processStr);
              } catch (Exception ex) {
                LOG.debug(ex.getMessage());
              }
              // nicht bekannt, dann betrachten wir es als JDICFunctions
              if (jdicFunction == null) {
                LOG.info("Unbekannter Process {} kann nicht eingelsen werden", processStr);
                // The key is skipped without storing anything, so unless another key of the same
                // counter stored an entry, its default_param has nothing to attach to.
                continue;
              } else {
                // JDICSubsequentProcess anlegen
                subsecuentProcess = new JDICSubsequentProcess(jdicFunction,
                        "COUNTER_" + counterStr);
              }
            }
          }
        } else {
          // alles andere ist uninteressant
          continue;
        }

        // Storing by counter string merges all keys of one counter into a single entry.
        processHashMap.put(counterStr, subsecuentProcess);

      } catch (NumberFormatException e) {
        LOG.error(e, e);
      }
    }
    return processHashMap;
  }

  /**
   * Marks which standard entries are present, then appends the missing ones with ids from
   * lastProcessCounter++. Example: if 4 is the highest stored counter and only the none entry is
   * missing, it is added as COUNTER_5 and createNONEProcess becomes 5.
   */
  private static void fillInDefaultSubsequentProcess(List<SubsequentProcess> subsequentlist) {
    // Prüfe die Existenz der Standardprozesse
    // und prüfe ob sie editierbar sind

    boolean containsJDICEmailProcess = false;
    boolean containsJDICPrintProcess = false;
    boolean containsJDICOpenProcess = false;
    boolean containsNONEProcess = false;

    List<ProcessName> allProcesses = new ArrayList<ProcessName>();
    List<ProcessI> processes = Document.getInstance().getProcessFactory().getProcesses();
    for (ProcessI process : processes) {
      allProcesses.add(process.getProcessName());
    }

    for (SubsequentProcess subsequentProcess : subsequentlist) {
      if (subsequentProcess instanceof ProcessSubsequentProcess) {
        if ("none".equalsIgnoreCase(((ProcessSubsequentProcess) subsequentProcess).getProcessName()
                .getName())) {
          containsNONEProcess = true;
        }
        // Removing each loaded process name leaves in allProcesses only the factory processes that
        // have no entry yet; the removal relies on ProcessName equality.
        allProcesses.remove(((ProcessSubsequentProcess) subsequentProcess).getProcessName());
        continue;
      } else {
        if (subsequentProcess instanceof JDICSubsequentProcess) {
          switch (((JDICSubsequentProcess) subsequentProcess).getJDICFunction()) {
          case EMAIL:
            containsJDICEmailProcess = true;
            break;
          case OPEN:
            containsJDICOpenProcess = true;
            break;
          case PRINT:
            containsJDICPrintProcess = true;
            break;
          default:
            break;
          }
          continue;
        }
      }
    }

    // Fehlende Editierbare bekannte Standard Prozesse hinzufügen

    for (ProcessName processName : allProcesses) {
      // Only processes whose licence under process/<name> is editable get a default entry.
      if (Document.getInstance().getProductFunctions()
              .getLicence("process/" + processName.getName()).isEditable()) {
        lastProcessCounter++;
        subsequentlist.add(new ProcessSubsequentProcess(processName,
                "COUNTER_" + lastProcessCounter));
      }
    }

    if (!containsJDICEmailProcess) {
      lastProcessCounter++;
      subsequentlist.add(new JDICSubsequentProcess(JDICSubsequentProcess.JDICFunction.EMAIL,
              "COUNTER_" + lastProcessCounter));
    }

    if (!containsJDICOpenProcess) {
      lastProcessCounter++;
      subsequentlist.add(new JDICSubsequentProcess(JDICSubsequentProcess.JDICFunction.OPEN,
              "COUNTER_" + lastProcessCounter));
    }
    if (!containsJDICPrintProcess) {
      lastProcessCounter++;
      subsequentlist.add(new JDICSubsequentProcess(JDICSubsequentProcess.JDICFunction.PRINT,
              "COUNTER_" + lastProcessCounter));
    }
    if (!containsNONEProcess) {
      lastProcessCounter++;
      createNONEProcess = lastProcessCounter;
      subsequentlist.add(new ProcessSubsequentProcess(RootProcessName.getInstance(),
              "COUNTER_" + lastProcessCounter));
    }
  }

  /**
   * Each entry is stored under its unique id in a new node, which is then added under
   * subsequent_process; a null list adds a node with nothing put into it.
   */
  public static XMLProperties saveSubsequentProcess(List<SubsequentProcess> subsequentProcessList,
          XMLProperties properties) {
    XMLProperties processProperties = new XMLProperties();
    for (int i = 0; subsequentProcessList != null && i < subsequentProcessList.size(); i++) {
      SubsequentProcess subsecuentProcess = subsequentProcessList.get(i);
      SubsequentProcessFactory.storePropertiesProcess(processProperties, subsecuentProcess);
    }
    properties.addAll(SUBSEQUENT_PROCESS_KEY, processProperties);
    return properties;
  }

  protected static void storePropertiesProcess(XMLProperties properties,
          SubsequentProcess process) {
    if (process == null) {
      return;
    }
    XMLProperties processProperties = new XMLProperties();
    // Process and JDIC entries store their name under process, which loading resolves back through
    // the same chain. Any other entry is stored as processmanual, and a null command is written as
    // an empty string that reads back as an empty command.
    if (process instanceof ProcessSubsequentProcess) {
      processProperties.put(
              PROCESS_KEY, Base64.getEncoder().encodeToString(
                      ((ProcessSubsequentProcess) process).getProcessName().toString().getBytes(StandardCharsets.UTF_8)));
    } else if (process instanceof JDICSubsequentProcess) {
      processProperties.put(
              PROCESS_KEY,
              Base64.getEncoder().encodeToString(((JDICSubsequentProcess) process).getJDICFunction().toString().getBytes(StandardCharsets.UTF_8)));
    } else {
      // ein manuell eingegebener Prozess wird gespeichert
      processProperties.put(
              PROCESS_MANUAL_KEY,
              (process.getProcess() != null) ? Base64.getEncoder().encodeToString(process.getProcess().getBytes(StandardCharsets.UTF_8))
            : Base64.getEncoder().encodeToString("".getBytes(StandardCharsets.UTF_8)));
    }

    // default_param is always written; a null parameter is stored as an empty string, and loading
    // then leaves the parameter null.
    processProperties.put(
            DEFAULT_PARAM_KEY, (process.getDefaultProcessParam() != null) ? Base64.getEncoder()
                    .encodeToString(process.getDefaultProcessParam().getBytes(StandardCharsets.UTF_8)) : Base64.getEncoder()
            .encodeToString("".getBytes(StandardCharsets.UTF_8)));

    properties.addAll(
            process.getUniqueId(), processProperties);
  }

  /**
   * Pre-increments the shared counter, so if lastProcessCounter is 8 the call returns 9 and keeps
   * 9, and the new id cannot clash with loaded or generated ones.
   */
  public static int getNextProcessCounter() {
    return ++lastProcessCounter;
  }

  /**
   * True when the last load generated a "none" entry.
   */
  public static boolean createdNONEProcess() {
    return createNONEProcess != -1;
  }

  /**
   * Meaningful only when createdNONEProcess() is true; otherwise it returns COUNTER_-1.
   */
  public static String getNONEProcessUID() {
    return "COUNTER_" + createNONEProcess;
  }

}
