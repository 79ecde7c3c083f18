package com.dranorex.fitness.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/*
 * The watch program's fragment base: inflates getLayout(), then attachComponent() and
 * initView(); detachComponent() runs when the view goes.
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayout();

    public abstract void initView(@NonNull View view, @Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        attachComponent();
        initView(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        detachComponent();
        super.onDestroyView();
    }

    public void attachComponent() {
    }

    public void detachComponent() {
    }
}
