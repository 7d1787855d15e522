/*
 * A stand-in for a Mac OS X process under the debugger: a Linux process with a second thread and
 * globals of known values, which the tests and the example find by name. It prints one line when
 * ready and then waits until it is killed.
 */
#include <pthread.h>
#include <stdio.h>
#include <unistd.h>
#include <sys/syscall.h>

unsigned char jboolean_value = 1;
signed char jbyte_value = -7;
unsigned short jchar_value = 0xe9;
short jshort_value = -1234;
int jint_value = -123456;
long long jlong_value = -1234567890123LL;
float jfloat_value = 1.5f;
double jdouble_value = -2.25;

int *int_pointer = &jint_value;
int *null_pointer = NULL;

unsigned int narrow_oop = 0x1234;
unsigned int narrow_null = 0;

/* The image of a Mac OS X pthread: the main thread's tid at byte offsets 52 and 68. */
unsigned int pthread_image[32];
unsigned int *pthread_pointer = pthread_image;

/* Three pages, byte i holding i % 251. */
unsigned char pages[3 * 4096] __attribute__((aligned(4096)));

/* Two vtbls, and two objects whose first word is one of them plus 16 and plus 8. */
void *vtbl16[4];
void *vtbl8[4];
void *object16 = (char *) vtbl16 + 16;
void *object8 = (char *) vtbl8 + 8;

static void *waitForever(void *arg) {
  for (;;) pause();
}

int main(void) {
  pthread_t thread;
  for (int i = 0; i < sizeof pages; i++) pages[i] = i % 251;
  pthread_image[52 / 4] = pthread_image[68 / 4] = syscall(SYS_gettid);
  pthread_create(&thread, NULL, waitForever, NULL);
  printf("debuggee %d ready\n", getpid());
  fflush(stdout);
  waitForever(NULL);
}
