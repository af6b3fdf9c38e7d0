/*
 * RxJava predicate passing only Boolean true items, the same test as TrueValueFilter.
 */
package app.manifest

import io.reactivex.functions.Predicate

object TrueValueFilterAlt : Predicate<Any> {
    override fun test(t: Any): Boolean {
        return t as Boolean
    }
}
