/*
 * Holds an external program command, an optional single default argument and an identifier, and
 * runs that program on files. callSubsequentProcess starts one background thread per file, builds
 * the command line from the program, the default argument if set and the absolute file path, and
 * logs the program's merged output and its exit code. Equality and hashing use only the program
 * and the identifier, not the default argument.
 */
package de.dalrefen.ecard.client.model;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SubsequentProcess {

  protected static final Logger LOG = LogManager.getLogger(SubsequentProcess.class);

  private String process;
  private String defaultProcessParam;

  /**
   * Together with process, this identifier decides equality; it plays no part in the command line.
   */
  private String uniqueId;

  public SubsequentProcess(String process, String defaultProcessParam, String uID) {
    this.defaultProcessParam = defaultProcessParam;
    this.uniqueId = uID;
    this.process = process;
  }

  /**
   * Leaves process and defaultProcessParam null, so toString returns null until setProcess is
   * called.
   */
  public SubsequentProcess(String uID) {
    this.uniqueId = uID;
  }

  public String getProcess() {
    return process;
  }

  public void setProcess(String process) {
    this.process = process;
  }

  public String getDefaultProcessParam() {
    return defaultProcessParam;
  }

  public void setDefaultProcessParam(String defaultProcessParam) {
    this.defaultProcessParam = defaultProcessParam;
  }

  /**
   * Returns without waiting: each file gets its own thread, so programs for several files run at
   * the same time and their failures are only logged. A null list throws NullPointerException from
   * the loop.
   */
  public void callSubsequentProcess(List<File> files) {
    for (File file : files) {
      callSubsequentProcess(file);
    }
  }

  /**
   * Protected so subclasses can change how a single file is handled; the list overload goes
   * through this method for every file.
   */
  protected void callSubsequentProcess(File fileToOpen) {
    Thread t = new Thread() {

      @Override
      public void run() {
        // Each list element becomes one argument without shell parsing, so a default parameter
        // containing spaces reaches the program as one argument.
        List<String> cmd = new ArrayList<String>();

        cmd.add(getProcess());

        if (getDefaultProcessParam() != null) {
          cmd.add(getDefaultProcessParam());
        }

        cmd.add(fileToOpen.getAbsolutePath());

        BufferedReader inS = null;

        try {
          Process runtimeProcess = new ProcessBuilder(cmd).redirectErrorStream(true).start();

          // The error stream is merged into the standard output, which is read and logged line by
          // line; the loop ends when the program closes that stream.
          inS = new BufferedReader(new InputStreamReader(runtimeProcess.getInputStream(),
                  StandardCharsets.UTF_8));
          String readLine = null;
          while ((readLine = inS.readLine()) != null) {
            LOG.info(readLine);
          }
          // waitFor is reached only after the output stream has ended; the exit code is logged,
          // not returned to any caller.
          LOG.info(Integer.valueOf(runtimeProcess.waitFor()));

        } catch (IOException e) {
          LOG.error(e, e);
        } catch (InterruptedException e) {
          // Restores the interrupt flag and lets the thread end without logging an exit code.
          Thread.currentThread().interrupt();
        } finally {
          if (inS != null) {
            try {
              inS.close();
            } catch (IOException e) {
              LOG.debug("");
            }
          }
        }
      }
    };
    t.start();
  }

  @Override
  public String toString() {
    return getProcess();
  }

  public String getUniqueId() {
    return uniqueId;
  }

  /**
   * Matches equals by using only process and uniqueId, so two entries that differ only in their
   * default parameter hash and compare as equal.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((process == null) ? 0 : process.hashCode());
    result = prime * result + ((uniqueId == null) ? 0 : uniqueId.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    SubsequentProcess other = (SubsequentProcess) obj;
    if (process == null) {
      if (other.process != null) {
        return false;
      }
    } else if (!process.equals(other.process)) {
      return false;
    }
    if (uniqueId == null) {
      if (other.uniqueId != null) {
        return false;
      }
    } else if (!uniqueId.equals(other.uniqueId)) {
      return false;
    }
    return true;
  }


}
