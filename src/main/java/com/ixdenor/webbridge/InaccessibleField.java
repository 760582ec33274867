/*
 * Stands in for a value the field reader was not allowed to read. Equality and hashing depend only
 * on the field, so two markers for the same field are equal whatever their owner.
 */
package com.ixdenor.webbridge;

import java.lang.reflect.Field;

// Marks a field whose value could not be read
final class InaccessibleField {
    
    final JavaScriptClientFinder owner;
    
    private final Field field; 

    InaccessibleField(final JavaScriptClientFinder owner, final Field field) {
        this.owner = owner;
        this.field = field;
    }

    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        final InaccessibleField that = (InaccessibleField) o;
        return field.equals(that.field);
    }

    @Override
    public int hashCode() {
        return field.hashCode();
    }
    
}
