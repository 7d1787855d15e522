/*
 * Exercises MacOSXDebuggerLocal against a real child process. startDebuggee launches it once per
 * class; each test attaches a fresh cached debugger and detaches it afterwards, and finds the
 * debuggee's globals by symbol lookup. The tests cover process and thread lists, attach rules,
 * Java, C and pointer reads with and without the cache, symbols, address parsing, registers, vtbl
 * type checks and CPU-dependent choices. Tests that change os.arch restore it in finally blocks.
 */
package sun.jvm.hotspot.debugger.macosx;

import static org.junit.Assert.*;

import java.io.*;
import java.util.List;

import org.junit.*;

import sun.jvm.hotspot.MacOSXTypeDataBase;
import sun.jvm.hotspot.debugger.*;
import sun.jvm.hotspot.types.Type;
import sun.jvm.hotspot.types.basic.VtblAccess;

/** One test per feature, against the debuggee of stubs/, every call from the one test thread. */
public class MacOSXDebuggerLocalTest {
  private static final MachineDescription MACHINE = new MachineDescription() {
      public long getAddressSize() { return 8; }
      public boolean isBigEndian() { return false; }
    };
  /**
   * Set once in startDebuggee and shared by all tests.
   */
  private static int pid;
  private MacOSXDebuggerLocal dbg;

  /** A shell starts the debuggee, so that no wait of this JVM's takes its stops. */
  @BeforeClass
  public static void startDebuggee() throws IOException {
    Process shell = new ProcessBuilder("sh", "-c", "target/debuggee &").start();
    // The first line the debuggee prints must carry its pid as the second space-separated word;
    // otherwise this throws and the whole class fails.
    pid = Integer.parseInt(new BufferedReader(new InputStreamReader(shell.getInputStream())).readLine().split(" ")[1]);
  }

  @AfterClass
  public static void killDebuggee() {
    // get throws NoSuchElementException if the debuggee has already exited.
    ProcessHandle.of(pid).get().destroy();
  }

  private static MacOSXDebuggerLocal open(boolean useCache) {
    MacOSXDebuggerLocal d = new MacOSXDebuggerLocal(MACHINE, useCache);
    // Sizes go in before attach, in the order boolean, byte, char, double, float, int, long,
    // short.
    d.configureJavaPrimitiveTypeSizes(1, 1, 2, 8, 4, 4, 8, 2);
    d.attach(pid);
    return d;
  }

  @Before
  public void attach() {
    dbg = open(true);
  }

  @After
  public void detach() {
    // Tests that detach dbg themselves rely on a second detach returning false rather than
    // throwing.
    dbg.detach();
  }

  private long global(String name) {
    // lookup gives null for an unknown name and getAddressValue(null) is 0, so a missing global
    // yields address 0.
    return dbg.getAddressValue(dbg.lookup("debuggee", name));
  }

  @Test
  public void listsProcesses() {
    assertTrue(dbg.hasProcessList());
    boolean found = false;
    for (Object o : dbg.getProcessList()) {
      found |= ((ProcessInfo) o).getPid() == pid && ((ProcessInfo) o).getName().equals("debuggee");
    }
    assertTrue(found);
  }

  @Test
  public void attachesAndDetaches() {
    // A second attach must fail, with the pid as the message's last word.
    try { dbg.attach(pid); fail(); } catch (DebuggerException e) { assertTrue(e.getMessage().endsWith(" " + pid)); }
    try { dbg.attach("target/debuggee", "core"); fail(); } catch (DebuggerException e) { }
    assertTrue(dbg.detach());
    assertFalse(dbg.detach());
    MacOSXDebuggerLocal other = new MacOSXDebuggerLocal(MACHINE, false);
    // Integer.MAX_VALUE is used as a pid with no process.
    try { other.attach(Integer.MAX_VALUE); fail(); } catch (DebuggerException e) { }
    try { other.getThreadList(); fail(); } catch (RuntimeException e) { }
  }

  @Test
  public void readsJavaValues() {
    // The configuration check runs before alignment and reading, so address 0 fails with the
    // configured message, not as unmapped.
    try { new MacOSXDebuggerLocal(MACHINE, false).readJInt(0); fail(); } catch (DebuggerException e) { assertTrue(e.getMessage().contains("configured")); }
    assertTrue(dbg.readJBoolean(global("jboolean_value")));
    assertEquals(-7, dbg.readJByte(global("jbyte_value")));
    assertEquals('\u00e9', dbg.readJChar(global("jchar_value")));
    assertEquals(-1234, dbg.readJShort(global("jshort_value")));
    assertEquals(-123456, dbg.readJInt(global("jint_value")));
    assertEquals(-1234567890123L, dbg.readJLong(global("jlong_value")));
    assertEquals(1.5f, dbg.readJFloat(global("jfloat_value")), 0);
    assertEquals(-2.25, dbg.readJDouble(global("jdouble_value")), 0);
    // Bytes 4092 to 4099 hold 76 to 83.
    long pageEnd = global("pages") + 4092;
    // Little-endian: byte 4092 (76, 0x4c) is the lowest and byte 4099 (83, 0x53) the highest. If
    // pages starts on a 4096-byte page, this cached read spans two pages.
    assertEquals(0x535251504f4e4d4cL, dbg.readJLong(pageEnd));
    dbg.detach();
    MacOSXDebuggerLocal uncached = open(false);
    // The uncached path must give the same bytes as the cached one.
    assertEquals(0x535251504f4e4d4cL, uncached.readJLong(pageEnd));
    uncached.detach();
  }

