package com.solroren.calendar.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.res2.LayoutResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;
import app.settings.Protection;
import app.util2.LogFileManager;

import com.solroren.utils.LanguageUtils;

public class About extends Activity {

    private Activity activity;
    
    /**
     * Looks up the label resource declared for this activity in the manifest and uses it as the
     * window title; a labelRes of 0 means no label was declared, so the title is left as is, and a
     * failed lookup is only logged.
     */
    private void resetTitle() {
        try {
            int labelRes = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (labelRes != 0) {
                activity.setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogFileManager.logError("About: resetTitle(),  exception:" + e.getMessage());
        }
    }
    
    @Override
    protected void attachBaseContext(final Context newBase) {
	super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
    }    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(LayoutResources.calendar_about);

	// When initLogFile returns true, a long toast tells the user that debug mode is on.
	if (LogFileManager.initLogFile(2, this)){
	    Toast.makeText(getApplicationContext(), StringResources.message_debug_mode, Toast.LENGTH_LONG).show();
	}

	final String marketUrl = "market://details?id=" + getPackageName();
	this.getResources().getString(StringResources.searchMarket);

	Protection protection = Protection.getInstance(this);
	protection.refreshLicense();
	TextView rateView = (TextView)findViewById(ViewIdResources.rateit);

	// The rate link stays visible only for market or lite builds.
	if (!protection.isMarketVersion() && !Protection.isLite()){
		rateView.setVisibility(View.GONE);
	}

	final About about = this;

	rateView.setOnClickListener(
	    v -> {
		// If starting the market intent throws, for example because no activity handles the market
		// scheme, the same ACTION_VIEW is sent with a web address instead.
		try{
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse(marketUrl));
		    about.startActivity(intent);
		} catch (Exception e) {
		    // no market app available, open the web site instead
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse("http://www.vendor.example"));
		    about.startActivity(intent);
		} 
	    }
	);

	String versionStr = "";
	String versionNumber = "";
	try {
	    versionNumber = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

	    // Takes the text after the last dot and opens a bracket. For versionName 3.2.57 this gives
	    // "57(", and the letters below plus the closing bracket can make "57(M.T)".
	    versionStr = versionNumber.substring(versionNumber.lastIndexOf(".") + 1) + "(";

	    if (protection.isMarketVersion()){
		versionStr += "M"; 
	    } else if (Protection.isLite()){
		versionStr += "L"; 
	    } else if (protection.isDirectCheckout()){
		versionStr += "F"; 
	    }

	    if (protection.isUnlicensed()) {
		versionStr += ".U";
	    } else if (!protection.isAdsOrUnlicensed()) {
		versionStr += ".T";
	    } 

	    if (protection.isLicensedWithoutAds()) {
		versionStr += ".A";
	    }

	    versionStr += ")";

	    if (LogFileManager.isLoggingEnabled()){
		versionStr += "-(Dbg)";
	    }

	    // Keeps the part before the last dot, so 3.2.57 becomes 3.2; if the package lookup fails,
	    // both strings stay empty and the format below receives empty values.
	    versionNumber = versionNumber.substring(0, versionNumber.lastIndexOf("."));

	} catch (PackageManager.NameNotFoundException e) {
	    LogFileManager.logError("About: onCreate(), NameNotFound exception: " + e.getMessage());
	}

	String fullApplicationVersion = String.format(getResources().getString(StringResources.version), versionNumber, versionStr);

	TextView versionNumberText = (TextView)findViewById(ViewIdResources.versionNumber);
	versionNumberText.setText(fullApplicationVersion);
	
	String copyrights = String.format(getResources().getString(StringResources.copyrights), "2009-2024");

	TextView copyrightsText = (TextView)findViewById(ViewIdResources.copyrights);

	copyrightsText.setText(copyrights);

	// The lite logo is shown for lite builds and for licenses without ads, and hidden otherwise.
	if (!Protection.isLite() && !protection.isLicensedWithoutAds()){
	    ((ImageView)findViewById(ViewIdResources.liteLogo)).setVisibility(View.GONE);
	} else {
	    ((ImageView)findViewById(ViewIdResources.liteLogo)).setVisibility(View.VISIBLE);
	}
	
	// This must be assigned before resetTitle(), which dereferences it.
	activity = this;
	
	resetTitle();
    }
}
