/*
 * A stand-in for the Mac OS X native library hsdbd: the native methods of MacOSXDebuggerLocal,
 * doing the same work on a live Linux process through /proc and ptrace. It serves one attached
 * process at a time. ptrace answers only the thread that attached: make every call from it.
 * A child of the calling JVM can't be attached: the JVM's wait for it takes the stops.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dirent.h>
#include <elf.h>
#include <fcntl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/mman.h>
#include <sys/ptrace.h>
#include <sys/stat.h>
#include <sys/uio.h>
#include <sys/user.h>
#include <sys/wait.h>
#include <unistd.h>

#define FN(name) Java_sun_jvm_hotspot_debugger_macosx_MacOSXDebuggerLocal_##name

static int pid; /* the attached process, 0 when none */
static int memfd = -1;
static int tids[1024];
static int numTids;

static void throwDebuggerException(JNIEnv *env, const char *format, int value) {
  char message[128];
  snprintf(message, sizeof message, format, value);
  (*env)->ThrowNew(env, (*env)->FindClass(env, "sun/jvm/hotspot/debugger/DebuggerException"), message);
}

/* Adds element to the java.util.List list unless it holds it already. */
static void addToList(JNIEnv *env, jobject list, jobject element) {
  jclass listClass = (*env)->GetObjectClass(env, list);
  jmethodID contains = (*env)->GetMethodID(env, listClass, "contains", "(Ljava/lang/Object;)Z");
  if (! (*env)->CallBooleanMethod(env, list, contains, element)) {
    (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, listClass, "add", "(Ljava/lang/Object;)Z"), element);
  }
  (*env)->DeleteLocalRef(env, listClass);
  (*env)->DeleteLocalRef(env, element);
}

JNIEXPORT jobject JNICALL FN(getProcessList0)(JNIEnv *env, jobject this) {
  jclass listClass = (*env)->FindClass(env, "java/util/ArrayList");
  jobject list = (*env)->NewObject(env, listClass, (*env)->GetMethodID(env, listClass, "<init>", "()V"));
  jclass infoClass = (*env)->FindClass(env, "sun/jvm/hotspot/debugger/ProcessInfo");
  jmethodID newInfo = (*env)->GetMethodID(env, infoClass, "<init>", "(Ljava/lang/String;I)V");
  DIR *dir = opendir("/proc");
  struct dirent *entry;
  while ((entry = readdir(dir)) != NULL) {
    char path[64], name[64] = "";
    int p = atoi(entry->d_name);
    FILE *comm;
    snprintf(path, sizeof path, "/proc/%d/comm", p);
    if (p <= 0 || (comm = fopen(path, "r")) == NULL) continue;
    if (fgets(name, sizeof name, comm) != NULL) name[strcspn(name, "\n")] = 0;
    fclose(comm);
    addToList(env, list, (*env)->NewObject(env, infoClass, newInfo, (*env)->NewStringUTF(env, name), p));
  }
  closedir(dir);
  return list;
}

static void detachAll(void) {
  for (int i = 0; i < numTids; i++) ptrace(PTRACE_DETACH, tids[i], 0, 0);
  if (memfd >= 0) close(memfd);
  numTids = 0;
  memfd = -1;
  pid = 0;
}

static FILE *openMaps(int p) {
  char path[64];
  snprintf(path, sizeof path, "/proc/%d/maps", p);
  return fopen(path, "r");
}

/* The path of the file mapped on a line of /proc/PID/maps, or NULL for an anonymous mapping. */
static char *mappedFile(char *line) {
  char *file = strchr(line, '/');
  if (file != NULL) file[strcspn(file, "\n")] = 0;
  return file;
}

