package jp.sydetor.apps.sydetor.models.sydetor;

import java.io.IOException;
import java.io.Writer;

/**
 * Reads and writes ApiMessage using snake_case keys, for example deviceUuid as "device_uuid".
 */
public class ApiMessageJson {
    /**
     * Returns null for a top-level JSON null. Anything else must be an object. When
     * beforeSetCallback is given, it is called exactly once before returning: with null for JSON
     * null, or with the finished message.
     */
    public static ApiMessage read(a.a.a.a.b_2 reader, a.a.a.a.a.b_2 beforeSetCallback) throws a.a.a.a.a_2, IOException {
        ApiMessage dst = new ApiMessage();
        a.a.a.a.b_2.a_2 type;
        type = reader.a();
        if (type == a.a.a.a.b_2.a_2.VALUE_NULL) {
            if (beforeSetCallback != null) {
                beforeSetCallback.a(null);
            }
            return null;
        }
        if (type != a.a.a.a.b_2.a_2.START_HASH) {
            // A top-level array gets its own error text so it can be told apart from other wrong
            // input.
            if (type == a.a.a.a.b_2.a_2.START_ARRAY) {
                throw new a.a.a.a.a_2("not started '{'! Do you want the json array?");
            }
            throw new a.a.a.a.a_2("not started '{'!");
        }
        while (true) {
            type = reader.a();
            if (type == a.a.a.a.b_2.a_2.END_HASH) {
                break;
            }
            if (type != a.a.a.a.b_2.a_2.KEY) {
                throw new a.a.a.a.a_2("expect KEY. we got unexpected value. " + type);
            }
            String key = reader.c();
            // Any key that readField does not handle aborts the whole parse. A new key from the
            // server therefore makes ApiMessage.parse return null until a branch is added here.
            if (!readField(reader, beforeSetCallback, key, dst)) {
                throw new a.a.a.a.a_2("unsupported key. key=" + key);
            }
        }
        if (beforeSetCallback != null) {
            beforeSetCallback.a(dst);
        }
        return dst;
    }

    public static ApiMessage parse(String s) throws a.a.a.a.a_2, IOException {
        // Passes no callback.
        return read(a.a.a.a.b_2.a(s), null);
    }

    public static void write(Writer writer, ApiMessage message) throws IOException {
        writeOrEmpty(writer, message);
    }

    /**
     * Each branch calls reader.a() and then reads the value. Keep that pairing when adding a key.
     * Returns false for an unknown name, which read turns into an error. Numeric values are cast
     * to int.
     */
    public static boolean readField(a.a.a.a.b_2 reader, a.a.a.a.a.b_2 beforeSetCallback, String name, ApiMessage dst) throws a.a.a.a.a_2, IOException {
        if ("result".equals(name)) {
            reader.a();
            dst.setResult(reader.c());
        } else if ("data".equals(name)) {
            reader.a();
            dst.setData(reader.c());
        } else if ("method".equals(name)) {
            reader.a();
            dst.setMethod(reader.c());
        } else if ("message".equals(name)) {
            reader.a();
            dst.setMessage(reader.c());
        } else if ("device_type".equals(name)) {
            reader.a();
            dst.setDeviceType(reader.c());
        } else if ("device_uuid".equals(name)) {
            reader.a();
            dst.setDeviceUuid(reader.c());
        } else if ("token".equals(name)) {
            reader.a();
            dst.setToken(reader.c());
        } else if ("version_code".equals(name)) {
            reader.a();
            dst.setVersionCode((int) reader.d());
        } else if ("link".equals(name)) {
            reader.a();
            dst.setPushDeviceInfo(reader.c());
        } else if ("content".equals(name)) {
            reader.a();
            dst.setContent(reader.c());
        } else if ("push_receive".equals(name)) {
            reader.a();
            dst.setPushReceive(reader.c());
        } else if ("type".equals(name)) {
            reader.a();
            dst.setType((int) reader.d());
        } else if ("limit".equals(name)) {
            reader.a();
            dst.setLimit((int) reader.d());
        } else if ("offset".equals(name)) {
            reader.a();
            dst.setOffset((int) reader.d());
        } else if ("maps_id".equals(name)) {
            reader.a();
            dst.setMapsId((int) reader.d());
        } else if ("day".equals(name)) {
            reader.a();
            dst.setDay(reader.c());
        } else {
            return false;
        }
        return true;
    }

    /**
     * A null message is written as "{}" rather than "null", and the writer is flushed.
     */
    public static void writeOrEmpty(Writer writer, ApiMessage value) throws IOException {
        if (value == null) {
            writer.write("{}");
            writer.flush();
            return;
        }
        writeObject(writer, value);
    }

    /**
     * Unlike writeOrEmpty, a null value here is written as the literal "null" and not flushed.
     */
    public static void writeObject(Writer writer, ApiMessage value) throws IOException {
        if (value == null) {
            writer.write("null");
            return;
        }
        a.a.a.a.a.a_2.a(writer);
        writeFields(writer, value);
        a.a.a.a.a.a_2.b(writer);
        writer.flush();
    }

    /**
     * The call order fixes the key order in the output. Every field except the last, day, is
     * followed by a c(writer) call, so a field added after day needs that call placed before it.
     * Always returns true.
     */
    public static boolean writeFields(Writer writer, ApiMessage value) throws IOException {
        a.a.a.a.a.a_2.a(writer, "result");
        a.a.a.a.a.a_2.b(writer, value.getResult());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "data");
        a.a.a.a.a.a_2.b(writer, value.getData());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "method");
        a.a.a.a.a.a_2.b(writer, value.getMethod());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "message");
        a.a.a.a.a.a_2.b(writer, value.getMessage());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "device_type");
        a.a.a.a.a.a_2.b(writer, value.getDeviceType());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "device_uuid");
        a.a.a.a.a.a_2.b(writer, value.getDeviceUuid());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "token");
        a.a.a.a.a.a_2.b(writer, value.getToken());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "version_code");
        a.a.a.a.a.a_2.a(writer, value.getVersionCode());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "link");
        a.a.a.a.a.a_2.b(writer, value.getLink());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "content");
        a.a.a.a.a.a_2.b(writer, value.getContent());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "push_receive");
        a.a.a.a.a.a_2.b(writer, value.getPushReceive());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "type");
        a.a.a.a.a.a_2.a(writer, value.getType());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "limit");
        a.a.a.a.a.a_2.a(writer, value.getLimit());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "offset");
        a.a.a.a.a.a_2.a(writer, value.getOffset());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "maps_id");
        a.a.a.a.a.a_2.a(writer, value.getMapsId());
        a.a.a.a.a.a_2.c(writer);
        a.a.a.a.a.a_2.a(writer, "day");
        a.a.a.a.a.a_2.b(writer, value.getDay());
        return true;
    }
}
