/*
 * Lists the FAQ questions of one section, read from FaqDataProvider, with a spinner for choosing
 * the section. The update button (or finding no local questions) sends requests to
 * FaqUpdateService. Answers come back as PROCESS_RESPONSE broadcasts, and the inner receiver
 * writes them into the provider and refreshes the spinner or the list. The section id, the
 * language id and the provider instance are shared by the screen and the receiver. The provider is
 * fetched again whenever it is null, because onDestroy frees it. The receiver is registered before
 * any request is sent, unregistered in onPause and registered again in onResume.
 */
package com.solroren.prayers.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import com.solroren.prayers.lite.R;
import com.solroren.prayers.provider.FaqDataProvider;
import com.solroren.prayers.service.faq.FaqQARecord;
import com.solroren.prayers.service.faq.FaqSectionRecord;
import com.solroren.prayers.service.faq.FaqUpdateService;
import com.solroren.update.utils.Logger;
import com.solroren.prayers.util.faq.FaqCursorAdapter;
import com.solroren.utils.LanguageUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqListScreen extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Passed as the sort argument to every provider query in this class.
	 */
	private static final int m_nSort = 0;

	private FaqCursorAdapter m_FaqCursorAdapter;

	private ListView m_FaqListView;
	private SimpleCursorAdapter m_SimpleCursorAdapter;

	/**
	 * Starts at 1. onItemSelected replaces it with the id of the selected spinner row.
	 */
	private int m_nSectionId = 1;
	/**
	 * 1 when the current locale is Arabic, otherwise 0. It is used in every query and is passed on
	 * to the question screen.
	 */
	private int m_nLangId = 0;

	private FaqRequestReceiver m_Receiver;
	private FaqDataProvider m_faqProvider;

	/**
	 * Lets registerReceivers, onPause and onResume pair up, so the receiver is never registered
	 * twice.
	 */
	private boolean m_bReceiverRegistered = false;

	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// requestWindowFeature must be called before setContentView. The custom title layout is
		// applied only if the feature was granted.
		boolean bCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.faq_list_screen);
		if ( bCustomTitle )
		{
			getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.faq_list_title);
		}
		
		init();
	}

	/**
	 * Registers the response receiver first, so that an update started below cannot answer before
	 * anything is listening. It then loads the question list and binds the sections spinner.
	 */
	private void init() {
		// register receiver for PROCESS_RESPONSE
		registerReceivers();

		m_faqProvider = FaqDataProvider.getInstance(this);

		// config the screen
		if (120 == getResources().getDisplayMetrics().densityDpi)
			setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.faq_list_screen);

		// Find Views
		if (m_FaqListView == null)
			m_FaqListView = (ListView) findViewById(R.id.faq_list);

		// Must be set before the first query, because both cursors below are filtered by this
		// language.
		m_nLangId = LanguageUtils.isCurrentLocaleArabic(this) ? 1 : 0;
		// Set adapter, if necessary
		if (m_FaqCursorAdapter == null) {
			Cursor cursor = m_faqProvider.getAllQuestionsOfASection(m_nSectionId, m_nLangId, m_nSort);
			// An empty cursor counts the same as no cursor: the list is hidden and an update is
			// requested.
			if (cursor != null && cursor.getCount() > 0) {
				// bind adapter with cursor
                try {
                    m_FaqCursorAdapter = new FaqCursorAdapter(this, cursor);
                } catch (IllegalArgumentException ex) {
                    Logger.e("FaqListScreen: init(), FaqCursorAdapter exception.");
                    // If the adapter cannot be built, the cursor is closed here and the adapter
                    // stays null. The list then gets a null adapter.
                    cursor.close();
                }
            } else {
				if (cursor != null)
					cursor.close();
				m_FaqListView.setVisibility(View.GONE);
				// Starts the download with no user action. The list becomes visible again when
				// RefreshList finds rows.
				onClickUpdate();
            }
		}
		m_FaqListView.setAdapter(m_FaqCursorAdapter);
		m_FaqListView.setOnItemClickListener((parent, view, position, id) -> {
			Logger.d("FaqListScreen: init():onItemClick(), pos: " + position + ", id: " + id);
			Intent i = new Intent(view.getContext(), FaqQuestionScreen.class);
			i.setAction(FaqQuestionScreen.ACTION_FAQ_VIEW);
			// The row id from the adapter is narrowed to int and used as the FAQ id.
			i.putExtra(FaqQuestionScreen.EXTRA_FAQ_ID, (int) id);
			i.putExtra(FaqQuestionScreen.EXTRA_FAQ_LANG_ID, m_nLangId);
			startActivity(i);
		});

		ImageButton updateButton = (ImageButton) findViewById(R.id.btnUpdate);
		updateButton.setOnClickListener(this);

		Spinner sectionsSpinner = (Spinner) findViewById(R.id.faq_sections_spinner);
		//Bind SimpleCursorAdapter and spinner with the cursor
		String[] from = new String[] { "section_name" };
		// Maps the "section_name" column of each section row onto the spinnerTarget view.
		int[] to = new int[] { R.id.spinnerTarget};
		
		// This cursor belongs to the spinner adapter. refreshSections replaces it, and onDestroy
		// closes it through changeCursor(null).
		Cursor cursor = m_faqProvider.getAllSections(m_nLangId, m_nSort);
		m_SimpleCursorAdapter = new SimpleCursorAdapter(this, R.layout.audio_gallery_spinner_drop_down, cursor, from, to, 0);
		
		sectionsSpinner.setAdapter(m_SimpleCursorAdapter);
		sectionsSpinner.setOnItemSelectedListener(this);
	}
    

	/**
	 * Creates a Cursor, and adjusts the {@link SimpleCursorAdapter} of the sections spinner to use the Cursor.
	 */
	private void refreshSections() {
		// Create the Cursor of the FAQ sections
		Cursor cursor = m_faqProvider.getAllSections(m_nLangId, m_nSort);

        // Update the spinner's Adapter (close the old Cursor)
		m_SimpleCursorAdapter.changeCursor(cursor);
	}
	
	/**
	 * Returns early when already registered. The filter adds CATEGORY_DEFAULT, and intents with no
	 * category still match it.
	 */
	private void registerReceivers() {
		if (m_bReceiverRegistered)
			return;

		IntentFilter m_Filter = new IntentFilter(FaqRequestReceiver.PROCESS_RESPONSE);
		m_Filter.addCategory(Intent.CATEGORY_DEFAULT);
		
		m_Receiver = new FaqRequestReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(m_Receiver, m_Filter, RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(m_Receiver, m_Filter);
		}
		
		m_bReceiverRegistered = true;
	}
	
	/**
	 * Queries the current section and language again. When an adapter exists, changeCursor swaps
	 * in the new cursor and closes the old one.
	 */
	private void RefreshList() {
		if (m_faqProvider == null)
			m_faqProvider = FaqDataProvider.getInstance(this);
		
		Cursor listCursor = m_faqProvider.getAllQuestionsOfASection(m_nSectionId, m_nLangId, m_nSort);
		
		// The list is shown only when the section has at least one row. Otherwise it is hidden and
		// the unused cursor is closed.
		if (listCursor != null && listCursor.getCount() > 0) {
			m_FaqListView.setVisibility(View.VISIBLE);
			
			if (m_FaqCursorAdapter == null)
			{
                try {
                    m_FaqCursorAdapter = new FaqCursorAdapter(this, listCursor);
                } catch (IllegalArgumentException ex) {
                    Logger.e("FaqListScreen: RefreshList(), FaqCursorAdapter exception." + ex.getMessage());
                    listCursor.close();
                }
                m_FaqListView.setAdapter(m_FaqCursorAdapter);
			}
			else
				m_FaqCursorAdapter.changeCursor(listCursor);
		
			if (m_FaqListView != null)
				m_FaqCursorAdapter.notifyDataSetChanged();
		} else {
			m_FaqListView.setVisibility(View.GONE);
			if (listCursor != null)
				listCursor.close();
		}
	}

	@Override
	public void onClick(View view) {
		int nId = view.getId();
		Logger.d("FaqListScreen: onClick(), id: " + nId);
		if (nId == R.id.btnUpdate) {
			onClickUpdate();
		}
	}
	
	/**
	 * Sends two service requests, first the sections and questions, then the social data, each
	 * told apart by its "FaqRequest" extra. A third request, carrying the user rates not yet
	 * submitted, is sent only if the provider reports any.
	 */
	private void onClickUpdate() {
		// Service -> FaqSections And QA records
		Intent req = new Intent(this, FaqUpdateService.class);
		req.putExtra("FaqRequest", "REQ_COMMAND_GET_FAQ_SECTIONS_AND_QA");
		startService(req);

		// Service -> Users Rates And Average Rates for all QA records
		Intent ratesReq = new Intent(this, FaqUpdateService.class);
		ratesReq.putExtra("FaqRequest", "REQ_COMMAND_GET_FAQ_SOCIAL_DATA");
		startService(ratesReq);

		// check for user rates that still need to be submitted
		if (m_faqProvider == null)
			m_faqProvider = FaqDataProvider.getInstance(this);

		Cursor cursor = m_faqProvider.checkUserLikesRequireSubmitting();
		if (cursor.getCount() > 0) {
			JSONArray ratesArray = new JSONArray();
			for (int i = 0 ; i < cursor.getCount() ; i++) {
				int nRate = 0, nFAQId = -1;
				// Column names come from the provider's user-table definition, so these reads
				// follow that schema.
				nFAQId = cursor.getInt(cursor.getColumnIndex(FaqDataProvider.Faq.UserTable.QA_ID.m_sName));
				nRate = cursor.getInt(cursor.getColumnIndex(FaqDataProvider.Faq.UserTable.USER_RATE.m_sName));

				try {
					// Each pending rate becomes one object, for example rate 35 for FAQ 12 gives
					// {"rate":35,"faq_id":12}.
					ratesArray.put(new JSONObject().put("rate", nRate).put("faq_id", nFAQId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				cursor.moveToNext();
			}

			// Service -> Submit Rates to server
			Intent submitRateService = new Intent(this, FaqUpdateService.class);
			submitRateService.putExtra("FaqRequest", "REQ_COMMAND_UPDATE_RATES");
			// The whole array travels as a single JSON string extra.
			submitRateService.putExtra("REQ_ARGUMENT_RATES_STRING", ratesArray.toString());
			startService(submitRateService);
		}

		// The cursor is closed in both branches, after the loop has read everything.
		if (cursor != null) {
			cursor.close();
		}
	}

	private void onClickAccept() {
		ListAdapter adapter = m_FaqListView.getAdapter();
		if (adapter instanceof FaqCursorAdapter) {
			final FaqCursorAdapter fileChooserAdapter = (FaqCursorAdapter) adapter;
			final Object selectedItem = fileChooserAdapter.getSelectedItem();
			if (selectedItem instanceof CharSequence[]) {
				final CharSequence[] result = (CharSequence[]) selectedItem;
			}
		}
		setResult(RESULT_CANCELED, null);
		finish();
	}

	private void onClickCancel() {
		setResult(RESULT_CANCELED, null);
		finish();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int position, long id) {
		Logger.d("FaqListScreen: onItemSelected(), pos: " + position + ", id: " + id);
		// The spinner row id is the _id column of the section cursor, so it selects the section
		// directly. The list is reloaded right away.
		m_nSectionId = (int) id;
		
		RefreshList();
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
		
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		final FaqPreview retained = new FaqPreview(m_FaqListView, m_FaqCursorAdapter);
		m_FaqListView = null;
		m_FaqCursorAdapter = null;
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Registers again after onPause, so responses that arrive while the screen is visible are
		// handled.
		if (!m_bReceiverRegistered)
			registerReceivers();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		// Unregisters while paused, so broadcasts sent while the screen is in the background are
		// not handled. The flag is cleared so that onResume registers a new receiver.
		if (m_bReceiverRegistered) {
			try {
				unregisterReceiver(m_Receiver);
			} catch (IllegalArgumentException ex) {
				// Do nothing
			}
			
			m_bReceiverRegistered = false;
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// onPause has usually unregistered the receiver already, so the exception for an
			// unregistered receiver is expected and ignored.
			unregisterReceiver(m_Receiver);
		} catch (IllegalArgumentException ex) {
			// Do nothing
		}
		
		// changeCursor(null) closes each adapter's cursor before the provider's database is freed.
		if (m_FaqCursorAdapter != null)
			m_FaqCursorAdapter.changeCursor(null);
		if (m_SimpleCursorAdapter != null)
			m_SimpleCursorAdapter.changeCursor(null);
		
		if (m_faqProvider != null) {
			m_faqProvider.freeDBase();
			m_faqProvider = null;
		}
		
		super.onDestroy();
	}
	
	/**
	 * Takes the last path segment and parses the part before the last '.' or the last '-' as a
	 * decimal id. The '-' cut is applied to the whole segment, so "45-2.mp3" gives 45 and
	 * "123.mp3" gives 123. A segment that does not parse, such as "7.x-1" (cut to "7.x"), logs an
	 * error and returns 0.
	 */
	public static int
	getFileIdFromUri(final Uri uri) {
        String strLastSegment = uri.getLastPathSegment();
        String strFileName = strLastSegment;
        if (strLastSegment.contains("."))
        	strFileName = strLastSegment.substring(0, strLastSegment.lastIndexOf("."));
        if (strLastSegment.contains("-"))
        	strFileName = strLastSegment.substring(0, strLastSegment.lastIndexOf("-"));
        
        try {
    		int nFileId = Integer.parseInt(strFileName, 10);
    		return nFileId;
    	} catch (NumberFormatException ex) {
    		Logger.e("FaqListScreen: getFileIdFromUri(), Invalid FileName: " + ex.getMessage());
    	}
        
        return 0;
	}
	
	
	/**
	 * Pairs a list view with its adapter. Both are fixed at construction.
	 */
	private static class FaqPreview
    {
		private final ListView m_ListView;
		private final FaqCursorAdapter m_Adapter;
		
		public FaqPreview(
				final ListView listView,
				final FaqCursorAdapter adapter)
		{
			m_ListView = listView;
			m_Adapter = adapter;
		}
		
		public ListView getListView()
		{
			return m_ListView;
		}
		
		public FaqCursorAdapter getAdapter()
		{
			return m_Adapter;
		}
    }
	
	
	/**
	 * Handles PROCESS_RESPONSE broadcasts. It dispatches on the prefix of the "FaqResponse"
	 * command extra. A non-empty error extra is shown as a toast and ends handling for that
	 * command.
	 */
	public class FaqRequestReceiver extends BroadcastReceiver {

		public static final String PROCESS_RESPONSE = "com.solroren.prayers.action.PROCESS_RESPONSE";

		@Override
		public void onReceive(Context context, Intent intent) {
			String strAction = intent.getAction();
			// onDestroy nulls the provider, so it is fetched again from the receiving context when
			// needed.
			if (m_faqProvider == null)
				m_faqProvider = FaqDataProvider.getInstance(context);

			if (strAction.equals(PROCESS_RESPONSE)) {
				/* Response has arrived, lets process it */
				String strFaqSectionQaCmd = intent.getStringExtra("FaqResponse");
				String strFaqSectionQaResponseString = intent.getStringExtra("FaqResponseMessage");
				String strFaqResponseError = intent.getStringExtra("FaqResponseError");

				// Both the command and the message are required, so a response that carries only
				// an error extra is dropped without a toast.
				if (strFaqSectionQaCmd == null || strFaqSectionQaResponseString == null)
					return;

				if (strFaqSectionQaCmd.startsWith("REQ_COMMAND_GET_FAQ_SECTIONS_AND_QA")) {
					if (strFaqResponseError != null && strFaqResponseError.length() > 0) {
						Toast.makeText(FaqListScreen.this, "Audio Gallery: " + strFaqResponseError, Toast.LENGTH_LONG).show();
						return;
					}

					JSONArray jsonArray;
					JSONObject jsonObject;

					try {
						// Counts question and section records together. For example, 3 questions
						// and 2 sections make the toast report 5.
						int nInsertedCounter = 0;

						Logger.d("FaqListScreen.FaqRequestReceiver: onReceive(), response: " + strFaqSectionQaResponseString);
						jsonObject = new JSONObject(strFaqSectionQaResponseString);

						// check if there is a QA records
						if (jsonObject.has("faq_record_list")) {
							jsonArray = jsonObject.getJSONArray("faq_record_list");
							for (int i = 0; i < jsonArray.length(); i++) {
								FaqQARecord qa_record = new FaqQARecord(jsonArray.getJSONObject(i));
								Logger.d("FaqListScreen.FaqRequestReceiver: onReceive()_1, AddFaqQA: " + qa_record.getQuestion());

								// add record to database
								m_faqProvider.addOrUpdateFaqInfoRecord(qa_record);
								nInsertedCounter++;
							}
						}

						// check if there is a Section records
						if (jsonObject.has("faq_section_list")) {
							jsonArray = jsonObject.getJSONArray("faq_section_list");
							for (int i = 0; i < jsonArray.length(); i++) {
								FaqSectionRecord section_record = new FaqSectionRecord(jsonArray.getJSONObject(i));
								Logger.d("FaqListScreen.FaqRequestReceiver: onReceive()_2, AddFaqSec: " + section_record.getFaqSectionName());

								// add record to database
								m_faqProvider.addOrUpdateSectionRecord(section_record);
								nInsertedCounter++;
							}
							// Only the sections spinner is refreshed here. The question list is
							// refreshed when the social-data response arrives.
							refreshSections();
						}

						if (nInsertedCounter > 0) {
							Toast.makeText(FaqListScreen.this,
									context.getString(R.string.toast_faq_updates_brief, nInsertedCounter), Toast.LENGTH_LONG)
									.show();
						} else
							Toast.makeText(FaqListScreen.this, R.string.toast_faq_no_updates_available, Toast.LENGTH_LONG).show();

					} catch (JSONException ex) {
						Logger.e("FaqListScreen.FaqRequestReceiver: onReceive()_3, InvalidJson: " + ex.getMessage());
					}
					return ;
				}

				// response from REQ_COMMAND_GET_FAQ_SOCIAL_DATA
				if (strFaqSectionQaCmd.startsWith("REQ_COMMAND_GET_FAQ_SOCIAL_DATA")) {
					if (strFaqResponseError != null && strFaqResponseError.length() > 0) {
						Toast.makeText(FaqListScreen.this, "Audio Gallery: " + strFaqResponseError, Toast.LENGTH_LONG).show();
						return;
					}

					JSONArray jsonArray;
					JSONObject jsonObject;

					try {
						// The social table is emptied before the new rows are added, so it holds
						// only this response's rows. A JSON error during the loop leaves only the
						// rows added up to that point.
						m_faqProvider.truncateSocialInfo();

						jsonObject = new JSONObject(strFaqSectionQaResponseString);
						jsonArray = jsonObject.getJSONArray("data");
						for (int i = 0; i < jsonArray.length(); i++) {
							int nFAQId = jsonArray.getJSONObject(i).getInt("qa_id");
							int nAverageRate = jsonArray.getJSONObject(i).getInt("average_rate");
							// The "user_count" value is stored as the third argument of
							// addSocialInfo.
							int nUserRate = jsonArray.getJSONObject(i).getInt("user_count");

							m_faqProvider.addSocialInfo(nFAQId, nAverageRate, nUserRate);
						}
						// Reloads the list so that the new social data is shown.
						RefreshList();

					} catch (JSONException ex) {
						Logger.e("FaqListScreen.FaqRequestReceiver: onReceive()_4, InvalidJson: " + ex.getMessage());
					}
					return;
				}

                if (strFaqSectionQaCmd.startsWith("REQ_COMMAND_UPDATE_RATES")) {
                    if (strFaqResponseError != null && strFaqResponseError.length() > 0) {
                        Toast.makeText(FaqListScreen.this, "Audio Gallery: " + strFaqResponseError, Toast.LENGTH_LONG).show();
                        return;
                    }

                    try {
						if (m_faqProvider == null)
							m_faqProvider = FaqDataProvider.getInstance(context);

						// Called only when the submit response has no error, which lets the
						// provider update the stored rates after they were accepted.
						m_faqProvider.updateRatesAfterSubmitting();

                    } catch (NumberFormatException ex) {
                        Logger.e("FaqListScreen.FaqRequestReceiver: onReceive()_5, Invalid DownloadRef: " + ex.getMessage());
                    }
                }
            }
        }
    }
}
