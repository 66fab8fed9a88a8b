/* Stand-in for Google Play services (not on this machine): only the members the app calls. */
package com.google.android.gms.common.api;

public final class Api {
}