JNIEXPORT jboolean JNICALL FN(attach0)(JNIEnv *env, jobject this, jint p) {
  char path[64], line[4096], *file;
  struct dirent *entry;
  int stopped = 1;
  DIR *dir;
  if (pid != 0) return JNI_FALSE;
  snprintf(path, sizeof path, "/proc/%d/task", p);
  if ((dir = opendir(path)) == NULL) return JNI_FALSE;
  while ((entry = readdir(dir)) != NULL && numTids < 1024) {
    int tid = atoi(entry->d_name), status;
    if (tid <= 0) continue;
    if (ptrace(PTRACE_ATTACH, tid, 0, 0) != 0) { stopped = 0; break; }
    tids[numTids++] = tid;
    waitpid(tid, &status, __WALL);
  }
  closedir(dir);
  snprintf(path, sizeof path, "/proc/%d/mem", p);
  if (! stopped || numTids == 0 || (memfd = open(path, O_RDONLY)) < 0) {
    detachAll();
    return JNI_FALSE;
  }
  pid = p;

  jclass cls = (*env)->GetObjectClass(env, this);
  jobject threads = (*env)->GetObjectField(env, this, (*env)->GetFieldID(env, cls, "threadList", "Ljava/util/List;"));
  jobject objects = (*env)->GetObjectField(env, this, (*env)->GetFieldID(env, cls, "loadObjectList", "Ljava/util/List;"));
  jmethodID forId = (*env)->GetMethodID(env, cls, "getThreadForThreadId", "(J)Lsun/jvm/hotspot/debugger/ThreadProxy;");
  for (int i = 0; i < numTids; i++) {
    addToList(env, threads, (*env)->CallObjectMethod(env, this, forId, (jlong) tids[i]));
  }
  FILE *maps = openMaps(p);
  while (maps != NULL && fgets(line, sizeof line, maps) != NULL) {
    if ((file = mappedFile(line)) != NULL) addToList(env, objects, (*env)->NewStringUTF(env, file));
  }
  if (maps != NULL) fclose(maps);
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(detach0)(JNIEnv *env, jobject this) {
  detachAll();
  return JNI_TRUE;
}

JNIEXPORT jlong JNICALL FN(readBytesFromProcess0)(JNIEnv *env, jobject this, jlong address,
                                                  jlong numBytes, jbyteArray buf) {
  jbyte *bytes = (*env)->GetByteArrayElements(env, buf, NULL);
  jlong done = 0;
  ssize_t n;
  while (done < numBytes && (n = pread(memfd, bytes + done, numBytes - done, address + done)) > 0) {
    done += n;
  }
  (*env)->ReleaseByteArrayElements(env, buf, bytes, 0);
  return (done == numBytes ? 0 : address + done);
}

/* symbol in the ELF file at path (.symtab, else .dynsym), with the file loaded at base. */
static jlong symbolAddress(const char *path, const char *symbol, unsigned long base) {
  struct stat st;
  jlong address = 0;
  int fd = open(path, O_RDONLY);
  if (fd < 0) return 0;
  fstat(fd, &st);
  char *image = mmap(NULL, st.st_size, PROT_READ, MAP_PRIVATE, fd, 0);
  close(fd);
  if (image == MAP_FAILED) return 0;
  Elf64_Ehdr *header = (Elf64_Ehdr *) image;
  Elf64_Shdr *sections = (Elf64_Shdr *) (image + header->e_shoff), *table = NULL;
  for (int i = 0; memcmp(image, ELFMAG, SELFMAG) == 0 && i < header->e_shnum; i++) {
    if (sections[i].sh_type == SHT_SYMTAB || (sections[i].sh_type == SHT_DYNSYM && table == NULL)) {
      table = &sections[i];
    }
  }
  for (size_t i = 0; table != NULL && i < table->sh_size / sizeof(Elf64_Sym); i++) {
    Elf64_Sym *sym = (Elf64_Sym *) (image + table->sh_offset) + i;
    if (sym->st_shndx != SHN_UNDEF &&
        strcmp(image + sections[table->sh_link].sh_offset + sym->st_name, symbol) == 0) {
      address = sym->st_value + (header->e_type == ET_EXEC ? 0 : base);
      break;
    }
  }
  munmap(image, st.st_size);
  return address;
}

JNIEXPORT jlong JNICALL FN(lookupInProcess)(JNIEnv *env, jobject this, jstring objName, jstring symbol) {
  const char *obj = (*env)->GetStringUTFChars(env, objName, NULL);
  const char *sym = (*env)->GetStringUTFChars(env, symbol, NULL);
  size_t length = strlen(obj);
  char line[4096], *file;
  jlong address = 0;
  FILE *maps = (pid != 0 ? openMaps(pid) : NULL);
  while (maps != NULL && fgets(line, sizeof line, maps) != NULL) {
    size_t n = ((file = mappedFile(line)) != NULL ? strlen(file) : 0);
    if (n > 0 && (strcmp(file, obj) == 0 ||
                  (n > length && file[n - length - 1] == '/' && strcmp(file + n - length, obj) == 0))) {
      unsigned long start, offset;
      sscanf(line, "%lx-%*x %*s %lx", &start, &offset);
      address = symbolAddress(file, sym, start - offset);
      break;
    }
  }
  if (maps != NULL) fclose(maps);
  (*env)->ReleaseStringUTFChars(env, objName, obj);
  (*env)->ReleaseStringUTFChars(env, symbol, sym);
  return address;
}

JNIEXPORT jint JNICALL FN(translateTID0)(JNIEnv *env, jobject this, jint tid) {
  for (int i = 0; i < numTids; i++) {
    if (tids[i] == tid) return tid;
  }
  throwDebuggerException(env, "Thread %d is not a thread of the attached process", tid);
  return 0;
}

/* On x86_64 in the order of the Mac OS X 64-bit thread state; elsewhere in the kernel's order. */
JNIEXPORT jlongArray JNICALL FN(getThreadIntegerRegisterSet0)(JNIEnv *env, jobject this, jint tid) {
  unsigned long regs[64];
  struct iovec iov = { regs, sizeof regs };
  if (ptrace(PTRACE_GETREGSET, tid, NT_PRSTATUS, &iov) != 0) {
    throwDebuggerException(env, "Cannot read the registers of thread %d", tid);
    return NULL;
  }
#ifdef __x86_64__
  struct user_regs_struct *r = (struct user_regs_struct *) regs;
  jlong values[] = { r->rax, r->rbx, r->rcx, r->rdx, r->rdi, r->rsi, r->rbp, r->rsp, r->r8, r->r9,
                     r->r10, r->r11, r->r12, r->r13, r->r14, r->r15, r->rip, r->eflags, r->cs,
                     r->fs, r->gs };
  int n = sizeof values / sizeof values[0];
#else
  jlong *values = (jlong *) regs;
  int n = iov.iov_len / sizeof(jlong);
#endif
  jlongArray result = (*env)->NewLongArray(env, n);
  (*env)->SetLongArrayRegion(env, result, 0, n, values);
  return result;
}
