// Stand-in for the native Cocos2d-x/bluepin engine (libbluepin.so): no rendering, no content; state in memory, every call printed.
/*
 * Every native of Bluepin.lib.NativeMethod and Bluepin.lib.encrypt prints one line "[engine] name(arguments)" on standard
 * output and appends "name(arguments)" to the call log (standin.Engine.takeCalls). Getters answer from the state below,
 * setters and coin calls change it; standin.Engine.set/get read and write any key.
 *
 * State keys (default):
 *   coin "0"                      getCoin; added to by addOtherCoin, addCouponCoin, setsharecoin, verifyAdWitch,
 *                                 setbluepinpoint (answers the new balance) and addReviewCoin
 *   reviewed "0"                  addReviewCoin adds its coins and answers true once, then "1": answers false
 *   uuid ""                       getchinaUuid, getUuid; set by setuuid
 *   page.number "0", page.path "", page.type "0"
 *                                 getCurrentPageNumber, getCurrentPagePath, getCurrentPageType (14 = camera page)
 *   aeskey "kyc-standin-content-key-32-bytes"
 *                                 getAESKey: the content key (AES-256), also the XOR key of encrypt.movie
 *   moviekey "standin-movie-aes-key-of-32bytes"
 *                                 getMovieKey: the key of AES-encrypted movies
 *   backpressedprevpage "0"       answer of backpressedprevpage (1: the engine went back a page)
 *   seekbar "1"                   answer of getseekbarPosition (0: no seek bar, the caller stops its timer)
 *   downloadstate "0"             getDownloadState
 *   starpass "0", starpassorderid "", subscription ""
 *                                 getStarPassState, getStarPassOrderID; setsubscriptionmode("1&date&" or "0&date&")
 *                                 stores subscription and sets starpass from its first field; starpassExpired sets 0
 *   installdate "", kidstvhost "", adverhost "", language "", userhistory ""
 *                                 getInstallDate, getKidsTVHost, getAdverHods, getBSCLANGUAGE, getUserHistory
 *   usecustomspen "0", pushable "1", paintviewsavemode "0"
 *                                 getUseCustomSpen, getPushable, getpaintviewSaveMode
 *   cachepath ""                  set by setcachepath
 *   paused "0"                    javapause sets 1, javaresume 0
 *   ntptime ""                    set by returnntptime
 *   appinfo.<id>, appinfo.<id>.list
 *                                 set by setAppinfo(id, value, listName)
 *
 * encrypt.movie(folder, name, name, kind) toggles the protection of the file folder + name in place: the first 5 KB are
 * XOR-ed with aeskey[position % 32] (EncryptedFileDataSource reads such a file back that way). An MP4 starts with a box
 * size 00 00 00 xx, so the protected file starts with the key's first bytes, "kyc", the mark its readers look for.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define KEYS 64
#define VALUE_SIZE 1024
#define XOR_LENGTH (5 * 1024)

static char state[KEYS][2][VALUE_SIZE] = {
	{"coin", "0"}, {"reviewed", "0"}, {"uuid", ""},
	{"page.number", "0"}, {"page.path", ""}, {"page.type", "0"},
	{"aeskey", "kyc-standin-content-key-32-bytes"}, {"moviekey", "standin-movie-aes-key-of-32bytes"},
	{"backpressedprevpage", "0"}, {"seekbar", "1"}, {"downloadstate", "0"},
	{"starpass", "0"}, {"starpassorderid", ""}, {"subscription", ""},
	{"installdate", ""}, {"kidstvhost", ""}, {"adverhost", ""}, {"language", ""}, {"userhistory", ""},
	{"usecustomspen", "0"}, {"pushable", "1"}, {"paintviewsavemode", "0"},
	{"cachepath", ""}, {"paused", "0"}, {"ntptime", ""}
};
static char *calls;
static size_t callsLength;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

// The value of key (created empty when create is set and the table has room), or NULL. Called with the lock held.
static char *slot(const char *key, int create)
{
	int i;

	for (i = 0; i < KEYS && state[i][0][0]; i++) {
		if (strcmp(state[i][0], key) == 0)
			return state[i][1];
	}
	if (!create || i == KEYS)
		return NULL;
	strncpy(state[i][0], key, VALUE_SIZE - 1);
	return state[i][1];
}

static void put(const char *key, const char *value)
{
	char *target;

	pthread_mutex_lock(&lock);
	target = slot(key, 1);
	if (target)
		strncpy(target, value, VALUE_SIZE - 1);
	pthread_mutex_unlock(&lock);
}

static int number(const char *key)
{
	int result;

	pthread_mutex_lock(&lock);
	result = atoi(slot(key, 0));
	pthread_mutex_unlock(&lock);
	return result;
}

// Adds amount to the number held by key; answers the new number.
static int add(const char *key, int amount)
{
	char *target;
	int result;

	pthread_mutex_lock(&lock);
	target = slot(key, 0);
	result = atoi(target) + amount;
	snprintf(target, VALUE_SIZE, "%d", result);
	pthread_mutex_unlock(&lock);
	return result;
}

// The value of key as a Java string, or null when the key is unknown.
static jstring answer(JNIEnv *env, const char *key)
{
	char *value;
	jstring result;

	pthread_mutex_lock(&lock);
	value = slot(key, 0);
	result = value ? (*env)->NewStringUTF(env, value) : NULL;
	pthread_mutex_unlock(&lock);
	return result;
}

// A C copy of a Java string ("" for null); the caller frees it.
static char *text(JNIEnv *env, jstring string)
{
	const char *chars;
	char *copy;

	if (!string)
		return strdup("");
	chars = (*env)->GetStringUTFChars(env, string, NULL);
	copy = strdup(chars);
	(*env)->ReleaseStringUTFChars(env, string, chars);
	return copy;
}

static void append(char **buffer, size_t *length, const char *more)
{
	size_t size = strlen(more);

	*buffer = realloc(*buffer, *length + size + 1);
	memcpy(*buffer + *length, more, size + 1);
	*length += size;
}

/*
 * Prints "[engine] name(arguments)" and adds it to the call log. types has one letter per argument:
 * i int, f float or double, b boolean, s String, a byte array.
 */
