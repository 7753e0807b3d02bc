package com.lorradex.io.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorradex.callback2.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileTrimmerTest {

    // The oldest files go first until at most two are left.
    @Test
    public void trimsFilesInListOrderToTheCountLimit() throws Exception {
        SdkContext.init(RuntimeEnvironment.getApplication());
        File dir = new File(SdkContext.getContext().getFilesDir(), "trim");
        List<File> files = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            files.add(write(new File(dir, "f" + i), 10));
        }
        new FileTrimmer(2, 0).trimFiles(files);
        assertEquals(Arrays.asList("f3", "f4"), Arrays.asList(sortedNames(dir)));

        // Within the limit nothing is deleted.
        new FileTrimmer(2, 0).trimFiles(Arrays.asList(new File(dir, "f3"), new File(dir, "f4")));
        assertEquals(2, dir.list().length);

        // The size limit deletes in list order until the rest fit.
        File sized = new File(dir, "sized");
        List<File> big = Arrays.asList(write(new File(sized, "a"), 100), write(new File(sized, "b"), 100),
                write(new File(sized, "c"), 100));
        new FileTrimmer(0, 150).trimFiles(big);
        assertEquals(Arrays.asList("c"), Arrays.asList(sortedNames(sized)));
    }

    // A folder keeps itself when its children are deleted, so it still counts toward the limit
    // and the next file goes too.
    @Test
    public void aFolderThatStaysStillCounts() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "trim2");
        File folder = new File(dir, "a");
        write(new File(folder, "child"), 10);
        File b = write(new File(dir, "b"), 10);
        File c = write(new File(dir, "c"), 10);
        new FileTrimmer(2, 0).trimFiles(Arrays.asList(folder, b, c));
        assertTrue(folder.exists());
        assertFalse(b.exists());
        assertTrue(c.exists());
    }

    private static String[] sortedNames(File dir) {
        String[] names = dir.list();
        Arrays.sort(names);
        return names;
    }

    private static File write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }
}
