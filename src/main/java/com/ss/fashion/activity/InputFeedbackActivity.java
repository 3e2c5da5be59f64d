/*
 * Lets the user write a comment and pick a rating, then returns both to the caller as the activity
 * result. The submit icon is shown only while the comment text is non-empty, driven by the
 * activity's own TextWatcher callbacks. The keyboard opens once the screen is set up and is hidden
 * whenever the screen pauses, and the watcher is removed on destroy.
 */
package com.ss.fashion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.valtatec.R;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ss.fashion.utils.KeyboardUtils;
import com.ss.fashion.utils.SharedPrefs;

public class InputFeedbackActivity extends BaseActivity implements TextWatcher {

    private EditText commentInput;
    private RatingBar ratingBar;
    private AppCompatImageView submitIcon;

    @Override
    public void onLocationUpdated(double lat, double lng) {
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs after every edit; clearing all the text hides the submit icon again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            submitIcon.setVisibility(View.VISIBLE);
        } else {
            submitIcon.setVisibility(View.GONE);

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_input_feedback);

        commentInput = (EditText) findViewById(R.id.edt_comment);
        ratingBar = (RatingBar) findViewById(R.id.user_rating_bar);

        submitIcon = (AppCompatImageView) findViewById(R.id.iv_submit_comment);

        // Id given by the caller, 0 when absent, sent back unchanged with the result.
        final int parentId = getIntent().getIntExtra("PARENT_ID", 0);
        SimpleDraweeView userAvatar = (SimpleDraweeView) findViewById(R.id.circular_avatar_user);
        // An empty stored avatar URL falls back to the bundled default user icon.
        String avatarUrl = SharedPrefs.getString("userAvatar", "");
        if (avatarUrl.isEmpty())
            userAvatar.setImageURI(UriUtil.getUriForResourceId(R.drawable.icon_user_default));

        else
            userAvatar.setImageURI(avatarUrl);

        commentInput.addTextChangedListener(this);
        submitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Rechecks the text, because the icon's visibility before the first edit comes
                // from the layout.
                if (commentInput.getText().toString().length() > 0) {
                    intent.putExtra("COMMENT", commentInput.getText().toString());
                    intent.putExtra("Rating", ratingBar.getRating());
                    intent.putExtra("PARENT_ID", parentId);
                    // RESULT_OK carries "COMMENT", the float "Rating" and "PARENT_ID". An
                    // empty comment returns RESULT_CANCELED with no data.
                    setResult(RESULT_OK, intent);
                } else
                    setResult(RESULT_CANCELED);

                finish();
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard and clears focus so the keyboard does not stay over the next screen.
        KeyboardUtils.clearFocusAndHide(this, commentInput);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        KeyboardUtils.showKeyboard(this, commentInput);
    }

    @Override
    protected void onDestroy() {
        commentInput.removeTextChangedListener(this);
        super.onDestroy();
    }


}
