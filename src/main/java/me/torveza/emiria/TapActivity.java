/*
 * Acts as a launch gate shown before MainActivity. The start button stores hasAcceptPivacy as true
 * in the private preferences "is" and then opens MainActivity, while the end button kills the
 * process. When the flag is already stored, onCreate starts MainActivity right away.
 */
package me.torveza.emiria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Process;
import android.view.View;

public class TapActivity extends Activity {
	private static String TAG = "Emiria";
	SharedPreferences shared;
	private SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tap);
		shared = getSharedPreferences("is", MODE_PRIVATE);
		findViewById(R.id.imgbtn_start).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				editor = shared.edit();
				// The key is read below under the same spelling. commit writes synchronously, so
				// the flag is saved before MainActivity starts.
				editor.putBoolean("hasAcceptPivacy",true);
				editor.commit();
				intent.setClass(TapActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		
		findViewById(R.id.imgbtn_end).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//结束应用
				Process.killProcess(Process.myPid());
			}
		});
		
		//跳转到主界面
		boolean hasAcceptedPrivacy = shared.getBoolean("hasAcceptPivacy",false);
		
		if (hasAcceptedPrivacy) {	
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}
			
	}
		 
}
