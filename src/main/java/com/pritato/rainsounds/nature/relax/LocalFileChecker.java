/*
 * Reports whether a downloaded copy named after the given title exists in the RainSounds folder of
 * external storage, creating that folder first if it is absent.
 */
package com.pritato.rainsounds.nature.relax;

import android.os.Environment;

import java.io.File;

public class LocalFileChecker {

    public static boolean hasLocalMp3(String mp3) {
        File path = new File(Environment.getExternalStorageDirectory() + File.separator + "/RainSounds/" + File.separator);
        path.mkdirs();
        File file = new File(path, mp3 + ".mp3");
        return file.exists();
    }
}
