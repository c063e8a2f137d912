/*
 * Stand-in for the Suntech ST device library's resource class (com.norlera.library.R). As for any
 * library merged into an app, its ids are the app's own resources of the same names.
 */
package com.norlera.library;

public final class R {
    private R() {
    }

    public static final class string {
        public static int EXTERNAL_FILE_PERMISSION_EXPLANATION = apollo.hos.R.string.EXTERNAL_FILE_PERMISSION_EXPLANATION;
        public static int READ_PERMISSION_EXPLANATION = apollo.hos.R.string.READ_PERMISSION_EXPLANATION;

        private string() {
        }
    }
}