static void call(JNIEnv *env, const char *name, const char *types, ...)
{
	va_list arguments;
	char *line = NULL, *string, value[64];
	size_t length = 0;
	jbyteArray bytes;

	append(&line, &length, name);
	append(&line, &length, "(");
	va_start(arguments, types);
	for (; *types; types++) {
		if (*types == 's') {
			string = text(env, va_arg(arguments, jstring));
			append(&line, &length, "\"");
			append(&line, &length, string);
			append(&line, &length, "\"");
			free(string);
		} else {
			if (*types == 'f')
				snprintf(value, sizeof value, "%g", va_arg(arguments, double));
			else if (*types == 'b')
				snprintf(value, sizeof value, "%s", va_arg(arguments, int) ? "true" : "false");
			else if (*types == 'a') {
				bytes = va_arg(arguments, jbyteArray);
				snprintf(value, sizeof value, "byte[%d]", bytes ? (int) (*env)->GetArrayLength(env, bytes) : 0);
			} else
				snprintf(value, sizeof value, "%d", va_arg(arguments, int));
			append(&line, &length, value);
		}
		if (types[1])
			append(&line, &length, ", ");
	}
	va_end(arguments);
	append(&line, &length, ")");
	pthread_mutex_lock(&lock);
	printf("[engine] %s\n", line);
	fflush(stdout);
	if (callsLength)
		append(&calls, &callsLength, "\n");
	append(&calls, &callsLength, line);
	pthread_mutex_unlock(&lock);
	free(line);
}

JNIEXPORT void JNICALL Java_standin_Engine_set(JNIEnv *env, jclass type, jstring key, jstring value)
{
	char *name = text(env, key), *content = text(env, value);

	put(name, content);
	free(name);
	free(content);
}

JNIEXPORT jstring JNICALL Java_standin_Engine_get(JNIEnv *env, jclass type, jstring key)
{
	char *name = text(env, key);
	jstring result = answer(env, name);

	free(name);
	return result;
}

JNIEXPORT jstring JNICALL Java_standin_Engine_takeCalls(JNIEnv *env, jclass type)
{
	jstring result;

	pthread_mutex_lock(&lock);
	result = (*env)->NewStringUTF(env, calls ? calls : "");
	free(calls);
	calls = NULL;
	callsLength = 0;
	pthread_mutex_unlock(&lock);
	return result;
}

