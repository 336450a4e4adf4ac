/*
 * Shows the activity_message layout and sets up no data or listeners.
 */
package com.dradevo.find.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dradevo.find.R;

public class MessageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
    }
}
