/*
 * Reports usage hits for an id to the UsageLib instance of the given context, optionally with
 * extra text. An IllegalStateException from that library is logged as a warning, so it does not
 * reach callers.
 */
package com.solroren.prayers.util;

import com.solroren.update.utils.Logger;

import android.content.Context;

import com.solroren.usage.UsageLib;

public class UsageHelper
{
	public static void hitUsage( int uId, Context ctx )
	{
		// An id of -1 means there is nothing to report, so the call returns without touching
		// UsageLib.
		if ( uId != -1 )
		{
			try
			{
				UsageLib.getInstance( ctx ).hitUsage( uId );
			}
			catch ( IllegalStateException e )
			{
				Logger.w( "UsageHelper: hitUsage(), Failure at hitUsage(" + uId + ")" + e.getMessage() );
			}
		}
	}

	public static void hitUsage( int uId, String subLogger, Context ctx )
	{
		if ( uId != -1 )
		{
			try
			{
				UsageLib.getInstance( ctx ).hitUsage( uId, subLogger );
			}
			catch ( IllegalStateException e )
			{
				Logger.w( "UsageHelper: hitUsage(), Failure at hitUsage(" + uId + "-" + subLogger + ")" + e.getMessage() );
			}
		}
	}

	public static void hitUsage( int uId, Boolean onOff, Context ctx )
	{
		if ( uId != -1 )
		{
			try
			{
				// The flag is sent as the extra text: "1" for true and "0" for false.
				UsageLib.getInstance( ctx ).hitUsage( uId, onOff.booleanValue() ? "1" : "0" );
			}
			catch ( IllegalStateException e )
			{
				Logger.w( "UsageHelper: hitUsage(), Failure at hitUsage(" + uId + "," + onOff + ")" + e.getMessage() );
			}
		}
	}

}
