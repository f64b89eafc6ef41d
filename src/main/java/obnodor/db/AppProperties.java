/*
 * Keeps string settings in a properties file named config.properties, resolved against the process
 * working directory. One shared instance comes from getInstance. Each read reloads the file, and
 * each write loads it, changes one key and stores the whole set back, so no settings are held in
 * memory between calls. Keys are trimmed on both paths; values are trimmed on write.
 */
package obnodor.db;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.Properties;

public final class AppProperties implements AppPropertiesIfc {

    public final static String FILE_NAME = "config.properties";
    public final static String FILE_PATH = FILE_NAME;
    private static AppProperties singleInstance = null;

    private final String configSettingsFilePath;

    private AppProperties() {
        configSettingsFilePath = FILE_PATH;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the file is not
     * touched until read or write runs.
     */
    public static synchronized AppProperties getInstance() {
        if(singleInstance == null)
            singleInstance = new AppProperties();
        return singleInstance;
    }

    @Override
    /**
     * @throws UncheckedIOException
     */
    public void write(String key, String value) throws UncheckedIOException {
        Objects.requireNonNull(key);
        Objects.requireNonNull(value);

        Properties properties;
        try {
            // A missing file gives empty properties here, because loadProperties creates the file.
            // Other I/O errors become UncheckedIOException.
            properties = loadProperties();
        } catch(FileNotFoundException e) {
            properties = new Properties();
        } catch(IOException e) {
            throw new UncheckedIOException(e);
        }

        properties.setProperty(key.trim(), value.trim());

        FileOutputStream output = null;
        try {
            // Truncates and rewrites the file, so every key loaded above must already be in
            // properties before store.
            output = new FileOutputStream(configSettingsFilePath);
            properties.store(output, null);
        } catch(IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            tryClose(output);
        }
    }

    @Override
    /**
     * @throws UncheckedIOException
     */
    public String read(String key) throws UncheckedIOException {
        Objects.requireNonNull(key);

        try {
            // Returns null when the key is absent, including when the file has just been created
            // empty.
            return loadProperties().getProperty(key.trim());
        } catch(IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @throws IOException
     */
    private Properties loadProperties() throws IOException {
        Properties properties = new Properties();
        FileInputStream input = null;

        try {
            input = new FileInputStream(configSettingsFilePath);
            properties.load(input);
        } catch(FileNotFoundException e) {
            // Creates an empty file so that later calls find it; the properties returned in this
            // case are empty.
            new File(configSettingsFilePath).createNewFile();
        } finally {
            tryClose(input);
        }

        return properties;
    }

    /**
     * Close failures are ignored so they cannot replace the result or exception of the surrounding
     * call.
     */
    private void tryClose(Closeable closeable) {
        try {
            if(closeable != null) {
                closeable.close();
            }
        } catch(IOException e) {
        }
    }

}
