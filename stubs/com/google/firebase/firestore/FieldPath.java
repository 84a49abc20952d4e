// Stand-in for Cloud Firestore (com.google.firebase.firestore), which needs Google's servers: see README.
package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.List;

/** A path to a field of a document; documentId() names the document's own id. */
public final class FieldPath {
    private static final FieldPath DOCUMENT_ID = new FieldPath(null);

    /** The dot-separated segments, or null for the document id. */
    final List<String> segments;

    private FieldPath(List<String> segments) {
        this.segments = segments;
    }

    public static FieldPath documentId() {
        return DOCUMENT_ID;
    }

    /** A dotted field name such as "a.b" as a path. */
    static FieldPath fromDotted(String field) {
        // Firestore also refuses '~', '*', '/', '[' and ']' in a dotted field name; this stub
        // accepts them.
        if (field == null || field.isEmpty() || field.startsWith(".") || field.endsWith(".") || field.contains("..")) {
            throw new IllegalArgumentException("Invalid field path (" + field + ")");
        }
        return new FieldPath(Arrays.asList(field.split("\\.")));
    }
}
