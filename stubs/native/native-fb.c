/* Stand-in for the app's native library native-fb: answers each number with the stand-in backend's own route template for it. */
#include <jni.h>
#include <stdio.h>

/* Route = the number; one %s per value that callers format in; a trailing "=" where callers append a value. */
static const struct { int n; const char *s; } routes[] = {
    {111, "111/"}, {220, "220?storeId="},
    {221, "221?storeId="}, {222, "222?storeId="}, {229, "229?categoryId=%s&from=%s&size=%s"},
    {230, "230?storeId="}, {234, "234?storeId=%s&from=%s&size=%s"},
    {235, "235?productId=%s&from=%s&size=%s"}, {236, "236?userId=%s&storeId=%s"},
    {238, "238?storeId="}, {239, "239?productId="}, {243, "243?storeId=%s&userId=%s"},
    {247, "247?categoryId="}, {249, "249?storeId="}, {251, "251?tagId="}, {254, "254?keyword="},
    {258, "258?userId="}, {261, "261?storeId="}, {262, "262?storeId="}, {263, "263?productId="},
    {264, "264?userId=%s&notificationId=%s"}, {265, "265?storeId="},
    {266, "266?storeId=%s&ownerId=%s"}, {270, "270?userId=%s&storeId=%s&group=%s"},
    {271, "271?conversationId=%s&userId=%s"}, {272, "272?conversationId=%s"},
    {273, "273?userId=%s&conversationId=%s"},
    {274, "274?userId=%s&conversationId=%s&content=%s&time=%s"}, {276, "276?userId="},
    {277, "277?storeId=%s"}, {278, "278?userId=%s"}, {281, "281?userId="},
    {282, "282?userId=%s&friendId=%s"}, {284, "284?keyword="},
    {285, "285?conversationId=%s&userId=%s"}, {286, "286?from=%s&size=%s"},
    {287, "287?categoryId=%s&userId=%s&from=%s&size=%s"}, {288, "288?productId="},
    {291, "291?userId=%s&from=%s&size=%s"}, {295, "295?userId=%s&from=%s&size=%s"},
    {296, "296?orderId=%s&userId=%s"}, {297, "297?storeId=%s&status=%s&from=%s&size=%s"},
    {298, "298?orderId=%s&storeId=%s"}, {299, "299?status=%s"},
    {300, "300?storeId=%s&from=%s&size=%s"}, {301, "301/"}, {302, "302?file="},
    {303, "303?userId=%s&partnerId=%s&group=%s"}, {305, "305?code=%s&storeId=%s"},
    {306, "306?session=%s"}, {307, "307?from=%s&size=%s"}, {308, "308?name=%s"},
    {309, "309?storeId=%s&from=%s&size=%s"},
    {552, "from"}, {553, "size"}, {554, "from"}, {555, "userId"},
};

JNIEXPORT jstring JNICALL Java_com_ss_fashion_core_CoreLinker_getStr(JNIEnv *env, jclass c, jint n) {
    char number[16];
    for (size_t i = 0; i < sizeof(routes) / sizeof(routes[0]); i++) {
        if (routes[i].n == n) return (*env)->NewStringUTF(env, routes[i].s);
    }
    snprintf(number, sizeof(number), "%d", (int) n);
    return (*env)->NewStringUTF(env, number);
}
