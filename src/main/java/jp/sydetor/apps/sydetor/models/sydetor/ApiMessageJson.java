/*
 * Converts ApiMessage to and from JSON with the JsonPullParser streaming parser and its JsonUtil
 * writer helpers. Reading walks the event stream: read checks for an opening brace, then loops,
 * taking one KEY event at a time and handing it to readField, until the closing brace. readField
 * pulls the matching value and stores it through a setter. Writing goes from write to writeOrEmpty
 * to writeObject to writeFields, which emits the keys in a fixed order, and the writer is flushed
 * at the end. The key names in readField and writeFields must match for a message to survive a
 * round trip.
 */
package jp.sydetor.apps.sydetor.models.sydetor;

import java.io.IOException;
import java.io.Writer;

import net.vvakame.util.jsonpullparser.JsonFormatException;
import net.vvakame.util.jsonpullparser.JsonPullParser;
import net.vvakame.util.jsonpullparser.util.JsonUtil;
import net.vvakame.util.jsonpullparser.util.OnJsonObjectAddListener;

public class ApiMessageJson {
    /**
     * The optional listener is told of each finished result before it is returned, including null
     * when the input is the JSON literal null. Any other opening event fails, and a leading [ gets
     * a message that points at the array case. Input with any key that readField does not list
     * fails the whole read; the key is not skipped.
     */
    public static ApiMessage read(JsonPullParser reader, OnJsonObjectAddListener beforeSetCallback) throws JsonFormatException, IOException {
        ApiMessage dst = new ApiMessage();
        JsonPullParser.State type;
        // The first getEventType call moves the parser to the first event, which must be the
        // opening brace or null.
        type = reader.getEventType();
        if (type == JsonPullParser.State.VALUE_NULL) {
            if (beforeSetCallback != null) {
                beforeSetCallback.onAdd(null);
            }
            return null;
        }
        if (type != JsonPullParser.State.START_HASH) {
            if (type == JsonPullParser.State.START_ARRAY) {
                throw new JsonFormatException("not started '{'! Do you want the json array?");
            }
            throw new JsonFormatException("not started '{'!");
        }
        while (true) {
            // Each pass reads the next event. After readField has consumed a value, this event is
            // either the next key or the closing brace.
            type = reader.getEventType();
            if (type == JsonPullParser.State.END_HASH) {
                break;
            }
            if (type != JsonPullParser.State.KEY) {
                throw new JsonFormatException("expect KEY. we got unexpected value. " + type);
            }
            String key = reader.getValueString();
            if (!readField(reader, beforeSetCallback, key, dst)) {
                throw new JsonFormatException("unsupported key. key=" + key);
            }
        }
        // Reached only after every key has been read, so the listener sees the filled object.
        if (beforeSetCallback != null) {
            beforeSetCallback.onAdd(dst);
        }
        return dst;
    }

    /**
     * Entry point for a whole JSON string; no listener is passed.
     */
    public static ApiMessage parse(String s) throws JsonFormatException, IOException {
        return read(JsonPullParser.newParser(s), null);
    }

    /**
     * Delegates to writeOrEmpty, so a null message is written as an empty object {} rather than
     * the literal null.
     */
    public static void write(Writer writer, ApiMessage message) throws IOException {
        writeOrEmpty(writer, message);
    }

