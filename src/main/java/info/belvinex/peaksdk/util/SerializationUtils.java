/*
 * Parses JSON from a stream into the requested type with a default Gson instance. The reader uses
 * the platform default charset, and the stream is left open here.
 */
package info.belvinex.peaksdk.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;

public class SerializationUtils {
    public static <T> T parseInputStream(InputStream inputStream, Type typeOf){
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();

        InputStreamReader r = new InputStreamReader(inputStream);
        return gson.fromJson(r,typeOf);
    }
}
