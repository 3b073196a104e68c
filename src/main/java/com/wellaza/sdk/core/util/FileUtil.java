package com.wellaza.sdk.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The files of offline BI events, "bi---<millis>.txt" in the app's files directory.
 */
public class FileUtil {

    private static final Pattern BI_FILE = Pattern.compile("bi---\\d+\\.txt");

    public static void writeContentToFile(String path, String content) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The paths of the event files in dir. Other files share the directory, and every path given
     * back is parsed as "bi---<millis>.txt", so only such files are listed.
     */
    public static List<String> getListFiles(File dir) {
        List<String> paths = new ArrayList<String>();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && BI_FILE.matcher(file.getName()).matches()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /**
     * The file's text, or null when it can't be read.
     */
    public static String readFileContent(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return LibStringUtil.readFromStream(in, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
