/*
 * Common base for this app's AppCompat activities; its `onCreate` only defers to
 * `AppCompatActivity` and adds no behaviour yet.
 */
package com.pelnenor.ncheckcloud.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class AbstractNCheckActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
