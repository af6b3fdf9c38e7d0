/*
 * A plain data holder filled from server JSON through JsonModel. Even amount and the codes are
 * strings, and no value is checked or converted here.
 */
package ir.prividex.android.model.model

import app.network.JsonModel

/**
 * A place as the server lists it; every field is text and starts empty.
 */
class Place : JsonModel() {
    var title = ""
    var employer = ""
    var jobtitle = ""
    var error = ""
    var city = ""
    var name = ""
    var phoneNumber = ""
    var iban = ""
    var cardNumber = ""
    var payeeId = ""
    var amount = ""
    var currencyCode = ""
    var countryCode = ""
    var provinceCode = ""
    var address = ""
    var postalCode = ""
    var geoLocation = ""
    var naturalPersonId = ""
    var legalPersonId = ""
    var vin = ""
    var vehicleRegistrationPlate = ""
    var email = ""
    var uri = ""
    var generator = ""
    var qrCode = ""
}
