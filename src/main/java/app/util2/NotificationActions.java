/*
 * Collects notification actions as three parallel lists of ids, labels and PendingIntents in
 * insertion order, with count kept equal to each list's size.
 */
package app.util2;

import android.app.PendingIntent;

import java.util.ArrayList;

public class NotificationActions {
    private int count = 0;
    private final ArrayList ids = new ArrayList();
    private final ArrayList labels = new ArrayList();
    private final ArrayList intents = new ArrayList();

    public void add (int id, String label, PendingIntent intent) {
        count++;
        ids.add(id);
        labels.add(label);
        intents.add(intent);
    }
    public int size() {return count;}
    /**
     * An index at or past count gives 0 or null here and in the two getters below; a negative
     * index throws IndexOutOfBoundsException from ArrayList.get.
     */
    public int getId(int index) {
        if (index < count) return (int) ids.get(index);
        else return 0;
    }
    public String getLabel(int index) {
        if (index < count) return (String) labels.get(index);
        else return null;
    }
    public PendingIntent getIntent(int index) {
        if (index < count) return (PendingIntent) intents.get(index);
        else return null;
    }
}
