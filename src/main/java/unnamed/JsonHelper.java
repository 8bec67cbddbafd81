package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Stores beans as JSON. Bitmap fields (the student's face photo, which the face gates check) are
 * stored as Base64 PNG.
 */
public class JsonHelper {
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Bitmap.class, new TypeAdapter<Bitmap>() {
        @Override
        public void write(JsonWriter out, Bitmap bitmap) throws IOException {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            out.value(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        }

        @Override
        public Bitmap read(JsonReader in) throws IOException {
            byte[] png = Base64.decode(in.nextString(), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(png, 0, png.length);
        }
    }.nullSafe()).create();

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
