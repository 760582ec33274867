package com.viewability.sdk.webbridge.internal.util;

import java.util.NoSuchElementException;

/**
 * A value that may be absent. A null value is always absent, so wrapping null never throws.
 */
public final class OptionalValue<T> {

    /**
     * Shared by every type. It holds no value, so the unchecked cast in absent() never gives out a
     * value of the wrong type.
     */
    private static final OptionalValue<?> ABSENT = new OptionalValue<Object>(null);

    private final T value;

    private OptionalValue(final T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> OptionalValue<T> absent() {
        return (OptionalValue<T>) ABSENT;
    }

    // Same as fromNullable: of(null) gives an absent value rather than an error.
    public static <T> OptionalValue<T> of(final T value) {
        return fromNullable(value);
    }

    public static <T> OptionalValue<T> fromNullable(final T value) {
        // A present value always wraps non-null, so isPresent and get always agree.
        return value == null ? OptionalValue.<T> absent() : new OptionalValue<T>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * Throws NoSuchElementException when the value is absent.
     */
    public T get() {
        if(value == null) {
            throw new NoSuchElementException("No value present.");
        }
        return value;
    }

}
