/*
 * Fixtures and tests for ZoneIndex. ZoneIndex parses zone data that is split into zoom levels and
 * returns the areas whose centre lies inside a box. zoneData and zoneKey are shared with the map
 * fragment tests. encryptZones produces the keyed form, which the index decrypts when it is given
 * a key.
 */
package app.model

import android.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Two zoom levels: fine areas (size 0.2) and a coarse one (size 2). */
val zoneData = """
    0.2
    P,2164195328,35.6,51.2,35.8,51.2,35.8,51.5,35.6,51.5
    C,35.9,51.7,7,24
    l,36.5,52.5,Far,12,4278190080
    2
    P,2164234240,30.0,50.0,40.0,50.0,40.0,60.0,30.0,60.0
    """.trimIndent()

/** A map key: the first 8 bytes are the IV, the next 16 the DESede key. */
val zoneKey: String = Base64.encodeToString(ByteArray(24) { (it * 7 + 1).toByte() }, Base64.NO_WRAP)

/** Encrypts map data the way the keyed index reads it (DESede/CBC, blocks filled with newlines). */
fun encryptZones(plain: String, key: String): String {
    val keyBytes = Base64.decode(key, Base64.DEFAULT)
    val cipher = Cipher.getInstance("DESede/CBC/NoPadding")
    cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(keyBytes.copyOfRange(8, 24), "DESede"), IvParameterSpec(keyBytes.copyOfRange(0, 8)))
    // NoPadding needs a length that is a multiple of 8, so the text is filled with newlines up to
    // that length: 20 characters become 24.
    return Base64.encodeToString(cipher.doFinal(plain.padEnd((plain.length + 7) / 8 * 8, '\n').toByteArray()), Base64.DEFAULT)
}

@RunWith(RobolectricTestRunner::class)
class ZoneIndexTest {

    @Test
    fun parsesPathIconAndTextLinesOfAZoomLevel() {
        // The box covers the fine path, the icon and the text, and its 2-degree span stays below
        // the coarse threshold.
        val areas = ZoneIndex(zoneData, "").findAreas(GeoPoint(35.0, 51.0), GeoPoint(37.0, 53.0))

        val path = areas.filterIsInstance<ColoredPath>().single()
        assertEquals(0x80FF0000, path.color)
        // After the colour, the points come as latitude, longitude pairs, so the longitudes are
        // every second value.
        assertEquals(listOf(51.2, 51.2, 51.5, 51.5), path.points.map { it.longitude })
        val icon = areas.filterIsInstance<IconObject>().single()
        assertEquals(7, icon.id)
        assertEquals(24f, icon.size)
        val text = areas.filterIsInstance<TextObject>().single()
        assertEquals("Far", text.text)
        assertEquals(0xFF000000, text.color)
        assertEquals(3, areas.size)
    }

    @Test
    fun picksTheZoomLevelFromTheSpanAndKeepsToTheBox() {
        val index = ZoneIndex(zoneData, "")

        // a span of 8 times the coarse size or more reads the coarse level
        val coarse = index.findAreas(GeoPoint(25.0, 45.0), GeoPoint(45.0, 65.0))
        // A 20-degree span is at least 8 times the coarse size of 2, so only the coarse path is
        // returned.
        assertEquals(listOf(0x80FF9800), coarse.map { (it as ColoredPath).color })
        // an area counts by its centre: the path's (35.7, 51.35) is in, the icon at 51.7 is not
        val box = index.findAreas(GeoPoint(35.5, 51.0), GeoPoint(36.0, 51.5))
        assertEquals(listOf(0x80FF0000), box.map { (it as ColoredPath).color })
        // A box far from every centre returns an empty list.
        assertEquals(0, index.findAreas(GeoPoint(10.0, 10.0), GeoPoint(11.0, 11.0)).size)
    }

    @Test
    fun keyedIndexDecryptsDataMadeWithItsKey() {
        // The same data, encrypted with zoneKey, must parse to the same coarse level.
        val index = ZoneIndex(encryptZones(zoneData, zoneKey), zoneKey)

        val coarse = index.findAreas(GeoPoint(25.0, 45.0), GeoPoint(45.0, 65.0))
        assertEquals(listOf(0x80FF9800), coarse.map { (it as ColoredPath).color })
    }
}
