/*
 * Builds and sends the app's API calls. Each public request method creates a fresh ApiMessage,
 * sets a method name and its parameters, and passes the message to send. send stamps the device
 * type and app version code, encrypts the JSON text with AesCipher and posts it as a single form
 * field through ApiClient, which hands the reply to the given callback. decodeMessage reverses the
 * encryption on a response's data field. The URL helpers at the end only build addresses for pages
 * fetched outside this message protocol.
 */
package jp.sydetor.apps.sydetor.models.sydetor;

import android.content.Context;

import okhttp3.FormBody;

import jp.sydetor.apps.sydetor.models.ApiClient;
import jp.sydetor.apps.sydetor.models.AesCipher;
import jp.sydetor.apps.sydetor.models.AppUtils;

public class ApiRequests {


    /**
     * Sends only the device uuid besides the method name; AppUtils derives the uuid from the
     * context.
     */
    public static void start(Context context, ApiClient.ResponseCallback callback){
        ApiMessage message = new ApiMessage();
        String uuid = AppUtils.getDeviceUuid(context);

        message.setMethod("start");
        message.setDeviceUuid(uuid);

        send(context, message, callback);
    }


    public static void savePushToken(Context context, String token, ApiClient.ResponseCallback callback){
        ApiMessage message = new ApiMessage();
        String uuid = AppUtils.getDeviceUuid(context);

        message.setMethod("save_push_token");
        message.setDeviceUuid(uuid);
        message.setToken(token);

        send(context, message, callback);
    }

    public static void savePushReceive(Context context, ApiClient.ResponseCallback callback){
        // The push settings are turned into JSON text first and sent as a string value under
        // push_receive.
        String pushReceive = new PushSettings(context).toJson();
        ApiMessage message = new ApiMessage();
        String uuid = AppUtils.getDeviceUuid(context);

        message.setMethod("save_push_receive");
        message.setDeviceUuid(uuid);
        message.setPushReceive(pushReceive);

        send(context, message, callback);
    }

    /**
     * Carries type, limit and offset exactly as given. No device uuid is attached here, unlike the
     * save requests.
     */
    public static void getEntryList(Context context, int type, int limit, int offset, ApiClient.ResponseCallback callback){
        ApiMessage message = new ApiMessage();

        message.setMethod("get_entry_list");
        message.setType(type);
        message.setLimit(limit);
        message.setOffset(offset);

        send(context, message, callback);
    }

    public static void saveEntryAccess(Context context, String link, ApiClient.ResponseCallback callback){
        ApiMessage message = new ApiMessage();
        String uuid = AppUtils.getDeviceUuid(context);

        message.setMethod("save_entry_access");
        message.setDeviceUuid(uuid);
        message.setLink(link);

        send(context, message, callback);
    }

    public static void getMapsList(Context context, ApiClient.ResponseCallback callback){
        ApiMessage message = new ApiMessage();

        message.setMethod("get_maps_list");

        send(context, message, callback);
    }

    /**
     * Same shape as getEntryList, but selects by maps id instead of type.
     */
    public static void getMapsEntryList(Context context, int mapsId, int limit, int offset, ApiClient.ResponseCallback callback){
        ApiMessage message = new ApiMessage();

        message.setMethod("get_maps_entry_list");
        message.setMapsId(mapsId);
        message.setLimit(limit);
        message.setOffset(offset);

        send(context, message, callback);
    }

    /**
     * filters is attached only when it holds at least one element; a null or empty array leaves
     * the field unset.
     */
    public static void getCalDayEventList(Context context, String date, String[] filters, ApiClient.ResponseCallback callback){
        ApiMessage message = new ApiMessage();
        message.setMethod("get_cal_day_event_list");
        message.setDay(date);

        if(filters != null && filters.length > 0){
            message.setFilters(filters);
        }

        send(context, message, callback);
    }

    public static void getCountEventCal(Context context, String[] filters, ApiClient.ResponseCallback callback){
        ApiMessage message = new ApiMessage();
        message.setMethod("get_count_event_cal");

        if(filters != null && filters.length > 0){
            message.setFilters(filters);
        }

        send(context, message, callback);
    }

    public static void getYosakoiData(Context context, ApiClient.ResponseCallback callback){
        ApiMessage message = new ApiMessage();
        message.setMethod("get_yosakoi_data");
        send(context, message, callback);
    }

    public static void saveFeedback(Context context, String content, ApiClient.ResponseCallback callback){
        ApiMessage message = new ApiMessage();
        String uuid = AppUtils.getDeviceUuid(context);
        message.setMethod("save_feedback");
        message.setDeviceUuid(uuid);
        message.setContent(content);

        send(context, message, callback);
    }

    // Adds the common device fields, then posts the encoded message as the "data" form field.
    private static void send(Context context, ApiMessage message, ApiClient.ResponseCallback callback){
        // These two values are set here for each request and overwrite anything the caller put in
        // them.
        message.setDeviceType("android");
        message.setVersionCode(AppUtils.getPackageInfo(context).versionCode);

        // The whole message, method name included, is encrypted, so the form field carries only
        // the ciphertext.
        String encoded = AesCipher.encrypt(message.toJson());

        FormBody requestBody = new FormBody.Builder()
                .add("data", encoded).build();

        // All requests go to the same endpoint; the method name inside the encrypted data selects
        // the action.
        ApiClient.post("https://main-backend.example/api",
                requestBody, callback);
    }

    /**
     * Returns the plaintext that AesCipher recovers from the data field of a parsed response.
     */
    public static String decodeMessage(Context context, ApiMessage message){
        return AesCipher.decrypt(message.getData());
    }

    public static String getOssAndroidUrl(){
        return "https://main-backend.example/api/external/oss-android";
    }

    /**
     * The area type is appended as a query value, so type 3 gives a URL ending in area_type=3.
     */
    public static String getWeatherUrl(int type){
        return "https://main-backend.example/api/external/weather?area_type=" + type;
    }

    public static String getYosakoiAlertUrl(){
        return "https://event-backend.example/api/external/yosakoi-alert";
    }

    /**
     * The place id is appended as the pid query value; getYosakoiTeamDetailUrl does the same with
     * tid.
     */
    public static String getYosakoiPlaceDetailUrl(int pid){
        return "https://event-backend.example/api/external/yosakoi-place-detail?pid=" + pid;
    }

    public static String getYosakoiTeamDetailUrl(int tid){
        return "https://event-backend.example/api/external/yosakoi-team-detail?tid=" + tid;
    }
}
