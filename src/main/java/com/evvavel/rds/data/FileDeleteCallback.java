package com.evvavel.rds.data;

import B3.y_2;

import P3.v_2;

import java.io.File;

/**
 * On success evicts the file from y_2's shared instance; the file and error arguments are ignored.
 */
public final class FileDeleteCallback implements e4.d_2 {

    public final int mode;
    public final File file;

    @Override // e4.d_2
    public final Object c(Object successArg, Object fileArg, Object errorArg) {
        int mode = this.mode;
        // Unboxing throws NullPointerException if the success argument is null.
        boolean booleanValue = ((Boolean) successArg).booleanValue();
        File resultFile = (File) fileArg;
        Exception error = (Exception) errorArg;
        switch (mode) {
            case 0:
                // On failure nothing happens, and the error goes unreported.
                if (booleanValue) {
                    y_2.d().e(this.file);
                }
                return v_2.a;
            default:
                if (booleanValue) {
                    y_2.d().e(this.file);
                }
                return v_2.a;
        }
    }

    public FileDeleteCallback(File file, int mode) {
        this.mode = mode;
        this.file = file;
    }
}
