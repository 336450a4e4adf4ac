/*
 * Holds app-wide constants that are computed once, when the class loads: the folder for saved
 * files under external storage, and the server address. The address falls back to a fixed default
 * when the property is unset.
 */
package com.dradevo.find;

import android.os.Environment;

import java.io.File;

public class Constant {
    /** Folder for saved files (the app's external files folder); ends with a separator. */
    public static final String FILE_SAVE_PATH = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "Android" + File.separator + "data" + File.separator + "com.dradevo.find"
            + File.separator + "files" + File.separator;

    /** Server address, read once from the system property "find.server.url". */
    public static final String SERVER_URL = System.getProperty("find.server.url", "https://api.locator.example");
}
