/*
 * Converts GeofenceMessage to and from JSON field by field. The constructor gets one JsonAdapter
 * per value type from moshi, and both a and f route each of the thirteen JSON names in options
 * through its matching adapter. Reading fills local variables as names arrive, in any order, then
 * checks six required properties, builds a GeofenceMessage with its defaults and copies in the
 * optional values that appeared. Writing emits all thirteen names in the same order as options.
 */
package co.brimevio.plus.dranorio.messages.downstream

import app.util.EditTextHelper
import c.a.a.d0.i0
import c.a.a.d0.u_2
import com.squareup.moshi.JsonAdapter
import o.e.a.b.c.p.f
import o.h.a.b0
import o.h.a.e0
import o.h.a.t_2
import o.h.a.w
import java.util.Date

class GeofenceMessageJsonAdapter(moshi: e0) : JsonAdapter<GeofenceMessage>() {
    /**
     * The order is significant. Each branch number in a is the position of a name in this list,
     * from 0 for "message_id" to 12 for "message", so inserting a name shifts every later branch.
     */
    private val options: w.a_2 = w.a_2.a("message_id", "id", "lat", "long", "radius", "expiration_date", "trigger", "trigger_on_init", "dwell_time", "responsiveness", "limit", "rate_limit", "message")
    /**
     * One adapter serves both message_id and id.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.d(String::class.java, emptySet(), "messageId")
    /**
     * Shared by lat and long.
     */
    private val doubleAdapter: JsonAdapter<Double> = moshi.d(Double::class.javaPrimitiveType!!, emptySet(), "lat")
    private val floatAdapter: JsonAdapter<Float> = moshi.d(Float::class.javaPrimitiveType!!, emptySet(), "radius")
    private val nullableDateAdapter: JsonAdapter<Date?> = moshi.d(Date::class.java, emptySet(), "expirationDate")
    private val intAdapter: JsonAdapter<Int> = moshi.d(Int::class.javaPrimitiveType!!, emptySet(), "trigger")
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.d(Boolean::class.javaObjectType, emptySet(), "triggerOnInit")
    @field:u_2
    private val nullableTimeAtMillisAdapter: JsonAdapter<i0?> = moshi.d(i0::class.java, f.c(GeofenceMessageJsonAdapter::class.java, "nullableTimeAtMillisAdapter"), "dwellTime")
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.d(Int::class.javaObjectType, emptySet(), "limit")
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, Any>> = moshi.d(f.f(Map::class.java, String::class.java, Any::class.java), emptySet(), "message")

