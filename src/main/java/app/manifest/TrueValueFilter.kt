/*
 * RxJava predicate that lets through only items equal to Boolean true.
 */
package app.manifest

import io.reactivex.functions.Predicate

object TrueValueFilter : Predicate<Any> {
    override fun test(t: Any): Boolean {
        // Any non-Boolean item throws ClassCastException instead of being filtered out.
        return t as Boolean
    }
}
