/*
 * A ListView that plays a preview of the sound in whichever row is clicked or selected, and
 * remembers the clicked row as its selected position. The constructor registers the view as its
 * own click and selection listener. Both handlers mark the row on a SelectableList adapter and
 * then call playTone, which turns the row into a Uri. playTone owns the single MediaHelper player
 * held in tonePlayer: each new preview releases the previous player, and stopTone,
 * onDetachedFromWindow and the early returns in playTone release it and clear the field.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solroren.prayers.ui.preference.SynoTroListScreen;

import app.ui.SelectableList;
import app.util2.LogFileManager;
import app.util2.MediaHelper;

import java.io.File;

public class RingtoneListView extends ListView
    implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener 
{
   private final Context context;
   /**
    * Row last clicked or set through setSelectedPosition; keyboard or trackball selection in
    * onItemSelected leaves it unchanged.
    */
   private int selectedPosition;
   /**
    * Current preview player, or null when nothing is playing; it is released and set to null
    * before being replaced or dropped.
    */
   private MediaHelper tonePlayer;
   
   public RingtoneListView(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      // The view handles its own item events, so replacing these listeners elsewhere would stop
      // both the previews and the position tracking.
      setOnItemClickListener(this);
      setOnItemSelectedListener(this);
   }   
   
   /** Sets the selected position without selecting the item or playing its tone. */
   public void setSelectedPosition(final int selectedPosition) {
      this.selectedPosition = selectedPosition;
   }
 
   public int getSelectedPosition() {
      return selectedPosition;
   }
   
   /**
    * Releases the player and forgets it; a second call does nothing because the field is already
    * null.
    */
   public void stopTone() {
      if (tonePlayer != null) {
         tonePlayer.release();
         tonePlayer = null;
      }      
   }
   
   @Override
   public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
      final ListAdapter adapter = getAdapter();
      // Only adapters that implement SelectableList get the highlight, and invalidateViews redraws
      // the rows so the mark shows; other adapters still get the tone.
      if (adapter instanceof SelectableList) {
         ((SelectableList) adapter).setSelectedIndex(position);
         invalidateViews();
      }
      playTone(position);
   }

   @Override
   public void onItemClick(final AdapterView<?> parentView, final View selectedView,
      final int position, final long id) {
      final ListAdapter adapter = getAdapter();
      if (adapter instanceof SelectableList) {
         ((SelectableList) adapter).setSelectedIndex(position);
         invalidateViews();
      }
      // Unlike onItemSelected, a click also records the position returned by getSelectedPosition.
      selectedPosition = position;
      playTone(position);
   }

   @Override
   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Releasing here keeps the preview from outliving the view once it leaves the window.
      if (tonePlayer != null) {
         tonePlayer.release();
         tonePlayer = null;
      }
   }

   @Override
   public void onNothingSelected(final AdapterView<?> parentView) {
   }

   private void playTone(final int tonesListIndex) {
      // A negative index, such as AdapterView.INVALID_POSITION, only stops any preview that is
      // playing.
      if (tonesListIndex < 0) {
         if (tonePlayer != null) {
            tonePlayer.release();
            tonePlayer = null;
         }
         return;
      }
      
      // Obtain the Uri of the selected tone. If it is the default Uri,
      // stop playing.
      //
      // If the Uri is missing or invalid, look for the audio file
      // by the resource id of the selected item.
      final Object selectedItem = getItemAtPosition(tonesListIndex);
      int selectedResourceId = 0;
      Uri selectedSoundUri = null;
      // Each item is read as a CharSequence array whose second element is either a numeric
      // resource id or a Uri string. For example, "1234" gives id 1234 and the Uri for that
      // resource, while a content Uri string fails parseInt and is parsed directly. Any other item
      // leaves the id at 0 and the Uri null.
      if (selectedItem instanceof CharSequence[]) {
         final CharSequence[] item = (CharSequence[])selectedItem;
         if (item.length > 1) {
            try {
               selectedResourceId = Integer.parseInt((String) item[1]);
               selectedSoundUri = MediaHelper.getUriForResId(selectedResourceId, context);
            }
            catch (final NumberFormatException nfe)  {
               selectedSoundUri = Uri.parse(((String) item[1]));
            }
         }
      }
         
      // When MediaHelper reports the default Uri, the current player is stopped and no new preview
      // starts.
      if (MediaHelper.isDefaultUri(selectedSoundUri, context)) {            
         if (tonePlayer != null) {
            tonePlayer.release();
            tonePlayer = null;
         }
         return;
      }
      else if (selectedSoundUri == null || MediaHelper.isUriInvalidOrNotFound(selectedSoundUri, context)) {
         // The lookup uses selectedResourceId, which is still 0 when the stored value was not
         // numeric.
         final String audioFile = SynoTroListScreen.findAudioFileById(selectedResourceId, context);
         if (audioFile != null) 
            selectedSoundUri = Uri.fromFile(new File(audioFile));
         
         // if no audio found either, stop playing and abort.
         if (selectedSoundUri == null || MediaHelper.isUriInvalidOrNotFound(selectedSoundUri, context)) {
            if (tonePlayer != null) {
               tonePlayer.release();
               tonePlayer = null;
            }
            return;
         }               
      }
      
      // Stopping the old preview before building the next one keeps at most one player alive.
      stopTone();
      try {
         // A numeric Uri string is taken as a resource id.
         final int resId = Integer.parseInt(selectedSoundUri.toString());
         tonePlayer = MediaHelper.createResource(context, "RingtoneListView:playTone", resId);
      }
      
      catch (NumberFormatException e) {
         LogFileManager.logDebug("RingtoneListView: playTone(), will init soundUri:" + selectedSoundUri);
         // Any other Uri, including the file Uri from the fallback lookup, is played through
         // createUri.
         tonePlayer = MediaHelper.createUri(context, "RingtoneListView:playTone", selectedSoundUri);
      }
      // Playback starts at once; the player stays in tonePlayer until the next preview, stopTone
      // or detachment releases it.
      tonePlayer.play(context);
   }
}
