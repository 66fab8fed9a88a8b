/*
 * Shows an error dialog saying no application can open the push, and closes the activity when the
 * user either cancels the dialog or presses its neutral button, so the activity never stays open
 * without the dialog.
 */
package com.dalsanex.hello.reception;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalsanex.hello.R;

public class ErrorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        new AlertDialog.Builder(this).setTitle("Erreur")
        .setMessage("Aucune application n'est disponible pour ouvrir ce push")
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			})
			.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
					
				}
			})
            .show();
	}

}
