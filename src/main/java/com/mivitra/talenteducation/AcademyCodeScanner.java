/*
 * Scans a code with the ZXing camera view and returns its text. The camera starts in onResume and
 * stops in onPause, so it is released whenever the screen leaves the foreground. The first decoded
 * result is returned with RESULT_OK in the "CODE" extra and the activity finishes, so only one
 * scan is ever delivered.
 */
package com.mivitra.talenteducation;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans the academy QR code (AcademyQrCode) and returns its text as the "CODE" extra with
 * RESULT_OK. CAMERA is requested by the caller (TeacherLogin).
 */
public class AcademyCodeScanner extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView zXingScannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Scan Academy Code");
        zXingScannerView = new ZXingScannerView(this);
        setContentView(zXingScannerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered before the camera starts so the first decoded frame already
        // reaches handleResult.
        zXingScannerView.setResultHandler(this);
        zXingScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping here frees the camera for other apps and for the next onResume.
        zXingScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        setResult(RESULT_OK, new Intent().putExtra("CODE", result.getText()));
        finish();
    }
}
