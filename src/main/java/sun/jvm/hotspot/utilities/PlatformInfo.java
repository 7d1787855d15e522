/*
 * Derives the host OS and CPU names from system properties at each call, so a test that sets
 * os.arch changes the result. An unset property makes these throw NullPointerException.
 */
package sun.jvm.hotspot.utilities;

/** The names of the machine that the debugger runs on. */
public class PlatformInfo {
  /** os.name in lower case without spaces, such as "macosx" or "linux". */
  public static String getOS() {
    return System.getProperty("os.name").toLowerCase().replace(" ", "");
  }

  /** os.arch, read at each call, with i386 to i686 given as "x86". */
  public static String getCPU() {
    String cpu = System.getProperty("os.arch");
    return (cpu.matches("i[3-6]86") ? "x86" : cpu);
  }
}
