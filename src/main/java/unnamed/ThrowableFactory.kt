/*
 * Wraps a given cause in a new throwable made by a reflected constructor, using the constructor
 * shape that kind names. Failures while invoking the constructor yield null, as does an unknown
 * kind.
 */
package unnamed

import java.lang.reflect.Constructor

// kind: 0 = (message, cause) constructor, 1 = (cause) constructor, 2 = no-arg constructor plus initCause
class ThrowableFactory(val kind: Int, val constructor: Any) : Function1<Throwable, Throwable?> {
    override operator fun invoke(cause: Throwable): Throwable? {
        when (kind) {
            0 -> {
                val ctor = constructor as Constructor<*>
                try {
                    // The cause's message, possibly null, becomes the new throwable's message.
                    return ctor.newInstance(cause.message, cause) as Throwable
                } catch (ignored: Throwable) {
                }
            }
            1 -> {
                val ctor = constructor as Constructor<*>
                try {
                    return ctor.newInstance(cause) as Throwable
                } catch (ignored: Throwable) {
                }
            }
            2 -> {
                val ctor = constructor as Constructor<*>
                var instance: Throwable? = try {
                    ctor.newInstance() as Throwable
                } catch (ignored: Throwable) {
                    null
                }

                // initCause returns the same instance, giving the wrapper with its cause set; it
                // throws if that instance already has a cause.
                return instance?.initCause(cause)
            }
        }
        return null
    }

}
