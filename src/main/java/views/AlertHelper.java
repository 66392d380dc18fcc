package views;

import android.app.AlertDialog;

/**
 * One shared alert slot (the token list's "no network" alert): the builder and the dialog it made.
 */
public class AlertHelper {
	public static AlertHelper instance;
	public AlertDialog.Builder builder;
	public AlertDialog dialog;
}
