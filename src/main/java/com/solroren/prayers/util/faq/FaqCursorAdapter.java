/*
 * Binds FAQ rows from a cursor into faq_item_layout rows, filling in the title, a title colour
 * based on version, an average-rating bar and a user-count line. bindView walks FROM_DATA and
 * TO_RES_IDS together, matching each column to its view by index. getItem turns a cursor row into
 * its id string, and getSelectedItem resolves the position stored by setSelection through getItem.
 */
package com.solroren.prayers.util.faq;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.solroren.prayers.lite.R;
import com.solroren.prayers.provider.FaqDataProvider;
import com.solroren.update.utils.Logger;

public class FaqCursorAdapter extends SimpleCursorAdapter
{

	private final static String[] FROM_DATA = new String[] { FaqDataProvider.Faq.MainTable._ID.m_sName,
															FaqDataProvider.Faq.MainTable.TITLE.m_sName,
															FaqDataProvider.Faq.MainTable.VERSION_ID.m_sName,
															FaqDataProvider.Faq.SocialInfoTable.AVERAGE_RATE.m_sName,
															FaqDataProvider.Faq.SocialInfoTable.USER_COUNT.m_sName };

	/**
	 * Index 0 (the id) has no view, which is why bindView starts at 1. Indexes 1 and 2 share
	 * textTitle, so the title text is set first and the version column only recolours it.
	 */
	private final static int[] TO_RES_IDS = new int[] { 0, R.id.textTitle, R.id.textTitle, R.id.ratingBarAverageRate,
														R.id.textUserCount };

	private int m_SelectedItem;

	public FaqCursorAdapter( Context context, Cursor c )
	{
		super( context, R.layout.faq_item_layout, c, FROM_DATA, TO_RES_IDS );
		// -1 means nothing is selected, and getItem returns null for it.
		m_SelectedItem = -1;
	}

	@Override
	public Object getItem( int position )
	{
		if ( position < 0 )
		{
			return null;
		}
		Object rc = super.getItem( position );
		if ( rc instanceof Cursor )
		{
			Cursor cursor = (Cursor) rc;
			String sid = cursor.getString( cursor.getColumnIndexOrThrow( FROM_DATA[0] ) );
			if ( sid != null )
			{
				// Callers get a one-element CharSequence array holding the row id instead of the
				// cursor; if the id is null, the cursor itself is returned.
				rc = new CharSequence[] { sid };
			}

		}
		return rc;
	}

	public void setSelection( int position )
	{
		m_SelectedItem = position;
	}

	public Object getSelectedItem()
	{
		Logger.d( "FaqCursorAdapter: getSelectedItem(), " );
		return getItem( m_SelectedItem );
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent )
	{
		View rc = super.getView( position, convertView, parent );

		Object item = super.getItem( position );

		if ( item instanceof Cursor )
		{
			Cursor c = (Cursor) item;
			// the row's columns are read but their values are not used
			c.getInt( c.getColumnIndexOrThrow( FROM_DATA[0] ) );
			c.getString( c.getColumnIndexOrThrow( FROM_DATA[1] ) );
			c.getInt( c.getColumnIndexOrThrow( FROM_DATA[2] ) );
			c.getInt( c.getColumnIndexOrThrow( FROM_DATA[3] ) );
			c.getInt( c.getColumnIndexOrThrow( FROM_DATA[4] ) );
		}
		return rc;
	}

	@Override
	public View newView( Context context, Cursor cursor, ViewGroup parent )
	{
		return super.newView( context, cursor, parent );
	}

	@Override
	public void bindView( View view, Context context, Cursor cursor )
	{

		final int count = FROM_DATA.length;
		// set by the rating bar and shown with the user count
		float averageRatePerCent = 0.0f;
		// Loop order matters: the rating bar at index 3 sets averageRatePerCent before the user
		// count at index 4 is formatted with it.
		for ( int i = 1; i < count; i++ )
		{
			View v = view.findViewById( TO_RES_IDS[i] );
			if ( v != null )
			{
				String text = cursor.getString( cursor.getColumnIndexOrThrow( FROM_DATA[i] ) );
				if ( text == null )
				{
					text = "";
				}

				if ( v instanceof TextView )
				{
					if ( i == 2 )
					{
						FaqDataProvider provider;

						provider = FaqDataProvider.getInstance( context );

						// The latest version id is made a string so it can be compared with the
						// column text; a match colours the title red and any other value black.
						String s = "" + provider.getLatestVersionId();
						if ( text.equals( s ) )
						{
							((TextView) v).setTextColor( Color.RED );
						}
						else
						{
							((TextView) v).setTextColor( Color.BLACK );
						}
					}
					else
					{
						if ( i == 4 )
						{
							String userCount = context.getString( R.string.user_suffix_text );
							// For example, an average of 4.5 and a count of 12 give "(4.5) 12 "
							// followed by the user suffix string.
							text = "(" + averageRatePerCent + ") " + text + " " + userCount;
						}
						Logger.d( "FaqCursorAdapter: bindView(), text: " + text );
						setViewText( (TextView) v, text );
					}
				}
				else if ( v instanceof RatingBar )
				{
					RatingBar rb = ((RatingBar) v);
					if ( text.length() != 0 )
					{
						try
						{
							int rate100weight = Integer.parseInt( text );
							// The stored value is ten times the rating, so "45" becomes 4.5 stars;
							// an empty or unparsable value leaves the rating at 0.
							averageRatePerCent = (float) rate100weight / 10.0f;
						}
						catch ( NumberFormatException e )
						{
							Logger.e( "FaqCursorAdapter: bindView(), NumberFormatException: " + text );
						}

					}
					Logger.d( "FaqCursorAdapter: bindView(), SetAverageStars: " + averageRatePerCent + ", for: " + i );
					rb.setRating( averageRatePerCent );
				}
				else
				{
					// A view that is neither a TextView nor a RatingBar means the layout and
					// TO_RES_IDS disagree.
					throw new IllegalStateException( v.getClass().getName()
							+ " is not a "
							+ " view that can be bounds by this SimpleCursorAdapter" );
				}
			}
		}
	}

}
