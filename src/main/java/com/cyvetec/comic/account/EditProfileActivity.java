/*
 * Lets the user edit their nickname. The field is filled from KKAccountManager's stored user info,
 * and editing is enabled only for accounts that may rename. Saving trims the text, rejects an
 * empty result, and sends only the nickname through the REST client. The activity finishes once
 * the follow-up account fetch ends, whether or not that fetch succeeded.
 */
package com.cyvetec.comic.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvetec.comic.KKMHApp;
import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.rest.model.API.EditProfileResponse;
import com.cyvetec.comic.rest.model.SignUserInfo;
import com.cyvetec.comic.ui.BaseActivity;
import com.cyvetec.comic.util.RetrofitErrorUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Changes the signed-in user's nickname. After the server accepts it, the account is fetched
 * again, stored, and the listeners hear UPDATE.
 */
public class EditProfileActivity extends BaseActivity {
    private EditText mNicknameEdit;
    private TextView mSaveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        mNicknameEdit = (EditText) findViewById(R.id.nickname_edit);
        mSaveButton = (TextView) findViewById(R.id.save_button);
        SignUserInfo userInfo = KKAccountManager.getInstance().getUserInfo(this);
        // The stored user info is read without a null check, so this screen expects a signed-in
        // account.
        mNicknameEdit.setText(userInfo.getNickname());
        // Only accounts the server marks as alterable may rename.
        boolean alterable = KKAccountManager.getInstance().isNicknameAlterable(this);
        mNicknameEdit.setEnabled(alterable);
        mSaveButton.setEnabled(alterable);
        if (!alterable) {
            mNicknameEdit.setHint(R.string.nickname_not_alterable);
        }
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickname();
            }
        });
        findViewById(R.id.nav_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    final void saveNickname() {
        // Example: "  abc " is sent as "abc"; input made only of spaces trims to empty and is
        // rejected with a toast before any request is made.
        String nickname = mNicknameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)) {
            Toast.makeText(this, R.string.nickname_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled while the request runs so no second request can be sent; both callbacks enable
        // it again.
        mSaveButton.setEnabled(false);
        // Only the nickname is filled in; the other arguments are null, and the last one is an
        // empty string.
        KKMHApp.getRestClient().editProfile(nickname, null, null, null, null, "", new Callback<EditProfileResponse>() {
            @Override
            public void success(EditProfileResponse model, Response response) {
                // The activity may have finished while the request ran, and its views are then
                // left alone.
                if (isFinishing()) return;
                mSaveButton.setEnabled(true);
                // Only when showModelError returns false is the success message shown and the
                // account reloaded.
                if (!RetrofitErrorUtil.showModelError(EditProfileActivity.this, model)) {
                    Toast.makeText(EditProfileActivity.this, R.string.edit_profile_success, Toast.LENGTH_SHORT).show();
                    reloadAccount();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isFinishing()) return;
                mSaveButton.setEnabled(true);
                RetrofitErrorUtil.showRetrofitError(EditProfileActivity.this, error);
            }
        });
    }

    private void reloadAccount() {
        // The callbacks use the application context for messages and storage, so they work even if
        // the activity is finishing; finish() is called after either outcome.
        KKMHApp.getRestClient().getSignUserInfo(new Callback<SignUserInfo>() {
            @Override
            public void success(SignUserInfo signUserInfo, Response response) {
                if (!RetrofitErrorUtil.showModelError(KKMHApp.getInstance(), signUserInfo)) {
                    KKAccountManager.getInstance().updateUserInfo(KKMHApp.getInstance(), signUserInfo);
                    KKAccountManager.getInstance().notifyListeners(KKAccountManager.KKAccountAction.UPDATE);
                }
                finish();
            }

            @Override
            public void failure(RetrofitError error) {
                RetrofitErrorUtil.showRetrofitError(KKMHApp.getInstance(), error);
                finish();
            }
        });
    }
}