  @Test
  public void readsCIntegersAndBytes() {
    long jshort = global("jshort_value"), pages = global("pages");
    assertEquals(-1234, dbg.readCInteger(jshort, 2, false));
    // The same two bytes read unsigned give 65536 - 1234 = 64302.
    assertEquals(65536 - 1234, dbg.readCInteger(jshort, 2, true));
    // The lowest address holds the lowest byte: bytes 4 to 11 at pages + 4 give
    // 0x0b0a090807060504.
    assertEquals(0x0b0a090807060504L, dbg.readCInteger(pages + 4, 8, true));
    try { dbg.readCInteger(pages + 1, 2, true); fail(); } catch (UnalignedAddressException e) { }
    // 0x1000 must be unmapped; the raw read reports this in ReadResult rather than throwing.
    assertEquals(0x1000, dbg.readBytesFromProcess(0x1000, 8).getFailureAddress());
    try { dbg.readCInteger(0x1000, 8, true); fail(); } catch (UnmappedAddressException e) { assertTrue(e.getMessage().endsWith("0x1000")); }
  }

  @Test
  public void readsPointers() {
    long pointer = global("int_pointer"), narrow = global("narrow_oop");
    // int_pointer holds jint_value's address; read as an address or as a handle, it gives the same
    // value.
    assertEquals(global("jint_value"), dbg.getAddressValue(dbg.readAddress(pointer)));
    assertEquals(global("jint_value"), dbg.getAddressValue(dbg.readOopHandle(pointer)));
    assertNull(dbg.readAddress(global("null_pointer")));
    assertNull(dbg.readOopHandle(global("null_pointer")));
    dbg.putHeapConst(0x100000, 3);
    // narrow_oop must hold 0x1234, which decodes to 0x100000 + 0x91a0 = 0x1091a0.
    assertEquals(0x100000 + (0x1234 << 3), dbg.getAddressValue(dbg.readCompOopAddress(narrow)));
    assertEquals(0x100000 + (0x1234 << 3), dbg.getAddressValue(dbg.readCompOopHandle(narrow)));
    // A stored 0 reads as null whatever the base.
    assertNull(dbg.readCompOopAddress(global("narrow_null")));
    assertNull(dbg.readCompOopHandle(global("narrow_null")));
  }

  @Test
  public void looksUpSymbols() {
    assertEquals(dbg.readAddress(global("int_pointer")), dbg.lookupOop("debuggee", "jint_value"));
    assertNull(dbg.lookup("debuggee", "no_such_symbol"));
    // The object name must match exactly; a suffix of it finds nothing.
    assertNull(dbg.lookup("ebuggee", "jint_value"));
    // libc has only .dynsym and a load address of its own: a wrong one is unmapped.
    dbg.lookup("libc.so.6", "getpid").getCIntegerAt(0, 4, true);
    // An unattached debugger returns null rather than throwing.
    assertNull(new MacOSXDebuggerLocal(MACHINE, false).lookup("debuggee", "jint_value"));
  }

  @Test
  public void parsesAddresses() {
    // Printing then parsing an address must give back an equal Address.
    Address address = dbg.parseAddress(dbg.addressValueToString(global("int_pointer")));
    assertEquals(dbg.lookup("debuggee", "int_pointer"), address);
    assertEquals(-123456, address.getAddressAt(0).getCIntegerAt(0, 4, false));
    assertEquals(0, dbg.getAddressValue(null));
    try { dbg.parseAddress("1000"); fail(); } catch (NumberFormatException e) { }
  }

  @Test
  public void listsThreadsAndLoadObjects() throws IOException {
    List threads = dbg.getThreadList();
    // The debuggee must run exactly two threads.
    assertEquals(2, threads.size());
    assertTrue(threads.contains(dbg.getThreadForThreadId(pid)));
    // Load objects are compared as canonical path strings.
    assertTrue(dbg.getLoadObjectList().contains(new File("target/debuggee").getCanonicalPath()));
    // Same instances, so repeated calls must return one list, not a new one each time.
    assertSame(threads, dbg.getCDebugger().getThreadList());
    assertSame(dbg.getLoadObjectList(), dbg.getCDebugger().getLoadObjectList());
  }

