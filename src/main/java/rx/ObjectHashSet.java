/*
 * A hash set of non-null objects that uses open addressing with linear probing in a power-of-two
 * table. add and remove start at a value's mixed hash and walk forward to an empty slot. remove
 * closes the gap by shifting later chain entries back, so no deletion markers are needed. The
 * table doubles once size reaches capacity times the load factor. getTable exposes the backing
 * array, and callers must skip its null slots.
 */
package rx;

public final class ObjectHashSet {
    /**
     * Equals capacity - 1; masking an index with it wraps the index into the table.
     */
    int mask;
    int size;
    Object[] table;
    int threshold;
    final float loadFactor;

    public ObjectHashSet() {
        this(16, 0.75f);
    }

    public ObjectHashSet(int expectedSize, float loadFactor) {
        this.loadFactor = loadFactor;
        // For example, 16 stays 16 and 17 becomes 32, so the mask is all ones in its low bits.
        int capacity = Powers.nextPowerOfTwo(expectedSize);
        this.mask = capacity - 1;
        // With capacity 16 and load factor 0.75, adding the 12th element triggers a rehash.
        this.threshold = (int) (capacity * loadFactor);
        this.table = new Object[capacity];
    }

    // spreads the hash bits using the golden-ratio multiplier
    static int hash(int h) {
        int mixed = h * (-1640531527);
        // Folds the high bits down, so the low bits kept by the mask depend on the whole hash.
        return mixed ^ (mixed >>> 16);
    }

    public boolean add(Object value) {
        Object curr;
        Object[] entries = this.table;
        int mask = this.mask;
        // value must be non-null, because its hashCode is called.
        int idx = hash(value.hashCode()) & mask;
        Object first = entries[idx];
        if (first != null) {
            if (first.equals(value)) {
                return false;
            }
            while (true) {
                idx = (idx + 1) & mask;
                curr = entries[idx];
                if (curr == null) {
                    break;
                }
                if (curr.equals(value)) {
                    return false;
                }
            }
        }
        // idx now points at the first empty slot after the probe chain.
        entries[idx] = value;
        int newSize = this.size + 1;
        this.size = newSize;
        if (newSize >= this.threshold) {
            rehash();
        }
        return true;
    }

    public Object[] getTable() {
        return this.table;
    }

    void rehash() {
        Object[] entries = this.table;
        int i = entries.length;
        int newCap = i << 1;
        int mask = newCap - 1;
        Object[] newEntries = new Object[newCap];
        // Walks the old table from the end and moves one non-null entry per remaining count, so
        // exactly size entries are moved.
        for (int remaining = this.size; remaining != 0; remaining--) {
            do {
                i--;
            } while (entries[i] == null);
            // Entries are reinserted by hash instead of copied by position, because the doubled
            // mask changes their home slots.
            int idx = hash(entries[i].hashCode()) & mask;
            while (newEntries[idx] != null) {
                idx = (idx + 1) & mask;
            }
            newEntries[idx] = entries[i];
        }
        this.mask = mask;
        this.threshold = (int) (newCap * this.loadFactor);
        this.table = newEntries;
    }

    public boolean remove(Object value) {
        Object curr;
        Object[] entries = this.table;
        int mask = this.mask;
        int idx = hash(value.hashCode()) & mask;
        Object first = entries[idx];
        if (first == null) {
            return false;
        }
        if (first.equals(value)) {
            return shiftBack(idx, entries, mask);
        }
        do {
            idx = (idx + 1) & mask;
            curr = entries[idx];
            if (curr == null) {
                return false;
            }
        } while (!curr.equals(value));
        return shiftBack(idx, entries, mask);
    }

    // moves later entries of the probe chain into the freed slot
    boolean shiftBack(int currentIndex, Object[] entries, int mask) {
        this.size--;
        // Scans forward from the freed slot. An entry moves into the gap only if the gap lies on
        // its path from its home slot pos, because otherwise a lookup from home would stop early.
        int idx = currentIndex + 1;
        while (true) {
            int slot = idx & mask;
            Object curr = entries[slot];
            if (curr == null) {
                // An empty slot ends the chain, and the last gap left behind is cleared.
                entries[currentIndex] = null;
                return true;
            }
            int pos = hash(curr.hashCode()) & mask;
            // Without wraparound, the entry moves if its home is at or before the gap, or if its
            // home lies after its slot (it wrapped).
            if (currentIndex <= slot) {
                if (currentIndex >= pos || pos > slot) {
                    entries[currentIndex] = curr;
                    currentIndex = slot;
                }
            } else if (currentIndex >= pos && pos > slot) {
                entries[currentIndex] = curr;
                currentIndex = slot;
            }
            idx = slot + 1;
        }
    }

    public int size() {
        return this.size;
    }
}
