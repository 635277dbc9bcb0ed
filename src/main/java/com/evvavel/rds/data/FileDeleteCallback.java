package com.evvavel.rds.data;

import com.squareup.picasso.Picasso;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import java.io.File;

/**
 * On success evicts the file from Picasso's shared instance, on failure deletes it; the file and error arguments are
 * ignored.
 */
public final class FileDeleteCallback implements Function3<Object, Object, Object, Unit> {

    public final int mode;
    public final File file;

    @Override // kotlin.jvm.functions.Function3
    public final Unit invoke(Object successArg, Object fileArg, Object errorArg) {
        int mode = this.mode;
        // Unboxing throws NullPointerException if the success argument is null.
        boolean booleanValue = ((Boolean) successArg).booleanValue();
        File resultFile = (File) fileArg;
        Exception error = (Exception) errorArg;
        switch (mode) {
            case 0:
                // On failure the empty or partial file is deleted, so it is not taken for a cached
                // copy; the error goes unreported.
                if (booleanValue) {
                    Picasso.get().invalidate(this.file);
                } else {
                    this.file.delete();
                }
                return Unit.INSTANCE;
            default:
                if (booleanValue) {
                    Picasso.get().invalidate(this.file);
                } else {
                    this.file.delete();
                }
                return Unit.INSTANCE;
        }
    }

    public FileDeleteCallback(File file, int mode) {
        this.mode = mode;
        this.file = file;
    }
}
