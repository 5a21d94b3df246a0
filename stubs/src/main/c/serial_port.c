/*
 * Stand-in for the device's native serial_port library, the JNI part of
 * android_serialport_api.SerialPort: open(path, baudrate, flags) opens the tty
 * read-write with the flags, puts it in raw mode at the baud rate and returns its
 * java.io.FileDescriptor (null when it cannot); close() closes the descriptor
 * held in the port's mFd field.
 */
#include <jni.h>
#include <fcntl.h>
#include <stdio.h>
#include <termios.h>
#include <unistd.h>

static speed_t getBaudrate(jint baudrate)
{
	switch (baudrate) {
	case 0: return B0;
	case 50: return B50;
	case 75: return B75;
	case 110: return B110;
	case 134: return B134;
	case 150: return B150;
	case 200: return B200;
	case 300: return B300;
	case 600: return B600;
	case 1200: return B1200;
	case 1800: return B1800;
	case 2400: return B2400;
	case 4800: return B4800;
	case 9600: return B9600;
	case 19200: return B19200;
	case 38400: return B38400;
	case 57600: return B57600;
	case 115200: return B115200;
	case 230400: return B230400;
	case 460800: return B460800;
	case 500000: return B500000;
	case 576000: return B576000;
	case 921600: return B921600;
	case 1000000: return B1000000;
	case 1152000: return B1152000;
	case 1500000: return B1500000;
	case 2000000: return B2000000;
	case 2500000: return B2500000;
	case 3000000: return B3000000;
	case 3500000: return B3500000;
	case 4000000: return B4000000;
	default: return (speed_t) -1;
	}
}

JNIEXPORT jobject JNICALL Java_android_1serialport_1api_SerialPort_open
	(JNIEnv *env, jclass thiz, jstring path, jint baudrate, jint flags)
{
	speed_t speed = getBaudrate(baudrate);
	if (speed == (speed_t) -1) {
		fprintf(stderr, "serial_port: invalid baud rate %d\n", (int) baudrate);
		return NULL;
	}

	const char *path_utf = (*env)->GetStringUTFChars(env, path, NULL);
	if (path_utf == NULL)
		return NULL;
	int fd = open(path_utf, O_RDWR | flags);
	if (fd == -1)
		perror(path_utf);
	(*env)->ReleaseStringUTFChars(env, path, path_utf);
	if (fd == -1)
		return NULL;

	struct termios cfg;
	if (tcgetattr(fd, &cfg) != 0) {
		perror("serial_port: tcgetattr");
		close(fd);
		return NULL;
	}
	cfmakeraw(&cfg);
	cfsetispeed(&cfg, speed);
	cfsetospeed(&cfg, speed);
	if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
		perror("serial_port: tcsetattr");
		close(fd);
		return NULL;
	}

	jclass cFileDescriptor = (*env)->FindClass(env, "java/io/FileDescriptor");
	jmethodID iFileDescriptor = (*env)->GetMethodID(env, cFileDescriptor, "<init>", "()V");
	jfieldID descriptorID = (*env)->GetFieldID(env, cFileDescriptor, "fd", "I");
	jobject mFileDescriptor = (*env)->NewObject(env, cFileDescriptor, iFileDescriptor);
	if (mFileDescriptor == NULL) {
		close(fd);
		return NULL;
	}
	(*env)->SetIntField(env, mFileDescriptor, descriptorID, (jint) fd);
	return mFileDescriptor;
}

JNIEXPORT void JNICALL Java_android_1serialport_1api_SerialPort_close
	(JNIEnv *env, jobject thiz)
{
	jclass SerialPortClass = (*env)->GetObjectClass(env, thiz);
	jclass FileDescriptorClass = (*env)->FindClass(env, "java/io/FileDescriptor");
	jfieldID mFdID = (*env)->GetFieldID(env, SerialPortClass, "mFd", "Ljava/io/FileDescriptor;");
	jfieldID descriptorID = (*env)->GetFieldID(env, FileDescriptorClass, "fd", "I");

	jobject mFd = (*env)->GetObjectField(env, thiz, mFdID);
	if (mFd == NULL)
		return;
	jint descriptor = (*env)->GetIntField(env, mFd, descriptorID);
	if (descriptor == -1)
		return;
	close(descriptor);
	/* the port's streams share this descriptor: they must not close the number again */
	(*env)->SetIntField(env, mFd, descriptorID, -1);
}
