/*
 * Reads the rejection config text, either from the classpath or from the edge resource loader,
 * through the same relative path. Both loaders join lines with no separator and return an empty
 * string on any failure, so callers cannot tell a failed load from an empty file.
 */
package com.xiaomi.ai.utils;

import com.xiaomi.ai.edge.common.resource.EdgeUpdatedResourceLoader;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataUtil {

    private static Logger LOGGER = LoggerFactory.getLogger(DataUtil.class);

    /**
     * Shared by both loaders, so the bundled copy and the updated copy must sit under the same
     * relative path.
     */
    private static String PATH = "rejection/config.txt";

    public static String loadLocalData() {


        String data = "";

        try {
            // If the resource is missing, the stream is null and the reader fails; the catch turns
            // this into an empty result.
            BufferedReader br = new BufferedReader(new InputStreamReader(DataUtil.class.getClassLoader().getResourceAsStream(PATH)));
            StringBuffer sb = new StringBuffer();
            String line = null;

            while ((line = br.readLine()) != null) {
                // Line breaks are dropped, so "a" and "b" on two lines become "ab".
                sb.append(line);
            }
            br.close();
            data = sb.toString();
        } catch (Exception e) {
            LOGGER.error("loadLocalData failure! exception:{}", e);
        }
        return data;
    }

    public static String loadOnlineData() {

        String data = "";
        try {

            InputStream inputStream = EdgeUpdatedResourceLoader.getResourceStream(PATH);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            data = sb.toString();
        } catch (Exception e) {
            LOGGER.error("loadOnlineData failure! exception:{}", e);
        }

        return data;
    }

}
