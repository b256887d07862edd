/*
 * Holds an audio entry's title with its download, like and dislike counts; the counts can change
 * after construction but the title cannot, and toString returns the title so list views show it
 * directly.
 */
package com.solroren.prayers.audio;

public class SynoTroAudioType {
  
  String   m_sTitle       = null;
  int      m_nDownloads   = 0;
  int      m_nLikes       = 0;
  int      m_nDislikes    = 0;
  
  public SynoTroAudioType(String sTitle , int nDownloads , int nLikes , int nDislikes) {
    m_sTitle      = sTitle;
    m_nDownloads  = nDownloads;
    m_nLikes      = nLikes;
    m_nDislikes   = nDislikes;
  }

  public int getDislikes() {
    return m_nDislikes;
  }

  public int getDownloads() {
    return m_nDownloads;
  }

  public int getLikes() {
    return m_nLikes;
  }

  public String getTitle() {
    return m_sTitle;
  }

  public void setDislikes(int nDislikes) {
    m_nDislikes = nDislikes;
  }

  public void setDownloads(int nDownloads) {
    m_nDownloads = nDownloads;
  }

  public void setLikes(int nLikes) {
    m_nLikes = nLikes;
  }
  
  @Override
  public String toString() {
    // Returns null if the entry was built with a null title.
    return m_sTitle;
  }
  
  
}
