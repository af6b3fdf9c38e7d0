/*
 * Checks the mask page's picture flow: asking for camera and storage permissions, choosing gallery
 * or camera, cropping, then saving and sharing. JUnit makes a new instance per test, so each test
 * gets a freshly set-up page. Results come back through receiveResult by request code: 7732 for
 * the gallery pick, 7733 for the camera and 7731 for the crop. A finished crop sets avatar and
 * shows the save and share actions, which write the picture to mask/avatar.png under the cache
 * directory.
 */
package ir.prividex.android.controller.mask

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import app.pick
import app.toastText
import ir.prividex.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MaskPageTest {
    private val permissions = arrayOf(
        Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    private val page = Robolectric.buildActivity(MaskPage::class.java).setup().get()

    @Test
    fun picksSavesAndSharesThePicture() {
        page.findViewById<View>(R.id.selectPictureButton).performClick()
        assertEquals(permissions.toList(), shadowOf(page).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(page.application).grantPermissions(*permissions)
        // IntArray(3) is all zeros, which is PERMISSION_GRANTED for each of the three permissions.
        page.onRequestPermissionsResult(1, permissions, IntArray(3))
        pick(0)

        val pick = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT to 7732, pick.intent.action to pick.requestCode)
        val picture = Uri.parse("content://gallery/1")
        // The picked uri reads from a bundled drawable, so the page has real image bytes to load.
        shadowOf(page.contentResolver).registerInputStream(picture, page.resources.openRawResource(R.drawable.image_mask_scan))
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        val crop = shadowOf(page).nextStartedActivityForResult
        assertEquals(7731, crop.requestCode)
        // The crop result needs no data for avatar to be set.
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, null)
        assertNotNull(page.avatar)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.actionLayout).visibility)

        page.findViewById<View>(R.id.saveButton).performClick()
        assertTrue(File(page.cacheDir, "mask/avatar.png").isFile)
        assertEquals(page.getString(R.string.mask_saved), toastText())

        page.findViewById<View>(R.id.shareButton).performClick()
        // Sharing goes through a chooser whose wrapped intent carries the file's provider uri.
        val share = shadowOf(page).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://ir.prividex.android.provider/cache/mask/avatar.png",
            share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
    }

    @Test
    fun cameraPictureIsCroppedAndCancelledResultsDropped() {
        shadowOf(page.application).grantPermissions(*permissions)
        page.findViewById<View>(R.id.selectPictureButton).performClick()
        pick(1)
        val camera = shadowOf(page).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE to 7733, camera.intent.action to camera.requestCode)
        // The camera writes to the picker's cameraUri, which the crop then reads.
        assertEquals(page.imagePicker.cameraUri, camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT))

        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_CANCELED, null)
        // A cancelled camera result starts no crop.
        assertNull(shadowOf(page).nextStartedActivityForResult)
        shadowOf(page).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val crop = shadowOf(page).nextStartedActivityForResult
        assertEquals(7731 to page.imagePicker.cameraUri, crop.requestCode to crop.intent.data)
        shadowOf(page).receiveResult(crop.intent, Activity.RESULT_CANCELED, null)
        // A cancelled crop leaves avatar unset.
        assertNull(page.avatar)
    }

    @Test
    fun saveAndShareNeedTheStoragePermissions() {
        page.avatar = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // Sets up the buttons for the avatar assigned above, since no pick happened.
        MaskPage.setupButtons(page)
        page.findViewById<View>(R.id.saveButton).performClick()
        page.findViewById<View>(R.id.shareButton).performClick()
        // No permissions were granted in this test, so save and share do nothing at all.
        assertNull(ShadowToast.getLatestToast())
        assertNull(shadowOf(page).nextStartedActivity)
        assertTrue(!File(page.cacheDir, "mask/avatar.png").exists())
    }

    @Test
    fun aGalleryPictureWhoseCropCannotStartIsUsedAsPicked() {
        shadowOf(page.application).grantPermissions(*permissions)
        // mkdirs creates picture.jpg itself as a directory.
        File(page.cacheDir, "picker/picture.jpg").mkdirs() // the crop's own file cannot be written
        page.findViewById<View>(R.id.selectPictureButton).performClick()
        pick(0)
        val pick = shadowOf(page).nextStartedActivityForResult
        val picture = Uri.parse("content://gallery/1")
        // A supplier hands out a fresh stream on each open.
        shadowOf(page.contentResolver).registerInputStreamSupplier(picture) { page.resources.openRawResource(R.drawable.image_mask_scan) }
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picture))
        assertNull(shadowOf(page).nextStartedActivityForResult)
        // With the crop unable to start, the picked uri itself becomes avatarUri.
        assertEquals(picture, page.avatarUri)
    }
}
