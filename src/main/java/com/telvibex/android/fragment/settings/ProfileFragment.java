/*
 * Lets the signed-in user view and edit their profile and avatar. On view creation the form is
 * filled from the session's current user through updateUI, which an UpdateUserUIEvent can also
 * trigger with a newer user. Saving, from the layout button or the menu item with the same id,
 * reads every field into strings and calls UsersController.updateUser behind a loading dialog, and
 * success finishes the hosting activity. Tapping the avatar opens a gallery-or-camera chooser;
 * onActivityResult then decodes the picked image, sends it as a Base64 JPEG through changeAvatar
 * and asks UsersController to fetch the user again.
 */
package com.telvibex.android.fragment.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import com.telvibex.R;
import com.telvibex.android.fragment.BaseFragment;
import com.telvibex.java.controller.BaseController;
import com.telvibex.java.controller.UsersController;
import com.telvibex.java.event.UpdateUserUIEvent;
import com.telvibex.java.model.User;
import com.telvibex.java.network.response.UserResponse;
import com.telvibex.java.picasso.RoundedTransformation;
import com.telvibex.java.session.UserSession;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import retrofit.RetrofitError;

public class ProfileFragment extends BaseFragment {

    @InjectView(R.id.edit_text_profile_name)
    EditText nameEditText;

    @InjectView(R.id.edit_text_profile_username)
    EditText usernameEditText;

    @InjectView(R.id.edit_text_profile_email)
    EditText emailEditText;

    @InjectView(R.id.edit_text_profile_web)
    EditText webEditText;

    @InjectView(R.id.edit_text_profile_city)
    EditText cityEditText;

    @InjectView(R.id.spinner_profile_gender)
    Spinner genderSpinner;

    @InjectView(R.id.edit_text_profile_bio)
    EditText bioEditText;

    @InjectView(R.id.edit_avatar)
    ImageView editAvatar;

    public static ProfileFragment newInstance() {
        ProfileFragment fragment = new ProfileFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, which is where the save item is added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);

        final MenuItem saveProfileItem = menu.findItem(R.id.button_profile);
        View actionView = saveProfileItem.getActionView();
        // Tapping an action view does not reach onOptionsItemSelected by itself, so the click is
        // forwarded there with the save item.
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(saveProfileItem);
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;

        switch (item.getItemId()) {

            case R.id.button_profile:
                attemptUpdateUser();
                break;

            default:
                handled = false;
        }

        return handled;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Current User information
        User currentUser = UserSession.getInstance().getUser();

