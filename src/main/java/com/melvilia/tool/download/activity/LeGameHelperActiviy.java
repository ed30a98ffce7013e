/*
 * Shows a simple helper screen from the le_game_helper_dialog layout whose only behaviour is
 * closing: both the cancel image and the acknowledge text call finish, so either tap returns to
 * the previous screen without recording anything.
 */
package com.melvilia.tool.download.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilia.tool.R;
import com.melvilia.tool.download.base.BaseActivity;

/**
 * LeGame助手
 * 
 * 
 */
public class LeGameHelperActiviy extends BaseActivity {
	
	private ImageView cancel;
	private TextView iKnow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.le_game_helper_dialog);
		initView();
	}

	private void initView() {
		cancel = (ImageView) findViewById(R.id.cancel);
		iKnow = (TextView) findViewById(R.id.i_know);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		iKnow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

}
