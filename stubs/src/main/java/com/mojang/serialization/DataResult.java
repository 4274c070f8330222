// Stand-in for Mojang DFU's DataResult: only the members this project calls or its mixins name.
package com.mojang.serialization;

import java.util.Optional;

public class DataResult<R> {
    private final R value;
    private final Error<R> error;
    private final Lifecycle lifecycle;

    private DataResult(R value, Error<R> error, Lifecycle lifecycle) {
        this.value = value;
        this.error = error;
        this.lifecycle = lifecycle;
    }

    /**
     * Only successes can be made here, so error() is always empty, unlike DFU, which also builds
     * error results.
     */
    public static <R> DataResult<R> success(R result, Lifecycle lifecycle) {
        return new DataResult<>(result, null, lifecycle);
    }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }

    public Optional<Error<R>> error() { return Optional.ofNullable(error); }

    public Lifecycle lifecycle() { return lifecycle; }

    public record Error<R>(String message) {
    }
}
