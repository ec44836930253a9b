/*
 * Holds a project's configuration as three string maps (flags, native strings, text styles), a map
 * of UI class entries and a loader description, and carries it across an Android Parcel. The
 * SerializedName annotations let Gson map the JSON values "native" and "image" to the LoaderType
 * constants. writeToParcel and the Parcel constructor must keep the same order: the three string
 * maps, then the loader, then a count followed by key/UiClass pairs. populateNativeStrings adds
 * resource strings whose field names start with "js_" into nativeStrings.
 */
package info.belvinex.peaksdk.util;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class ProjectConfiguration implements Parcelable{
	public Map<String,String> flags = new HashMap<>();
    private Map<String,UiClass> uiClz = new HashMap<>();

    private Map<String,String> nativeStrings = new HashMap<>();

    private Map<String,String> textStyle = new HashMap<>();

	public Loader loader = new Loader();

	public static class Loader implements Serializable{
		public String source;
		public LoaderType type;
		public String progressStyle;
		public String progressColor;
		public String invertColor;
	}
	public enum LoaderType{
        @SerializedName("native")
		NATIVE,
        @SerializedName("image")
		IMAGE;
    }

    public static class UiClass implements Serializable{
        String[] flags;
        String name;
    }

    public ProjectConfiguration() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. uiClz is not reassigned, so it
     * starts as the field initializer's empty map and is filled from the count read here.
     */
    protected ProjectConfiguration(Parcel in) {
        flags = readStringMap(in);
        nativeStrings = readStringMap(in);
        textStyle = readStringMap(in);
        loader = (Loader) in.readSerializable();
        int l = in.readInt();
        for(int i=0;i<l;i++){
            String k = in.readString();
            UiClass v = (UiClass) in.readSerializable();
            uiClz.put(k,v);
        }
    }

    /**
     * Scans the public fields of res by reflection and treats each "js_" field's int value as a
     * string resource id. The resolved text is stored under the field name itself.
     */
    public void populateNativeStrings(Context context, Class<?> res){
        Field[] fields = res.getFields();
        for (Field field : fields) {
            if(field.getName().startsWith("js_")){
                int resId = -1;
                try{
                    // The field is read as a static int, so the argument is ignored; if reading
                    // fails, resId stays -1 and the field is skipped.
                    resId = field.getInt(res);
                }catch (Throwable t){}
                if(resId != -1){
                    String str = context.getString(resId);
                    nativeStrings.put(field.getName(),str);
                }
            }
        }
    }

    /**
     * Expects a count followed by key/value string pairs; a count of zero gives an empty map, and
     * a repeated key keeps its last value.
     */
    static Map<String, String> readStringMap(Parcel in) {
        Map<String, String> f = new HashMap<>();
        int l = in.readInt();
        for(int i=0;i<l;i++){
            String k = in.readString();
            String v = in.readString();
            f.put(k,v);
        }
        return f;
    }

    /**
     * Writes the layout that readStringMap reads back: the size, then each key immediately
     * followed by its value.
     */
    static void writeStringMap(Parcel dest, Map<String, String> what) {
        dest.writeInt(what.size());
        for (String k : what.keySet()) {
            dest.writeString(k);
            dest.writeString(what.get(k));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeStringMap(dest,this.flags);
        writeStringMap(dest,nativeStrings);
        writeStringMap(dest,textStyle);
        // Loader here and each UiClass below go through Java serialization, which only works
        // because both implement Serializable.
        dest.writeSerializable(loader);
        dest.writeInt(uiClz.size());
        for(String k : uiClz.keySet()){
            dest.writeString(k);
            dest.writeSerializable(uiClz.get(k));
        }
    }

    public static final Creator<ProjectConfiguration> CREATOR = new Creator<ProjectConfiguration>() {
        @Override
        public ProjectConfiguration createFromParcel(Parcel in) {
            return new ProjectConfiguration(in);
        }

        @Override
        public ProjectConfiguration[] newArray(int size) {
            return new ProjectConfiguration[size];
        }
    };
}
