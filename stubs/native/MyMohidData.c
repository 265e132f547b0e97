/*
 * Stand-in for the native library "MyMohidData" that UpdateHelper loads. The real library is not
 * part of this project; this one only gives the route names of the masjid server stand-in
 * (stubs/server/stubserver/MasjidServer.java), one per method, and a stand-in key.
 */
#include <jni.h>

#define ROUTE(method, route) \
    JNIEXPORT jstring JNICALL Java_com_gallenex_mymohid_UpdateHelper_##method(JNIEnv *env, jobject self) { \
        return (*env)->NewStringUTF(env, route); \
    }

ROUTE(getUApi, "uapi")
ROUTE(getFrApi, "frapi")
ROUTE(getPrApi, "prapi")
ROUTE(getDonApi, "donapi")
ROUTE(getFrFeeApi, "frfeeapi")
ROUTE(getPrRegApi, "prregapi")
ROUTE(getFrDonApi, "frdonapi")
ROUTE(getKey, "stand-in-key")
