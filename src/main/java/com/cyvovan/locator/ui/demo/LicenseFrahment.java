/*
 * Inflates the licence page and wires its agree button, which saves the consent through
 * SettingsUtil and then opens the friends list.
 */
package com.cyvovan.locator.ui.demo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvovan.locator.R;
import com.cyvovan.locator.ui.friends.FriendsActivity;
import com.cyvovan.locator.utils.SettingsUtil;

/**
 * The last demo page: the licence text. Agreeing stores the consent and opens the friends list.
 */
public class LicenseFrahment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_license, container, false);
        view.findViewById(R.id.agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsUtil.setIsAgree(getActivity(), true);
                startActivity(new Intent(getActivity(), FriendsActivity.class));
                // The hosting activity finishes right after starting the friends list, so pressing
                // back there does not return to the demo pages.
                getActivity().finish();
            }
        });
        return view;
    }
}