JNIEXPORT void JNICALL Java_Bluepin_lib_encrypt_movie(JNIEnv *env, jclass type, jstring mp4Path, jstring mp3Path,
		jstring rtmpPath, jint videokind)
{
	char *folder = text(env, mp4Path), *name = text(env, mp3Path), *path = malloc(strlen(folder) + strlen(name) + 1);
	char key[32];
	unsigned char head[XOR_LENGTH];
	size_t length, i;
	FILE *file;

	call(env, "movie", "sssi", mp4Path, mp3Path, rtmpPath, videokind);
	strcpy(path, folder);
	strcat(path, name);
	pthread_mutex_lock(&lock);
	memcpy(key, slot("aeskey", 0), sizeof key);
	pthread_mutex_unlock(&lock);
	file = fopen(path, "r+b");
	if (file) {
		length = fread(head, 1, sizeof head, file);
		for (i = 0; i < length; i++)
			head[i] ^= key[i % sizeof key];
		fseek(file, 0, SEEK_SET);
		fwrite(head, 1, length, file);
		fclose(file);
	}
	free(folder);
	free(name);
	free(path);
}

#define NATIVE(result, name) JNIEXPORT result JNICALL Java_Bluepin_lib_NativeMethod_##name

NATIVE(jstring, getKidsTVHost)(JNIEnv *env, jclass type) { call(env, "getKidsTVHost", ""); return answer(env, "kidstvhost"); }
NATIVE(jstring, getInstallDate)(JNIEnv *env, jclass type) { call(env, "getInstallDate", ""); return answer(env, "installdate"); }
NATIVE(jboolean, getpaintviewSaveMode)(JNIEnv *env, jclass type) { call(env, "getpaintviewSaveMode", ""); return number("paintviewsavemode") != 0; }
NATIVE(void, javaresume)(JNIEnv *env, jclass type) { call(env, "javaresume", ""); put("paused", "0"); }
NATIVE(void, javapause)(JNIEnv *env, jclass type) { call(env, "javapause", ""); put("paused", "1"); }
NATIVE(void, finishViewer)(JNIEnv *env, jclass type) { call(env, "finishViewer", ""); }
NATIVE(void, onPrepare)(JNIEnv *env, jclass type) { call(env, "onPrepare", ""); }
NATIVE(void, onerrorPrepare)(JNIEnv *env, jclass type) { call(env, "onerrorPrepare", ""); }
NATIVE(void, purgeWndManager)(JNIEnv *env, jclass type) { call(env, "purgeWndManager", ""); }
NATIVE(void, setCurWnd)(JNIEnv *env, jclass type, jint imgindex) { call(env, "setCurWnd", "i", imgindex); }
NATIVE(void, hssoundmanagerRelease)(JNIEnv *env, jclass type) { call(env, "hssoundmanagerRelease", ""); }
NATIVE(void, movieendbymemory)(JNIEnv *env, jclass type) { call(env, "movieendbymemory", ""); }
NATIVE(void, loadcurrentLayer)(JNIEnv *env, jclass type) { call(env, "loadcurrentLayer", ""); }
NATIVE(void, contentsAutoAdd)(JNIEnv *env, jclass type, jstring contentsPath) { call(env, "contentsAutoAdd", "s", contentsPath); }
NATIVE(void, contentsAutoRemove)(JNIEnv *env, jclass type, jint contentsPath) { call(env, "contentsAutoRemove", "i", contentsPath); }
NATIVE(void, contentsAutoAddFinish)(JNIEnv *env, jclass type) { call(env, "contentsAutoAddFinish", ""); }
NATIVE(void, invokeindex)(JNIEnv *env, jclass type, jint startIndex) { call(env, "invokeindex", "i", startIndex); }

NATIVE(void, invokeindexSTRING)(JNIEnv *env, jclass type, jint startIndex, jstring startString)
{
	call(env, "invokeindexSTRING", "is", startIndex, startString);
}

