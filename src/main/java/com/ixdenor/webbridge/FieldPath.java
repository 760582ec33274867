package com.ixdenor.webbridge;

import java.lang.reflect.Field;

// Keeps track of the field path by which a value was reached during the search.
// Two entries are equal when their values are equal, whatever their paths.
final class FieldPath {
    
    /**
     * FieldPath entries are search items. Equality and hashCode depend only on the value, never on
     * the path, so the visited set skips objects reached more than once.
     */
    final JavaScriptClientFinder owner;
    
    // The path to follow to get from the root object to the value (may be empty)
    final Field[] path;
    // The actual object
    final Object value;

    FieldPath(final JavaScriptClientFinder owner, final Field[] path, final Object value) {
        this.owner = owner;
        this.path = path;
        this.value = value;
    }

    /**
     * Copies the parent path into a new array one longer, so the parent's array is never changed.
     * Appending to a path of 2 fields gives 3.
     */
    FieldPath(final JavaScriptClientFinder owner, final Field[] path, final Field last, final Object value) {
        this.owner = owner;
        this.path = new Field[path.length + 1];
        System.arraycopy(path, 0, this.path, 0, path.length);
        this.path[path.length] = last;
        this.value = value;
    }

    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        final FieldPath fieldPath = (FieldPath) o;
        // The value must not be null. The search only adds values that are not null.
        return value.equals(fieldPath.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
