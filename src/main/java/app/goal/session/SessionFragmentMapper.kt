/*
 * Converts a tree of session fragments into a matching tree of message wrappers, recursing into
 * each child list under its tag.
 */
package app.goal.session

import co.brimevio.plus.analytics.messages.upstream.SessionFragmentMessageWrapper
import co.brimevio.plus.analytics.session.SessionFragment

fun toWrappers(fragments: List<SessionFragment>)
        : List<SessionFragmentMessageWrapper> {
    val wrappers = mutableListOf<SessionFragmentMessageWrapper>()

    fragments.forEach {
        // Starts with an empty mutable map so that the child lists can be added below.
        val wrapper = SessionFragmentMessageWrapper(it.name, it.startTime, it.duration, mutableMapOf())

        // Convert child fragments if there are any
        if (it.childFragments.isNotEmpty()) {
            it.childFragments.forEach { (tag, innerFragments) ->
                wrapper.childFragments[tag] = toWrappers(innerFragments)
            }
        }

        wrappers.add(wrapper)
    }
    return wrappers
}