NATIVE(void, setAppinfo)(JNIEnv *env, jclass type, jstring infoID, jstring infoValue, jstring listName)
{
	char *id = text(env, infoID), *value = text(env, infoValue), *list = text(env, listName), key[VALUE_SIZE];

	call(env, "setAppinfo", "sss", infoID, infoValue, listName);
	snprintf(key, sizeof key, "appinfo.%s", id);
	put(key, value);
	snprintf(key, sizeof key, "appinfo.%s.list", id);
	put(key, list);
	free(id);
	free(value);
	free(list);
}

NATIVE(void, interfaceframeSelectIndex)(JNIEnv *env, jclass type, jint index) { call(env, "interfaceframeSelectIndex", "i", index); }
NATIVE(jstring, getUuid)(JNIEnv *env, jclass type) { call(env, "getUuid", ""); return answer(env, "uuid"); }
NATIVE(jstring, getBSCLANGUAGE)(JNIEnv *env, jclass type) { call(env, "getBSCLANGUAGE", ""); return answer(env, "language"); }
NATIVE(jstring, getUserHistory)(JNIEnv *env, jclass type) { call(env, "getUserHistory", ""); return answer(env, "userhistory"); }
NATIVE(jstring, getStarPassOrderID)(JNIEnv *env, jclass type) { call(env, "getStarPassOrderID", ""); return answer(env, "starpassorderid"); }
NATIVE(jstring, getAdverHods)(JNIEnv *env, jclass type) { call(env, "getAdverHods", ""); return answer(env, "adverhost"); }
NATIVE(jstring, getMovieKey)(JNIEnv *env, jclass type) { call(env, "getMovieKey", ""); return answer(env, "moviekey"); }
NATIVE(jstring, getAESKey)(JNIEnv *env, jclass type) { call(env, "getAESKey", ""); return answer(env, "aeskey"); }
NATIVE(jint, getUseCustomSpen)(JNIEnv *env, jclass type) { call(env, "getUseCustomSpen", ""); return number("usecustomspen"); }
NATIVE(jint, getDownloadState)(JNIEnv *env, jclass type) { call(env, "getDownloadState", ""); return number("downloadstate"); }
NATIVE(jboolean, getStarPassState)(JNIEnv *env, jclass type) { call(env, "getStarPassState", ""); return number("starpass") != 0; }
NATIVE(jboolean, getPushable)(JNIEnv *env, jclass type) { call(env, "getPushable", ""); return number("pushable") != 0; }
NATIVE(void, setphotobg)(JNIEnv *env, jclass type) { call(env, "setphotobg", ""); }

NATIVE(void, setcachepath)(JNIEnv *env, jclass type, jstring str)
{
	char *path = text(env, str);

	call(env, "setcachepath", "s", str);
	put("cachepath", path);
	free(path);
}

NATIVE(void, removeAllResource)(JNIEnv *env, jclass type) { call(env, "removeAllResource", ""); }
NATIVE(jboolean, backpressedprevpage)(JNIEnv *env, jclass type) { call(env, "backpressedprevpage", ""); return number("backpressedprevpage") != 0; }

NATIVE(jboolean, getseekbarPosition)(JNIEnv *env, jclass type, jfloat x, jfloat y)
{
	call(env, "getseekbarPosition", "ff", x, y);
	return number("seekbar") != 0;
}

NATIVE(void, writeToUserHistory)(JNIEnv *env, jclass type, jstring listname, jstring itemHistory, jint io_mode, jstring itemid)
{
	call(env, "writeToUserHistory", "ssis", listname, itemHistory, io_mode, itemid);
}

NATIVE(void, reducecoin)(JNIEnv *env, jclass type, jstring itemID, jfloat pointscroe) { call(env, "reducecoin", "sf", itemID, pointscroe); }
NATIVE(void, addCouponCoin)(JNIEnv *env, jclass type, jint point) { call(env, "addCouponCoin", "i", point); add("coin", point); }

NATIVE(void, addOtherCoin)(JNIEnv *env, jclass type, jint point, jstring result)
{
	call(env, "addOtherCoin", "is", point, result);
	add("coin", point);
}

NATIVE(jboolean, addReviewCoin)(JNIEnv *env, jclass type, jint point)
{
	char *reviewed;
	int reviewable;

	call(env, "addReviewCoin", "i", point);
	pthread_mutex_lock(&lock);
	reviewed = slot("reviewed", 0);
	reviewable = atoi(reviewed) == 0;
	if (reviewable)
		strcpy(reviewed, "1");
	pthread_mutex_unlock(&lock);
	if (reviewable)
		add("coin", point);
	return reviewable;
}

