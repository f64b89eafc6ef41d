/*
 * Persists data in a temp folder under the working directory. JSON arrays and objects are stored
 * as UTF-8 text indented by four spaces, and any object can be stored through Java serialization.
 * The save methods create the folder first; the load methods do not, so a read before any save
 * fails. The JSON methods pass exceptions to the caller. The serialization pair prints the stack
 * trace instead of throwing, and readObjectFromFile then returns null.
 */
package obnodor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalCacheUtils {
	
	public static final String DIR_NAME = System.getProperty("user.dir")
			+ File.separator + "temp";
	
	private static final String DIR_NAME_WITH_SLASH = DIR_NAME + File.separator;
	
	private static final Charset CHARSET = StandardCharsets.UTF_8;
	
	public static final String PEDIDOS_OBJ_FILE_NAME = "pedidos.obj";
	
	/**
	 * Matches the names built by getOrderObjFileName. Id 42 gives "pedido_42.obj", which matches;
	 * a negative id gives "pedido_-1.obj", which does not.
	 */
	public static final String PEDIDO_ID_OBJ_FILE_NAME_PATTERN = "pedido_[0-9]+\\.obj";
	
	public static void saveJSONArray(String fileName, JSONArray array) throws IOException, JSONException {
		saveString(fileName, Objects.requireNonNull(array).toString(4));
	}
	
	public static void saveJSONObject(String fileName, JSONObject json) throws IOException, JSONException {
		saveString(fileName, Objects.requireNonNull(json).toString(4));
	}

	private static void saveString(String fileName, String str) throws IOException, JSONException {
		makeTempDir();
		try (OutputStreamWriter writer = new OutputStreamWriter(
				new FileOutputStream(DIR_NAME_WITH_SLASH + Objects.requireNonNull(fileName)), CHARSET)) {
			writer.append(str);
		}
	}
	
	public static JSONArray loadJSONArray(String fileName) throws IOException, JSONException {
		return new JSONArray(loadString(fileName));
	}
	
	public static JSONObject loadJSONObject(String fileName) throws IOException, JSONException {
		return new JSONObject(loadString(fileName));
	}
	
	private static String loadString(String fileName) throws IOException {
		byte[] encoded = Files.readAllBytes(Paths.get(DIR_NAME_WITH_SLASH + Objects.requireNonNull(fileName)));
		return new String(encoded, CHARSET);
	}
	
	/**
	 * mkdir creates only the last folder and its result is ignored, so an existing folder is
	 * harmless and any failure shows up when the file is opened.
	 */
	private static void makeTempDir() {
		new File(DIR_NAME).mkdir();
	}
	
	public static void writeObjectToFile(Object obj, String fileName) {
		try {
			makeTempDir();
			try (FileOutputStream fos = new FileOutputStream(new File(DIR_NAME_WITH_SLASH + Objects.requireNonNull(fileName)));
					ObjectOutputStream oos = new ObjectOutputStream(fos);) {
				oos.writeObject(obj);
				oos.flush();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

	/**
	 * Returns the stored object only when it is an instance of clazz, so a file holding another
	 * type yields null instead of a ClassCastException.
	 */
	public static <T> T readObjectFromFile(String fileName, Class<T> clazz) {
		try {
			try (FileInputStream fis = new FileInputStream(
					new File(DIR_NAME_WITH_SLASH + Objects.requireNonNull(fileName)));
					ObjectInputStream ois = new ObjectInputStream(fis);) {
				Object obj = ois.readObject();
				
				if (obj != null && clazz.isInstance(obj)) {
	    			return clazz.cast(obj);
	    		}
				
				return null;
			}
		} catch (IOException | ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return null;
    }
	
	public static String getOrderObjFileName(int id) {
		return "pedido_" + id + ".obj";
	}
	
}
