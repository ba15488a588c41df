/*
 * Stand-in for the platform's native library libdxplatformr, which BaseActivity loads in its static block.
 * The Lua binding it held is replaced by stubs/com/lanrilix/dxengine (over luaj), so this library only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	return JNI_VERSION_1_6;
}