    /**
     * Each branch calls reader.getEventType() and then reads the value. Keep that pairing when adding a key.
     * Returns false for an unknown name, which read turns into an error. Numeric values are cast
     * to int.
     */
    public static boolean readField(JsonPullParser reader, OnJsonObjectAddListener beforeSetCallback, String name, ApiMessage dst) throws JsonFormatException, IOException {
        if ("result".equals(name)) {
            reader.getEventType();
            dst.setResult(reader.getValueString());
        } else if ("data".equals(name)) {
            reader.getEventType();
            dst.setData(reader.getValueString());
        } else if ("method".equals(name)) {
            reader.getEventType();
            dst.setMethod(reader.getValueString());
        } else if ("message".equals(name)) {
            reader.getEventType();
            dst.setMessage(reader.getValueString());
        } else if ("device_type".equals(name)) {
            reader.getEventType();
            dst.setDeviceType(reader.getValueString());
        } else if ("device_uuid".equals(name)) {
            reader.getEventType();
            dst.setDeviceUuid(reader.getValueString());
        } else if ("token".equals(name)) {
            reader.getEventType();
            dst.setToken(reader.getValueString());
        } else if ("version_code".equals(name)) {
            reader.getEventType();
            // The long is narrowed with a plain cast, so a value beyond int range wraps:
            // 4294967301 (2^32 + 5) becomes 5.
            dst.setVersionCode((int) reader.getValueLong());
        } else if ("link".equals(name)) {
            reader.getEventType();
            dst.setLink(reader.getValueString());
        } else if ("content".equals(name)) {
            reader.getEventType();
            dst.setContent(reader.getValueString());
        } else if ("push_receive".equals(name)) {
            reader.getEventType();
            dst.setPushReceive(reader.getValueString());
        } else if ("type".equals(name)) {
            reader.getEventType();
            dst.setType((int) reader.getValueLong());
        } else if ("limit".equals(name)) {
            reader.getEventType();
            dst.setLimit((int) reader.getValueLong());
        } else if ("offset".equals(name)) {
            reader.getEventType();
            dst.setOffset((int) reader.getValueLong());
        } else if ("maps_id".equals(name)) {
            reader.getEventType();
            dst.setMapsId((int) reader.getValueLong());
        } else if ("day".equals(name)) {
            reader.getEventType();
            dst.setDay(reader.getValueString());
        } else {
            return false;
        }
        return true;
    }

    public static void writeOrEmpty(Writer writer, ApiMessage value) throws IOException {
        // For null this writes {} and flushes, whereas writeObject would write the bare literal
        // null.
        if (value == null) {
            writer.write("{}");
            writer.flush();
            return;
        }
        writeObject(writer, value);
    }

    public static void writeObject(Writer writer, ApiMessage value) throws IOException {
        // A null value writes the word null and returns without flushing, unlike the non-null
        // path.
        if (value == null) {
            writer.write("null");
            return;
        }
        // startHash and endHash wrap the key-value pairs that writeFields emits between them.
        JsonUtil.startHash(writer);
        writeFields(writer, value);
        JsonUtil.endHash(writer);
        // The flush pushes buffered output through the writer. With the StringWriter used by
        // ApiMessage.toJson it has no visible effect.
        writer.flush();
    }

    /**
     * The call order fixes the key order in the output. Every field except the last, day, is
     * followed by an addSeparator(writer) call, so a field added after day needs that call placed before it.
     * Always returns true.
     */
    public static boolean writeFields(Writer writer, ApiMessage value) throws IOException {
        JsonUtil.putKey(writer, "result");
        JsonUtil.put(writer, value.getResult());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "data");
        JsonUtil.put(writer, value.getData());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "method");
        JsonUtil.put(writer, value.getMethod());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "message");
        JsonUtil.put(writer, value.getMessage());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "device_type");
        JsonUtil.put(writer, value.getDeviceType());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "device_uuid");
        JsonUtil.put(writer, value.getDeviceUuid());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "token");
        JsonUtil.put(writer, value.getToken());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "version_code");
        // Ints are written as numbers, so an unset version code appears as 0 rather than as a
        // missing key.
        JsonUtil.put(writer, value.getVersionCode());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "link");
        JsonUtil.put(writer, value.getLink());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "content");
        JsonUtil.put(writer, value.getContent());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "push_receive");
        JsonUtil.put(writer, value.getPushReceive());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "type");
        JsonUtil.put(writer, value.getType());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "limit");
        JsonUtil.put(writer, value.getLimit());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "offset");
        JsonUtil.put(writer, value.getOffset());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "maps_id");
        JsonUtil.put(writer, value.getMapsId());
        JsonUtil.addSeparator(writer);
        JsonUtil.putKey(writer, "day");
        JsonUtil.put(writer, value.getDay());
        return true;
    }
}
