/*
 * Runs a license setup wizard as an activity whose whole UI is built in code: a ViewFlipper of
 * pages above a row with Previous and Go buttons, all found later by the numeric ids set here. Go
 * and Previous act on the id of the page the flipper currently shows, so each page id decides what
 * the buttons do. On the credentials step a login dialog checks the email and password, builds a
 * request URL and hands it to ResetLicenseTask. That task fetches a short reply through
 * downloadString and either moves to the final page or shows an error toast. The static appUrl
 * comes from the launching intent, and the static progressDialog is shown by the login dialog and
 * dismissed by the task.
 */
package com.solroren.protection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Wizard extends Activity
{
	/**
	 * Static, so it holds the extra read by the most recently created wizard instance; onGoClicked
	 * opens it when the user chooses to buy.
	 */
	private static String appUrl;
	/**
	 * Created on the first OK click and reused after that. Being static, it keeps the Context it
	 * was first built with across wizard instances.
	 */
	private static ProgressDialog progressDialog;

	/* AsyncTask used to change the license email on the license server. */
	private class ResetLicenseTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * Runs off the UI thread and uses only the first URL. An IOException from connecting, a
		 * timeout or reading becomes a fixed message, which onPostExecute handles like any other
		 * reply that is not SUCCESS.
		 */
		protected String doInBackground(String... urls)
		{
			String result = "";

			try
			{
				result = downloadString(urls[0]);
			}
			catch (IOException e)
			{
				return "Unable to communicate with Solroren server.";
			}

			return result;
		}

		/**
		 * Runs on the UI thread, so it may touch views. The reply must equal "SUCCESS" exactly;
		 * downloadString has already trimmed whitespace and unused buffer padding.
		 */
		protected void onPostExecute(String result)
		{
			progressDialog.dismiss();

			if (result.equals("SUCCESS") == true)
			{
				// Moves from the credentials page to the next page, relabels Go as Finish and
				// disables Previous so the user cannot step back after the change.
				ViewFlipper vf = (ViewFlipper)findViewById(1);
				vf.showNext();

				((Button)findViewById(3)).setText("Finish");
				((Button)findViewById(2)).setEnabled(false);
			}
			else
			{
				Toast t;

				// The String switch compares with equals. "ERR_RESET", the IOException message and
				// any other text all get the generic failure toast.
				switch(result)
				{
					case "ERR_LOGIN":
						t = Toast.makeText(getApplicationContext(), "Incorrect login information!", Toast.LENGTH_SHORT);
						break;
					case "ERR_RESET":
					default:
						t = Toast.makeText(getApplicationContext(), "Failed to change license email! Please try again.", Toast.LENGTH_SHORT);
						break;

				}

				t.show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		/* Retrieve application url from intent. */
		appUrl = this.getIntent().getStringExtra("STR_APP_URL_KEY");

		// Holds one entry, which is "" when no account preference is saved.
		ArrayList<String> accounts = new ArrayList<>();

		/* Open preferences file and fetch user email account if exists. */
		SharedPreferences prefs = this.getApplicationContext().getSharedPreferences("com.solroren.protection_preferences", Context.MODE_PRIVATE);

		String acc = prefs.getString("key_pflicense_account", "");
		accounts.add(acc);

		/* Resize accounts array to fit number of entries. */
		accounts.trimToSize();

		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setOrientation(LinearLayout.VERTICAL);

		// Height 0 with weight 1 makes the flipper fill the vertical space the button row leaves.
		LayoutParams vflp = new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
		vflp.setMargins(20, 20, 20, 20);

		ViewFlipper vf = new ViewFlipper(this);
		vf.setId(1);
		vf.setLayoutParams(vflp);

		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout buttonsLayout = new LinearLayout(this);
		buttonsLayout.setLayoutParams(llp);
		buttonsLayout.setPadding(15, 10, 15, 10);

		// Width 0 with weight 1 on both buttons splits the row evenly; both buttons share this one
		// params object.
		LayoutParams buttonsLP = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
		buttonsLP.setMargins(5, 0, 5, 0);

		Button button_prev = new Button(this);
		button_prev.setLayoutParams(buttonsLP);
		button_prev.setId(2);
		button_prev.setText("Previous");

		Button button_go = new Button(this);
		button_go.setLayoutParams(buttonsLP);
		button_go.setId(3);
		button_go.setText("Go");

		buttonsLayout.addView(button_prev);
		buttonsLayout.addView(button_go);

		linLayout.addView(vf);
		linLayout.addView(buttonsLayout);

		setContentView(linLayout);

		/* Define button event listeners. */
		button_go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onGoClicked(v);
			}
		});

		button_prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPreviousClicked(v);
			}
		});

		// Previous starts disabled because the first page has nothing before it.
		button_prev.setEnabled(false);

		/* Build UI dialog view pages. */
		vf.addView(buildLicensePage(10), 0, lp);
		vf.addView(buildNoAccountPage(11), 1, lp);
	}

	/* License choices page. */
	private View buildLicensePage(int id)
	{
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setLayoutParams(lp);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setId(id);

		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp.setMargins(0, 0, 0, 15);

		TextView textview = new TextView(this);
		textview.setLayoutParams(llp);
		textview.setText("The application couldn't detect a valid license on this device.\r\nIn order to proceed, you may:");
		textview.setTextAppearance(this, android.R.style.TextAppearance_Medium);

		RadioButton rb_buy = new RadioButton(this);
		rb_buy.setTextSize(16.0f);
		RadioButton rb_retrieve = new RadioButton(this);
		rb_retrieve.setTextSize(16.0f);
		RadioButton rb_continue = new RadioButton(this);
		rb_continue.setTextSize(16.0f);

		rb_buy.setId(113);
		rb_retrieve.setId(114);
		rb_continue.setId(115);

		rb_buy.setText("Buy a license from Solroren website");
		rb_retrieve.setText("Already have a license from Solroren website");
		rb_continue.setText("Buy later and continue with limited features");
		rb_buy.setChecked(true);

		RadioGroup choices = new RadioGroup(this);
		choices.setLayoutParams(llp);
		choices.setId(218);

		choices.addView(rb_buy);
		choices.addView(rb_retrieve);
		choices.addView(rb_continue);

		linLayout.addView(textview);
		linLayout.addView(choices);

		// Relabels Go to match what the chosen option will do; any other id leaves the label as it
		// is.
		choices.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Button buttonGo = (Button)findViewById(3);

				switch (checkedId) {
					case 113:
						buttonGo.setText("Go");
						break;
					case 114:
						buttonGo.setText("Next");
						break;
					case 115:
						buttonGo.setText("Close");
						break;
				}
			}
		});

		return linLayout;
	}

	/* No account choices page. */
	private View buildNoAccountPage(int id)
	{
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setLayoutParams(lp);
		linLayout.setOrientation(LinearLayout.VERTICAL);
		linLayout.setId(id);

		TextView textview = new TextView(this);
		textview.setText("There are no accounts registered on device.\r\nPlease add the license email account entered during your purchase from Solroren website");
		textview.setTextAppearance(this, android.R.style.TextAppearance_Medium);

		linLayout.addView(textview);

		return linLayout;
	}

	/**
	 * Acts on the visible page id. For example, with 114 checked on page 10, Go shows page 11 and
	 * enables Previous; Go on page 11 then returns RESULT_OK and closes.
	 */
	@SuppressWarnings({ "deprecation", "WrongConstant" })
	private void onGoClicked(View view)
	{
		ViewFlipper vf = (ViewFlipper)findViewById(1);

		switch (vf.getCurrentView().getId())
		{
			case 10: /* License choices page. */
				RadioGroup rg0 = (RadioGroup)findViewById(218);

				switch (rg0.getCheckedRadioButtonId())
				{
					// No break follows startActivity, so control falls into case 115 and opening
					// the website also closes the wizard. No result is set, so the caller gets the
					// default RESULT_CANCELED.
					case 113: /* Buy new license. */
						/* Open website url in a new intent. */
						Uri uri = Uri.parse(appUrl);
						startActivity(new Intent(Intent.ACTION_VIEW, uri));

					case 115:
						/* Close the wizard. */
						finish();

						break;

					case 114: /* Retrieve/change license. */
						vf.showNext();
						((Button)findViewById(2)).setEnabled(true);
						// Returns without finishing, so the wizard stays open on the next page.
						return;

					default:
						/* Do nothing. */
						return;
				}

				break;

			case 11: /* No accounts page. */
				// completeSetup has an empty body, so this path only reports RESULT_OK and closes.
				completeSetup();
				setResult(RESULT_OK);
				finish();

				break;

			case 12: /* Choose account page. */
				RadioGroup rg1 = (RadioGroup)findViewById(219);

				switch(rg1.getCheckedRadioButtonId())
				{
					case 116: /* Change/retrieve license. */
						/* If only one account available, proceed automatically. */
						vf.showNext();

						// After showNext, if spinner 410 holds exactly one item, onGoClicked runs
						// again for the page now shown, so no extra tap is needed.
						Spinner spinner = (Spinner)findViewById(410);

						if (spinner.getCount() == 1)
							onGoClicked(view);

						break;

					case 117: /* Complete button. */
						/* Close the setup wizard. */
						completeSetup();
						setResult(RESULT_OK);
						finish();
				}

				break;

			case 13: /* Credentials input page. */
				// The selected spinner item is cast to String and becomes the device email that
				// the login dialog sends as the license parameter.
				showLoginDialog((String)((Spinner)findViewById(410)).getSelectedItem());
				break;

			// Reached after ResetLicenseTask succeeds, when Go reads Finish.
			case 14: /* Final page. */
				/* Close activity with success result code sent back to caller. */
				setResult(RESULT_OK);
				finish();
				break;
		}
	}

	/**
	 * view is the Previous button itself. On pages 11 and 12 it is disabled before showPrevious,
	 * while the id still names the page being left.
	 */
	private void onPreviousClicked(View view)
	{
		ViewFlipper vf = (ViewFlipper)findViewById(1);

		switch (vf.getCurrentView().getId())
		{
			case 11: /* No accounts page. */
				/* Disable button as it is not needed anymore. */
				view.setEnabled(false);
				break;

			case 12: /* Choose account page. */
				/* Disable the button as it's not needed anymore. */
				view.setEnabled(false);
		}

		// On other pages Previous stays enabled.
		vf.showPrevious();
	}

	/* Finishes the setup; currently does nothing. */
	private void completeSetup()
	{
	}

	/* Attemp to download a string from specified URL. */
	private String downloadString(String url) throws IOException
	{
		// Stays null until the stream opens, so finally closes only a stream that exists; errors
		// from URL parsing or connect still reach the caller.
		InputStream is = null;

		try
		{
			/* Open a stream from the supplied URL. */
			URL server_url = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)server_url.openConnection();
			// Connect waits up to 15 s and each read up to 10 s. A timeout, or an HTTP error
			// status on getInputStream, surfaces as an IOException.
			conn.setReadTimeout(10000 /* Milliseconds */);
			conn.setConnectTimeout(15000 /* Milliseconds */);
			conn.setDoInput(true);

			/* Open the stream */
			conn.connect();
			is = conn.getInputStream();

			/* Convert the stream into a string. */
			return (readStream(is, 10).trim());
		}
		finally
		{
			if (is != null)
				is.close();
		}
	}

	/* Performs basic email check, returns true if valid, false otherwise. */
	private static boolean isValidEmail(CharSequence target)
	{
		if (target == null)
			return false;

		// matches() needs the whole string to fit the pattern, so leading or trailing spaces make
		// the email invalid.
		return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	/* Login and reset license info dialog. */
	@SuppressWarnings({"deprecation"})
	private void showLoginDialog(String email)
	{
		// The OK handler is set in onShow, not through setPositiveButton, because the builder's
		// handler closes the dialog even when input is rejected.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		/* Define the buttons. */
		builder.setPositiveButton(android.R.string.ok, null);
		builder.setNegativeButton(android.R.string.cancel, null);

		/* Setup strings placeholders. */
		builder.setTitle("Solroren login");
		builder.setMessage("Login to your Solroren account");
		builder.setIcon(android.R.drawable.ic_dialog_info);

		LinearLayout linLayout = new LinearLayout(this);
		linLayout.setOrientation(LinearLayout.VERTICAL);

		LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llp.setMargins(20, 10, 20, 10);

		EditText email_box = new EditText(this);
		// Ids 320 and 310 let the click handler find the boxes through dialog.findViewById.
		final int EMAIL_TEXTBOX_ID = 320;
		email_box.setId(EMAIL_TEXTBOX_ID);
		email_box.setHint("Email");
		// The visible text starts empty; the user types their account email, which is separate
		// from this tag.
		email_box.setTag(email); /* Store current device pflicense email inside the object itself, returned to the edit box later using dialog object. */

		EditText pass_box = new EditText(this);
		pass_box.setTransformationMethod(new PasswordTransformationMethod());
		final int PASSWORD_TEXTBOX_ID = 310;
		pass_box.setId(PASSWORD_TEXTBOX_ID);
		pass_box.setHint("Password");

		linLayout.addView(email_box);
		linLayout.addView(pass_box);

		email_box.setLayoutParams(llp);
		pass_box.setLayoutParams(llp);

		builder.setView(linLayout);

		// Captured as final for the anonymous listeners, where this would mean the listener.
		final Context context = this;
		final AlertDialog dialog = builder.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				// The positive button is available once the dialog is shown.
				Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				b.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						/* Verify checkout credentials... */
						EditText password_box = (EditText)dialog.findViewById(PASSWORD_TEXTBOX_ID);
						String password = password_box.getText().toString();

						EditText email_box = (EditText)dialog.findViewById(EMAIL_TEXTBOX_ID);
						String device_email = (String)email_box.getTag();
						String user_email = email_box.getText().toString();

						// Both checks must pass, or a toast appears and the dialog stays open.
						// Past this point each value is percent-encoded with Uri.encode, so an &
						// or = in the password cannot split the query.
						if ((isValidEmail(user_email) == false) || password.equals(""))
						{
							CharSequence text = "Invalid login information!";
							Toast toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
							toast.show();

							return;
						}

						/* URL Format: http://domain.com/uri?username={EMAIL}&password={PASSWORD}&license={LICENSE} */
						String build_url = app.util2.ServerAddress.resolve(context, String.format("http://203.0.113.10:1080/checkout/reset_license.php?username=%s&password=%s&license=%s", Uri.encode(user_email), Uri.encode(password), Uri.encode(device_email)));

						/* Show progress while contacting the server. */
						if (progressDialog == null)
							progressDialog = new ProgressDialog(context);

						// Set again on every click because the instance may be reused. Not
						// cancelable, so Back cannot dismiss it while the request runs.
						progressDialog.setMessage("Contacting server...");
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(false);
						progressDialog.show();

						ConnectivityManager connMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

						// The progress dialog is already showing here. With no connection it is
						// dismissed at once and the login dialog stays open for another try, with
						// no message.
						if (networkInfo != null && networkInfo.isConnected())
						{
							// onPostExecute dismisses the progress dialog when the request ends.
							new ResetLicenseTask().execute(build_url);

							/* Dismiss the popup dialog as we are waiting for the task to finish. */
							dialog.dismiss();
						}
						else
						{
							/* No network: the task will not run, so do not leave the progress dialog up. */
							progressDialog.dismiss();
						}
					}
				});
			}
		});

		// Showing triggers onShow, which installs the OK handler; Cancel keeps the builder's
		// default of just closing.
		dialog.show();
	}

	/* Read at most length characters from a stream; unused buffer slots stay '\0'. */
	private String readStream(InputStream is, int length) throws IOException
	{
		// Decodes UTF-8 into a fixed buffer. With length 10 and reply "SUCCESS", the buffer holds
		// 7 letters and 3 '\0' characters. The String keeps all 10, and downloadString's trim
		// strips the '\0' characters because trim removes characters at or below U+0020. Longer
		// replies are cut to 10 characters; "ERR_LOGIN" (9) still fits.
		Reader reader = new InputStreamReader(is, "UTF-8");
		char[] buffer = new char[length];

		reader.read(buffer);
		return (new String(buffer));
	}
}
