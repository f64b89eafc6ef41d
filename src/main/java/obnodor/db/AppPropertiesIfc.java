/*
 * Contract for reading and writing single string settings by key.
 */
package obnodor.db;

import java.io.IOException;

public interface AppPropertiesIfc {

    void write(String key, String value) throws IOException;

    String read(String key) throws IOException;

}
