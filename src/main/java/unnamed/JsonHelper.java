package unnamed;

import android.graphics.Bitmap;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Stores beans as JSON. Bitmap fields are not stored.
 */
public class JsonHelper {
    /**
     * Only fields whose declared type is exactly Bitmap are dropped, on both write and read, so a
     * bean read back has those fields null.
     */
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaredClass() == Bitmap.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns null for an empty string or "null".
     */
    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