    /**
     * Each property has a local variable that starts as null and is filled only when its name is
     * read. Validation waits until the loop has finished, except for explicit nulls in non-null
     * properties.
     */
    override fun a(reader: w): GeofenceMessage {
        var _reader = reader
        // d is called once before the loop and w once after it. Error messages take their path
        // from reader, which is the same object as _reader.
        _reader.d()
        var messageId: String? = null
        var id: String? = null
        var lat: Double? = null
        var long: Double? = null
        var radius: Float? = null
        var expirationDate: Date? = null
        var trigger: Int? = null
        var triggerOnInit: Boolean? = null
        var dwellTime: i0? = null
        var responsiveness: i0? = null
        var limit: Int? = null
        var rateLimit: i0? = null
        var message: Map<String, Any>? = null
        // These flags tell an explicit JSON null apart from an absent name for the six optional
        // properties. With "limit": null, limitIsSet is true and limit stays null, so the result's
        // limit becomes null. If limit is absent, the GeofenceMessage default is kept.
        var expirationDateIsSet = false
        var triggerOnInitIsSet = false
        var dwellTimeIsSet = false
        var responsivenessIsSet = false
        var limitIsSet = false
        var rateLimitIsSet = false
        // Each branch only assigns its variable, so if a name appears twice, the later value
        // replaces the earlier one.
        while (_reader.K()) {
            when (_reader.p0(options)) {
                -1 -> {
                    // A -1 result from p0 matches none of the thirteen positions and is passed to
                    // r0 and then s0, leaving every variable unchanged.
                    _reader.r0()
                    _reader.s0()
                }
                0 -> {
                    // An explicit null here fails at once with "Non-null value"; absence is only
                    // caught after the loop, with "Required property".
                    messageId = stringAdapter.a(_reader)
                    if (messageId == null) {
                        throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Non-null value 'messageId' was null at ")))
                    }
                }
                1 -> {
                    id = stringAdapter.a(_reader)
                    if (id == null) {
                        throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Non-null value 'id' was null at ")))
                    }
                }
                2 -> {
                    lat = doubleAdapter.a(_reader)
                    if (lat == null) {
                        throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Non-null value 'lat' was null at ")))
                    }
                }
                3 -> {
                    long = doubleAdapter.a(_reader)
                    if (long == null) {
                        throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Non-null value 'long' was null at ")))
                    }
                }
                4 -> {
                    radius = floatAdapter.a(_reader)
                    if (radius == null) {
                        throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Non-null value 'radius' was null at ")))
                    }
                }
                5 -> {
                    expirationDate = nullableDateAdapter.a(_reader)
                    expirationDateIsSet = true
                }
                6 -> {
                    // An explicit null trigger throws, but trigger is not among the required
                    // checks after the loop. When it is absent, the default is used in the copy
                    // below.
                    trigger = intAdapter.a(_reader)
                    if (trigger == null) {
                        throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Non-null value 'trigger' was null at ")))
                    }
                }
                7 -> {
                    triggerOnInit = nullableBooleanAdapter.a(_reader)
                    triggerOnInitIsSet = true
                }
                8 -> {
                    dwellTime = nullableTimeAtMillisAdapter.a(_reader)
                    dwellTimeIsSet = true
                }
                9 -> {
                    responsiveness = nullableTimeAtMillisAdapter.a(_reader)
                    responsivenessIsSet = true
                }
                10 -> {
                    limit = nullableIntAdapter.a(_reader)
                    limitIsSet = true
                }
                11 -> {
                    rateLimit = nullableTimeAtMillisAdapter.a(_reader)
                    rateLimitIsSet = true
                }
                12 -> {
                    // The message map is required and may not be null.
                    message = mapOfStringAnyAdapter.a(_reader)
                    if (message == null) {
                        throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Non-null value 'message' was null at ")))
                    }
                }
            }
        }
        _reader.w()
        // The checks run in this fixed order and stop at the first failure. If both id and radius
        // are missing, only id is reported.
        if (messageId == null) {
            throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Required property 'messageId' missing at ")))
        }
        if (id == null) {
            throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Required property 'id' missing at ")))
        }
        if (lat == null) {
            throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Required property 'lat' missing at ")))
        }
        if (long == null) {
            throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Required property 'long' missing at ")))
        }
        if (radius == null) {
            throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Required property 'radius' missing at ")))
        }
        if (message == null) {
            throw t_2(EditTextHelper.appendPath(reader, StringBuilder("Required property 'message' missing at ")))
        }
        // Properties that were not present keep the defaults of GeofenceMessage
        val result = GeofenceMessage(messageId, id, lat, long, radius, message = message)
        // Absent optional properties keep the result's own defaults. trigger has no flag because a
        // null here can only mean absence.
        return result.copy(
                expirationDate = if (expirationDateIsSet) expirationDate else result.expirationDate,
                trigger = trigger ?: result.trigger,
                triggerOnInit = if (triggerOnInitIsSet) triggerOnInit else result.triggerOnInit,
                dwellTime = if (dwellTimeIsSet) dwellTime else result.dwellTime,
                responsiveness = if (responsivenessIsSet) responsiveness else result.responsiveness,
                limit = if (limitIsSet) limit else result.limit,
                rateLimit = if (rateLimitIsSet) rateLimit else result.rateLimit
        )
    }

    /**
     * A null GeofenceMessage throws instead of writing anything.
     */
    override fun f(writer: b0, value_: GeofenceMessage?) {
        var _writer = writer
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // d opens the output before the first name and F closes it after the last, mirroring d and
        // w in a.
        _writer.d()
        _writer.M("message_id")
        stringAdapter.f(_writer, value_.messageId)
        _writer.M("id")
        stringAdapter.f(_writer, value_.id)
        _writer.M("lat")
        doubleAdapter.f(_writer, value_.lat)
        _writer.M("long")
        doubleAdapter.f(_writer, value_.long)
        _writer.M("radius")
        floatAdapter.f(_writer, value_.radius)
        _writer.M("expiration_date")
        // Nullable values are handed straight to their adapters, so each of these names is written
        // whether or not its value is null.
        nullableDateAdapter.f(_writer, value_.expirationDate)
        _writer.M("trigger")
        intAdapter.f(_writer, value_.trigger)
        _writer.M("trigger_on_init")
        nullableBooleanAdapter.f(_writer, value_.triggerOnInit)
        _writer.M("dwell_time")
        nullableTimeAtMillisAdapter.f(_writer, value_.dwellTime)
        _writer.M("responsiveness")
        nullableTimeAtMillisAdapter.f(_writer, value_.responsiveness)
        _writer.M("limit")
        nullableIntAdapter.f(_writer, value_.limit)
        _writer.M("rate_limit")
        nullableTimeAtMillisAdapter.f(_writer, value_.rateLimit)
        _writer.M("message")
        mapOfStringAnyAdapter.f(_writer, value_.message)
        _writer.F()
    }

    /**
     * Returns a fixed label naming GeofenceMessage, the same for every instance.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "GeofenceMessage" + ")"
    }
}
