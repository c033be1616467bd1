/*
 * Accepts only entries that are regular files in the directory, which skips subdirectories; the
 * owner argument is ignored.
 */
package com.abc.alarma;

import java.io.File;
import java.io.FilenameFilter;

public class SoundFileFilter implements FilenameFilter {
    public SoundFileFilter(MainActivity.ActivationFragment owner) {
    }

    @Override
    public final boolean accept(File dir, String name) {
        return new File(dir, name).isFile();
    }
}
