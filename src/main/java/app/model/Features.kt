/*
 * Groups the app's feature toggles, each enabled by default; EventRepository reads health to
 * decide whether to sync events.
 */
package app.model

import app.network.JsonModel

class Features : JsonModel() {
    val map: FeatureToggle = FeatureToggle()
    val post: FeatureToggle = FeatureToggle()
    val health: FeatureToggle = FeatureToggle()
    val medical: FeatureToggle = FeatureToggle()
    val family: FeatureToggle = FeatureToggle()
    val medicalNotice: FeatureToggle = FeatureToggle()
}
