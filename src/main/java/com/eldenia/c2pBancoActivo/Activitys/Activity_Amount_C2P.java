package com.eldenia.c2pBancoActivo.Activitys;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that Activity_C2P opens; it lies outside this code.
 */
public class Activity_Amount_C2P extends AppCompatActivity {
}
