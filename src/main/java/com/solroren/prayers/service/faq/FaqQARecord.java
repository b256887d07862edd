package com.solroren.prayers.service.faq;

import com.solroren.update.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents each faq question and answer record.
 */
public class FaqQARecord {
    private static final String FAQ_ANSWER = "answer";
    /**
     * Key under which a list of these records is stored.
     */
    public static final String FAQ_LIST = "faq_record_list";
    private static final String FAQ_QUESTION = "question";
    private static final String FAQ_TITLE = "title";
    private static final String FAQ_VERSION_ID = "version_id";
    private static final String FAQ_LANG_ID = "lang_id";
    private static final String FAQ_SECTION_ID = "section_id";
    private static final String FAQ_ID = "_id";
    private static final int FAQ_SOC_DATA_USER_RATE_UNKNOWN = -100;
    /**
     * Public keys for per-question social data. This class does not read them.
     */
    public static final String FAQ_SOC_DATA_USER_COUNT = "user_count";
    public static final String FAQ_SOC_DATA_AVERAGE_RATE = "average_rate";
    public static final String FAQ_SOC_DATA_FOREIGN_FAQ_ID = "qa_id";
    private int m_nId;
    private String m_sTitle;
    private String m_sQuestion;
    private String m_sAnswer;
    private int m_nLangId;
    private int m_nSectionId;
    private int m_nVersionId;

    /**
     * Only id and language are set. Title, question and answer stay null; section and version stay
     * 0.
     */
    public FaqQARecord(final int nId, final int nlangId) {
        m_nId = nId;
        m_nLangId = nlangId;
    }

    /**
     * Create this object based on a Json string for faq details.
     *
     * @param jsonFaqRecord the faq record as Json
     */
    public FaqQARecord(JSONObject jsonFaqRecord) {
        // The whole record, including the answer text, is logged at debug level.
        Logger.d("FaqQARecord: FaqQARecord(), Json: " + jsonFaqRecord.toString());

        // Keys are read in order, and the first missing or non-coercible value stops parsing
        // without reaching the caller. For example, with section_id absent, id and lang_id are
        // set, section and version stay 0, and the three strings stay null.
        try {
        m_nId = jsonFaqRecord.getInt(FAQ_ID);
        m_nLangId = jsonFaqRecord.getInt(FAQ_LANG_ID);
        m_nSectionId = jsonFaqRecord.getInt(FAQ_SECTION_ID);
        m_nVersionId = jsonFaqRecord.getInt(FAQ_VERSION_ID);
        m_sTitle = jsonFaqRecord.getString(FAQ_TITLE);
        m_sQuestion = jsonFaqRecord.getString(FAQ_QUESTION);
        m_sAnswer = jsonFaqRecord.getString(FAQ_ANSWER);
        } catch (JSONException e) {
            Logger.e("FaqQARecord: FaqQARecord(), InvalidJson: " + e.getMessage());
        }

    }

    /**
     * @return the id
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
     * @return the title
     */
    public String getTitle() {
        return m_sTitle;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(final String title) {
        m_sTitle = title;
    }

    /**
     * @return the question
     */
    public String getQuestion() {
        return m_sQuestion;
    }

    /**
     * @param question the question to set
     */
    public void setQuestion(final String question) {
        m_sQuestion = question;
    }

    /**
     * @return the answer
     */
    public String getAnswer() {
        return m_sAnswer;
    }

    /**
     * @param answer the answer to set
     */
    public void setAnswer(final String answer) {
        m_sAnswer = answer;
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
     * @return the sectionId
     */
    public int getSectionId() {
        return m_nSectionId;
    }

    /**
     * @param sectionId the sectionId to set
     */
    public void setSectionId(final int sectionId) {
        m_nSectionId = sectionId;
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
    public void setVersionId(final int versionId) {
        m_nVersionId = versionId;
    }
}
