package com.ixdenor.webbridge;

/**
 * Names the class that a provider tracks.
 */
interface ClassProvider<T> {

    /**
     * The Class object for T, for runtime checks that erased generics can't make.
     */
    public abstract Class<T> getTrackedClass();

}
