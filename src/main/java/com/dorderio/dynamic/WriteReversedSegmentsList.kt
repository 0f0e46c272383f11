package com.dorderio.dynamic

import java.io.BufferedWriter
import java.io.File

fun writeReversedSegmentsList(writer: BufferedWriter, reversedSegmentFolder: File, reversedSegmentsListFile: File) {
    writer.use {
        // File.list() returns null on I/O error or a missing folder, which writes nothing; the
        // listing order is reversed.
        for (f in (reversedSegmentFolder.list()?.reversedArray() ?: emptyArray())) {
            // The list file itself lives in the same folder and must not be listed
            if (!f.endsWith(reversedSegmentsListFile.name)) {
                // Writes a concat line, e.g. folder "/a/b/" and "x.mp4" give "file '/a/b/x.mp4'"
                // with no doubled separator.
                it.write("file '${reversedSegmentFolder.path.removeSuffix(File.separator)}${File.separator}$f'")
                it.newLine()
            }
        }

        it.flush()
    }
}
