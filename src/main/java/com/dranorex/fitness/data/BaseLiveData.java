package com.dranorex.fitness.data;

import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

/*
 * LiveData that can be set from any thread: on the main thread at once, elsewhere posted.
 */
public class BaseLiveData<T> extends MutableLiveData<T> {

    public T getData() {
        return getValue();
    }

    public void setData(T data) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(data);
        } else {
            postValue(data);
        }
    }
}
