package um.model;

import com.google.gson.JsonElement;

/**
 * Envelope of every backend answer: code c (0 means success), message m and data d.
 */
public class BaseResponseModel {

    /**
     * Gson leaves an absent c at 0, which the tasks read as success.
     */
    private int c;
    private String m;
    private JsonElement d;

    public int getC() {
        return c;
    }

    public String getM() {
        return m;
    }

    public JsonElement getD() {
        return d;
    }
}