        updateUI(currentUser);
    }


    /**
     * Gender maps to spinner positions: empty or null gives 0, "M" gives 1 and "F" gives 2, while
     * any other non-empty value leaves the current selection as it is. attemptUpdateUser uses the
     * same positions in reverse.
     */
    private void updateUI(User user) {

        nameEditText.setText(user.getFullName());

        if (!TextUtils.isEmpty(user.getGender())) {
            if ("M".equals(user.getGender())) {
                genderSpinner.setSelection(1);
            } else if ("F".equals(user.getGender())) {
                genderSpinner.setSelection(2);
            }
        } else {
            genderSpinner.setSelection(0);
        }

        usernameEditText.setText(user.getUsername());
        emailEditText.setText(user.getEmail());
        webEditText.setText(user.getWeb());
        cityEditText.setText(user.getCity());
        bioEditText.setText(user.getBio());

        // The old image is cleared first so it does not stay visible while Picasso loads the new
        // one, which it scales to 200 by 200 pixels.
        editAvatar.setImageBitmap(null);
        Picasso.with(getActivity())
                .load(user.getAvatarUrl())
                .transform(new RoundedTransformation(0))
                .resize(200, 200)
                .into(editAvatar);

    }


    @OnClick(R.id.button_profile)
    void attemptUpdateUser() {

        // No local checks run here; the dialog appears at once and the server's answer decides the
        // outcome.
        getBaseActivity().showLoadingDialog(getString(R.string.saving_changes_in_progress));

        String name;
        // TextUtils.isEmpty is true for null as well as for empty text, so each field is sent as a
        // string and never as null.
        if (TextUtils.isEmpty(nameEditText.getText())) {
            name = "";
        } else {
            name = nameEditText.getText().toString();
        }

        // Any position other than 1 or 2, including 0, is sent as "N".
        String gender = "N";
        if (genderSpinner.getSelectedItemPosition() == 1) {
            gender = "M";
        } else if (genderSpinner.getSelectedItemPosition() == 2) {
            gender = "F";
        }

        String username;
        if (TextUtils.isEmpty(usernameEditText.getText())) {
            username = "";
        } else {
            username = usernameEditText.getText().toString();
        }

        String email;
        if (TextUtils.isEmpty(emailEditText.getText())) {
            email = "";
        } else {
            email = emailEditText.getText().toString();
        }

        String web;
        if (TextUtils.isEmpty(webEditText.getText())) {
            web = "";
        } else {
            web = webEditText.getText().toString();
        }

        String city;
        if (TextUtils.isEmpty(cityEditText.getText())) {
            city = "";
        } else {
            city = cityEditText.getText().toString();
        }

        String bio;
        if (TextUtils.isEmpty(bioEditText.getText())) {
            bio = "";
        } else {
            bio = bioEditText.getText().toString();
        }

        UsersController.getInstance().updateUser(username, name, email, bio, web,
                gender, city, new BaseController.ApiResponseCallback<UserResponse>() {

                    @Override
                    public void onSuccess(UserResponse responseObject) {

                        // As in onError: only while the fragment is still added.
                        if (isAdded()) {

                            Toast.makeText(getActivity(), getString(R.string.toast_profile_updated), Toast.LENGTH_LONG).show();

                            getBaseActivity().dismissLoadingDialog();

                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onError(RetrofitError retrofitError) {

                        // The dialog is closed and the generic message shown only while an
                        // activity is attached and the fragment is still added, and every failure
                        // gets the same message.
                        if (getBaseActivity() != null && ProfileFragment.this != null && ProfileFragment.this.isAdded()) {

                            getBaseActivity().dismissLoadingDialog();

                            getBaseActivity().showGenericErrorMessage();
                        }
                    }
                });
    }


    /**
     * Request code of the avatar picker, passed to startActivityForResult and checked in
     * onActivityResult.
     */
    private static final int RESULT_UPDATE_AVATAR = 1;
    /**
     * The last avatar bitmap read by onActivityResult, kept so it can be recycled when the next
     * image replaces it.
     */
    Bitmap bitmap;

    @OnClick(R.id.edit_avatar)
    void changeAvatar() {
        // The gallery pick is the chooser's main intent and the camera capture is offered beside
        // it through EXTRA_INITIAL_INTENTS; either answer comes back to onActivityResult with
        // RESULT_UPDATE_AVATAR.
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent intentPhoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

        chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
        Intent[] array = {intentPhoto};
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, array);
        startActivityForResult(chooserIntent, RESULT_UPDATE_AVATAR);
    }

    /**
     * Refills the whole form with the event's user, overwriting any text typed but not yet saved.
     */
    public void onEvent(UpdateUserUIEvent event) {
        updateUI(event.getUser());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for other request codes, and cancelled picks, are ignored.
        if (requestCode == RESULT_UPDATE_AVATAR && resultCode == Activity.RESULT_OK) {

            if (data.getData() != null) {
                try {
                    // The previous bitmap is recycled before the field is replaced, and the
                    // field cleared in case the new image can't be read.
                    if (bitmap != null)
                        bitmap.recycle();
                    bitmap = null;
                    //data.getData return the content URI for the selected Image
                    Uri selectedImage = data.getData();
                    InputStream imageStream = getActivity().getContentResolver().openInputStream(selectedImage);

                    BitmapFactory.Options o2 = new BitmapFactory.Options();
                    // inSampleSize 8 divides each dimension by eight, so a 4000 by 3000 photo
                    // decodes to 500 by 375, a sixty-fourth of the pixels.
                    o2.inSampleSize = 8;
                    bitmap = BitmapFactory.decodeStream(imageStream, null, o2);

                    imageStream.close();

                } catch (FileNotFoundException e) {
                    // If the content cannot be opened, bitmap is still null from above and the
                    // check below stops before any upload.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Camera capture returns a thumbnail in the extras
                Bundle extras = data.getExtras();
                bitmap = (Bitmap) extras.get("data");
            }

            // Nothing is sent when no image could be read.
            if (bitmap == null) {
                return;
            }

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG quality. The image was already shrunk when decoded
            // from the gallery, while a camera result is the thumbnail from the extras.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] bytes = baos.toByteArray();

            // Base64.DEFAULT wraps its output into lines, so the string sent contains line breaks.
            String encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            // The user is fetched again even when the screen has been left by then.
            final Context context = getActivity().getApplicationContext();

            UsersController.getInstance().changeAvatar(encodedImage, new BaseController.ApiResponseCallback<UserResponse>() {
                @Override
                public void onSuccess(UserResponse responseObject) {
                    // The user is fetched again rather than read from responseObject, using the
                    // application context captured above.
                    UsersController.getInstance().getUser(context);
                }

                // A failed upload is dropped without any message, and the avatar on screen is left
                // as it was.
                @Override
                public void onError(RetrofitError error) {

                }
            });
        }
    }

}
