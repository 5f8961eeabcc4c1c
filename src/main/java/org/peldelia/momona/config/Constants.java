package org.peldelia.momona.config;

import android.os.Environment;

public class Constants {
    /** The app's folder under external storage; MainActivity makes it. */
    public static final String DATA_DIR = Environment.getExternalStorageDirectory() + "/momona";
}
