/*
 * Asks for a numeric access code before the login screen can be reached. A non-cancelable dialog
 * is built, and its OK button is rewired once the dialog is shown, so a wrong code keeps the
 * dialog open. A matching code opens LoginActivity, and onPause finishes this activity whenever it
 * leaves the foreground.
 */
package com.ixnevan.movil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.desai.vatsal.mydynamictoast.MyDynamicToast;
import com.ixnevan.movil.app.AppConfig;

public class SplashActivity  extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Toast.makeText(SplashActivity.this, "Bienvenido", Toast.LENGTH_SHORT).show();


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("CODIGO ACCESO");
        builder.setMessage("Ingrese Codigo");
        // A null listener here would close the dialog on any press. The real handler is attached
        // in onShow so the dialog only closes on a correct code.
        builder.setPositiveButton("ok",null);
        builder.setNegativeButton("cancel", null);
        builder.setCancelable(false);
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        // Numeric keyboard with the digits masked as typed.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        builder.setView(input);
        builder.setIcon(R.drawable.key);
        final AlertDialog mAlertDialog = builder.create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String valor = input.getText().toString();
                        // Calling equals on the configured code means empty input simply fails to
                        // match instead of throwing.
                        if(AppConfig.CODE.equals(valor)){
                            MyDynamicToast.informationMessage(SplashActivity.this, "Ingresando...");
                            Intent i = new Intent(SplashActivity.this, LoginActivity.class);
                            startActivity(i);
                            finish();
                        }else{
                            MyDynamicToast.informationMessage(SplashActivity.this, "Codigo Incorrecto");
                        }
                    }
                });
            }
        });
        mAlertDialog.show();

    }

    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
