// Stand-in for Google Play services' Google+ API (not served by any registry): only its API key.
package com.google.android.gms.plus;

public class Plus { public static final Object API = "plus"; }