NATIVE(jint, getCoin)(JNIEnv *env, jclass type) { call(env, "getCoin", ""); return number("coin"); }
NATIVE(void, prevpage)(JNIEnv *env, jclass type) { call(env, "prevpage", ""); }
NATIVE(jint, getCurrentPageNumber)(JNIEnv *env, jclass type) { call(env, "getCurrentPageNumber", ""); return number("page.number"); }
NATIVE(jstring, getCurrentPagePath)(JNIEnv *env, jclass type) { call(env, "getCurrentPagePath", ""); return answer(env, "page.path"); }
NATIVE(jint, getCurrentPageType)(JNIEnv *env, jclass type) { call(env, "getCurrentPageType", ""); return number("page.type"); }
NATIVE(void, closeCustomView)(JNIEnv *env, jclass type) { call(env, "closeCustomView", ""); }
NATIVE(void, resetexcard)(JNIEnv *env, jclass type) { call(env, "resetexcard", ""); }
NATIVE(void, unmountexcard)(JNIEnv *env, jclass type) { call(env, "unmountexcard", ""); }
NATIVE(void, requestCoupon)(JNIEnv *env, jclass type, jstring item) { call(env, "requestCoupon", "s", item); }
NATIVE(void, setItemPrice)(JNIEnv *env, jclass type, jstring itemId, jint price) { call(env, "setItemPrice", "si", itemId, price); }

NATIVE(jint, setbluepinpoint)(JNIEnv *env, jclass type, jint extracoin)
{
	call(env, "setbluepinpoint", "i", extracoin);
	return add("coin", extracoin);
}

NATIVE(void, setuuid)(JNIEnv *env, jclass type, jstring s)
{
	char *uuid = text(env, s);

	call(env, "setuuid", "s", s);
	put("uuid", uuid);
	free(uuid);
}

NATIVE(jstring, getchinaUuid)(JNIEnv *env, jclass type) { call(env, "getchinaUuid", ""); return answer(env, "uuid"); }
NATIVE(void, playCoinMP3)(JNIEnv *env, jclass type) { call(env, "playCoinMP3", ""); }

NATIVE(void, puzzlePiece)(JNIEnv *env, jclass type, jfloat f1, jfloat f2, jfloat f3, jfloat f4, jbyteArray data)
{
	call(env, "puzzlePiece", "ffffa", f1, f2, f3, f4, data);
}

NATIVE(void, gopurchaselayer)(JNIEnv *env, jclass type) { call(env, "gopurchaselayer", ""); }
NATIVE(void, setalreadybuy)(JNIEnv *env, jclass type, jstring itemId, jint itemValue) { call(env, "setalreadybuy", "si", itemId, itemValue); }
NATIVE(void, audioPlayerDidFinishPlaying)(JNIEnv *env, jclass type, jint soundIdx) { call(env, "audioPlayerDidFinishPlaying", "i", soundIdx); }

NATIVE(void, audioPlayerDidFinishPlayingWithTag)(JNIEnv *env, jclass type, jint soundIdx, jint tagIdx)
{
	call(env, "audioPlayerDidFinishPlayingWithTag", "ii", soundIdx, tagIdx);
}

NATIVE(void, addButton)(JNIEnv *env, jclass type, jstring imagePath, jstring label, jfloat x, jfloat y, jstring id, jint kind)
{
	call(env, "addButton", "ssffsi", imagePath, label, x, y, id, kind);
}

NATIVE(void, changeButtonIamge)(JNIEnv *env, jclass type, jstring currentID, jstring changePath, jint DisplayOrder)
{
	call(env, "changeButtonIamge", "ssi", currentID, changePath, DisplayOrder);
}

NATIVE(void, SetSpenButtonState)(JNIEnv *env, jclass type, jint buttonIndex, jint state)
{
	call(env, "SetSpenButtonState", "ii", buttonIndex, state);
}

NATIVE(void, verifyAdWitch)(JNIEnv *env, jclass type, jint adverIndex, jstring adverID)
{
	call(env, "verifyAdWitch", "is", adverIndex, adverID);
	add("coin", adverIndex);
}

