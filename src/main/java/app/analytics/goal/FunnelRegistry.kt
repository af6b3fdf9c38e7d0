package app.analytics.goal

// Activity funnel, and fragment funnels by key, checked against goal funnels
internal object FunnelRegistry {
    var activityFunnel: MutableList<String> = mutableListOf()
    /**
     * Keyed by the same string that FragmentGoalCheck receives as key.
     */
    var fragmentFunnels: MutableMap<String, List<String>> = mutableMapOf()
}
