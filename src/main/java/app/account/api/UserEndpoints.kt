/*
 * Medic user URLs on the API host; patientDataUrl carries a :name placeholder on the CDN.
 */
package app.account.api

import app.config.ApiConfig

object UserEndpoints {

    val registerUrl = ApiConfig.apiUrl + "/user/medic/register"

    val peopleUrl = ApiConfig.apiUrl + "/user/medic/people"

    val patientDataUrl = ApiConfig.cdnUrl + "/data/:name.json"
}