NATIVE(void, invokeKeypad)(JNIEnv *env, jclass type, jint keycode, jint typeIndex) { call(env, "invokeKeypad", "ii", keycode, typeIndex); }
NATIVE(void, sendDpadEvent)(JNIEnv *env, jclass type, jint keyCode, jint typekeyIndex) { call(env, "sendDpadEvent", "ii", keyCode, typekeyIndex); }

NATIVE(void, sendDpadEventToContainer)(JNIEnv *env, jclass type, jint keyCode, jint typekeyIndex)
{
	call(env, "sendDpadEventToContainer", "ii", keyCode, typekeyIndex);
}

NATIVE(void, AdvertistingJumpPage)(JNIEnv *env, jclass type) { call(env, "AdvertistingJumpPage", ""); }
NATIVE(void, AdvertistingPrevPage)(JNIEnv *env, jclass type) { call(env, "AdvertistingPrevPage", ""); }
NATIVE(void, AdvertistingMovePage)(JNIEnv *env, jclass type) { call(env, "AdvertistingMovePage", ""); }
NATIVE(void, viewerrun)(JNIEnv *env, jclass type) { call(env, "viewerrun", ""); }
NATIVE(void, viewerEnd)(JNIEnv *env, jclass type) { call(env, "viewerEnd", ""); }
NATIVE(void, postNotification)(JNIEnv *env, jclass type, jstring kind) { call(env, "postNotification", "s", kind); }
NATIVE(void, postNotification2)(JNIEnv *env, jclass type, jstring kind, jstring imagePath) { call(env, "postNotification2", "ss", kind, imagePath); }
NATIVE(void, setDpadVisible)(JNIEnv *env, jclass type, jboolean istrue) { call(env, "setDpadVisible", "b", istrue); }
NATIVE(void, removeManagedContentsList)(JNIEnv *env, jclass type, jstring contentsPath) { call(env, "removeManagedContentsList", "s", contentsPath); }
NATIVE(void, removeDBData)(JNIEnv *env, jclass type, jstring tablename, jstring data) { call(env, "removeDBData", "ss", tablename, data); }

NATIVE(void, setsubscriptionmode)(JNIEnv *env, jclass type, jstring itemID)
{
	char *mode = text(env, itemID);

	call(env, "setsubscriptionmode", "s", itemID);
	put("subscription", mode);
	put("starpass", mode[0] == '1' ? "1" : "0");
	free(mode);
}

NATIVE(void, setsharecoin)(JNIEnv *env, jclass type, jstring itemID, jint point)
{
	call(env, "setsharecoin", "si", itemID, point);
	add("coin", point);
}

NATIVE(void, checkcoin)(JNIEnv *env, jclass type, jstring notiId) { call(env, "checkcoin", "s", notiId); }
NATIVE(void, setprevpencolor)(JNIEnv *env, jclass type) { call(env, "setprevpencolor", ""); }
NATIVE(void, requestemail)(JNIEnv *env, jclass type) { call(env, "requestemail", ""); }
NATIVE(void, returnMessage)(JNIEnv *env, jclass type, jint msgID, jint result) { call(env, "returnMessage", "ii", msgID, result); }

NATIVE(void, returnPurchase)(JNIEnv *env, jclass type, jstring productID, jint quantity, jstring price, jstring purchaseData,
		jstring developerPayload, jdouble price_amount_micros)
{
	call(env, "returnPurchase", "sisssf", productID, quantity, price, purchaseData, developerPayload, price_amount_micros);
}

NATIVE(void, returnPurchasestarpass)(JNIEnv *env, jclass type, jstring productID, jint quantity, jstring purchaseData,
		jstring developerPayload)
{
	call(env, "returnPurchasestarpass", "siss", productID, quantity, purchaseData, developerPayload);
}

NATIVE(void, returnntptime)(JNIEnv *env, jclass type, jstring time)
{
	char *milliseconds = text(env, time);

	call(env, "returnntptime", "s", time);
	put("ntptime", milliseconds);
	free(milliseconds);
}

NATIVE(void, videoOnPrepare)(JNIEnv *env, jclass type) { call(env, "videoOnPrepare", ""); }
NATIVE(void, starpassExpired)(JNIEnv *env, jclass type) { call(env, "starpassExpired", ""); put("starpass", "0"); }