  @Test
  public void identifiesThreads() {
    // The pointer's address serves as a thread identifier address and must map to the thread for
    // id pid.
    ThreadProxy thread = dbg.getThreadForIdentifierAddress(dbg.lookup("debuggee", "pthread_pointer"));
    assertEquals(dbg.getThreadForThreadId(pid), thread);
    assertEquals("t@" + pid, thread.toString());
    try { dbg.translateTID(-1); fail(); } catch (DebuggerException e) { assertTrue(e.getMessage().contains("-1")); }
  }

  @Test
  public void readsRegisters() {
    ThreadProxy thread = dbg.getThreadForThreadId(pid);
    assertFalse(thread.canSetContext());
    try { thread.setContext(null); fail(); } catch (DebuggerException e) { }
    // Only amd64 yields a context; other CPUs must throw with the CPU name in the message.
    if (! dbg.getCPU().equals("amd64")) {
      try { thread.getContext(); fail(); } catch (RuntimeException e) { assertTrue(e.getMessage().contains(dbg.getCPU())); }
      return;
    }
    ThreadContext context = thread.getContext();
    assertEquals("rsp", context.getRegisterName(7));
    // rsp, at index 7, must point at readable memory.
    assertNotNull(dbg.readBytesFromProcess(context.getRegister(7), 8).getData());
  }

  /**
   * A root type with no superclass; instances are told apart by identity.
   */
  private static class Root implements Type {
    public Type getSuperclass() { return null; }
  }

  @Test
  public void checksTypesByVtbl() {
    final Type type16 = new Root(), type8 = new Root();
    final Address vtbl16 = dbg.lookup("debuggee", "vtbl16"), vtbl8 = dbg.lookup("debuggee", "vtbl8");
    MacOSXTypeDataBase db = new MacOSXTypeDataBase(MACHINE, new VtblAccess() {
        public Address getVtblForType(Type type) {
          // Types map to vtbls by identity; any other type has none.
          return (type == type16 ? vtbl16 : type == type8 ? vtbl8 : null);
        }
      }, dbg, new String[0]);
    Address object16 = dbg.lookup("debuggee", "object16"), object8 = dbg.lookup("debuggee", "object8");
    String arch = System.getProperty("os.arch");
    try {
      // object16 matches type16 under amd64 and x86_64 but not under x86, so the check follows
      // os.arch at call time.
      System.setProperty("os.arch", "amd64");
      assertTrue(db.addressTypeIsEqualToType(object16, type16));
      System.setProperty("os.arch", "x86_64");
      assertTrue(db.addressTypeIsEqualToType(object16, type16));
      System.setProperty("os.arch", "x86");
      assertFalse(db.addressTypeIsEqualToType(object16, type16));
      assertTrue(db.addressTypeIsEqualToType(object8, type8));
      // A null address, or a type with no vtbl, never matches.
      assertFalse(db.addressTypeIsEqualToType(null, type8));
      assertFalse(db.addressTypeIsEqualToType(object8, new Root()));
    } finally {
      // Restores os.arch, since getCPU reads it on every call.
      System.setProperty("os.arch", arch);
    }
  }

  @Test
  public void refusesConsoleAndWrites() {
    assertFalse(dbg.hasConsole());
    assertNull(dbg.getConsolePrompt());
    try { dbg.consoleExecuteCommand("help"); fail(); } catch (DebuggerException e) { }
    // Writes throw even at a mapped, aligned address.
    try { dbg.writeBytesToProcess(global("jint_value"), 1, new byte[1]); fail(); } catch (DebuggerException e) { }
  }

  /** i386 to i686 count as x86. */
  @Test
  public void choosesByCpuName() {
    String arch = System.getProperty("os.arch");
    String[] cpus = { "i386", "ppc", "amd64", "x86_64", "sparc" };
    // A count of 0 marks sparc, which gets neither a CDebugger nor a context.
    int[] registers = { 16, 40, 21, 21, 0 };
    try {
      for (int i = 0; i < cpus.length; i++) {
        System.setProperty("os.arch", cpus[i]);
        MacOSXDebuggerLocal d = new MacOSXDebuggerLocal(MACHINE, false);
        // A CDebugger exists exactly when the CPU has a register context.
        assertEquals(registers[i] == 0, d.getCDebugger() == null);
        try {
          assertEquals(registers[i], MacOSXThreadContextFactory.createThreadContext(d).getNumRegisters());
        } catch (RuntimeException e) {
          // A throw must carry sparc's message, so any other CPU that throws fails the test.
          assertEquals("cpu sparc is not yet supported", e.getMessage());
        }
      }
    } finally {
      System.setProperty("os.arch", arch);
    }
  }
}
