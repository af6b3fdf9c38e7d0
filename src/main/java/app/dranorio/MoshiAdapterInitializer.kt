package app.dranorio

import app.dranorio.messages.upstream.CellArrayCdmaType
import app.dranorio.messages.upstream.CellArrayGsmType
import app.dranorio.messages.upstream.CellArrayLteType
import app.dranorio.messages.upstream.CellArrayUnknownType
import app.dranorio.messages.upstream.CellArrayWcdmaType
import co.brimevio.plus.dranorio.messages.upstream.AppIsHiddenMessageJsonAdapter
import co.brimevio.plus.dranorio.messages.upstream.ApplicationDetailsMessageJsonAdapter
import co.brimevio.plus.dranorio.messages.upstream.CellArray
import co.brimevio.plus.dranorio.messages.upstream.CellArrayCDMA
import co.brimevio.plus.dranorio.messages.upstream.CellArrayGSM
import co.brimevio.plus.dranorio.messages.upstream.CellArrayLTE
import co.brimevio.plus.dranorio.messages.upstream.CellArrayUnknown
import co.brimevio.plus.dranorio.messages.upstream.CellArrayWCDMA
import co.brimevio.plus.dranorio.messages.upstream.ConstantDataMessageJsonAdapter
import co.brimevio.plus.dranorio.messages.upstream.FloatingDataMessageJsonAdapter
import co.brimevio.plus.dranorio.messages.upstream.SSPJsonAdapter
import co.brimevio.plus.dranorio.messages.upstream.VariableDataMessageJsonAdapter
import co.brimevio.plus.dranorio.messages.upstream.WifiInfoMessageJsonAdapter
import co.brimevio.plus.utils.moshi.RuntimeJsonAdapterFactory
import com.squareup.moshi.JsonAdapter
import java.lang.reflect.Type
import o.h.a.e0

object MoshiAdapterInitializer : (e0.a) -> Unit {
    override fun invoke(builder: e0.a) {
        with(builder) {

            // Serialized CellArray objects carry a "cell_array_type" key whose value picks the
            // concrete class. These labels are part of the JSON format, so renaming one stops data
            // written with the old label from reading back as that class.
            val cellArrayPolyAdapter =
                RuntimeJsonAdapterFactory.of(CellArray::class.java, "cell_array_type").apply {
                    registerSubtype("lte", CellArrayLTE::class.java, CellArrayLteType)
                    registerSubtype("wcdma", CellArrayWCDMA::class.java, CellArrayWcdmaType)
                    registerSubtype("cdma", CellArrayCDMA::class.java, CellArrayCdmaType)
                    registerSubtype("gsm", CellArrayGSM::class.java, CellArrayGsmType)
                    registerSubtype("unknown", CellArrayUnknown::class.java, CellArrayUnknownType)
                }
            a(cellArrayPolyAdapter)

            a(MessageAdapterFactory)
        }
    }

    /**
     * Matches by equality on the requested Type, so only these exact classes get their generated
     * adapter. Subclasses and parameterized types fall through, and annotations are ignored.
     */
    object MessageAdapterFactory : JsonAdapter.Factory {
        override fun create(
            type: Type,
            annotations: MutableSet<out Annotation>,
            moshi: e0): JsonAdapter<*>? {
            // Returning null tells Moshi this factory does not handle the type, so the next
            // factory is tried. Each call builds a new adapter from the instance passed in.
            return when (type) {
                co.brimevio.plus.dranorio.messages.upstream.ApplicationDetailsMessage::class.java
                -> ApplicationDetailsMessageJsonAdapter(moshi)
                co.brimevio.plus.dranorio.messages.upstream.WifiInfoMessage::class.java
                -> WifiInfoMessageJsonAdapter(moshi)
                co.brimevio.plus.dranorio.messages.upstream.ConstantDataMessage::class.java
                -> ConstantDataMessageJsonAdapter(moshi)
                co.brimevio.plus.dranorio.messages.upstream.VariableDataMessage::class.java
                -> VariableDataMessageJsonAdapter(moshi)
                co.brimevio.plus.dranorio.messages.upstream.FloatingDataMessage::class.java
                -> FloatingDataMessageJsonAdapter(moshi)
                co.brimevio.plus.dranorio.messages.upstream.AppIsHiddenMessage::class.java
                -> AppIsHiddenMessageJsonAdapter(moshi)
                co.brimevio.plus.dranorio.messages.upstream.SSP::class.java
                -> SSPJsonAdapter(moshi)
                else -> null

            }

        }
    }
}
