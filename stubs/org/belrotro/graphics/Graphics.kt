// Stand-in for the map SDK's (org.belrotro) colour and bitmap types.
package org.belrotro.graphics

class ARGB(val r: Short, val g: Short, val b: Short, val a: Short)

class Bitmap(val androidBitmap: android.graphics.Bitmap)
