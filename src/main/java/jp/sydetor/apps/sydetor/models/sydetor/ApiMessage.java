/*
 * Holds the fields of one API request or response message and converts it to and from JSON through
 * ApiMessageJson. Requests are filled through setters and turned into text with toJson. Responses
 * come back through parse, whose result is null when the text cannot be read. The int fields stay
 * 0 and the reference fields stay null until they are set.
 */
package jp.sydetor.apps.sydetor.models.sydetor;

import java.io.IOException;
import java.io.StringWriter;

import net.vvakame.util.jsonpullparser.JsonFormatException;

public class ApiMessage {
    private String result;
    private String data;
    private String method;
    private String message;
    private String deviceType;
    private String deviceUuid;
    private int versionCode;
    private String link;
    private String content;
    private int type;
    private int limit;
    private int offset;
    private int mapsId;
    private String day;
    private String[] filters;
    /**
     * Written under the key token; save_push_token requests carry the push token here.
     */
    private String token;
    /**
     * Holds push settings the caller has already serialized to JSON text, so they travel as a
     * string value inside the message, not as a nested object.
     */
    private String pushReceive;


    /**
     * Failures are caught here: a JsonFormatException or IOException prints its stack trace and
     * the method returns null, so callers must check for null. Input that is the JSON literal null
     * also yields null, because ApiMessageJson.read returns null for it.
     */
    public static ApiMessage parse(String jsonString){
        ApiMessage entry = null;
        try {
            entry = ApiMessageJson.parse(jsonString);
        } catch (JsonFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return entry;
    }

    public String getResult() {
        return result;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setFilters(String[] filters) {
        this.filters = filters;
    }

    public String getData() {
        return data;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMethod() {
        return method;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMessage() {
        return message;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setMapsId(int mapsId) {
        this.mapsId = mapsId;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    public void setDeviceUuid(String deviceUuid) {
        this.deviceUuid = deviceUuid;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getLimit() {
        return limit;
    }

    public void setPushReceive(String pushReceive) {
        this.pushReceive = pushReceive;
    }

    public int getOffset() {
        return offset;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public int getMapsId() {
        return mapsId;
    }

    public String getToken() {
        return token;
    }

    public String getPushReceive() {
        return pushReceive;
    }

    public String getDay() {
        return day;
    }

    /**
     * Serializes through ApiMessageJson.write into an in-memory StringWriter. An IOException
     * prints its stack trace and leaves the result null. Keys use the snake_case names listed in
     * ApiMessageJson.writeFields; for example, deviceUuid appears as device_uuid.
     */
    public String toJson(){
        String json = null;
        try {
            StringWriter writer = new StringWriter();
            ApiMessageJson.write(writer, this);
            json = writer.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }
}
