/*
 * Checks that FileUtil.getListFiles returns only the numbered bi--- event file from a folder that
 * also holds an unnumbered bi--- file, a crash log and a directory named like an event. It also
 * checks that the written content reads back.
 */
package com.wellaza.sdk.core.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void listsOnlyOfflineBiEventFiles() throws Exception {
        String event = dir.getRoot() + File.separator + "bi---1700000000000.txt";
        FileUtil.writeContentToFile(event, "{\"event\":\"session_start\"}");
        dir.newFile("bi---draft.txt");
        dir.newFile("crash_reoprt_1700000000000.log");
        dir.newFolder("bi---1700000000001.txt");

        // The expected entry is built as root + separator + name, so the list is expected to hold
        // path strings in exactly that form.
        assertEquals(Collections.singletonList(event), FileUtil.getListFiles(dir.getRoot()));
        assertEquals("{\"event\":\"session_start\"}", FileUtil.readFileContent(event));
    }
}
