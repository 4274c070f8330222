/*
 * Makes stack capture for the ETF random-property exception switchable through
 * EtfPropertyExceptions, and reports every read or print of its trace to that helper before the
 * inherited Throwable behaviour runs.
 */
package bons.furious.mixin.etf_property_exceptions;

import bons.furious.patch.etf_property_exceptions.EtfPropertyExceptions;

import java.io.PrintStream;
import java.io.PrintWriter;

import org.spongepowered.asm.mixin.Mixin;

import traben.entity_texture_features.features.property_reading.properties.RandomProperty;

@Mixin(value = RandomProperty.RandomPropertyException.class, remap = false)
public abstract class RandomPropertyExceptionMixin extends Exception {

    private static final long serialVersionUID = 1L;

    @Override
    public Throwable fillInStackTrace() {
        // When fillStack() is false the stack walk is skipped and the exception itself is
        // returned, which is what fillInStackTrace callers expect.
        return EtfPropertyExceptions.fillStack() ? super.fillInStackTrace() : this;
    }

    @Override
    public StackTraceElement[] getStackTrace() {
        // The helper is told before the trace is returned, so it sees the read whether or not a
        // stack was captured.
        EtfPropertyExceptions.stackRead(this);
        return super.getStackTrace();
    }

    @Override
    public void printStackTrace(final PrintStream stream) {
        EtfPropertyExceptions.stackRead(this);
        super.printStackTrace(stream);
    }

    @Override
    public void printStackTrace(final PrintWriter writer) {
        EtfPropertyExceptions.stackRead(this);
        super.printStackTrace(writer);
    }
}
