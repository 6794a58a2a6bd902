/*
 * Wires each settings row to a one-shot action: switching push on or off and reporting the new
 * setting, clearing the cache, checking for updates, opening the app market or the user agreement,
 * and signing out. The push row is shown only when KKPushUtil.isPushSwitchOn is true, and its
 * check box starts from isPushNotifyEnabled. onResume reads the login state again each time the
 * screen returns, so the sign-out row appears only for a signed-in user; onClick dispatches the
 * remaining rows by view id.
 */
package com.cyvetec.comic.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.cyvetec.comic.R;
import com.cyvetec.comic.account.manager.KKAccountManager;
import com.cyvetec.comic.cache.KKCacheManager;
import com.cyvetec.comic.manager.UpdateManager;
import com.cyvetec.comic.push.KKPushUtil;
import com.cyvetec.comic.util.CommonUtil;
import com.cyvetec.comic.util.UIUtil;
import com.cyvetec.comic.util.UserUtil;

/**
 * Settings screen of MoreActivity: push switch (when the server shows it), clear the offline
 * cache, check for updates, rate the app, user agreement and sign out.
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

    private CheckBox mPushSwitch;
    private View mLogoutView;

    public static MoreFragment newInstance() {
        return new MoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        mPushSwitch = (CheckBox) view.findViewById(R.id.more_push_switch);
        mLogoutView = view.findViewById(R.id.more_logout);
        view.findViewById(R.id.more_push_layout).setVisibility(
                KKPushUtil.isPushSwitchOn(getActivity()) ? View.VISIBLE : View.GONE);
        // setChecked runs before the listener is attached, so setting the starting state does not
        // enable or disable push and does not send a report.
        mPushSwitch.setChecked(KKPushUtil.isPushNotifyEnabled(getActivity()));
        mPushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    KKPushUtil.enablePush(getActivity(), true, true);
                } else {
                    KKPushUtil.disablePush(getActivity());
                }
                // The account's push setting on the server follows the switch.
                KKPushUtil.reportPushSettings(getActivity());
            }
        });
        view.findViewById(R.id.more_clear_cache).setOnClickListener(this);
        view.findViewById(R.id.more_check_update).setOnClickListener(this);
        view.findViewById(R.id.more_rate).setOnClickListener(this);
        view.findViewById(R.id.more_agreement).setOnClickListener(this);
        mLogoutView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked in onResume rather than once in onCreateView, so a sign-in made on another
        // screen shows the row when the user comes back.
        mLogoutView.setVisibility(UserUtil.isLoggedIn(getActivity()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_clear_cache:
                // Shows its own toast when done.
                KKCacheManager.getInstance().clearAllCache();
                break;
            case R.id.more_check_update:
                UpdateManager.checkUpdate(getActivity());
                break;
            case R.id.more_rate:
                UIUtil.openAppMarket(getActivity());
                break;
            case R.id.more_agreement:
                CommonUtil.openUserAgreement(getActivity());
                break;
            case R.id.more_logout:
                KKAccountManager.getInstance().logout(getActivity());
                // Hidden at once rather than waiting for the next onResume, since the user is now
                // signed out.
                mLogoutView.setVisibility(View.GONE);
                UIUtil.showToast(getActivity(), R.string.more_logout_done);
                break;
        }
    }
}
