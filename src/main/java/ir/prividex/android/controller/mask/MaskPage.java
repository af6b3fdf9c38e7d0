/*
 * Screen where the user picks a picture through ImagePicker and can then save or share an avatar
 * image. onCreate creates the picker, gives it PickedImageListener and wires the select button.
 * onActivityResult routes activity results back to the picker by request code, and the picker
 * hands final images to its listener. setupButtons reveals the save and share buttons. shareAvatar
 * writes the avatar bitmap to a file through saveAvatarToFile before passing the path to
 * ImageSharer.
 */
package ir.prividex.android.controller.mask;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.ui.activity.FontScaleActivity;
import app.util.ImageSaver;
import app.util2.AppContextHolder;

import ir.prividex.android.R;

import java.util.HashMap;
import java.util.Iterator;

import kit.android.common.ImagePicker;
import kit.android.common.ImageSharer;

public final class MaskPage extends FontScaleActivity {

    public Uri avatarUri;
    public Bitmap avatar;
    public HashMap viewCache;
    public ImagePicker imagePicker;

    /**
     * Returns the saved path, or null unless both storage permissions are granted and an avatar
     * bitmap is set. The do-while exits with granted false at the first permission the check
     * rejects, and sets it true only after every permission has passed. With read granted and
     * write denied, the second check fails and null is returned.
     */
    public final String saveAvatarToFile() {
        String[] permissions = new String[2];
        boolean granted = false;
        permissions[0] = "android.permission.READ_EXTERNAL_STORAGE";
        permissions[1] = "android.permission.WRITE_EXTERNAL_STORAGE";
        Iterator iterator = kotlin.collections.CollectionsKt.listOf(permissions).iterator();
        String permission;
        Context context;
        // stops at the first permission that is not granted
        do {
            if (!iterator.hasNext()) {
                granted = true;
                break;
            }
            permission = (String) iterator.next();
            // Permissions are checked against the application context held by AppContextHolder,
            // not this activity.
            context = AppContextHolder.INSTANCE.getContext();
            if (context == null) {
                // AppContextHolder.context must be set before this runs.
                throw new NullPointerException();
            }
        } while (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        if (granted) {
            Bitmap bitmap = this.avatar;
            if (bitmap != null) {
                // Saved under the names "mask" and "avatar"; the returned string is what
                // shareAvatar passes on.
                return ImageSaver.INSTANCE.saveBitmap(this, "mask", "avatar", bitmap);
            }
        }
        return null;
    }

    public View findView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View foundView = findViewById(id);
        this.viewCache.put(id, foundView);
        return foundView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        ImagePicker picker = this.imagePicker;
        result:
        {
            // With no picker, or a result other than RESULT_OK, nothing is routed and only the
            // superclass sees the result.
            if (picker == null || resultCode != RESULT_OK) {
                break result;
            }
            try {
                // For 7733 the picker's current imageUri is cropped or delivered; 7732 differs
                // only in first taking imageUri from the returned intent.
                if (requestCode == 7733) {
                    Boolean cropEnabled = picker.cropEnabled;
                    // A null cropEnabled throws into the outer catch, so the result is dropped.
                    if (cropEnabled == null) {
                        throw new NullPointerException();
                    }
                    // When cropping is on, a crop screen is started with request code 7731 and
                    // this call ends; that result later delivers imageUri. If the picker has no
                    // activity, nothing starts and nothing is delivered.
                    if (cropEnabled) {
                        try {
                            Activity activity = picker.activity;
                            if (activity != null) {
                                activity.startActivityForResult(picker.cropIntent(), 7731);
                            }
                            break result;
                        } catch (Exception e) {
                            // cropping could not start, so the image is used as it is
                        }
                    }
                    picker.deliver(picker.imageUri);
                } else if (requestCode == 7732) {
                    // the picked image comes back in the intent
                    if (intent == null) {
                        throw new NullPointerException();
                    }
                    picker.imageUri = intent.getData();
                    Boolean cropEnabled = picker.cropEnabled;
                    if (cropEnabled == null) {
                        throw new NullPointerException();
                    }
                    if (cropEnabled) {
                        try {
                            Activity activity = picker.activity;
                            if (activity != null) {
                                activity.startActivityForResult(picker.cropIntent(), 7731);
                            }
                            break result;
                        } catch (Exception e) {
                            // cropping could not start, so the picked image is used as it is
                        }
                    }
                    picker.deliver(picker.imageUri);
                } else if (requestCode == 7731) {
                    // result of the crop screen
                    picker.deliver(picker.imageUri);
                } else if (requestCode == 7734) {
                    picker.deliver(picker.imageUri);
                }
            } catch (Exception e) {
                // a failed pick is ignored
            }
        }
        // Runs for every result, whether routed, skipped or failed.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Calling it again just replaces the two click listeners.
     */
    public static final void setupButtons(MaskPage maskPage) {
        LinearLayout linearLayout = (LinearLayout) maskPage.findView(R.id.actionLayout);
        // saveButton is wired as action 0 and shareButton as action 1.
        linearLayout.setVisibility(View.VISIBLE);
        ((TextView) maskPage.findView(R.id.saveButton)).setOnClickListener(new MaskActionListener(0, maskPage));
        ((TextView) maskPage.findView(R.id.shareButton)).setOnClickListener(new MaskActionListener(1, maskPage));
    }

    public static final void shareAvatar(MaskPage maskPage) {
        // Null, when a permission is missing or no avatar is set, means nothing is shared.
        String path = maskPage.saveAvatarToFile();
        if (path != null) {
            ImageSharer.INSTANCE.share(maskPage, path);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_mask);
        setTitleRes(R.string.mask);
        ImagePicker picker = new ImagePicker(this);
        // Stored before any result can arrive, because onActivityResult skips routing while this
        // is null.
        this.imagePicker = picker;
        picker.listener = new PickedImageListener(this);
        ((TextView) findView(R.id.selectPictureButton)).setOnClickListener(new SelectPictureListener(this));
    }

    /**
     * Clicks the select button again whatever the request code or grant results, so the selection
     * flow restarts after the permission dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ((TextView) findView(R.id.selectPictureButton)).callOnClick();
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
