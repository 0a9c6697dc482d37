/*
 * Wraps one shared Gson for both fromJson forms. JsonParseException, which covers malformed text
 * and JSON of the wrong shape for the type, is logged and becomes null.
 */
package um.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * One Gson for the app; text that is not valid JSON gives null.
 */
public class JsonHelper {

    private final Gson gson = new Gson();

    public static JsonHelper getInstance() {
        return JsonHelperHolder.instance;
    }

    /**
     * Gson also returns null for null or empty input, so callers get null when there was no reply.
     */
    public <T> T fromJson(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            Logger.error("not JSON: " + json);
            return null;
        }
    }

    public <T> T fromJson(String json, Class<T> type) {
        return fromJson(json, (Type) type);
    }

    private static class JsonHelperHolder {
        private static final JsonHelper instance = new JsonHelper();
    }
}
