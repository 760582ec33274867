package com.ixdenor.webbridge;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

// A found path of fields leading to a value of type T, kept for later use
final class FieldChain<T> {

    final JavaScriptClientFinder owner;
    private final List<Field> chain;

    /**
     * Rejects an empty chain, or one whose last field is not declared as T, so a chain that was
     * built always ends at a T field.
     */
    FieldChain(final JavaScriptClientFinder owner, final Class<T> targetClass, final Field[] chain) {
        this.owner = owner;
        if(chain.length == 0) {
            throw new IllegalArgumentException("Must have at least one field in the chain.");
        }
        if(!targetClass.isAssignableFrom(chain[chain.length - 1].getType())) {
            throw new IllegalArgumentException("Last field must be of type " + targetClass.getSimpleName() + ".");
        }
        this.chain = Arrays.asList(chain);
    }

    // Given an object, this method returns the value at the end
    // of the field path contained by this object, if it exists,
    // or null otherwise.
    //
    // Note: if the path fails and tries to access an inaccessible
    // field, the returned value will be an InaccessibleField,
    // so we can assume it's not of type T.
    public Object resolve(final Object from) {
        // Stops early at a null or an unreadable field and returns that result, which is never a
        // T. Callers must check the type before they cast.
        Object next = from;
        for(final Field field : chain) {
            next = owner.readField(next, field);
            if(next == null || next instanceof InaccessibleField) {
                break;
            }
        }
        return next;
    }

    @Override
    public boolean equals(final Object o) {
        if(this == o) {
            return true;
        }
        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        final FieldChain<T> that = (FieldChain<T>) o;
        // Chains are equal when they hold the same fields in the same order.
        return chain.equals(that.chain);
    }

    @Override
    public int hashCode() {
        return chain.hashCode();
    }
    
}
