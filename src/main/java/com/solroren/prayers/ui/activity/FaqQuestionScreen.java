/*
 * Shows one FAQ question and its answer in a WebView, built from a raw HTML template, together
 * with a rating bar. The FAQ and language ids come from intent extras sent with ACTION_FAQ_VIEW.
 * The rating is stored in the provider as an integer of tenths, and a negative stored value means
 * the rating is shown read-only. On close, a changed rating is written back before the activity
 * finishes.
 */
package com.solroren.prayers.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RatingBar;

import com.solroren.prayers.lite.R;
import com.solroren.prayers.provider.FaqDataProvider;
import com.solroren.prayers.service.faq.FaqQARecord;
import com.solroren.update.utils.Logger;
import com.solroren.utils.LanguageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class FaqQuestionScreen extends Activity {

    public static final String ACTION_FAQ_VIEW = "com.solroren.prayers.action.FAQ_VIEW";
    public static final String EXTRA_FAQ_ID = "extra_faq_id";
    public static final String EXTRA_FAQ_LANG_ID = "extra_faq_lang_id";
    /**
     * Stays 0 unless the intent carries ACTION_FAQ_VIEW.
     */
    private int m_FaqId;
    private int m_FaqLangId;
    private FaqDataProvider m_faqProvider;
    private RatingBar m_ratingBar;
    private float m_fRating;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        Intent intent = getIntent();
        if (intent != null) {
            // Extras are read only for this action. Any other launch looks up FAQ 0 in language 0.
            if (ACTION_FAQ_VIEW.equals(intent.getAction())) {
            	m_FaqId = intent.getExtras().getInt(EXTRA_FAQ_ID);
            	m_FaqLangId = intent.getExtras().getInt(EXTRA_FAQ_LANG_ID);
            }
        }
		
		setContentView(R.layout.faq_question_screen);
		m_ratingBar = (RatingBar)findViewById(R.id.ratingBarUserRate);
		Button btnClose = (Button)findViewById(R.id.btnClose);
		WebView webView;
		
		webView = (WebView)findViewById(R.id.webview);
		
		m_faqProvider = FaqDataProvider.getInstance(this);
		// Looks up the record by both id and language, so the same id can exist in several
		// languages.
		FaqQARecord faqQARec = m_faqProvider.getFaqQARec(m_FaqId, m_FaqLangId);
		StringBuilder mainSB = new StringBuilder();

        // literal replacement, so '$' or '\' in the texts are kept as they are
        String faqContent = mainSB.append(getRawString(R.raw.faq_template))
                .toString()
                .replace("%queation%",faqQARec.getQuestion())
                .replace("%answer%",faqQARec.getAnswer());

		// The charset in the MIME type and the encoding argument both declare UTF-8, matching how
		// the template is read.
		webView.loadData(faqContent, "text/html; charset=utf-8", "UTF-8");

		// set user rates before showing the activity
		int nTempRate = m_faqProvider.getFaqUserRate(m_FaqId);
		// A negative stored rate is shown by its absolute value with the bar made read-only. For
		// example, -35 shows 3.5 and cannot be changed.
		if (nTempRate < 0) {
			nTempRate = Math.abs(nTempRate);
			m_ratingBar.setIsIndicator(true);
		}
		// Tenths become stars, so 35 becomes 3.5.
		m_fRating =  (nTempRate == 0 ? 0 : ((float) nTempRate) / 10);
		m_ratingBar.setRating(m_fRating);

		// configure CloseButton and RateBar
		btnClose.setOnClickListener(v -> {
			// Writes only when the rating differs from the one loaded. For example, 4.5 stars is
			// stored as 45.
			if (m_ratingBar.getRating() != m_fRating) {
				float nRating = m_ratingBar.getRating() * 10;
				m_faqProvider.addOrUpdateRate(m_FaqId, (int) (nRating));
			}
			finish();
		});
	}
	
	
	/**
	 * Reads a raw resource as UTF-8 text in 2048-character chunks. On an I/O error or running out of
	 * memory, whatever was appended so far is returned.
	 */
	private String getRawString(int resId) {
		Resources resources = getApplicationContext().getResources();
		InputStream inputStream = resources.openRawResource(resId);
		// If the 102400-character allocation below throws OutOfMemoryError, this empty builder is
		// what gets returned.
		StringBuilder buffer = new StringBuilder("");	
		
		try {
			buffer = new StringBuilder(102400);
			InputStreamReader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
			char[] receivebuffer = new char[2048];
			int bytecount = 0;
			int bytesumcount = 0;
			
			while ((bytecount = reader.read(receivebuffer)) > 0) {
				bytesumcount += bytecount;
				// Capacity starts at 102400 and is raised once the running character total reaches it.
				if (bytesumcount >= 102400)
					buffer.ensureCapacity(bytesumcount);
				buffer.append(receivebuffer, 0, bytecount);
			}
			
			inputStream.close();
			// Drops the unused part of the initial capacity before the string is built.
			buffer.trimToSize();
		} catch (IOException ex) {
			Logger.e("VersionInfoView: getRawString(), IOException");
		} catch (OutOfMemoryError ex) {
			Logger.e("VersionInfoView: getRawString(), OutOfMemory");
		}
		
		return buffer.toString();
	}
}
