/*
 * Drives the profile screen through three avatar paths and checks what reaches the backend rule's
 * users collection and SharedPrefs. Each test signs in through MyAccountActivityTest.signInAsMinh
 * and builds ProfileActivity. It then opens the avatar-source dialog with chooseAvatarSource and
 * hands the started activity a result through receiveResult. Finally it clicks the save menu item
 * and waits for the screen to finish. The gallery tests register the Gallery provider under the
 * gallery.test authority after setting its static path, while the camera test writes a JPEG into
 * the output Uri that the screen put in its capture intent.
 */
package com.ss.fashion.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.ss.fashion.testing.Gallery;
import com.ss.fashion.testing.Screens;
import com.ss.fashion.testing.StandInBackend;
import com.ss.fashion.utils.SharedPrefs;
import com.ss.fashion.utils.network.NetworkConfig;
import com.valtatec.MyAccountActivityTest;
import com.valtatec.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J7: edit the profile, avatar from the gallery or the camera, save [242]. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * A fresh StandInBackend for each test; the assertions read its get() store by collection and
     * field, and the saved profile is always looked up as user id 2.
     */
    @Rule
    public final StandInBackend backend = new StandInBackend();

    @Test
    public void editedProfileWithAGalleryAvatarIsSavedAndTheScreenCloses() throws Exception {
        MyAccountActivityTest.signInAsMinh();
        // Read-storage permission is granted before the screen is built, so the gallery pick below
        // runs without the permission request the camera test has to answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        Screens.await(() -> true);
        EditText firstName = profile.findViewById(R.id.edt_first_name);
        EditText age = profile.findViewById(R.id.edt_age);
        Spinner sex = profile.findViewById(R.id.sp_sex);
        // These values are filled in from the signed-in user's stored profile before any edit, and
        // they are what the edits below change.
        assertEquals("Minh", firstName.getText().toString());
        assertEquals("25", age.getText().toString());
        assertEquals("Nam", sex.getSelectedItem());

        firstName.setText("Minh Anh");
        age.setText("26");
        // Spinner position 2 is the entry that the saved user record and SharedPrefs later hold as
        // "Nữ".
        sex.setSelection(2);
        // Gallery.path is a static field set before the provider is built; the second test sets it
        // to null to model a picture that has no file path.
        Gallery.path = picture(new File(profile.getCacheDir(), "gallery.png"));
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
        // Dialog index 1 is the gallery, so the next started activity is the picker, and its
        // result is supplied here with a content Uri under the same authority as the provider.
        chooseAvatarSource(profile, 1);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/1")));
        Screens.show(profile);
        shadowOf(profile).clickMenuItem(R.id.save_profile);

        // The assertions run only once the activity is finishing, which the test takes as the sign
        // that the save has completed.
        Screens.await(profile::isFinishing);
        JsonObject user = backend.get().find("users", "id", "2");
        assertEquals("Minh Anh", user.get("firstName").getAsString());
        assertEquals(26, user.get("age").getAsInt());
        assertEquals("Nữ", user.get("sex").getAsString());
        // The cached username joins the new first name with the user's last name, so the cache is
        // rebuilt from the saved record and not just from the typed field.
        assertEquals("Minh Anh Lê", SharedPrefs.getString("username", ""));
        assertEquals("Nữ", SharedPrefs.getString("sex", ""));
        // The cached avatar is the record's relative avatarFaby path prefixed with
        // NetworkConfig.baseUrl.
        assertEquals(NetworkConfig.baseUrl + user.get("avatarFaby").getAsString(), SharedPrefs.getString("userAvatar", ""));
    }

    @Test
    public void aGalleryPictureWithoutAFilePathLeavesTheAvatarAsItWas() throws Exception {
        MyAccountActivityTest.signInAsMinh();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // A null path is the case under test: the pick still returns RESULT_OK with a content Uri.
        Gallery.path = null;
        Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
        chooseAvatarSource(profile, 1);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test/images/2")));
        shadowOf(profile).clickMenuItem(R.id.save_profile);

        Screens.await(profile::isFinishing);
        // Saving still succeeds and finishes the screen, but the user record gains no avatarFaby
        // field.
        assertFalse(backend.get().find("users", "id", "2").has("avatarFaby"));
    }

    @Test
    public void cameraAvatarAfterThePermissionIsGrantedGoesThroughTheFileProvider() throws Exception {
        MyAccountActivityTest.signInAsMinh();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        chooseAvatarSource(profile, 0);
        // Choosing the camera first asks for CAMERA instead of launching anything. The test then
        // grants it and delivers the grant itself through onRequestPermissionsResult with request
        // code 210.
        assertEquals(Manifest.permission.CAMERA, shadowOf(profile).getLastRequestedPermission().requestedPermissions[0]);
        // Drains the intent recorded before the grant, so the next getNextStartedActivity returns
        // the capture intent.
        shadowOf(profile).getNextStartedActivity();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        profile.onRequestPermissionsResult(210, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent camera = shadowOf(profile).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri belongs to the app's file provider, so the image is written through the
        // content resolver rather than to a file path.
        assertEquals("com.valtatec.fileprovider", output.getAuthority());
        try (OutputStream out = profile.getContentResolver().openOutputStream(output)) {
            bitmap().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data Intent, so the only image available is the one written to the
        // output Uri.
        shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(profile).clickMenuItem(R.id.save_profile);

        Screens.await(profile::isFinishing);
        // Only the prefix of the stored path is checked; it carries the user id 2.
        assertTrue(backend.get().find("users", "id", "2").get("avatarFaby").getAsString().startsWith("files/avatar-2-"));
    }

    /** Taps the avatar and picks a source in its dialog: 0 camera, 1 gallery. */
    private static void chooseAvatarSource(ProfileActivity profile, int which) throws Exception {
        profile.findViewById(R.id.iv_avatar).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // performItemClick passes which as both the position and the id, so the dialog's listener
        // sees the same index whichever it reads.
        dialog.getListView().performItemClick(null, which, which);
        Screens.await(() -> true);
    }

    /**
     * A solid 64×64 image used both as the gallery PNG and as the camera JPEG.
     */
    private static Bitmap bitmap() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        return bitmap;
    }

    /**
     * Writes a lossless PNG of bitmap() to the file and returns its path for Gallery.path;
     * try-with-resources closes the stream before the path is returned, so the file is complete
     * when it is read.
     */
    private static String picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
