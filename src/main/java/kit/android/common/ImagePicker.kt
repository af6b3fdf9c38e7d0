/*
 * Keeps two URIs. imageUri is the picture to hand on or crop. cameraUri is the picker's own cache
 * file once it exists. Every camera shot and crop shares that one file, picker/picture.jpg, so
 * each new one overwrites the last. cropIntent reads imageUri, so a gallery result must be stored
 * there before cropIntent is called.
 */
package kit.android.common

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import java.io.File

/**
 * Picks a picture from the gallery (result 7732) or the camera (7733), then, with cropEnabled, crops
 * it (7731). The page hands its results back in onActivityResult and calls deliver, which passes the
 * picture on to the listener. The camera writes, and the crop works, in the picker's own file.
 */
class ImagePicker @JvmOverloads constructor(@JvmField var activity: Activity?, @JvmField var cropEnabled: Boolean? = true) {

    /**
     * Receives the final picture's URI through deliver.
     */
    interface Listener {
        fun onImagePicked(uri: Uri)
    }

    @JvmField
    var listener: Listener? = null

    /**
     * The picture to crop or deliver: the camera file after a shot, or whatever the page stores
     * from a gallery result.
     */
    @JvmField
    var imageUri: Uri? = null

    /**
     * The URI of the picker's own file, set once a shot or a crop has used it.
     */
    @JvmField
    var cameraUri: Uri? = null

    fun pickFromGallery() {
        activity?.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 7732)
    }

    fun pickFromCamera() {
        val activity = activity ?: return
        // The camera writes here, and the same URI is the picture to deliver or crop once the shot
        // returns.
        cameraUri = pictureUri(activity)
        imageUri = cameraUri
        // No camera app, or no camera permission: nothing is picked.
        try {
            activity.startActivityForResult(
                Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 7733
            )
        } catch (e: Exception) {
        }
    }

    /**
     * A square crop of the picture in the picker's own file; a gallery picture is copied there first,
     * so imageUri and cameraUri both name that file afterwards.
     */
    fun cropIntent(): Intent {
        // Throws when activity has been set to null.
        val activity = activity!!
        // Reuses the file that a shot or an earlier crop created, and otherwise makes its URI now.
        val own = cameraUri ?: pictureUri(activity)
        // After pickFromCamera, imageUri equals own and nothing is copied. After a gallery pick,
        // imageUri names another app's content, so its bytes are copied into the own file,
        // overwriting it.
        if (imageUri != own) {
            activity.contentResolver.openInputStream(imageUri!!)!!.use { input ->
                pictureFile(activity).outputStream().use { input.copyTo(it) }
            }
        }
        // Both fields now name the own file, so a later cropIntent copies nothing and the crop
        // result written in place can be read through either one.
        cameraUri = own
        imageUri = own
        // The same URI is both the data and EXTRA_OUTPUT, so the crop overwrites its input.
        // aspectX and aspectY of 1 give the square, and the read and write grants let the crop app
        // open the provider URI.
        return Intent("com.android.camera.action.CROP").setDataAndType(own, "image/*")
            .putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1)
            .putExtra(MediaStore.EXTRA_OUTPUT, own)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
    }

    fun deliver(uri: Uri?) {
        // A null uri, such as from a cancelled pick, is ignored, and nothing is delivered without
        // a listener.
        if (uri != null) listener?.onImagePicked(uri)
    }

    /**
     * mkdirs creates the picker folder in the cache the first time. The file itself appears only
     * when something writes it.
     */
    private fun pictureFile(activity: Activity) = File(activity.cacheDir, "picker/picture.jpg").also { it.parentFile!!.mkdirs() }

    /**
     * getUriForFile throws unless a FileProvider with the package name plus .provider as its
     * authority shares this cache folder.
     */
    private fun pictureUri(activity: Activity): Uri =
        FileProvider.getUriForFile(activity, activity.packageName + ".provider", pictureFile(activity))
}
