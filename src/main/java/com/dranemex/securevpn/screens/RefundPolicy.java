/*
 * An empty AppCompatActivity subclass with no members of its own.
 */
package com.dranemex.securevpn.screens;

import androidx.appcompat.app.AppCompatActivity;

public class RefundPolicy extends AppCompatActivity {
}
