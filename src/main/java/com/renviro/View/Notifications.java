package com.renviro.View;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/** The Notifications screen: it opens titled by its "title" extra. */
public class Notifications extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
	}
}
