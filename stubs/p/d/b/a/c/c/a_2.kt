// Stands in for the QR renderer library's logo: the bitmap drawn in the middle of the code.
package p.d.b.a.c.c

import android.graphics.Bitmap

class a_2(var a: Bitmap?)
