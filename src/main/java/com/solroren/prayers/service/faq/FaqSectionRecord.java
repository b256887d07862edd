package com.solroren.prayers.service.faq;

import com.solroren.update.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents each faq section record.
 */
public class FaqSectionRecord {
    /**
     * Key under which a list of sections is stored.
     */
    public static final String FAQ_LIST = "faq_section_list";
    /**
     * Section id comes from "_id", the same key FaqQARecord uses for a question id.
     */
    private static final String SECTION_ID = "_id";
    private static final String FAQ_SECTION_NAME = "section_name";
    private static final String FAQ_VERSION_ID = "version_id";
    private static final String FAQ_LANG_ID = "lang_id";

    private int m_nId;
    private String m_sSectionName;
    private int m_nLangId;
    private int m_nVersionId;

    /**
     * Create this object based on a Json string for faq section details.
     *
     * @param jsonFaqSection the faq section as Json
     */
    public FaqSectionRecord(JSONObject jsonFaqSection) {
        Logger.d("FaqSectionRecord: FaqSectionRecord(), Json: " + jsonFaqSection.toString());

        // A missing or invalid key stops parsing there and is only logged. For example, with
        // version_id absent, id and lang_id are set, version stays 0 and the name stays null.
        try {
            m_nId = jsonFaqSection.getInt(SECTION_ID);
            m_nLangId = jsonFaqSection.getInt(FAQ_LANG_ID);
            m_nVersionId = jsonFaqSection.getInt(FAQ_VERSION_ID);
            m_sSectionName = jsonFaqSection.getString(FAQ_SECTION_NAME);
        } catch (JSONException e) {
            Logger.e("FaqSectionRecord: FaqSectionRecord(), InvalidJson: " + e.getMessage());
        }

    }

    /**
     * @return the m_nId
     */
    public int getId() {
        return m_nId;
    }

    /**
     * @param id the id to set
     */
    public void setId(final int id) {
        m_nId = id;
    }

    /**
     * @return the section name
     */
    public String getFaqSectionName() {
        return m_sSectionName;
    }

    /**
     * @param title the section name to set
     */
    public void setTitle(final String title) {
        // Sets the section name returned by getFaqSectionName.
        m_sSectionName = title;
    }



    /**
     * @return the langId
     */
    public int getLangId() {
        return m_nLangId;
    }

    /**
     * @param langId the langId to set
     */
    public void setLangId(final int langId) {
        m_nLangId = langId;
    }


    /**
     * @return the versionId
     */
    public int getVersionId() {
        return m_nVersionId;
    }

    /**
     * @param versionId the versionId to set
     */
    public void setVersion(final int versionId) {
        // Sets the value returned by getVersionId.
        m_nVersionId = versionId;
    }



}
