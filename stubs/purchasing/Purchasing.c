/* Stand-in for the game's side of the native library Purchasing: each Invoke* forwards to
   UnityPlayer.UnitySendMessage("PurchasingManager", "<its name less Invoke>", "<its arguments joined by |>"). */
#include <jni.h>
#include <stdio.h>
#include <string.h>

/* the message being built; the plug-in answers on the main thread */
static char text[1 << 16];

static void add(const char *s) {
    strncat(text, s, sizeof text - strlen(text) - 1);
}

/* adds a Java string, then the separator when there is one */
static void addString(JNIEnv *env, jstring s, const char *separator) {
    const char *chars = s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
    add(chars);
    if (s) (*env)->ReleaseStringUTFChars(env, s, chars);
    if (separator) add(separator);
}

static void send(JNIEnv *env, const char *method) {
    jclass player = (*env)->FindClass(env, "com/unity3d/player/UnityPlayer");
    jmethodID sendMessage = (*env)->GetStaticMethodID(env, player, "UnitySendMessage",
        "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, player, sendMessage, (*env)->NewStringUTF(env, "PurchasingManager"),
        (*env)->NewStringUTF(env, method), (*env)->NewStringUTF(env, text));
    text[0] = 0;
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_dordelix_purchasing_PurchasingManager_Invoke##name

NATIVE(InitializationSucceeded)(JNIEnv *env, jclass c) {
    send(env, "InitializationSucceeded");
}

NATIVE(InitializationFailed)(JNIEnv *env, jclass c, jstring message) {
    addString(env, message, NULL);
    send(env, "InitializationFailed");
}

/* products separated by ';', each as id|title|description|price|micros|currency */
NATIVE(ProductReceived)(JNIEnv *env, jclass c, jobjectArray products) {
    static const char *fields[] = { "ProductIdentifier", "LocalizedTitle", "LocalizedDescription", "LocalizedPrice", "PriceLocale" };
    jsize count = (*env)->GetArrayLength(env, products);
    for (jsize i = 0; i < count; i++) {
        jobject product = (*env)->GetObjectArrayElement(env, products, i);
        jclass type = (*env)->GetObjectClass(env, product);
        char price[32];
        for (int f = 0; f < 5; f++) {
            if (f == 4) {
                snprintf(price, sizeof price, "%.0f|", (*env)->GetFloatField(env, product, (*env)->GetFieldID(env, type, "Price", "F")));
                add(price);
            }
            jfieldID id = (*env)->GetFieldID(env, type, fields[f], "Ljava/lang/String;");
            addString(env, (*env)->GetObjectField(env, product, id), f < 4 ? "|" : i + 1 < count ? ";" : NULL);
        }
    }
    send(env, "ProductReceived");
}

NATIVE(ProductFailed)(JNIEnv *env, jclass c) {
    send(env, "ProductFailed");
}

NATIVE(TransactionFailedDelegate)(JNIEnv *env, jclass c, jstring id, jstring message, jint code) {
    char number[16];
    addString(env, id, "|");
    addString(env, message, "|");
    snprintf(number, sizeof number, "%d", code);
    add(number);
    send(env, "TransactionFailedDelegate");
}

static void transaction(JNIEnv *env, const char *method, jstring sku, jstring orderId, jstring json, jstring signature) {
    addString(env, sku, "|");
    addString(env, orderId, "|");
    addString(env, json, "|");
    addString(env, signature, NULL);
    send(env, method);
}

NATIVE(TransactionPurchasedDelegate)(JNIEnv *env, jclass c, jstring sku, jstring orderId, jstring json, jstring signature) {
    transaction(env, "TransactionPurchasedDelegate", sku, orderId, json, signature);
}

NATIVE(TransactionRestoredDelegate)(JNIEnv *env, jclass c, jstring sku, jstring orderId, jstring json, jstring signature) {
    transaction(env, "TransactionRestoredDelegate", sku, orderId, json, signature);
}
