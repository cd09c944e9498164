/*
 * Gives each of three states a numeric id and maps ids back to states through a table filled once
 * at class load.
 */
package it.jallario.apollo.domain;

import android.util.SparseArray;

public enum Status {

        // Instance definitions
        _OPEN (1),
        _CLOSED (2),
        _SENT (3);

        // constructor
        Status( int aId ) {
            this.Id = aId;
        }

        // internal state
        private final int Id;

        public int getId() {
            return this.Id;
        }

        // map for reverse lookup
        private static final SparseArray<Status> lookup = new SparseArray<>(4);
        static {
            // Registers every constant under its id, so ids must stay distinct or a later one
            // replaces an earlier one.
            for (Status d : Status.values())
                lookup.put(d.getId(), d);
        }

        public static Status get(int Id) {
            // For example, get(2) returns _CLOSED, while an unregistered id such as 0 returns
            // null.
            return lookup.get(Id);
        }

}
