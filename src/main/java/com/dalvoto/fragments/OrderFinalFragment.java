/*
 * Inflates the order_final_fr layout and makes the whole root view a tap target that broadcasts an
 * intent with action "finish_order" through the hosting activity. It reads no input and keeps no
 * state.
 */
package com.dalvoto.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvoto.R;

public class OrderFinalFragment  extends AbstractAppFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_final_fr, container, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("finish_order");
                getActivity().sendBroadcast(intent);
            }
        });

        return rootView;
    }

}
