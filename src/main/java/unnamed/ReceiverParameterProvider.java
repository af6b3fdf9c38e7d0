/*
 * Kotlin zero-argument function that returns the object given at construction as a
 * ReceiverParameterDescriptor; both kinds return the same thing.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import kotlin.reflect.jvm.internal.impl.descriptors.ReceiverParameterDescriptor;

public final class ReceiverParameterProvider extends Lambda implements Function0<ReceiverParameterDescriptor> {
    public final int kind;
    public final Object receiver;

    public ReceiverParameterProvider(int kind, Object receiver) {
        // Arity 0 tells the Kotlin Lambda base that invoke takes no arguments.
        super(0);
        this.kind = kind;
        this.receiver = receiver;
    }

    @Override
    public final ReceiverParameterDescriptor invoke() {
        switch (this.kind) {
            case 0:
                // The cast is checked on each call, so a receiver of another type throws
                // ClassCastException, while null passes through.
                return (ReceiverParameterDescriptor) this.receiver;
            case 1:
                return (ReceiverParameterDescriptor) this.receiver;
            default:
                throw null;
        }
    }
}
